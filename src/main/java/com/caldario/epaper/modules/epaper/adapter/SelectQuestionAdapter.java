/*
 * Draws one row per Boolean in selections, titled with the row's 1-based number through the
 * big_question_title string. A selected row gets grey text, no arrow and no background; an
 * unselected row gets the default color, the arrow and the selector background. Holders are cached
 * in the view tag, and getItem returns the position, not the flag.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldario.epaper.R;

import java.util.List;

public class SelectQuestionAdapter extends BaseAdapter
{
	private List<Boolean> selections;
	private Activity activity;
	
	private static class QuestionViewHolder
	{
		TextView title;
		View arrow;
	}
	
	public SelectQuestionAdapter(Activity activity, List<Boolean> selections)
	{
		this.activity = activity;
		this.selections = selections;
	}
	
	/**
	 * Replaces the list the rows are drawn from; notifyDataSetChanged redraws them.
	 */
	public void setSelections(List<Boolean> selections)
	{
		this.selections = selections;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		QuestionViewHolder holder;
		if (convertView == null)
		{
			holder = new QuestionViewHolder();
			convertView = View.inflate(activity, R.layout.item_select_question, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_question_title);
			holder.arrow = convertView.findViewById(R.id.item_arrow);
			convertView.setTag(holder);
		}
		else
		{
			holder = (QuestionViewHolder) convertView.getTag();
		}
		
		boolean isSelected = selections.get(position);
		// position+1 is added as integers before "" turns it into text, so row 0 is titled with
		// "1", not "01".
		holder.title.setText(activity.getString(R.string.big_question_title, position+1+""));
		holder.title.setTextColor(activity.getResources()
				.getColor(isSelected ? R.color.select_question_gray : R.color.default_text_color));
		holder.arrow.setVisibility(isSelected ? View.GONE : View.VISIBLE);
		// Resource id 0 removes the background, so a selected row loses the selector.
		convertView.setBackgroundResource(isSelected ? 0 : R.mipmap.list_item_bg_selector);
		return convertView;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so getView is not asked for any.
		return selections != null ? selections.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position ;
	}
}
