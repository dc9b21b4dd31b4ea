/*
 * A ListView adapter that shows textbook cards from a list of EpaperInfo, with cover, name, grade,
 * service name, free and required badges and an add button. A click on the add button goes to the
 * registered OnBookClickListener together with that row's book. A book already on the bookshelf
 * keeps its button but shows the added image and is not clickable. addBooks appends further books
 * and refreshes the list, while clearBooks empties it.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.util.AppConstants;
import com.caldario.mobilelib.utils.ViewHolderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材库适配器
 * 
 */
public class BookAddAdapter extends BaseAdapter {

	private Context context;
	private int addMode;
	private List<EpaperInfo> books;
	/**
	 * Chosen at construction; when false the add button is hidden on every row.
	 */
	private boolean showAddButton = false;

	public BookAddAdapter(Context context, int mode, List<EpaperInfo> bookList,
			boolean showButton) {
		this.context = context;
		this.addMode = mode;
		this.books = bookList;
		this.showAddButton = showButton;
	}

	private OnBookClickListener listener;

	public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
		listener = onBookClickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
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
		// A row is inflated only when the list view has none to reuse; its child views are then
		// looked up through ViewHolderUtils on each bind.
		if (null == convertView) {
			convertView = View.inflate(context,
					R.layout.adapter_add_book, null);
		}
		ImageView bookIconImg = ViewHolderUtils.get(convertView,
				R.id.item_book_icon);
		TextView bookTitleTv = ViewHolderUtils.get(convertView,
				R.id.tv_book_name);
		TextView bookVersionTv = ViewHolderUtils.get(convertView,
				R.id.item_book_grade);
		TextView appNameTv = ViewHolderUtils.get(convertView,
				R.id.tv_service_name);
		ImageView freeImg = ViewHolderUtils.get(convertView,
				R.id.img_item_free);
		ImageView requiredIcon = ViewHolderUtils.get(convertView,
				R.id.kao_shi);
		final TextView addTv = ViewHolderUtils.get(convertView,
				R.id.tv_add_book_to_bookcase);
		LinearLayout addButton = ViewHolderUtils
				.get(convertView,
						R.id.ll_add_book_to_bookcase);
		final EpaperInfo book = (EpaperInfo) getItem(position);
		bookTitleTv.setText(book.getProductName());
		// An OutOfMemoryError while loading the cover is caught and dropped, so the row still
		// shows its text without the image.
		try {
			ImageLoader.getInstance().displayImage(book.getCover(),
					new ImageViewAware(bookIconImg),
					AppConstants.getItemImageOptions());
		} catch (OutOfMemoryError e) {

		}
		// The grade is looked up by the book's grade key in AppConstants.gradeNames; a missing or
		// empty name shows "无" in the grade string.
		String grade = AppConstants.gradeNames.get(book.getGrade());
		bookVersionTv.setText(context.getString(
				R.string.book_grade,
				TextUtils.isEmpty(grade) ? "无" : grade));
		// 添加到书库按钮
		if (showAddButton) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}

		// The service name is shown only when the book has a server and that server's name is not
		// null; both other cases hide the text.
		if (book.getServer() != null) {
			String appName = book.getServer().getName();
			appNameTv.setText(appName);
			appNameTv.setVisibility(appName == null ? View.GONE : View.VISIBLE);
		}else{
			appNameTv.setVisibility(View.GONE);
		}
		
		// Each badge is set in both directions, so a reused row never keeps a badge from the book
		// it showed before.
		freeImg.setVisibility(book.getIsFree() == 1 ? View.VISIBLE : View.GONE);
		requiredIcon.setVisibility(book.getRequired()==1?View.VISIBLE:View.GONE);
		// setOnBookClickListener must be called before the first click, since the handler calls
		// the listener directly.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onBookClick(v, book);
			}
		});

		// 1: 已添加到书架
		if (book.isBookCase == 1) {
			addButton.setClickable(false);
			addTv.setBackgroundResource(R.drawable.added_to_desk);
		} else {
			addButton.setClickable(true);
			addTv.setBackgroundResource(R.drawable.add_to_desk);
		}
		return convertView;
	}

	public void addBooks(List<EpaperInfo> list) {
		if (null == books)
			books = new ArrayList<EpaperInfo>();
		if (null == list)
			return;
		// All three branches append the new books in order to the end of the list, so addMode does
		// not change the result.
		switch (addMode) {
		case 0:
			books.addAll(list);
			break;
		case 1:
			for (EpaperInfo book : list) {
				books.add(book);
			}
			break;
		default:
			for (EpaperInfo book : list) {
				books.add(book);
			}
			break;
		}
		notifyDataSetChanged();
	}

	/**
	 * The list is emptied without a refresh; a following addBooks or notifyDataSetChanged updates
	 * the view.
	 */
	public void clearBooks() {
		if (books == null)
			return;
		books.clear();
	}

	public interface OnBookClickListener {

		void onBookClick(View v, EpaperInfo book);
	}
}
