/*
 * Builds the payment screen entirely in code as a full-screen vertical column: a TitleBar on top,
 * then a ScrollView whose single child stacks a PayDetailContainer, a PayMethodContainer, a
 * stretchable spacer and the confirm button. The public constants are the ids set on this root and
 * on the confirm button, so code holding this view can reach them with findViewById. The confirm
 * button starts disabled.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.util.PayUtil;

public class PayMain extends LinearLayout {
	public static final int container = 267448561;
	public static final int payOk = 267448562;


	public PayMain(Context context) {
		super(context);
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		// -1 is MATCH_PARENT for both width and height.
		setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		setBackgroundColor(0xffefeff4);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		
		setId(container);
		addView(new TitleBar(getContext()));
		
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		// fillViewport stretches the child column to at least the scroll view's height, which
		// gives the weighted spacer below room to grow.
		scrollView.setFillViewport(true);
		
		addView(scrollView);
		
		LinearLayout linearContainer = new LinearLayout(getContext());
		linearContainer.setOrientation(VERTICAL);
		linearContainer.setLayoutParams(new LayoutParams(-1, -2));
		
		linearContainer.addView(new PayDetailContainer(getContext()));
		linearContainer.addView(new PayMethodContainer(getContext()));
		
		View vSpace = new View(getContext());
		// Zero height with weight 1 lets this spacer take all leftover height, pushing the button
		// to the bottom when the content is shorter than the screen.
		vSpace.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
		linearContainer.addView(vSpace);
		
		Button btnPayOk = new Button(getContext());
		btnPayOk.setId(payOk);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// applyDimension converts dp to pixels by display density, e.g. 60dp at density 2.0 gives
		// 120px; the int cast truncates any fraction.
		LinearLayout.LayoutParams verifyParams = new LinearLayout.LayoutParams(-1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm));
		
		int dip_15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		verifyParams.setMargins(dip_15, dip_15, dip_15, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
		
		linearContainer.addView(btnPayOk);
		// Set after addView, replacing the default params the column generated for the button.
		btnPayOk.setLayoutParams(verifyParams);
		
		Drawable enableD = ResourcesCompat.getDrawable(getResources(), R.mipmap.pay_btn_enabled, null);
		Drawable pressD = ResourcesCompat.getDrawable(getResources(), R.mipmap.pay_btn_press, null);
		Drawable normalD = ResourcesCompat.getDrawable(getResources(), R.mipmap.pay_btn_normal, null);
		
		
		// State sets and drawables are paired by index: not-enabled with pay_btn_enabled, pressed
		// with pay_btn_press, and {0} with pay_btn_normal.
		btnPayOk.setBackgroundDrawable(PayUtil.getDrawableSelector(new int [][] {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {0}}, new Drawable[] {enableD, pressD, normalD}));
		btnPayOk.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm));
		btnPayOk.setText("确定购买");
		// Starts disabled, so the not-enabled drawable shows until other code enables it.
		btnPayOk.setEnabled(false);
		btnPayOk.setTextColor(Color.WHITE);
        btnPayOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		// The column is attached last, as the ScrollView's only child.
		scrollView.addView(linearContainer);
	}

}
