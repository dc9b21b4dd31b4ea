/*
 * Draws one bookcase row of up to three e-paper slots and turns taps on those slots into
 * navigation or delete-selection events. The constructor inflates one of two layouts and looks up
 * the child views. It sets the row to screen width and sets each cover slot to the item size it
 * was given. bind stores the row's list and fills the slots according to the list size, showing
 * Fresco covers, names, badges and, in delete mode, check boxes. onClick reads the stored list and
 * the delete flag that bind set, and each check-box change is posted as an AddEvent on the default
 * EventBus.
 */
package com.caldario.epaper.modules.epaper.ui.bookcase;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.AddEvent;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.eventbus.EventBus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * 书架中的一行，最多显示三本书
 */
public class BookCaseItemView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * The list from the last bind call that had at least one item. Indexes 0 to 2 map to slots 1
	 * to 3, and both the click and check listeners read it by those indexes.
	 */
	private List<EpaperInfo> epaperInfoList;
	private SimpleDraweeView coverImage1;
	private SimpleDraweeView coverImage2;
	private SimpleDraweeView coverImage3;
	/**
	 * Tap targets over each cover. onClick tells them apart by view id.
	 */
	private LinearLayout clickHandle1;
	private LinearLayout clickHandle2;
	private LinearLayout clickHandle3;
	private RelativeLayout coverParent1;
	private RelativeLayout coverParent2;
	private RelativeLayout coverParent3;
	/**
	 * Containers for the check boxes. bind shows them only in delete mode and hides them
	 * otherwise.
	 */
	private View checkBoxHandle1;
	private View checkBoxHandle2;
	private View checkBoxHandle3;
	/**
	 * Badges that updateBadges shows or hides from the item's required and free flags.
	 */
	private ImageView kaoshiIcon1;
	private ImageView kaoshiIcon2;
	private ImageView kaoshiIcon3;
	private ImageView freeIcon1;
	private ImageView freeIcon2;
	private ImageView freeIcon3;

	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;

	/**
	 * Overlays for the add-entry slot. Each one opens the add-book screen when tapped.
	 */
	private View addEntranceHandle1;
	private View addEntranceHandle2;
	private View addEntranceHandle3;

	private LinearLayout bookCaseItem;

	private TextView bookName1;
	private TextView bookName2;
	private TextView bookName3;
	/**
	 * Host fragment. It supplies the activity and the fragment passed to jumpToAddBook with
	 * request code 102.
	 */
	private Fragment fragment;
	private int screenWidth;
	/**
	 * Copied from bind's argument. While it is true, onClick toggles the slot's check box instead
	 * of opening the item.
	 */
	private boolean isDeleteMode;

	private final String logTag = "EpaperFragment";

	/**
	 * The item width and height are applied as pixel layout sizes and truncated to int, so a width
	 * of 213.7 becomes 213 pixels.
	 */
	public BookCaseItemView(Context context, Fragment fragment, float mItemWigth, float mItemHeight) {
		super(context);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.mItemWigth = mItemWigth;
		this.mItemHeight = mItemHeight;
		// A deviceType of 1002 selects item_book_case_pad, and every other value uses
		// item_book_case. Both layouts must define every id looked up below, or the casts and
		// listener calls that follow fail.
		if (EApplication.deviceType == 1002) {
			LayoutInflater.from(getContext()).inflate(R.layout.item_book_case_pad,
					this);
		} else {
			LayoutInflater
					.from(getContext())
					.inflate(R.layout.item_book_case, this);
		}
		coverImage1 = (SimpleDraweeView) findViewById(R.id.book_desk_img1);
		coverImage2 = (SimpleDraweeView) findViewById(R.id.book_desk_img2);
		coverImage3 = (SimpleDraweeView) findViewById(R.id.book_desk_img3);
		clickHandle1 = (LinearLayout) findViewById(R.id.book_desk_img_handle1);
		clickHandle2 = (LinearLayout) findViewById(R.id.book_desk_img_handle2);
		clickHandle3 = (LinearLayout) findViewById(R.id.book_desk_img_handle3);
		coverParent1 = (RelativeLayout) findViewById(R.id.book_desk_img_parent1);
		coverParent2 = (RelativeLayout) findViewById(R.id.book_desk_img_parent2);
		coverParent3 = (RelativeLayout) findViewById(R.id.book_desk_img_parent3);
		checkBoxHandle1 = findViewById(R.id.check_box_handle1);
		checkBoxHandle2 = findViewById(R.id.check_box_handle2);
		checkBoxHandle3 = findViewById(R.id.check_box_handle3);
		kaoshiIcon1 = (ImageView) findViewById(R.id.img_kaoshi1);
		kaoshiIcon2 = (ImageView) findViewById(R.id.img_kaoshi2);
		kaoshiIcon3 = (ImageView) findViewById(R.id.img_kaoshi3);
		freeIcon1 = (ImageView) findViewById(R.id.img_free1);
		freeIcon2 = (ImageView) findViewById(R.id.img_free2);
		freeIcon3 = (ImageView) findViewById(R.id.img_free3);

		checkBox1 = (CheckBox) findViewById(R.id.check_box1);
		checkBox2 = (CheckBox) findViewById(R.id.check_box2);
		checkBox3 = (CheckBox) findViewById(R.id.check_box3);

		addEntranceHandle1 = findViewById(R.id.add_entran_handle1);
		addEntranceHandle2 = findViewById(R.id.add_entran_handle2);
		addEntranceHandle3 = findViewById(R.id.add_entran_handle3);

		addEntranceHandle1.setOnClickListener(this);
		addEntranceHandle2.setOnClickListener(this);
		addEntranceHandle3.setOnClickListener(this);

		bookCaseItem = (LinearLayout) findViewById(R.id.item_book_case);

		// The inner row is set to the full screen width in pixels, read once when the view is
		// constructed.
		ViewGroup.LayoutParams bookCaseParams = bookCaseItem
				.getLayoutParams();
		bookCaseParams.width = screenWidth;
		bookCaseItem.setLayoutParams(bookCaseParams);

		// The cast assumes each cover parent sits inside a LinearLayout in the inflated XML. Any
		// other parent type throws ClassCastException here.
		LinearLayout.LayoutParams coverLayoutParams1 = (LinearLayout.LayoutParams) coverParent1
				.getLayoutParams();
		coverLayoutParams1.width = (int) mItemWigth;
		coverLayoutParams1.height = (int) mItemHeight;
		coverParent1.setLayoutParams(coverLayoutParams1);

		LinearLayout.LayoutParams coverLayoutParams2 = (LinearLayout.LayoutParams) coverParent2
				.getLayoutParams();
		coverLayoutParams2.width = (int) mItemWigth;
		coverLayoutParams2.height = (int) mItemHeight;
		coverParent2.setLayoutParams(coverLayoutParams2);
		LinearLayout.LayoutParams coverLayoutParams3 = (LinearLayout.LayoutParams) coverParent3
				.getLayoutParams();
		coverLayoutParams3.width = (int) mItemWigth;
		coverLayoutParams3.height = (int) mItemHeight;
		coverParent3.setLayoutParams(coverLayoutParams3);

		// Each cover fills its RelativeLayout parent at exactly the item size, so every slot keeps
		// the same footprint even when it is INVISIBLE.
		RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) coverImage1
				.getLayoutParams();
		relativeParams1.width = (int) mItemWigth;
		relativeParams1.height = (int) mItemHeight;
		coverImage1.setLayoutParams(relativeParams1);

		RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams) coverImage2
				.getLayoutParams();
		relativeParams2.width = (int) mItemWigth;
		relativeParams2.height = (int) mItemHeight;
		coverImage2.setLayoutParams(relativeParams2);

		RelativeLayout.LayoutParams relativeParams3 = (RelativeLayout.LayoutParams) coverImage3
				.getLayoutParams();
		relativeParams3.width = (int) mItemWigth;
		relativeParams3.height = (int) mItemHeight;
		coverImage3.setLayoutParams(relativeParams3);

		clickHandle1.setOnClickListener(this);
		clickHandle2.setOnClickListener(this);
		clickHandle3.setOnClickListener(this);

		bookName1 = (TextView) findViewById(R.id.tx_book_name1);
		bookName2 = (TextView) findViewById(R.id.tx_book_name2);
		bookName3 = (TextView) findViewById(R.id.tx_book_name3);

		this.fragment = fragment;

		// Names are given the cover width so that each name column lines up under its own cover.
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bookName1
				.getLayoutParams();
		layoutParams1.width = (int) mItemWigth;
		bookName1.setLayoutParams(layoutParams1);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) bookName2
				.getLayoutParams();
		layoutParams2.width = (int) mItemWigth;
		bookName2.setLayoutParams(layoutParams2);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) bookName3
				.getLayoutParams();
		layoutParams3.width = (int) mItemWigth;
		bookName3.setLayoutParams(layoutParams3);

		// checkChangeListener is a field initializer, so it is already assigned by the time the
		// constructor body reaches this point.
		checkBox1.setOnCheckedChangeListener(checkChangeListener);
		checkBox2.setOnCheckedChangeListener(checkChangeListener);
		checkBox3.setOnCheckedChangeListener(checkChangeListener);

	}

	/**
	 * Declared after the constructor, but assigned at its start before any sizing uses them.
	 */
	private float mItemWigth;
	private float mItemHeight;

	/**
	 * Turns a check-box change into an AddEvent built with 3, carrying the new checked state plus
	 * the product id and item of the matching slot. It indexes epaperInfoList by slot, so it
	 * relies on bind having stored a list long enough for that slot. setChecked notifies only on
	 * an actual change, so bind restoring a stored selection can also post an event.
	 */
	CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int checkBoxId = buttonView.getId();
			Log.d(logTag, "######onCheckedChanged#####" + isChecked);
			AddEvent addEvent = new AddEvent(3);
			addEvent.setSelect(isChecked);
			if (checkBoxId == R.id.check_box1) {
				addEvent.setProductId(epaperInfoList.get(0).getProductId());
				addEvent.setEpaperInfo(epaperInfoList.get(0));
				EventBus.getDefault().post(addEvent);
			} else if (checkBoxId == R.id.check_box2) {
				addEvent.setProductId(epaperInfoList.get(1).getProductId());
				addEvent.setEpaperInfo(epaperInfoList.get(1));
				EventBus.getDefault().post(addEvent);
			} else if (checkBoxId == R.id.check_box3) {
				addEvent.setProductId(epaperInfoList.get(2).getProductId());
				addEvent.setEpaperInfo(epaperInfoList.get(2));
				EventBus.getDefault().post(addEvent);
			}
		}
	};

	/**
	 * 绑定一行书籍数据，deleteMode 为 true 时显示删除选择框
	 */
	public void bind(List<EpaperInfo> productInfolist, boolean deleteMode) {
		// Set before the empty check, so the flag changes even when the row is then hidden.
		this.isDeleteMode = deleteMode;
		// A null or empty list hides the row, and a later list shows it again. The previous
		// epaperInfoList is left in place.
		if (productInfolist == null || productInfolist.size() <= 0) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		epaperInfoList = productInfolist;
		// All add-entry overlays are hidden first so a reused row never keeps one from an earlier
		// bind. The cases below turn on at most one.
		addEntranceHandle1.setVisibility(GONE);
		addEntranceHandle2.setVisibility(GONE);
		addEntranceHandle3.setVisibility(GONE);
		if (deleteMode) {
			checkBoxHandle1.setVisibility(VISIBLE);
			checkBoxHandle2.setVisibility(VISIBLE);
			checkBoxHandle3.setVisibility(VISIBLE);
		} else {
			checkBoxHandle1.setVisibility(GONE);
			checkBoxHandle2.setVisibility(GONE);
			checkBoxHandle3.setVisibility(GONE);

		}

		// Slots fill left to right from the list, and unused slots go INVISIBLE rather than GONE
		// so the filled ones keep their positions. Only the last item is tested with
		// isAddEntrance. A size above three matches no case, so the slots keep whatever the
		// previous bind drew.
		switch (productInfolist.size()) {
			case 1:// 一本大报刊
				clickHandle1.setVisibility(VISIBLE);
				clickHandle2.setVisibility(INVISIBLE);
				clickHandle3.setVisibility(INVISIBLE);
				// An add-entry item clears the name and shows its overlay. In delete mode its tap
				// target is hidden too, so the slot offers no check box to toggle.
				if (productInfolist.get(0).isAddEntrance()) {
					bookName1.setText("");
					addEntranceHandle1.setVisibility(VISIBLE);
					if (deleteMode)
						clickHandle1.setVisibility(INVISIBLE);
				} else {
					if (deleteMode) {
						// Restores the item's stored selection so a rebound row shows the same
						// checks as before.
						checkBox1.setChecked(productInfolist.get(0).isSelectDelete());
						if (productInfolist.get(0).isSelectDelete()) {
							Log.d(logTag, "######epaperInfoList.get(0).isSelectDelete()#####"
									+ productInfolist.get(0).isSelectDelete());
							Log.d(logTag, "######epaperInfoList.get(0).getProductId()#####"
									+ productInfolist.get(0).getProductId());
						}
					}
					// A null or empty cover URL falls back to the bundled placeholder, so the slot
					// never keeps the previous item's image.
					if (!TextUtils.isEmpty(productInfolist.get(0).getCover())) {
						Uri uri = Uri.parse(productInfolist.get(0).getCover());
						loadCover(coverImage1, uri,
								coverImage1.getWidth(), coverImage1.getHeight());
					} else {
						setLocalDefaultImg(coverImage1);
					}
					bookName1.setText(productInfolist.get(0).getProductName());
					updateBadges(kaoshiIcon1, freeIcon1,productInfolist.get(0));
				}
				break;

			case 2:// 两本大报刊
				clickHandle1.setVisibility(VISIBLE);
				clickHandle2.setVisibility(VISIBLE);
				clickHandle3.setVisibility(INVISIBLE);
				// With two items, the first is always drawn as a real book. Only the second may be
				// an add entry.
				if (!TextUtils.isEmpty(productInfolist.get(0).getCover())) {
					Uri uri = Uri.parse(productInfolist.get(0).getCover());
					loadCover(coverImage1, uri,
							coverImage1.getWidth(), coverImage1.getHeight());
				} else {
					setLocalDefaultImg(coverImage1);
				}
				bookName1.setText(productInfolist.get(0).getProductName());
				updateBadges(kaoshiIcon1, freeIcon1,productInfolist.get(0));
				if (deleteMode) {
					checkBox1.setChecked(productInfolist.get(0).isSelectDelete());
					if (productInfolist.get(0).isSelectDelete()) {
						Log.d(logTag, "######epaperInfoList.get(0).isSelectDelete()#####"
								+ productInfolist.get(0).isSelectDelete());
						Log.d(logTag, "######epaperInfoList.get(0).getProductId()#####"
								+ productInfolist.get(0).getProductId());
					}
				}
				// Same add-entry handling as the single-item case, applied to slot 2.
				if (productInfolist.get(1).isAddEntrance()) {
					addEntranceHandle2.setVisibility(VISIBLE);
					bookName2.setText("");
					if (deleteMode)
						clickHandle2.setVisibility(INVISIBLE);
				} else {

					if (!TextUtils.isEmpty(productInfolist.get(1).getCover())) {
						Uri uri = Uri.parse(productInfolist.get(1).getCover());
						loadCover(coverImage2, uri,
								coverImage2.getWidth(), coverImage2.getHeight());
					} else {
						setLocalDefaultImg(coverImage2);
					}
					bookName2.setText(productInfolist.get(1).getProductName());
					updateBadges(kaoshiIcon2, freeIcon2,productInfolist.get(1));
					if (deleteMode) {
						checkBox2.setChecked(productInfolist.get(1).isSelectDelete());
						if (productInfolist.get(1).isSelectDelete()) {
							Log.d(logTag, "######epaperInfoList.get(1).isSelectDelete()#####"
									+ productInfolist.get(1).isSelectDelete());
							Log.d(logTag, "######epaperInfoList.get(1).getProductId()#####"
									+ productInfolist.get(1).getProductId());
						}
					}
				}
				break;
			// With three items, slots 1 and 2 are always real books, and only slot 3 can be the
			// add entry.
			case 3:// 三本大报刊
				clickHandle1.setVisibility(VISIBLE);
				clickHandle2.setVisibility(VISIBLE);
				clickHandle3.setVisibility(VISIBLE);
				if (!TextUtils.isEmpty(productInfolist.get(0).getCover())) {
					Uri uri = Uri.parse(productInfolist.get(0).getCover());
					loadCover(coverImage1, uri,
							coverImage1.getWidth(), coverImage1.getHeight());
				} else {
					setLocalDefaultImg(coverImage1);
				}
				if (!TextUtils.isEmpty(productInfolist.get(1).getCover())) {
					Uri uri = Uri.parse(productInfolist.get(1).getCover());
					loadCover(coverImage2, uri,
							coverImage2.getWidth(), coverImage2.getHeight());
				} else {
					setLocalDefaultImg(coverImage2);
				}
				bookName1.setText(productInfolist.get(0).getProductName());
				bookName2.setText(productInfolist.get(1).getProductName());
				updateBadges(kaoshiIcon1, freeIcon1,productInfolist.get(0));
				updateBadges(kaoshiIcon2, freeIcon2,productInfolist.get(1));
				if (deleteMode) {
					checkBox1.setChecked(productInfolist.get(0).isSelectDelete());
					checkBox2.setChecked(productInfolist.get(1).isSelectDelete());
					if (productInfolist.get(0).isSelectDelete()) {
						Log.d(logTag, "######epaperInfoList.get(0).isSelectDelete()#####"
								+ productInfolist.get(0).isSelectDelete());
						Log.d(logTag, "######epaperInfoList.get(0).getProductId()#####"
								+ productInfolist.get(0).getProductId());
					}
					if (productInfolist.get(1).isSelectDelete()) {
						Log.d(logTag, "######epaperInfoList.get(1).isSelectDelete()#####"
								+ productInfolist.get(1).isSelectDelete());
						Log.d(logTag, "######epaperInfoList.get(1).getProductId()#####"
								+ productInfolist.get(1).getProductId());
					}
				}
				// Slot 3 add entry: the name is cleared and the overlay is shown, and in delete
				// mode the tap target is hidden.
				if (productInfolist.get(2).isAddEntrance()) {
					bookName3.setText("");
					addEntranceHandle3.setVisibility(VISIBLE);
					if (deleteMode)
						clickHandle3.setVisibility(INVISIBLE);
				} else {
				if (!TextUtils.isEmpty(productInfolist.get(2).getCover())) {
					Uri uri = Uri.parse(productInfolist.get(2).getCover());
					loadCover(coverImage3, uri,
							coverImage3.getWidth(), coverImage3.getHeight());
				} else {
					setLocalDefaultImg(coverImage3);
				}
				bookName3.setText(productInfolist.get(2).getProductName());
					updateBadges(kaoshiIcon3, freeIcon3,productInfolist.get(2));
				if (deleteMode) {
					checkBox3.setChecked(productInfolist.get(2).isSelectDelete());
					if (productInfolist.get(2).isSelectDelete()) {
						Log.d(logTag, "######epaperInfoList.get(2).isSelectDelete()#####"
								+ productInfolist.get(2).isSelectDelete());
						Log.d(logTag, "######epaperInfoList.get(2).getProductId()#####"
								+ productInfolist.get(2).getProductId());
					}
				}
				}
				break;
		}
	}

	/**
	 * 加载封面
	 *
	 * @param view
	 * @param uri
	 * @param width
	 * @param height
	 */
	private void loadCover(SimpleDraweeView view, Uri uri, int width, int height) {
		// The decode size is fixed at 300 by 420 dp, converted to pixels through
		// DensityUtil.dip2px, independent of the slot's current size.
		if (uri != null) {
			com.facebook.imagepipeline.request.ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(uri)
					.setResizeOptions(new ResizeOptions(DensityUtil.dip2px(getContext(), 300), DensityUtil
							.dip2px(getContext(), 420))).build();
			// Passing the view's current controller lets Fresco reuse it when the row is rebound,
			// instead of always starting from a fresh one.
			DraweeController controller = Fresco
					.newDraweeControllerBuilder().setUri(uri).setImageRequest(request)
					.setOldController(view.getController()).build();

			view.setController(controller);
		}
	}
	/**
	 * A flag value of exactly 1 shows the badge, and any other value makes it INVISIBLE. A null
	 * item leaves both badges as they were.
	 */
	private void updateBadges(ImageView kaoshiIcon, ImageView freeIcon, EpaperInfo info) {
		if (info != null) {
			kaoshiIcon.setVisibility(info.getRequired() == 1 ? VISIBLE : INVISIBLE);
			freeIcon.setVisibility(info.getIsFree() == 1 ? VISIBLE : INVISIBLE);
		}
	}

	private void setLocalDefaultImg(SimpleDraweeView view) {
		Uri uri = Uri.parse("res:///" + R.drawable.item_load_icon);
		DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
				.setAutoPlayAnimations(true).build();
		view.setController(controller);
	}

	/**
	 * Same resource loading as the placeholder, but for the add-service icon.
	 */
	private void setAddBookImg(SimpleDraweeView view) {
		Uri uri = Uri.parse("res:///" + R.drawable.icon_add_service);
		DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
				.setAutoPlayAnimations(true).build();
		view.setController(controller);
	}

	@Override
	public void onClick(View v) {
		// Only the three tap targets and the three add-entry overlays are registered with this
		// listener in the constructor.
		int id = v.getId();
		if (R.id.book_desk_img_handle1 == id) {
			// Slot 1 opens its item only if the list holds a real item at index 0. A null list, an
			// empty list or an add-entry item goes to the add-book screen instead.
			if (epaperInfoList != null && epaperInfoList.size() > 0
					&& !epaperInfoList.get(0).isAddEntrance()) {
				// In delete mode the tap flips the check box, which then posts the AddEvent
				// through checkChangeListener. Opening the item casts getContext() to Activity, so
				// the view must be constructed with an activity context.
				if (isDeleteMode)
					checkBox1.setChecked(!checkBox1.isChecked());
				else
					EpaperNavigator.openEpaper(R.string.go_back, (Activity) getContext(),
							epaperInfoList.get(0), 5, -1, epaperInfoList.get(0).getServer()
									.getId());
			} else {
				EpaperNavigator.jumpToAddBook(R.string.go_back, fragment
						.getActivity(), fragment, 102);
			}
		} else if (R.id.book_desk_img_handle2 == id) {
			// Slot 2 needs at least two items, with index 1 not an add entry. Otherwise it falls
			// back to the add-book screen.
			if (epaperInfoList != null && epaperInfoList.size() > 1
					&& !epaperInfoList.get(1).isAddEntrance()) {
				if (isDeleteMode)
					checkBox2.setChecked(checkBox2.isChecked() ? false : true);
				else
					EpaperNavigator.openEpaper(R.string.go_back, (Activity) getContext(),
							epaperInfoList.get(1), 5, -1, epaperInfoList.get(1).getServer()
									.getId());
			} else {
				EpaperNavigator.jumpToAddBook(R.string.go_back, fragment
						.getActivity(), fragment, 102);
			}
		} else if (R.id.book_desk_img_handle3 == id) {
			// Slot 3 needs at least three items, with index 2 not an add entry. Otherwise it falls
			// back to the add-book screen.
			if (epaperInfoList != null && epaperInfoList.size() > 2
					&& !epaperInfoList.get(2).isAddEntrance()) {
				if (isDeleteMode)
					checkBox3.setChecked(checkBox3.isChecked() ? false : true);
				else
					EpaperNavigator.openEpaper(R.string.go_back, (Activity) getContext(),
							epaperInfoList.get(2), 5, -1, epaperInfoList.get(2).getServer()
									.getId());
			} else {
				EpaperNavigator.jumpToAddBook(R.string.go_back, fragment
						.getActivity(), fragment, 102);
			}
		} else if (id == R.id.add_entran_handle1
				|| id == R.id.add_entran_handle2
				|| id == R.id.add_entran_handle3) {
			// Any add-entry overlay, whichever slot it is in, leads to the same add-book screen
			// with request code 102.
			EpaperNavigator.jumpToAddBook(R.string.go_back, fragment.getActivity(), fragment,
					102);
		}
	}

	/**
	 * Returns true, marking the long press as consumed, and does nothing else.
	 */
	@Override
	public boolean onLongClick(View view) {

		return true;
	}
}
