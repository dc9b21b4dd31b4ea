/*
 * Builds a purchase result view as a vertical column: a bold title line, a padded box with two
 * text lines for the item's name and number, and a full-width button labeled OK. No text except
 * the button label is filled in here. The public ids are set on the title, the two lines and the
 * button, so code holding this view can fill the text and attach a click handler.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.util.PayUtil;

public class PayResult extends LinearLayout {
	/**
	 * Ids applied in init to the title, the name line, the number line and the OK button.
	 */
	public static final int payResult = 497;
	public static final int payResultCommodityName = 498;
	public static final int payResultCommodityNumber = 499;
	public static final int payResultComplete = 500;
	/**
	 * A single gray shared by the name and number lines.
	 */
	private static final int TEXT_COLOR = Color.rgb(0x5d, 0x5d, 0x5d);
	
	public PayResult(Context context) {
		super(context);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// MATCH_PARENT for both width and height.
		this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		this.setOrientation(VERTICAL);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		
		TextView tvTitle = new TextView(this.getContext());
		tvTitle.setId(payResult);
		LinearLayout.LayoutParams payResultParams = new LinearLayout.LayoutParams(-1, -2);
		
		payResultParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		// Fake bold thickens the strokes through the Paint, with no bold typeface needed.
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(Color.rgb(0x41, 0x41, 0x41));
		
		this.addView(tvTitle);
		tvTitle.setLayoutParams(payResultParams);
		
		LinearLayout llContent = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		llContent.setBackgroundDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.commodity_info_bg, null));
		
		// A 10dp gap separates the box from the button below it.
		contentLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		llContent.setOrientation(VERTICAL);
		this.addView(llContent);
		
		int dip_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		// Padding is set after the background because setting a background can apply the
		// drawable's own padding, which this call replaces with 10dp on every side.
		llContent.setPadding(dip_10, dip_10, dip_10, dip_10);
		
		llContent.setLayoutParams(contentLayoutParams);
		
		TextView tvName = new TextView(this.getContext());
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		tvName.setId(payResultCommodityName);
		llContent.addView(tvName);
		tvName.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		tvName.setTextColor(TEXT_COLOR);
		
		TextView tvNumber = new TextView(this.getContext());
		tvNumber.setId(payResultCommodityNumber);
		tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		llContent.addView(tvNumber);
		tvNumber.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		tvNumber.setTextColor(TEXT_COLOR);
		
		Button btnComplete = new Button(getContext());
		btnComplete.setId(payResultComplete);
		btnComplete.setText("OK");
		btnComplete.setTextColor(Color.WHITE);
		btnComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The button is at least 40dp tall, whatever its text size.
		btnComplete.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm));
		
		Drawable pressDrawable = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.pay_btn_press, null);
		Drawable normalDrawable = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.pay_btn_normal, null);
		// Paired by index: pressed with pay_btn_press, and {0} with pay_btn_normal; unlike the
		// confirm button in PayMain, there is no not-enabled entry.
		StateListDrawable stateListDrawable = PayUtil.getDrawableSelector(new int [][] {{android.R.attr.state_pressed}, {0}}, new Drawable[] {pressDrawable, normalDrawable});
		btnComplete.setBackgroundDrawable(stateListDrawable);
		this.addView(btnComplete);
		btnComplete.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	}

	

}
