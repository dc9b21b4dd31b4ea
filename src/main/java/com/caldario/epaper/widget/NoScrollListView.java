/*
 * Grows to the full height of all its rows by replacing the height spec in onMeasure, which leaves
 * scrolling to the parent.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that does not scroll by itself: it measures all its rows, so it can sit in a ScrollView
 * (or a dialog) and take the height of its content.
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: every row is measured and laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is passed on unchanged; only the height limit is replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
