/*
 * Stand-in for com.jude.rollviewpager.RollPagerView of the RollViewPager library (served only
 * from JitPack, not from the registries this build uses): a support ViewPager that rolls on to
 * the next page by itself, with a page indicator laid over its bottom edge.
 *
 * With a play delay set, it moves one page on every delay milliseconds while it is attached to a
 * window, has two or more pages and no finger is on it; after the last page it goes back to the
 * first.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RollPagerView extends FrameLayout {
    private static final int HINT_MARGIN_DP = 8;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private HintView hintView;
    /** Milliseconds between two rolls; 0 means no rolling. */
    private int playDelay;
    private boolean touching;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            schedulePlay();
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateHint();
            schedulePlay();
        }
    };

    /**
     * The superclass gets attrs, but this stub reads none of the layout attributes the
     * RollViewPager library takes from XML, such as play delay, hint gravity and hint colours. So
     * rolling starts only after setPlayDelay, and a hint shows only after setHintView.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    /**
     * Rolls one page on every delay milliseconds; 0 or less stops rolling.
     */
    public void setPlayDelay(int delay) {
        playDelay = Math.max(0, delay);
        schedulePlay();
    }

    /**
     * Replaces the page indicator. A hint that is a View is laid at the bottom centre.
     */
    public void setHintView(HintView hint) {
        if (hintView instanceof View) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint instanceof View) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    HINT_MARGIN_DP, getResources().getDisplayMetrics());
            addView((View) hint, params);
        }
        updateHint();
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = pagerAdapter;
        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(dataObserver);
        }
        updateHint();
        schedulePlay();
    }

    private void updateHint() {
        if (hintView != null) {
            hintView.setCount(adapter == null ? 0 : adapter.getCount());
            hintView.setCurrent(viewPager.getCurrentItem());
        }
    }

    /** Drops any pending roll and, when rolling may go on, plans the next one. */
    private void schedulePlay() {
        removeCallbacks(rollTask);
        if (playDelay > 0 && !touching && adapter != null && adapter.getCount() > 1
                && isAttachedToWindow()) {
            postDelayed(rollTask, playDelay);
        }
    }

    /** Rolling pauses while a finger is on the pager. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                schedulePlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                schedulePlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedulePlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }
}
