/*
 * Builds a 45dp title bar with a back button, centered vertically at the left, and a
 * MarqueeTextView title centered in the bar. The back arrow is a compound drawable whose bounds
 * are set by hand. The two public setters let callers change the bar's height and background after
 * construction.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.caldario.libs.widget.MarqueeTextView;
import com.caldario.epaper.R;
import com.caldario.mobilepay.util.PayUtil;

public class TitleBar extends RelativeLayout {
	/**
	 * Ids applied in init to the bar, the back button and the title.
	 */
	public static final int titleBar = 241;
	public static final int goBack = 242;
	public static final int title = 243;
	
	public TitleBar(Context context) {
		super(context);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		this.setId(titleBar);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.title_bar_bg, null));
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);
		
		// Inside this class LayoutParams means RelativeLayout.LayoutParams: width MATCH_PARENT,
		// height 45dp.
		this.setLayoutParams(new LayoutParams(-1, barHeight));
		
		Button btn = new Button(this.getContext());
		btn.setId(goBack);
		RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		
		this.addView(btn);
		btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		btn.setLayoutParams(btnLayoutParams);
		
		Drawable pressDrawable = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.go_back_press, null);
		Drawable noramlDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.go_back_selector, null);
		// Paired by index: pressed with go_back_press, and {0} with the go_back_selector drawable.
		StateListDrawable sld = PayUtil.getDrawableSelector(new int [][] {{android.R.attr.state_pressed}, {0}}, new Drawable [] {pressDrawable, noramlDrawable});
		int dip_30 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
		// The arrow's width is 0.41666666 of its 30dp height; at density 2.0, 30dp is 60px and
		// (int)(60 * 0.41666666) gives 24px, because the product falls just below 25.
		int backRectR = (int) (dip_30 * 0.41666666f);
		Rect rect = new Rect(0,  0, backRectR, dip_30);

		// setCompoundDrawables uses the bounds already on the drawable, unlike
		// setCompoundDrawablesWithIntrinsicBounds, so they must be set first.
		sld.setBounds(rect);
		
		btn.setCompoundDrawables(sld, null, null, null);
		// A null background removes the default button frame, leaving only the arrow and the text.
		btn.setBackgroundDrawable(null);
		btn.setGravity(Gravity.CENTER);
		
		btn.setEllipsize(TextUtils.TruncateAt.END);

		btn.setTextColor(0xffbcc8de);
		// The left padding equals the arrow's width.
		btn.setPadding(backRectR, 0, 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btn.setSingleLine(true);
		
		MarqueeTextView title = new MarqueeTextView(this.getContext());
		title.setId(TitleBar.title);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		
		// CENTER_IN_PARENT centers the title in the whole bar, not in the space right of the back
		// button.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		this.addView(title);
		title.setLayoutParams(titleParams);
	}
	/**
	 * Edits the current layout params in place, so they must already exist (init sets them);
	 * passing them back through setLayoutParams requests a new layout.
	 */
	public void setTitleBarHeight(int titleBarHeight){
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.height = titleBarHeight;
		this.setLayoutParams(layoutParams);
	}
	
	/**
	 * Replaces the title_bar_bg drawable that init set.
	 */
	public void setTitleBarBackground(Drawable background){
		this.setBackgroundDrawable(background);
	}


}
