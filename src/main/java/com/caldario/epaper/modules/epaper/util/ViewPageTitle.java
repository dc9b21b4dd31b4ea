/*
 * setTitles only stores titles; initTabs turns them into TextViews, so it has to run after
 * setTitles and again whenever the titles change. One listener object ties the strip to its pager.
 * Scrolling moves indicatorPosition and redraws. Selection stores pageCheck, recolours the tabs
 * and tells the caller's listener. dispatchDraw paints the line over the tabs from
 * indicatorPosition.
 */
package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab strip for a ViewPager: one equal-width tab per title, the chosen one in green with a line
 * under it that follows the pager while it scrolls. A tap on a tab turns the pager to it. Several
 * strips may follow the same pager. The page chosen last (getPageCheck) is kept when the pager
 * gets a new adapter, so the caller can turn back to it.
 */
public class ViewPageTitle extends LinearLayout {

    /**
     * Colour of the chosen tab's text and of the line under it.
     */
    private static final int COLOR_CHECKED = 0xFF2E9E5B;
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int TEXT_SIZE_SP = 15;
    /**
     * Height of the line in dp, turned into pixels in the constructor.
     */
    private static final int INDICATOR_HEIGHT_DP = 2;
    /** Share of a tab's width the line under it takes. */
    private static final float INDICATOR_WIDTH = 0.4f;

    public interface ViewPageChangeListener {
        void onPageChanged(int position);
    }

    private final List<String> titles = new ArrayList<String>();
    private final List<TextView> tabs = new ArrayList<TextView>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;
    private ViewPager viewPager;
    private ViewPageChangeListener viewPageChangeListener;
    private int pageCheck;
    /** Page position plus the share scrolled towards the next page. */
    private float indicatorPosition;

    /**
     * A single instance per strip, so setmViewPager can remove exactly the listener it added.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // For example, page 1 scrolled 30% toward page 2 gives 1.3, and the line slides
            // smoothly. Tab colours change only on selection.
            indicatorPosition = position + positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Nothing here resets pageCheck, so it outlives a new adapter or a new pager.
            pageCheck = position;
            indicatorPosition = position;
            updateTabs();
            if (viewPageChangeListener != null) {
                viewPageChangeListener.onPageChanged(position);
            }
        }
    };

    public ViewPageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Converts 2 dp into pixels for the screen density.
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(COLOR_CHECKED);
    }

    public void setTitles(List<String> titles) {
        this.titles.clear();
        if (titles != null) {
            this.titles.addAll(titles);
        }
    }

    /**
     * Follows the given pager (and stops following the one before).
     */
    public void setmViewPager(ViewPager viewPager) {
        // Without this removal, the previous pager would go on moving the line and changing
        // pageCheck.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void setViewPageChanag(ViewPageChangeListener listener) {
        viewPageChangeListener = listener;
    }

    /**
     * The page chosen last.
     */
    public int getPageCheck() {
        return pageCheck;
    }

    /**
     * Builds one tab per title.
     */
    public void initTabs() {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the index is needed because the click listener captures it, and the
            // loop variable keeps changing.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tab.setText(titles.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the width, which matches
            // tabWidth in dispatchDraw.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        // Without a pager, the line starts under the page chosen last.
        indicatorPosition = viewPager != null ? viewPager.getCurrentItem() : pageCheck;
        updateTabs();
    }

    private void updateTabs() {
        // updateTabs only runs from initTabs and onPageSelected, where indicatorPosition is a
        // whole number, so the rounding keeps that page.
        int checked = Math.round(indicatorPosition);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == checked ? COLOR_CHECKED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Before initTabs there are no tabs, so nothing is drawn and there is no division by zero.
        if (tabs.isEmpty()) {
            return;
        }
        // For example, a width of 400 px, no padding and 4 tabs give 100 px per tab.
        float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) tabs.size();
        float lineWidth = tabWidth * INDICATOR_WIDTH;
        // With tabWidth 100 the line is 40 wide. At position 1.3 its left edge is 130 + 30 = 160,
        // so it spans 160 to 200, centred within the slot it has reached.
        float left = getPaddingLeft() + tabWidth * indicatorPosition + (tabWidth - lineWidth) / 2f;
        // The line sits on the bottom edge inside the padding.
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, bottom - indicatorHeight, left + lineWidth, bottom, indicatorPaint);
    }
}
