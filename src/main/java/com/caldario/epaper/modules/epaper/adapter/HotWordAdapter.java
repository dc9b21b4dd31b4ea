/*
 * Gives TemplateListAdapter the hot-word row layout, a holder for the row's one text view, and a
 * binding that writes the bean's keyName into it; viewType is ignored, so all rows share one
 * layout.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.SearchBookKeyNameBean;
import com.caldario.epaper.modules.me.adapter.TemplateListAdapter;

import java.util.List;

public class HotWordAdapter extends TemplateListAdapter<SearchBookKeyNameBean>
{
	public HotWordAdapter(List<SearchBookKeyNameBean> dataList)
	{
		super(dataList);
	}

	@Override
	public int getItemLayoutId(int viewType)
	{
		return R.layout.item_hot_word;
	}

	@Override
	public Object createViewHolder(View view, int viewType)
	{
		HotWordViewHolder holder = new HotWordViewHolder();
		holder.hotWordText = (TextView) view.findViewById(R.id.tv_hot_word);
		return holder;
	}

	@Override
	public void bindViewHolder(SearchBookKeyNameBean bean, Object viewHolder, int viewType)
	{
		// The holder passed in must be the one createViewHolder built, or this cast fails.
		HotWordViewHolder holder = (HotWordViewHolder) viewHolder;
		holder.hotWordText.setText(bean.keyName);
	}

	private class HotWordViewHolder
	{
		/**
		 * 热词
		 */
		public TextView hotWordText;
	}
}
