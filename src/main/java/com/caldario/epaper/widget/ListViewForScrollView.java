/*
 * Adds nothing to NoScrollListView; it only passes the context and attributes on, so the two
 * measure alike.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list placed inside a ScrollView (the book list of the service page): like NoScrollListView it
 * takes the full height of its rows, and the surrounding ScrollView does the scrolling.
 */
public class ListViewForScrollView extends NoScrollListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
