/*
 * Arbitrates touches between the banner and the scrolling list around it by toggling
 * requestDisallowInterceptTouchEvent from dispatchTouchEvent. ACTION_DOWN holds the parent, and a
 * move that is mainly vertical and beyond the touch slop releases it. The end of the gesture
 * releases it too. setNestParent picks which view is told, and the direct parent is used when none
 * is set.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * The rolling banner of the homework list. It sits in a scrolling list (setNestParent), which
 * would take every drag for itself: while a finger is on the banner the list is kept from
 * taking the touch, until the finger clearly moves up or down, so sideways swipes turn the
 * pages and vertical ones still scroll the list.
 */
public class ScoViewPager extends RollPagerView {

    private final int touchSlop;
    private View nestParent;
    private float downX;
    private float downY;

    public ScoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the distance a finger may move before the movement counts as a drag, scaled for
        // the screen's density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The scrolling view the banner lies in.
     */
    public void setNestParent(View parent) {
        nestParent = parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                holdParent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // With a slop of 16, a move of dx 5 and dy 30 releases the list, while dx 40 and
                // dy 30 keeps the banner; once released, the parent stays free until the next
                // ACTION_DOWN.
                if (dy > touchSlop && dy > dx) {
                    holdParent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                holdParent(false);
                break;
            default:
                break;
        }
        // The event always goes on to the pager; the switch above only decides whether the list
        // may intercept it.
        return super.dispatchTouchEvent(ev);
    }

    private void holdParent(boolean hold) {
        if (nestParent instanceof ViewGroup) {
            ((ViewGroup) nestParent).requestDisallowInterceptTouchEvent(hold);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(hold);
        }
    }
}
