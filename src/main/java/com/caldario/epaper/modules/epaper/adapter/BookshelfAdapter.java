/*
 * A list adapter for the user's bookshelf that shows each book's cover, at a fixed pixel size,
 * with its title, required badge and delete button. Pressing delete refuses when only one book is
 * left; otherwise it asks for confirmation and, if the device is online, calls deleteBook.
 * deleteBook asks the server through EpaperApi to remove the book from the bookcase; on success it
 * drops the book from the shared list and clears the stored book id if it pointed at this package.
 * It then refreshes and hands the remaining list back as the activity result. The activity must be
 * a BaseActivity, since toasts and progress go through it.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.List;

public class BookshelfAdapter extends BaseAdapter {
	/**
	 * Used for inflating, dialogs and the activity result, and cast to BaseActivity for toasts and
	 * the progress circle.
	 */
	private Activity activity;
	private List<EpaperInfo> books;
	/**
	 * Pixel width and height put on every cover view, so all covers in the grid match in size.
	 */
	private int itemWidth;
	private int itemHeight;

	public BookshelfAdapter(Activity activity, List<EpaperInfo> list,
			int bookWidth, int bookHeight) {
		this.activity = activity;
		books = list;
		itemWidth = bookWidth;
		itemHeight = bookHeight;
	}

	@Override
	public int getCount() {
		return null == books ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return null == books ? null : books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder = null;
		// The holder is made once per inflated row and kept in the view's tag, so reused rows skip
		// the findViewById calls.
		if (convertView == null) {
			holder = new BookViewHolder();
			convertView = View.inflate(activity,
					R.layout.item_book, null);
			holder.icon = (SimpleDraweeView) convertView
					.findViewById(R.id.item_book_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_book_title);
			holder.deleteButton = convertView
					.findViewById(R.id.icon_delete_book);
			holder.requiredIcon = (ImageView) convertView
					.findViewById(R.id.kao_shi);
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
		}
		// A position outside the list returns the reused row without binding it, instead of
		// throwing.
		if (null != books && !books.isEmpty() && position < books.size()) {
			final EpaperInfo book = books.get(position);
			holder.requiredIcon.setVisibility(book.getRequired()==1?View.VISIBLE:View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon
					.getLayoutParams();
			Log.d("layoutParams", "#####bWidth######" + itemWidth);
			Log.d("layoutParams", "#####bHeight######" + itemHeight);
			layoutParams.width = itemWidth;
			layoutParams.height = itemHeight;
			holder.icon.setLayoutParams(layoutParams);
			// A book without a cover URL gets the animated loading image in place of a cover.
			if (!TextUtils.isEmpty(book.getCover())) {
				Uri uri = Uri.parse(book.getCover());
				holder.icon.setImageURI(uri);
			} else {
				showLoadingIcon(holder.icon);
			}
			holder.title.setText(book.getProductName());
			holder.icon.setBackgroundResource(0);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last book cannot be deleted: with one book left only a toast is shown.
					if (getCount() == 1) {
						((BaseActivity) activity)
								.showToastAlert(R.string.exist_one_book);
					} else {
						ConfirmDialog dialog = new ConfirmDialog(activity);
						dialog.setMessage(activity.getString(
								R.string.confirm_delete_book,
								book.getProductName()));

						dialog.setNegativeButton(android.R.string.cancel, null);
						dialog.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The network is checked when OK is pressed; offline, a
										// toast is shown and nothing is sent, and the dialog
										// closes either way.
										if (NetworkUtils.isOnline()) {
											deleteBook(book);
										} else {
											CWToast.makeText(
													activity,
													R.string.connect_disable,
													Toast.LENGTH_LONG,
													true).setToastType(
													0).show();
										}
										dialog.dismiss();
									}

								});
						dialog.show();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * The key is made per user by adding UserPrefStore's suffix to a fixed prefix, so each account
	 * keeps its own stored book id.
	 */
	private String getBookIdKey() {
		return "SHARE_KEY_BOOK_ID"
				+ UserPrefStore.getInstance().getUserKeySuffix(true);
	}

	/**
	 * Shows the progress circle before the request; both failure callbacks and the success
	 * callback hide it again. The book's server must not be null, since its id is part of the
	 * request.
	 */
	public void deleteBook(final EpaperInfo book) { // 删除教材，联网

		((BaseActivity) activity).showCricleProgress();
		EpaperApi.getInstance().setDelBookcase(EApplication.appId,
				book.getProductId(), book.getServer().getId(), new RequestCallback(activity, "" + EApplication.getInstance().getUserInfo().getUserId()){						
							
							@Override
							public void failed(int resultCode, Object o) {
								super.failed(resultCode, o);
								CWLog.e("TAT", "setDelBookcase 上传失败");
								((BaseActivity) activity).hideCricleProgress();
							}
							
							@Override
							public void failed(Object o) {
								CWLog.e("TAT", "setDelBookcase 上传失败");
								((BaseActivity) activity).hideCricleProgress();
							}

							@Override
							public void success(Object o) {

								CWLog.e("TAT", "setDelBookcase  上传成功");
								books.remove(book);
								String bookPackageId = CWSys
										.getSharedString(getBookIdKey(), null);
								// If the book being deleted is the one stored under the user's
								// book id key, that entry is cleared; getPackageId must not be
								// null here.
								if (book.getPackageId().equals(bookPackageId)) {
									CWSys.setSharedString(getBookIdKey(), null);
								}
								// notifyDataSetChanged runs after the removal, so the grid redraws
								// without the deleted book.
								book.setAdded(false);
								notifyDataSetChanged();
								Intent intent = new Intent();
								// The list is put in the intent through a Serializable cast, so it
								// has to be a serializable list type; the caller receives the
								// remaining books when this activity finishes.
								intent.putExtra("INTENT_FLAG_OBJ_LIST",
										(Serializable) books);
								activity.setResult(Activity.RESULT_OK, intent);
								((BaseActivity) activity).hideCricleProgress();
							}
						});
		
	}

	private void showLoadingIcon(SimpleDraweeView img) {
		Uri uri = Uri.parse("res:///" + R.drawable.item_load_icon);
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(uri).setAutoPlayAnimations(true).build();
		img.setController(controller);
	}

	private class BookViewHolder {
		private SimpleDraweeView icon;
		private TextView title;
		private View deleteButton;
		private ImageView requiredIcon;

	}

}
