/*
 * Builds, entirely in code, a vertical section of a grey heading above a white panel that holds
 * three empty text rows. The host looks each row up by its id constant and sets its text. Both the
 * heading and the panel fill the width and wrap their height. Every dimension is converted from dp
 * or sp through the display metrics, so the layout scales with screen density.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 商品信息: what is being paid for (name, number, amount to pay), the top section of the payment
 * page. The host fills the three texts, found by the id constants.
 */
public class PayDetailContainer extends LinearLayout {

    /** 商品名称 */
    public static final int payDetailName = 0x0ff0f1f1;
    /** 购买数量 */
    public static final int payDetailNumber = 0x0ff0f1f2;
    /** 应付金额 */
    public static final int payDetailPrice = 0x0ff0f1f3;

    public PayDetailContainer(Context context) {
        super(context);
        init();
    }

    /**
     * Runs once, from the constructor. The order of the addView calls fixes the order on screen:
     * the heading first, then the name, number and amount rows.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        // 15 dp in pixels. At a density of 2 that is 30 px; the cast drops any fraction.
        int padding15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metric);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setPadding(padding15, padding15, padding15, padding15);
        tvTitle.setTextColor(0xff747474);
        tvTitle.setText("商品信息");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setBackgroundColor(0xffffffff);
        // Half the side padding goes above and below the panel: 30 / 2 = 15 px at density 2. Each
        // row adds its own 5 dp on top of that.
        llContent.setPadding(padding15, padding15 / 2, padding15, padding15 / 2);
        addView(llContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        llContent.addView(createRow(payDetailName, 0xff000000));
        llContent.addView(createRow(payDetailNumber, 0xff000000));
        // The amount to pay is set off in a warm colour.
        llContent.addView(createRow(payDetailPrice, 0xffb89766));
    }

    private TextView createRow(int id, int textColor) {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int padding5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metric);
        TextView textView = new TextView(getContext());
        // The id is the host's only handle on the row, since no field keeps the TextView. The
        // three ids must stay distinct for findViewById to reach each row.
        textView.setId(id);
        textView.setPadding(0, padding5, 0, padding5);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
