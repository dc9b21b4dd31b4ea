/*
 * Builds the payment-method section as a vertical stack: a header label, a 70dp virtual-coin row,
 * a fixed-height ListView and a password block that starts hidden. The coin row is a
 * RelativeLayout that holds a circle icon with a state-list image, a label, a hidden CheckBox
 * toggled by clicking the row, a hidden shortage notice, a spinning loading icon and a hidden
 * balance frame. No data is filled in here. The public id constants are set on these children, so
 * code holding this layout can find them and show, hide or fill them.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.util.PayUtil;

public class PayMethodContainer extends LinearLayout {
	/**
	 * Ids applied to child views in init; each value is distinct, so findViewById returns one view
	 * per id within this layout.
	 */
	public static final int payMethodVirtual = 1044721;
	public static final int payMethodLack = 1044722;
	public static final int loading = 1044723;
	public static final int balanceContainer = 1044724;
	public static final int payMethodLV = 1044725;
	public static final int payPasswordContainer = 1044726;
	public static final int payMethodPassword = 1044727;
	public static final int payMethodPasswordET = 1044728;
	public static final int payMethodVirtualIv = 1044729;
	public static final int payMethodVirtualContainer = 16715536;
	public static final int payMethodVirtualTv = 16715537;
	
	
	public PayMethodContainer(Context context) {
		super(context);
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
	    // Width MATCH_PARENT and height WRAP_CONTENT, so the section's height follows its
	    // children.
	    setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
	    setOrientation(VERTICAL);
	    
	    View lineView = new View(getContext());
	    lineView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.cw_icon, null));
	    addView(lineView);
	    
	    // Height 1 is raw pixels, not dp, so every separator line stays one pixel thick at any
	    // density.
	    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(-1, 1);
	    lineView.setLayoutParams(viewParams);
	    
	    TextView tvPayMethod = new TextView(getContext());
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(-1, -2);
	   
	    // 15dp of padding on every side of the header label.
	    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
	    tvPayMethod.setPadding(padding, padding, padding, padding);
	    
	    tvPayMethod.setTextColor(0xff747474);
	    tvPayMethod.setText("支付方式");
	    tvPayMethod.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    addView(tvPayMethod);
	    tvPayMethod.setLayoutParams(tvParams);
	    
	    View cView = new View(getContext());
	    cView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(-1, 1);
	    addView(cView);
	    cView.setLayoutParams(cParams);
	    
	    RelativeLayout virtualContainer = new RelativeLayout(getContext());
	    virtualContainer.setId(payMethodVirtualContainer);
	    // Row height is fixed at 70dp; with the 10dp padding set below on top and bottom, the
	    // content area is 50dp tall.
	    int virtualContainerH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
	    LinearLayout.LayoutParams rlContainerLP = new LinearLayout.LayoutParams(-1, virtualContainerH);
	    addView(virtualContainer);
	    virtualContainer.setLayoutParams(rlContainerLP);
	    virtualContainer.setBackgroundColor(Color.WHITE);
	    
	    int p10dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
	    virtualContainer.setPadding(p10dip, p10dip, p10dip, p10dip);
	    
	    int circleIvDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
	    // Each circle drawable gets explicit 30dp square bounds.
	    Rect rect = new Rect(0, 0, circleIvDIP, circleIvDIP);
	    
	    Drawable ivZero = ResourcesCompat.getDrawable(getResources(), R.mipmap.check_circle_checked, null);
	    ivZero.setBounds(rect);
	    Drawable ivFocused = ResourcesCompat.getDrawable(getResources(), R.mipmap.check_circle_checked, null);
	    ivFocused.setBounds(rect);
	    Drawable ivNormal = ResourcesCompat.getDrawable(getResources(), R.mipmap.check_circle_normal, null);
	    ivNormal.setBounds(rect);
	    // Checked, pressed and selected all pair with the checked-circle image (ivZero and
	    // ivFocused are two instances of that resource), and the empty set {}, which matches any
	    // state, pairs with the normal circle.
	    StateListDrawable circledStateList = PayUtil.getDrawableSelector(new int[][] {{android.R.attr.state_checked}, {android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}}, new Drawable[] {
	    		ivZero, ivFocused, ivFocused, ivNormal});
	    
	    RelativeLayout.LayoutParams circledLP = new RelativeLayout.LayoutParams(circleIvDIP, circleIvDIP);
	    ImageView ivCircled = new ImageView(getContext());
	    
	    // -1 is RelativeLayout.TRUE for rules that take no anchor.
	    circledLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
	    ivCircled.setId(payMethodVirtualIv);
	    ivCircled.setLayoutParams(circledLP);
	    ivCircled.setImageDrawable(circledStateList);
	    ivCircled.setScaleType(ImageView.ScaleType.FIT_CENTER);

	    
	    RelativeLayout.LayoutParams virtualTvParams = new RelativeLayout.LayoutParams(-1, -2);
	    TextView virtualTv = new TextView(getContext());
	    virtualTv.setId(payMethodVirtualTv);
	    
	    virtualTvParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
	    // RIGHT_OF resolves against the circle's id, which works only because the circle is a
	    // sibling in the same RelativeLayout.
	    virtualTvParams.addRule(RelativeLayout.RIGHT_OF, payMethodVirtualIv);
	    virtualTv.setText("可用习币:");
	    
	    virtualTv.setTextColor(Color.BLACK);
	    // The text stays black when disabled because setTextColor was given a single color, not a
	    // color state list.
	    virtualTv.setEnabled(false);
	    virtualTv.setLayoutParams(virtualTvParams);
	    
	    virtualContainer.addView(ivCircled);
	    virtualContainer.addView(virtualTv);
	    
	    // hidden check box that holds the selection state of the virtual-coin row
	    final CheckBox cbVirtual = new CheckBox(getContext());
	    cbVirtual.setId(payMethodVirtual);
	    cbVirtual.setVisibility(View.GONE);
	    
	    virtualContainer.addView(cbVirtual);
	    
	    // A click anywhere on the row flips the hidden check box, so the whole row acts as its
	    // toggle.
	    virtualContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cbVirtual.setChecked(!cbVirtual.isChecked());
			}
		});
	    
	    TextView tvLack = new TextView(getContext());
	    tvLack.setId(payMethodLack);
	    RelativeLayout.LayoutParams tvLackParams = new RelativeLayout.LayoutParams(-2, -2);
	    tvLackParams.addRule(RelativeLayout.ALIGN_BOTTOM, payMethodVirtual);
	    tvLackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
	    // Also placed right of the circle, so the notice shares the label's left edge and sits at
	    // the bottom of the row.
	    tvLackParams.addRule(RelativeLayout.RIGHT_OF, payMethodVirtualIv);
	    tvLackParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
	    tvLack.setText("余额不足,请充值!!!");
	    tvLack.setTextColor(0xffb89766);
	    // Starts hidden and takes no space.
	    tvLack.setVisibility(View.GONE);
	    tvLack.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    tvLack.setLayoutParams(tvLackParams);
	    
	    virtualContainer.addView(tvLack);
	    
	    Drawable ivLoading = ResourcesCompat.getDrawable(getResources(), R.mipmap.loading, null);
	    ImageView loading = new ImageView(getContext());
	    loading.setId(PayMethodContainer.loading);
	    loading.setBackgroundDrawable(ivLoading);
	    // Rotates from 0 to 357 degrees (180 * 2 - 3) about the icon's own center, since both
	    // pivots are 0.5 relative to the view itself.
	    Animation animation = new RotateAnimation(0, 180 * 2 - 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    loading.setAnimation(animation);
	    // -1 is Animation.INFINITE; over a 2000ms linear cycle the icon turns at a steady 178.5
	    // degrees per second.
	    animation.setRepeatCount(-1);
	    animation.setDuration(2000);
	    animation.setFillAfter(false);
	    animation.setInterpolator(new LinearInterpolator());
	    
	    // setAnimation only attaches the animation, so startNow gives it a start time right away.
	    animation.startNow();
	    
	    int dip20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
	    // A 20dp square, pinned to the row's right edge and centered vertically.
	    RelativeLayout.LayoutParams lPLoading = new RelativeLayout.LayoutParams(dip20, dip20);
	    lPLoading.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	    lPLoading.addRule(RelativeLayout.CENTER_VERTICAL, -1);
	    
	    virtualContainer.addView(loading);
	    loading.setLayoutParams(lPLoading);
	    
	    FrameLayout balanceFL = new FrameLayout(getContext());
	    balanceFL.setId(balanceContainer);
	    // Starts GONE; once shown, MATCH_PARENT both ways makes it cover the whole row, drawn over
	    // the earlier children because it was added after them.
	    balanceFL.setVisibility(View.GONE);
	    
	    virtualContainer.addView(balanceFL);
	    
	    balanceFL.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
	    
	    final View faLineView = new View(getContext());
	    faLineView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    LinearLayout.LayoutParams firstALineParams = new LinearLayout.LayoutParams(-1, 1);
	    // The 20dp bottom margin leaves a gap between the coin row's lower line and the next line
	    // above the list.
	    firstALineParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
	    addView(faLineView);
	    faLineView.setLayoutParams(firstALineParams);
	    
	    final View fbLineView = new View(getContext());
	    fbLineView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    LinearLayout.LayoutParams secondALineParams = new LinearLayout.LayoutParams(-1, 1);
	    addView(fbLineView);
	    fbLineView.setLayoutParams(secondALineParams);
	    
	    ListView payMethodLV = new ListView(getContext());
	    payMethodLV.setId(PayMethodContainer.payMethodLV);
	    // The list height is fixed at 160dp however many items it holds.
	    ViewGroup.LayoutParams lvParams = new ViewGroup.LayoutParams(-1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, dm));
	    payMethodLV.setLayoutParams(lvParams);
	    
	    payMethodLV.setBackgroundColor(Color.WHITE);
	    // The line image is drawn between list items as the divider.
	    payMethodLV.setDivider(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    
	    addView(payMethodLV);
	    
		final View fcLineView = new View(getContext());
		fcLineView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    LinearLayout.LayoutParams thirdALineParams = new LinearLayout.LayoutParams(-1, 1);
	    addView(fcLineView);
	    fcLineView.setLayoutParams(thirdALineParams);
	    
	    LinearLayout llPassword = new LinearLayout(getContext());
	    LinearLayout.LayoutParams passwordLLLP = new LinearLayout.LayoutParams(-1, -2);
	    llPassword.setId(payPasswordContainer);
	    llPassword.setOrientation(VERTICAL);
	    llPassword.setGravity(Gravity.NO_GRAVITY);
	    // The whole password block starts GONE, so the label, the field and their lines take no
	    // space until it is shown.
	    llPassword.setVisibility(View.GONE);
	    
	    addView(llPassword);
	    llPassword.setLayoutParams(passwordLLLP);
	    
	    TextView tvPassword = new TextView(getContext());
	    tvPassword.setId(payMethodPassword);
	    LinearLayout.LayoutParams tvPasswordParams = new LinearLayout.LayoutParams(-1, -2);
	    int p15dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
	    tvPassword.setPadding(p15dip, p15dip, p15dip, p15dip);
	    tvPassword.setText("习币支付密码");
	    tvPassword.setTextColor(0xff747474);
	    tvPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    llPassword.addView(tvPassword);
	    tvPassword.setLayoutParams(tvPasswordParams);
	    
	    View ppLineView = new View(getContext());
	    ppLineView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    LinearLayout.LayoutParams ppLineViewParams = new LinearLayout.LayoutParams(-1, 1);
	    llPassword.addView(ppLineView);
	    ppLineView.setLayoutParams(ppLineViewParams);
	    
	    EditText etPayPassword = new EditText(getContext());
	    etPayPassword.setId(payMethodPasswordET);
	    etPayPassword.setBackgroundColor(Color.WHITE);
	    etPayPassword.setHint("请输入习币支付密码");
	    // CLASS_TEXT combined with VARIATION_PASSWORD masks the typed characters.
	    etPayPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    // Only the left edge gets padding (10dp); the field's height is fixed at 60dp below.
	    etPayPassword.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm), 0, 0, 0);
	    LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(-1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm));
	    
	    llPassword.addView(etPayPassword);
	    etPayPassword.setLayoutParams(etParams);
	    
	    View pfLineView = new View(getContext());
	    pfLineView.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.line, null));
	    LinearLayout.LayoutParams pfLineViewParams = new LinearLayout.LayoutParams(-1, 1);
	    llPassword.addView(pfLineView);
	    pfLineView.setLayoutParams(pfLineViewParams);
	}

}
