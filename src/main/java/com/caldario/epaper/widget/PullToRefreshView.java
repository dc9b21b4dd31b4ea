/*
 * Moves header, content and footer together through one value, the header's top margin. At
 * -headerHeight everything rests; at 0 the header shows; at -(headerHeight + footerHeight) the
 * footer shows, because the footer follows the content that fills the layout.
 * onInterceptTouchEvent watches the content's touches and takes the gesture once startPullIfNeeded
 * sees a pull. onTouchEvent then maps finger travel to the margin through pullHeader or
 * pullFooter. release either starts a refresh or animates back. The caller's complete call returns
 * the margin to rest.
 */
package com.caldario.epaper.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * A vertical layout around one scrolling view (a list or a ScrollView) that adds pull-down to
 * refresh and pull-up to load more. A header sits hidden above the content and a footer below it;
 * pulling the content past its top (or its end) brings them in. Letting go far enough calls
 * HeaderRefreshListener.onHeaderRefresh (or FooterRefreshListener.onFooterRefresh) and keeps the
 * header (footer) showing until the caller calls onHeaderRefreshComplete (onFooterRefreshComplete).
 * A pull only works when its listener is set; pull-up can be turned off with
 * setEnablePullLoadMoreDataStatus(false).
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Header and footer each go through these states. They stay in pull until dragged far enough,
     * move to release when letting go would refresh, and stay refreshing until the caller
     * completes the refresh.
     */
    private static final int STATE_PULL = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_REFRESHING = 4;

    /**
     * Direction of the gesture in progress; PULL_NONE between gestures and while the content
     * scrolls itself.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /** Share of the finger's travel the content follows. */
    private static final float DAMPING = 0.5f;
    private static final int SCROLL_MS = 250;

    public interface HeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface FooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private View headerView;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerText;
    private View footerView;
    private ImageView footerArrow;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Measured once when added, before any layout. Every margin target is derived from these two
     * heights.
     */
    private int headerHeight;
    private int footerHeight;
    /**
     * The scrolling child whose edges decide whether a pull may start; set in onFinishInflate.
     */
    private View contentView;

    private int headerState = STATE_PULL;
    private int footerState = STATE_PULL;
    private int pullMode = PULL_NONE;
    private boolean enablePullLoadMore = true;
    private HeaderRefreshListener headerRefreshListener;
    private FooterRefreshListener footerRefreshListener;

    private final int touchSlop;
    /**
     * downY is where the touch began and is checked against the slop. pullStartY is where the pull
     * began and is the zero point of the damped distance.
     */
    private float downY;
    private float pullStartY;
    private ValueAnimator marginAnimator;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addHeaderView();
    }

    private void addHeaderView() {
        headerView = inflate(getContext(), R.layout.pull_to_refresh_header, null);
        headerArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_header_arrow);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_header_progress);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_header_text);
        // Measuring with no limit gives the height before layout, so the negative top margin hides
        // the header exactly above the top edge.
        headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        params.topMargin = -headerHeight;
        addView(headerView, 0, params);
    }

    private void addFooterView() {
        footerView = inflate(getContext(), R.layout.pull_to_refresh_footer, null);
        footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_refresh_footer_arrow);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_footer_text);
        footerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        footerHeight = footerView.getMeasuredHeight();
        // After the content, which fills this view, so the footer starts just below the bottom.
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation, so the footer comes after the layout's own children. The header
        // was already put at index 0 in the constructor.
        addFooterView();
        // Header, content, footer.
        contentView = getChildAt(1);
    }

    public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(FooterRefreshListener listener) {
        footerRefreshListener = listener;
    }

    /**
     * Turns pull-up loading on or off.
     */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        enablePullLoadMore = enable;
    }

    /**
     * The text of the footer, for a caller's own message ("没有更多…"); the next pull-up puts the
     * footer's own texts back.
     */
    public TextView getFooterTextView() {
        return footerText;
    }

    /**
     * Hides the header after a refresh (unless the user is pulling right now).
     */
    public void onHeaderRefreshComplete() {
        headerState = STATE_PULL;
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setRotation(0);
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        if (pullMode == PULL_NONE) {
            animateTopMargin(-headerHeight);
        }
    }

    /**
     * Hides the footer after loading more.
     */
    public void onFooterRefreshComplete() {
        footerState = STATE_PULL;
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setRotation(0);
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        if (pullMode == PULL_NONE) {
            // Both ends share one rest margin: -headerHeight hides the header above and leaves the
            // footer below the bottom edge.
            animateTopMargin(-headerHeight);
        }
    }

    /** Same as onHeaderRefreshComplete. */
    public void finishHeaderRefresh() {
        onHeaderRefreshComplete();
    }

    /** Same as onFooterRefreshComplete. */
    public void finishFooterRefresh() {
        onFooterRefreshComplete();
    }

    /** Same as onHeaderRefreshComplete. */
    public void completeHeaderRefresh() {
        onHeaderRefreshComplete();
    }

    /** Same as onFooterRefreshComplete. */
    public void completeFooterRefresh() {
        onFooterRefreshComplete();
    }

    /**
     * A refresh at either end blocks pulls at both, since startPullIfNeeded checks this first.
     */
    private boolean isRefreshing() {
        return headerState == STATE_REFRESHING || footerState == STATE_REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the content. The framework
                // sends the content a cancel, and later moves come to onTouchEvent.
                return startPullIfNeeded(ev.getY());
            default:
                break;
        }
        return false;
    }

    /**
     * Starts a pull when the finger has moved past the touch slop towards an edge the content has
     * reached.
     */
    private boolean startPullIfNeeded(float y) {
        float dy = y - downY;
        // Moves shorter than the slop, in either direction, stay with the content, so taps and
        // small drags still reach it.
        if (isRefreshing() || Math.abs(dy) < touchSlop) {
            return false;
        }
        if (dy > 0 && headerRefreshListener != null && isContentAtTop()) {
            pullMode = PULL_DOWN;
        } else if (dy < 0 && footerRefreshListener != null && enablePullLoadMore && isContentAtBottom()) {
            pullMode = PULL_UP;
        } else {
            return false;
        }
        // The pull is measured from here, so the margin leaves its rest value smoothly instead of
        // jumping by the slop. cancelAnimation stops any return animation so it does not fight the
        // finger.
        pullStartY = y;
        cancelAnimation();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when the content did not take the touch (an empty list).
                downY = ev.getY();
                pullMode = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the content did not take the down event, interception is not consulted for
                // later moves, so the pull is started here. Until a pull starts, moves are
                // swallowed.
                if (pullMode == PULL_NONE && !startPullIfNeeded(ev.getY())) {
                    return true;
                }
                // Example: 300 px of finger travel past pullStartY gives a distance of 150. A
                // downward distance is positive and goes to pullHeader; an upward one is negative
                // and is negated for pullFooter.
                float distance = (ev.getY() - pullStartY) * DAMPING;
                if (pullMode == PULL_DOWN) {
                    pullHeader(distance);
                } else {
                    pullFooter(-distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With pullMode already PULL_NONE (a tap on an empty list), release changes
                // nothing.
                release();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void pullHeader(float distance) {
        // Upward travel is clamped at zero, so pushing back past the start leaves the header
        // hidden instead of lifting the content. Example: headerHeight 120 and distance 150 give
        // margin 30, which is at least 0, so the header switches to release.
        int margin = -headerHeight + (int) Math.max(0, distance);
        setTopMargin(margin);
        // The state checks make each arrow turn and text change happen once per crossing, not on
        // every move.
        if (margin >= 0 && headerState != STATE_RELEASE) {
            headerState = STATE_RELEASE;
            headerText.setText(R.string.pull_to_refresh_release_label);
            headerArrow.animate().rotation(180).setDuration(SCROLL_MS).start();
        } else if (margin < 0 && headerState != STATE_PULL) {
            headerState = STATE_PULL;
            headerText.setText(R.string.pull_to_refresh_pull_label);
            headerArrow.animate().rotation(0).setDuration(SCROLL_MS).start();
        }
    }

    private void pullFooter(float distance) {
        // Each pixel of distance lifts the content one pixel further. Example: headerHeight 120,
        // footerHeight 100 and distance 250 give margin -370. Since 370 is at least 220, the
        // footer is fully shown and switches to release.
        int margin = -headerHeight - (int) Math.max(0, distance);
        setTopMargin(margin);
        boolean farEnough = -margin >= headerHeight + footerHeight;
        if (farEnough && footerState != STATE_RELEASE) {
            footerState = STATE_RELEASE;
            footerText.setText(R.string.pull_to_refresh_footer_release_label);
            footerArrow.animate().rotation(180).setDuration(SCROLL_MS).start();
        } else if (!farEnough && footerState != STATE_PULL) {
            footerState = STATE_PULL;
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            footerArrow.animate().rotation(0).setDuration(SCROLL_MS).start();
        }
    }

    private void release() {
        // pullMode is cleared before the listener runs. A complete call made from inside
        // onHeaderRefresh or onFooterRefresh therefore sees PULL_NONE and animates back to rest,
        // replacing the animation started just before it.
        int mode = pullMode;
        pullMode = PULL_NONE;
        if (mode == PULL_DOWN) {
            if (headerState == STATE_RELEASE) {
                headerState = STATE_REFRESHING;
                headerArrow.animate().cancel();
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(R.string.pull_to_refresh_refreshing_label);
                // Margin 0 keeps the header fully in view for the whole refresh.
                animateTopMargin(0);
                headerRefreshListener.onHeaderRefresh(this);
            } else {
                animateTopMargin(-headerHeight);
            }
        } else if (mode == PULL_UP) {
            if (footerState == STATE_RELEASE) {
                footerState = STATE_REFRESHING;
                footerArrow.animate().cancel();
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                // Keeps the footer fully in view, with the header hidden above.
                animateTopMargin(-(headerHeight + footerHeight));
                footerRefreshListener.onFooterRefresh(this);
            } else {
                animateTopMargin(-headerHeight);
            }
        }
    }

    private boolean isContentAtTop() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            // An empty list counts as being at its top, so it can still be pulled down to refresh.
            // isContentAtBottom treats an empty list the opposite way, so pull-up needs at least
            // one row.
            if (list.getChildCount() == 0) {
                return true;
            }
            // True when the first visible row is the first item and its top has not moved above
            // the top padding.
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        if (contentView instanceof ScrollView) {
            return contentView.getScrollY() <= 0;
        }
        // Other views are asked directly whether they can scroll up any further.
        return !contentView.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            int childCount = list.getChildCount();
            if (childCount == 0) {
                return false;
            }
            View lastChild = list.getChildAt(childCount - 1);
            // True when the last item is on screen and its bottom lies inside the bottom padding,
            // so nothing is left to scroll.
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        if (contentView instanceof ScrollView) {
            View child = ((ScrollView) contentView).getChildAt(0);
            // A ScrollView with no child counts as at its bottom. Otherwise the child must end
            // within the visible window.
            return child == null || child.getMeasuredHeight() <= contentView.getScrollY() + contentView.getHeight();
        }
        return !contentView.canScrollVertically(1);
    }

    private void setTopMargin(int margin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = margin;
        // Setting the params again requests a new layout, which moves the content and footer along
        // with the header.
        headerView.setLayoutParams(params);
    }

    private void cancelAnimation() {
        if (marginAnimator != null) {
            marginAnimator.cancel();
            marginAnimator = null;
        }
    }

    private void animateTopMargin(int target) {
        cancelAnimation();
        int current = ((LayoutParams) headerView.getLayoutParams()).topMargin;
        // Nothing to animate if the margin is already at the target; any earlier animation has
        // been cancelled either way.
        if (current == target) {
            return;
        }
        marginAnimator = ValueAnimator.ofInt(current, target);
        marginAnimator.setDuration(SCROLL_MS);
        marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTopMargin((Integer) animation.getAnimatedValue());
            }
        });
        marginAnimator.start();
    }
}
