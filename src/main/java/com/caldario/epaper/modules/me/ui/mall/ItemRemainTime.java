/*
 * Countdown widget that shows remaining hours, minutes and seconds in separate digit views
 * inflated from item_remain_time. Once tickTask is posted to handler it takes 1000 ms off
 * remainMillis, redraws through updateTime and re-posts itself one second later.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * 商品剩余时间自定义控件
 * 
 * 
 */
public class ItemRemainTime extends LinearLayout {

	// -- attributes -- //
	// 剩余小时的十位、单位数
	private TextView hourTensView, hourUnitsView;
	// 剩余分钟的十位、单位数
	private TextView minuteTensView, minuteUnitsView;
	// 剩余秒的十位、单位数
	private TextView secondTensView, secondUnitsView;
	// 剩余毫秒数
	private long remainMillis;
	// 倒计时区域
	private View countDownView;

	/**
	 * Created on the thread that builds the view, so tickTask's view updates run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Counts ticks for the debug log only; it does not affect the display.
	 */
	private int secondsElapsed = 0;

	// -- constructor -- //

	public ItemRemainTime(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(
				R.layout.item_remain_time, this);
		initViews();
	}

	public ItemRemainTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(getContext()).inflate(
				R.layout.item_remain_time, this);
		initViews();
	}

	private void initViews() {
		hourTensView = (TextView) findViewById(R.id.tv_remain_hour1);
		hourUnitsView = (TextView) findViewById(R.id.tv_remain_hour2);
		minuteTensView = (TextView) findViewById(R.id.tv_remain_min1);
        minuteUnitsView = (TextView) findViewById(R.id.tv_remain_min2);
        secondTensView = (TextView) findViewById(R.id.tv_remain_second1);
        secondUnitsView = (TextView) findViewById(R.id.tv_remain_second2);
        countDownView = findViewById(R.id.handle_count_down);
	}

	Runnable tickTask = new Runnable() {
		public void run() {
			secondsElapsed++;
			Log.d("caldario", "#########secondsReduce##########" + secondsElapsed);
			// Each run removes exactly one second. The task re-posts itself unconditionally, so it
			// keeps going below zero until removed from handler.
			remainMillis -= 1000;
			updateTime(remainMillis);
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 更新剩余倒计时的时间
	 * 
	 * @param time
	 *            时间 毫秒
	 */

	private void updateTime(long time) {
		// 获得剩余天
		String remainDay = String.format("%02d", time / (1000 * 60 * 60 * 24));
		// 计算剩余小时
		long hoursPastDays = (time % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		// Total hours = whole days × 24 + hours past the last full day. For example, 90,061,000 ms
		// is 1 day 1 h 1 min 1 s, giving 24 + 1 = 25 hours, "01" minutes and "01" seconds.
		long daysInHours = time / (24 * 60 * 60 * 1000) * 24;
		long remainHours = hoursPastDays + daysInHours;
		String remainHour = String.format("%02d", remainHours);
		// 获得剩余分钟
		String remainMin = String.format("%02d",
				(time % (1000 * 60 * 60)) / (1000 * 60));
		// 获得剩余秒
		String remainSecond = String.format("%02d",
				(time % (1000 * 60)) / 1000);

		countDownView.setVisibility(View.VISIBLE);

		// The tens view is blanked and the whole hour count goes into the units view, so 25 hours
		// reads "25" in one view rather than split digits.
		hourTensView.setText("");
		hourUnitsView.setText(remainHours + "");

		// charAt(0) and charAt(1) rely on "%02d" giving two characters. That holds for 0–59, but a
		// negative time such as -5000 ms gives "-5", shown as '-' and '5'.
		minuteTensView.setText(remainMin.charAt(0)+"");
		minuteUnitsView.setText(remainMin.charAt(1)+"");

		secondTensView.setText(remainSecond.charAt(0)+"");
		secondUnitsView.setText(remainSecond.charAt(1)+"");
	}
}
