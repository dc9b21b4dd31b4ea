package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.mobilelib.MobileLibResources;

/**
 * Commodity section of the pay page: a heading over a block with the commodity's name, its
 * number and the amount to pay. The texts are filled in later through the IDs.
 */
public class PayDetailContainer extends LinearLayout {
	public static final int payDetailContainer = 0x0ff0f1f1;
	public static final int payCommodityName = 0x0ff0f1f2;
	public static final int payCommodityNumber = 0x0ff0f1f3;
	public static final int payAmount = 0x0ff0f1f4;
	private static final int TEXT_COLOR = Color.rgb(0x5d, 0x5d, 0x5d);

	public PayDetailContainer(Context context) {
		super(context);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		setId(payDetailContainer);
		setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		setOrientation(VERTICAL);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dip_15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		int dip_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);

		TextView tvTitle = new TextView(getContext());
		tvTitle.setPadding(dip_15, dip_15, dip_15, dip_15);
		tvTitle.setTextColor(0xff747474);
		tvTitle.setText("商品信息");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(tvTitle, new LinearLayout.LayoutParams(-1, -2));

		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setOrientation(VERTICAL);
		llContent.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), MobileLibResources.drawable.commodity_info_bg, null));
		llContent.setPadding(dip_15, dip_10, dip_15, dip_10);
		addView(llContent, new LinearLayout.LayoutParams(-1, -2));

		llContent.addView(createLine(payCommodityName, 16));
		llContent.addView(createLine(payCommodityNumber, 14));

		TextView tvAmount = createLine(payAmount, 18);
		tvAmount.setTextColor(0xffff6600);
		tvAmount.setGravity(Gravity.RIGHT);
		llContent.addView(tvAmount);
	}

	private TextView createLine(int id, int textSizeSp) {
		TextView textView = new TextView(getContext());
		textView.setId(id);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		textView.setTextColor(TEXT_COLOR);
		int dip_4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		textView.setPadding(0, dip_4, 0, dip_4);
		textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		return textView;
	}
}
