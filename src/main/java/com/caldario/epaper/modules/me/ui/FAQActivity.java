/*
 * Browser screen that, after the base page loading, adds a right-hand button labelled 意见反馈 which
 * opens the feedback screen through MeNavigator.
 */
package com.caldario.epaper.modules.me.ui;

import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BrowserActivity;

public class FAQActivity extends BrowserActivity {
	@Override
	public void loadData() {
		super.loadData();

		setRightBtnText("意见反馈");

		setRightBtnListener(new OnRepeatClickListener() {

			@Override
			public void avertRepeatOnClick(View view) {
				MeNavigator.jumpToIssueResp(R.string.go_back, FAQActivity.this);
			}
		});
	}

}
