/*
 * Styles a TextView as a small rounded count badge and caps numeric text so the badge stays
 * narrow.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A count badge: white figures on a red dot, counts over 99 shown as "99+".
 */
public class IndicateText extends TextView {

    private static final int MAX_COUNT = 99;

    public IndicateText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable dot = new GradientDrawable();
        dot.setColor(0xFFF2453D);
        // A 9 dp corner radius on an 18 dp minimum height makes a one-digit badge round and wider
        // text a pill.
        dot.setCornerRadius(9 * density);
        setBackgroundDrawable(dot);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int pad = (int) (4 * density);
        setPadding(pad, 0, pad, 0);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's setText(CharSequence) ends up here too, so text set either way is capped.
        super.setText(capped(text), type);
    }

    private static CharSequence capped(CharSequence text) {
        if (text == null) {
            return null;
        }
        try {
            // Example: "120" becomes "99+", "99" is kept, " 7 " parses but is shown untrimmed, and
            // negative numbers are never capped.
            if (Integer.parseInt(text.toString().trim()) > MAX_COUNT) {
                return MAX_COUNT + "+";
            }
        } catch (NumberFormatException e) {
            // not a count: shown as it is
        }
        return text;
    }
}
