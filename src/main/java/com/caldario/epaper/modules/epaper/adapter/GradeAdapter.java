/*
 * A grade-choice list built on TemplateListAdapter: each row uses one layout, with a holder for
 * its icon and title text views. Binding copies the icon and title from a ChooseGradeBean and
 * picks the background by title, with a separate icon when the title is "其他".
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.ChooseGradeBean;
import com.caldario.epaper.modules.me.adapter.TemplateListAdapter;

import java.util.List;

public class GradeAdapter extends TemplateListAdapter{

	public GradeAdapter(List<ChooseGradeBean> listData) {
		super(listData);
	}

	@Override
	public int getItemLayoutId(int position) {
		return R.layout.item_choose_grade;
	}

	@Override
	public Object createViewHolder(View convertView, int position) {
		GradeViewHolder viewHolder = new GradeViewHolder();
		viewHolder.icon = (TextView) convertView.findViewById(R.id.tv_icon);
		viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
		return viewHolder;
	}

	@Override
	public void bindViewHolder(Object object, Object holder, int position) {
		GradeViewHolder gradeHolder = (GradeViewHolder) holder;
		ChooseGradeBean bean = (ChooseGradeBean) object;
		gradeHolder.icon.setText(bean.icon);
		gradeHolder.title.setText(bean.title);
		// The title must not be null here; any title other than "其他" gets the standard icon, and
		// both branches set the background so reused rows are reset.
		if (bean.title.equals("其他")) {
			gradeHolder.icon.setBackgroundResource(R.mipmap.icon_choose_grade_other);
		} else {
			gradeHolder.icon.setBackgroundResource(R.mipmap.icon_choose_grade);
		}
	}
	
	class GradeViewHolder{
		public TextView icon;
		public TextView title;
	}

}
