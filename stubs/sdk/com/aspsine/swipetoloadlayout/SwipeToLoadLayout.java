/*
 * Stand-in for com.aspsine.swipetoloadlayout.SwipeToLoadLayout of the SwipeToLoadLayout library
 * (served only from JitPack, not from the registries this build uses): a small pull-to-refresh /
 * pull-to-load-more container.
 *
 * It holds one scrolling target: the child with id swipe_target, else the first child. Pulling
 * the target down at its top, or up at its end, moves it with the finger at half speed; letting
 * go past the trigger distance starts a refresh or a load-more and tells the listener, which
 * ends it with setRefreshing(false) / setLoadingMore(false). The layout draws its own header and
 * footer text in the space the target leaves. Each pull works only once its listener is set.
 */
package com.aspsine.swipetoloadlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Header and footer child views get no role here; the real library moves app-supplied header and
 * footer views, while this stub only moves the target and paints fixed gray text in the gap it
 * leaves.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING_DOWN = 1;
    private static final int STATE_PULLING_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING_MORE = 4;

    /** The target follows the finger at this share of the drag. */
    private static final float DRAG_RATE = 0.5f;
    private static final int TRIGGER_DP = 64;
    private static final int SETTLE_MILLIS = 200;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View target;
    private int state = STATE_IDLE;
    /** Target offset: above 0 the header shows, below 0 the footer. */
    private float offset;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private int touchSlop;
    private float triggerDistance;
    private Paint textPaint;
    private ValueAnimator settleAnimator;

    /**
     * Only the XML-inflation constructor exists here, while the real class can also be built in
     * code from a Context alone.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIGGER_DP,
                getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * true shows the header and tells the refresh listener (nothing happens while another
     * refresh or load-more runs, or without a listener); false ends a running refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (state != STATE_REFRESHING && state != STATE_LOADING_MORE && refreshListener != null) {
                startRefresh();
            }
        } else if (state == STATE_REFRESHING) {
            state = STATE_IDLE;
            settleTo(0);
        }
    }

    /**
     * true shows the footer and tells the load-more listener (nothing happens while another
     * refresh or load-more runs, or without a listener); false ends a running load-more.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (state != STATE_REFRESHING && state != STATE_LOADING_MORE && loadMoreListener != null) {
                startLoadMore();
            }
        } else if (state == STATE_LOADING_MORE) {
            state = STATE_IDLE;
            settleTo(0);
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        settleTo(triggerDistance);
        refreshListener.onRefresh();
    }

    private void startLoadMore() {
        state = STATE_LOADING_MORE;
        settleTo(-triggerDistance);
        loadMoreListener.onLoadMore();
    }

    private View findTarget() {
        if (target == null) {
            int id = getResources().getIdentifier("swipe_target", "id",
                    getContext().getPackageName());
            if (id != 0) {
                target = findViewById(id);
            }
            if (target == null && getChildCount() > 0) {
                target = getChildAt(0);
            }
        }
        return target;
    }

    private boolean canPull() {
        return isEnabled() && findTarget() != null
                && (state == STATE_IDLE || state == STATE_PULLING_DOWN || state == STATE_PULLING_UP);
    }

    /**
     * Starts a drag once the finger has moved past the touch slop in a direction the target
     * can no longer scroll and a listener waits for.
     */
    private boolean startDragIfPossible(float y) {
        float dy = y - downY;
        if (dy > touchSlop && refreshListener != null && !target.canScrollVertically(-1)) {
            state = STATE_PULLING_DOWN;
        } else if (dy < -touchSlop && loadMoreListener != null && !target.canScrollVertically(1)) {
            state = STATE_PULLING_UP;
        } else {
            return false;
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        dragging = true;
        dragStartY = y - offset / DRAG_RATE;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPossible(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep it, so a pull can still start here.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDragIfPossible(ev.getY())) {
                    return true;
                }
                float moved = (ev.getY() - dragStartY) * DRAG_RATE;
                applyOffset(state == STATE_PULLING_DOWN ? Math.max(0, moved) : Math.min(0, moved));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (released && state == STATE_PULLING_DOWN && offset >= triggerDistance) {
                    startRefresh();
                } else if (released && state == STATE_PULLING_UP && -offset >= triggerDistance) {
                    startLoadMore();
                } else {
                    state = STATE_IDLE;
                    settleTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void applyOffset(float value) {
        offset = value;
        if (findTarget() != null) {
            target.setTranslationY(value);
        }
        invalidate();
    }

    private void settleTo(float to) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(offset, to);
        settleAnimator.setDuration(SETTLE_MILLIS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset == 0) {
            return;
        }
        float centerY = offset > 0 ? offset / 2 : getHeight() + offset / 2;
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(indicatorText(), getWidth() / 2f, baseline, textPaint);
    }

    private String indicatorText() {
        if (offset > 0) {
            if (state == STATE_REFRESHING) {
                return "正在刷新...";
            }
            return state == STATE_PULLING_DOWN && offset >= triggerDistance ? "释放立即刷新" : "下拉刷新";
        }
        if (state == STATE_LOADING_MORE) {
            return "正在加载...";
        }
        return state == STATE_PULLING_UP && -offset >= triggerDistance ? "释放加载更多" : "上拉加载更多";
    }

    @Override
    protected void onDetachedFromWindow() {
        if (settleAnimator != null) {
            // Jumps to where the running settle was going.
            settleAnimator.end();
        }
        super.onDetachedFromWindow();
    }
}
