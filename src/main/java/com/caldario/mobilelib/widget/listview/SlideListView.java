/*
 * Extends ListView so rows can be dragged sideways to reveal a button while vertical scrolling
 * still works. onInterceptTouchEvent decides whether a gesture belongs to a row; once a horizontal
 * drag is recognised the list takes the gesture and onTouchEvent passes each event to that row's
 * onRequireTouchEvent. Rows report opening and closing back through onSlideViewStateChanged, which
 * tracks the one open row and forwards real changes to the adapter's OnSlideListener.
 */
package com.caldario.mobilelib.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows (SlideViews) can be swiped left to bring out a delete button. Only one row is
 * open at a time: touching another row first closes the open one. An adapter that implements
 * SlideView.OnSlideListener is told about the swipes.
 */
public class SlideListView extends ListView {

    private final int touchSlop;
    private SlideView touchedView;
    private SlideView openView;
    private SlideView.OnSlideListener onSlideListener;
    private float downX;
    private float downY;
    private boolean sliding;
    /** The current gesture only closed an open row; the rest of it is dropped. */
    private boolean swallowing;

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only an adapter implementing the interface becomes the listener; rows read it through
        // getOnSlideListener.
        if (adapter instanceof SlideView.OnSlideListener) {
            onSlideListener = (SlideView.OnSlideListener) adapter;
        }
    }

    SlideView.OnSlideListener getOnSlideListener() {
        return onSlideListener;
    }

    /**
     * Closes the open row, if any.
     */
    public void shrinkOpenView() {
        if (openView != null) {
            openView.shrink();
            openView = null;
        }
    }

    void onSlideViewStateChanged(SlideView view, boolean open, boolean changed) {
        if (open) {
            // Opening a row closes any other, so at most one row is open.
            if (openView != null && openView != view) {
                openView.shrink();
            }
            openView = view;
        } else if (openView == view) {
            openView = null;
        }
        // changed is false when a row is set to the state it already had, so the listener hears
        // only real transitions.
        if (changed && onSlideListener != null) {
            onSlideListener.onSlideStateChanged(view.getPosition(), view, open);
        }
    }

    private SlideView slideViewAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives a list position, headers included; subtracting the first visible
        // position turns it into a child index.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof SlideView) {
            return (SlideView) row;
        }
        // A row that wraps a SlideView exposes it through a SlideViewProvider tag.
        if (row != null && row.getTag() instanceof SlideView.SlideViewProvider) {
            return ((SlideView.SlideViewProvider) row.getTag()).getSlideView();
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                swallowing = false;
                touchedView = slideViewAt(downX, downY);
                // Touching anywhere but the open row closes it and takes the whole gesture, so
                // that touch neither clicks a row nor scrolls.
                if (openView != null && openView != touchedView) {
                    shrinkOpenView();
                    swallowing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSlide(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        // While swallowing the list keeps every event; otherwise ListView decides, which lets
        // normal scrolling take over.
        return swallowing || super.onInterceptTouchEvent(ev);
    }

    private boolean startsSlide(MotionEvent ev) {
        if (sliding) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A slide starts only after the finger passes touch slop sideways, moves at least twice as
        // far sideways as vertically, goes left unless the row is open, and is on a row that
        // allows it; example: slop 16 and dx -20 pass with dy 5 but fail with dy 12, since 20 is
        // not above 24.
        if (touchedView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2
                && (dx < 0 || touchedView.isOpen()) && touchedView.canSlide()) {
            sliding = true;
            // The row's drag starts from this point instead of the down point, so the row does not
            // jump by the slop distance.
            touchedView.setLastX(ev.getX());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            // Every event of a swallowed gesture is consumed up to its end.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !sliding) {
            // Covers gestures no child took, whose events come straight here without passing
            // through onInterceptTouchEvent.
            startsSlide(ev);
        }
        if (sliding && touchedView != null) {
            touchedView.onRequireTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The row gets UP or CANCEL first so it can settle before the slide ends.
                sliding = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
