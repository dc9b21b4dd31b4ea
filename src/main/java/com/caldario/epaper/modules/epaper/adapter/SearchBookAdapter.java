/*
 * Draws book search results. Each row shows the name with the first match of the current keyword
 * colored, plus service name, cover, free and exam badges, grade, and an add-to-bookcase control.
 * The control calls the listener only for books not yet in the bookcase. Holders are cached in the
 * view tag, so each field is set on every bind to clear a recycled row's state. setKeyword only
 * stores the keyword; rows change on the next redraw.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.adapter.ScanBaseAdapter;
import com.caldario.epaper.util.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class SearchBookAdapter extends ScanBaseAdapter<EpaperInfo>
{
	public interface BookCaseListener
	{
		void onAddClick(View v, EpaperInfo book);
	}

	private BookCaseListener listener;
	private Context context;
	/**
	 * Never null: setKeyword maps null or empty input to "", which turns highlighting off.
	 */
	private String keyword = "";

	/**
	 * The activity and items go to ScanBaseAdapter; context is used here to inflate rows and read
	 * strings.
	 */
	public SearchBookAdapter(Activity activity, List<EpaperInfo> items, Context context, BookCaseListener listener)
	{
		super(activity, items);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BookViewHolder holder;
		if (convertView == null)
		{
			holder = new BookViewHolder();
			convertView = View.inflate(context, R.layout.item_search_book, null);
			holder.bookName = (TextView) convertView.findViewById(R.id.tv_book_name);
			holder.serviceName = (TextView) convertView.findViewById(R.id.tv_service_name);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_book_icon);
			holder.freeIcon = (ImageView) convertView.findViewById(R.id.img_item_free);
			holder.examIcon = (ImageView) convertView.findViewById(R.id.iv_exam);
			holder.gradeText = (TextView) convertView.findViewById(R.id.tv_book_grade);

			holder.addButton = (Button) convertView.findViewById(R.id.tv_add_book_to_bookcase);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add_book_to_bookcase);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BookViewHolder) convertView.getTag();
		}

		final EpaperInfo info = items.get(position);
		if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(info.getProductName()))
		{
			SpannableStringBuilder builder = new SpannableStringBuilder(info.getProductName());
			// String.indexOf is case-sensitive and finds only the first match. For the name "Grade
			// 7 English" and the keyword "English", start is 8 and end 15; with no match, start is
			// -1 and the name is shown without color.
			int start = info.getProductName().indexOf(keyword);
			int end = start + keyword.length();
			if (start >= 0)
			{
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#19B200"));
				// Exclusive bounds mean text inserted at either edge of the match is not colored.
				builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.bookName.setText(builder);
		}
		else
		{
			holder.bookName.setText(info.getProductName());
		}
		holder.serviceName.setText(info.getServer().getName());

		ImageLoader.getInstance().displayImage(info.getCover(), new ImageViewAware(holder.cover), AppConstants.getItemImageOptions());

		// Only the value 1 shows the badge; both branches set visibility so a recycled row does
		// not keep an old badge.
		if (info.getIsFree() == 1)
		{
			holder.freeIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.freeIcon.setVisibility(View.GONE);
		}

		if (info.getRequired() == 1)
		{
			holder.examIcon.setVisibility(View.VISIBLE);

		}
		else
		{
			holder.examIcon.setVisibility(View.GONE);
		}

		// A value of 1 means the book is already in the bookcase: the added drawable is shown and
		// the layout is marked not clickable.
		if (info.isBookCase == 1)
		{
			holder.addButton.setBackgroundResource(R.drawable.added_to_desk);
			holder.addLayout.setClickable(false);
		}

		else
		{
			holder.addLayout.setClickable(true);
			holder.addButton.setBackgroundResource(R.drawable.add_to_desk);
		}

		// Set again on each bind so the click uses this row's book; the isBookCase test makes a
		// click on an added book do nothing.
		holder.addLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (info.isBookCase != 1)
				{
					listener.onAddClick(v, info);
				}
			}
		});

		// A grade with no name, or an empty one, shows the fixed fallback literal in the grade
		// string instead.
		String grade = AppConstants.gradeNames.get(info.getGrade());
		holder.gradeText.setText(context.getString(R.string.book_grade, TextUtils.isEmpty(grade) ? "无" : grade));

		return convertView;
	}

	private static class BookViewHolder
	{
		TextView bookName;
		public TextView serviceName;
		public ImageView cover;
		public ImageView freeIcon;
		public ImageView examIcon;
		public TextView gradeText;

		public Button addButton;
		public LinearLayout addLayout;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged afterwards to apply the new highlight.
	 */
	public void setKeyword(String key)
	{
		if (TextUtils.isEmpty(key))
		{
			this.keyword = "";
		}
		else
		{
			this.keyword = key;
		}
	}
}
