/*
 * Inflates view_empty_footer into itself when created in code; there is no constructor that takes
 * attributes.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.caldario.epaper.R;

/**
 * Footer of a list that came back empty: a picture and "暂无资源" in place of the rows.
 */
public class EmptyFooterView extends FrameLayout {

    public EmptyFooterView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_empty_footer, this);
    }
}
