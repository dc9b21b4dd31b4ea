/*
 * Shows the comment of one answer, with its resource name as the title; both are read from the
 * Answer intent extra.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.mobilelib.ui.BaseActivity;

public class TeacherRemarkActivity extends BaseActivity{

	private TextView titleView;
	private TextView contentView;
	
	@Override
	protected int setView() {
		return R.layout.activity_remark;
	}
	
	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.remark_title_tv);
		contentView = (TextView) findViewById(R.id.tv_remark);
	}
	
	@Override
	protected void initEvent() {
	}

	@Override
	protected void loadData() {
	}
	
	@Override
	protected void init() {
		Answer answer = (Answer) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
		if(null != answer){
			setTitleText(answer.getResourceName());
			contentView.setText(answer.getComment());
		}
		// The heading is made visible only when the comment text is non-empty.
		if(contentView.getText().length() > 0){
			titleView.setVisibility(View.VISIBLE);
		}
	}
}
