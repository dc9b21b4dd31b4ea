/*
 * Catches vertical drags in dispatchTouchEvent, before the ScrollView sees them. Once the content
 * is at its top and the finger has moved down past the touch slop, moves translate the stretch
 * view instead of scrolling, and they are not passed on. Lifting or cancelling starts a
 * spring-back animation. If the stretch reached the refresh distance, it also calls the listener
 * at once, while the view is still returning. A new touch stops any spring-back and snaps the view
 * to rest.
 */
package com.caldario.epaper.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * A ScrollView that stretches when pulled down at its top: the background view (setbackGroundView;
 * the first child when none is set) follows the finger with a damping, and springs back when the
 * finger lifts. A pull past REFRESH_DISTANCE_DP calls the header listener's onRefresh; there is no
 * spinner to close afterwards.
 */
public class DampScrollView extends ScrollView {

    /** Share of the finger's travel the view follows. */
    private static final float DAMPING = 0.4f;
    /**
     * Cap on the stretch in dp, converted with density. At density 2 the view stops at 300 px,
     * however far the finger goes.
     */
    private static final int MAX_STRETCH_DP = 150;
    /**
     * Also in dp. At density 2 the view must reach 120 px, which with DAMPING 0.4 takes 300 px of
     * finger travel past the pull's start.
     */
    private static final int REFRESH_DISTANCE_DP = 60;
    private static final int SPRING_BACK_MS = 250;

    public interface HeaderRefreshListener {
        void onRefresh();
    }

    private View backGroundView;
    private HeaderRefreshListener headerRefreshListener;
    private final int touchSlop;
    private final float density;
    private float downY;
    private float pullStartY;
    private boolean pulling;
    /**
     * The running spring-back, kept so a new touch can cancel it; null when none is running.
     */
    private ObjectAnimator springBack;

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * The view that follows the pull.
     */
    public void setbackGroundView(View view) {
        backGroundView = view;
    }

    public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    private View stretchView() {
        if (backGroundView != null) {
            return backGroundView;
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View target = stretchView();
        if (target == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                if (springBack != null) {
                    springBack.cancel();
                    springBack = null;
                    target.setTranslationY(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Only a downward move on a view scrolled to its top starts a pull. pullStartY is
                // set where the slop is crossed, so the stretch begins at zero instead of jumping.
                if (!pulling && getScrollY() == 0 && y - downY > touchSlop) {
                    pulling = true;
                    pullStartY = y;
                    cancelChildren(ev);
                }
                if (pulling) {
                    float offset = (y - pullStartY) * DAMPING;
                    if (offset < 0) {
                        // Pushed back above the start: the content scrolls normally again.
                        pulling = false;
                        target.setTranslationY(0);
                        downY = y;
                        break;
                    }
                    target.setTranslationY(Math.min(offset, MAX_STRETCH_DP * density));
                    // Returning true keeps the move from the ScrollView, so the content does not
                    // scroll while stretched. Example: 100 px past pullStartY gives 40 px of
                    // translation.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release(target);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lets the children know the gesture is no longer theirs, so no click follows the pull.
     */
    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void release(View target) {
        // The refresh decision reads the translation at release, before the animator brings it
        // back to zero.
        boolean refresh = target.getTranslationY() >= REFRESH_DISTANCE_DP * density;
        springBack = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), 0f);
        springBack.setDuration(SPRING_BACK_MS);
        springBack.setInterpolator(new DecelerateInterpolator());
        springBack.start();
        if (refresh && headerRefreshListener != null) {
            headerRefreshListener.onRefresh();
        }
    }
}
