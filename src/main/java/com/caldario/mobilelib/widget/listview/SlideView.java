/*
 * Lays out a row as a horizontal strip: content stretched to the row's full width and, after
 * setupSlideMenu, a fixed-width button placed just past the right edge. The button is revealed by
 * scrolling the row: scrollX 0 is closed and scrollX equal to buttonWidth is fully open, with a
 * Scroller animating the settle between them. SlideListView feeds drag events to
 * onRequireTouchEvent and learns of every open or close through setOpen, while drag offsets reach
 * the adapter's OnSlideListener through notifySlide. Without setISlideListView, getPosition is -1
 * and nothing is reported.
 */
package com.caldario.mobilelib.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * A row of a SlideListView: its content, and a delete button hidden at its right that a swipe to
 * the left brings out. The list passes the swipe to it; a tap on the content while the button is
 * out slides it back.
 */
public class SlideView extends LinearLayout {

    /** Button clicks: the row's position and the row. */
    public interface OnSlideClickListener {
        void onSlideButtonClick(int position, View view);
    }

    /** Taps on the row's content. */
    public interface OnSlideItemClickListener {
        void onItemClick(SlideView slideView, int position);
    }

    /** Whether the row at position (with the adapter's id) may be swiped now. */
    public interface SlideSwitch {
        boolean canSlide(SlideView slideView, int position, long id);
    }

    /**
     * Swipes of the rows of a list; an adapter implementing it is told by its SlideListView.
     */
    public interface OnSlideListener {
        /** The row moved: offset is how far the button is out, in pixels. */
        void onSlide(SlideView slideView, int position, int offset);

        /** The row came to rest with the button out (open) or hidden. */
        void onSlideStateChanged(int position, View view, boolean open);
    }

    /** Gives the SlideView of a row whose view is not itself one. */
    public interface SlideViewProvider {
        SlideView getSlideView();
    }

    private static final int BUTTON_WIDTH_DP = 80;
    private static final int SETTLE_MS = 200;

    private final FrameLayout contentLayout;
    private TextView slideButton;
    private final Scroller scroller;
    private final int buttonWidth;
    private SlideListView slideListView;
    private SlideSwitch slideSwitch;
    private OnSlideClickListener onSlideClickListener;
    private OnSlideItemClickListener onSlideItemClickListener;
    private float lastX;
    private boolean open;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        // 80 dp in pixels, e.g. 160 px at density 2; also the largest scrollX.
        buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH_DP,
                getResources().getDisplayMetrics());
        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking scrollX as well means a tap during a closing animation closes the row
                // rather than clicking the item.
                if (isOpen() || getScrollX() != 0) {
                    shrink();
                } else if (onSlideItemClickListener != null) {
                    onSlideItemClickListener.onItemClick(SlideView.this, getPosition());
                }
            }
        });
    }

    /**
     * The row's own content.
     */
    public void setContentView(View view) {
        // Only one content view is kept; a new one replaces the old.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds the delete button behind the content.
     */
    public void setupSlideMenu() {
        // Repeated calls add no second button.
        if (slideButton != null) {
            return;
        }
        slideButton = new TextView(getContext());
        slideButton.setText(R.string.mobilelib_delete);
        slideButton.setTextColor(Color.WHITE);
        slideButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        slideButton.setGravity(Gravity.CENTER);
        slideButton.setBackgroundColor(0xFFF2453D);
        addView(slideButton, new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));
        slideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before resetSlide, while the row is still where it was clicked.
                int position = getPosition();
                // Marks the holder so the adapter builds a new row rather than reuse this one.
                if (getTag() instanceof SlideItemHolder) {
                    ((SlideItemHolder) getTag()).setNeedInflate(true);
                }
                // Closes at once without animation, which also reports the close to the list.
                resetSlide();
                if (onSlideClickListener != null) {
                    onSlideClickListener.onSlideButtonClick(position, SlideView.this);
                }
            }
        });
    }

    public void setISlideListView(SlideListView slideListView) {
        this.slideListView = slideListView;
    }

    public void setSlideSwitch(SlideSwitch slideSwitch) {
        this.slideSwitch = slideSwitch;
    }

    public void setOnSlideClickListener(OnSlideClickListener onSlideClickListener) {
        this.onSlideClickListener = onSlideClickListener;
    }

    public void setSlideItemOnClickListener(OnSlideItemClickListener onSlideItemClickListener) {
        this.onSlideItemClickListener = onSlideItemClickListener;
    }

    /**
     * Hides the button at once, without animation.
     */
    public void resetSlide() {
        // Stops any running settle first, so computeScroll does not move the row again afterwards.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        setOpen(false);
    }

    /**
     * Slides the button back in.
     */
    public void shrink() {
        smoothScrollTo(0);
        // The row counts as closed from the start of the animation, not its end.
        setOpen(false);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The row's position in the adapter, or -1 when it is not in a list.
     */
    public int getPosition() {
        if (slideListView == null) {
            return -1;
        }
        int position = slideListView.getPositionForView(this);
        // Subtracts header views so the result indexes the adapter's items; example: with one
        // header, list position 3 is item 2.
        return position < 0 ? -1 : position - slideListView.getHeaderViewsCount();
    }

    boolean canSlide() {
        // A row without a button never slides; without a SlideSwitch, every row with a button
        // does.
        if (slideButton == null) {
            return false;
        }
        if (slideSwitch == null) {
            return true;
        }
        int position = getPosition();
        long id = position >= 0 && slideListView != null && slideListView.getAdapter() != null
                ? slideListView.getAdapter().getItemId(position + slideListView.getHeaderViewsCount()) : -1;
        return slideSwitch.canSlide(this, position, id);
    }

    /**
     * A drag the list passes on: the row follows the finger and, on release, settles open or
     * closed, whichever is nearer.
     */
    void onRequireTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Moving the finger left raises scrollX; example: scrollX 50, lastX 300 and x 270
                // give 80.
                int target = (int) (getScrollX() + (lastX - x));
                lastX = x;
                // Clamped to 0..buttonWidth, so the row never scrolls past either end.
                target = Math.max(0, Math.min(buttonWidth, target));
                scrollTo(target, 0);
                notifySlide(target);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Settles to whichever end is nearer; with buttonWidth 160, a scrollX of 81 opens
                // and 80 closes.
                boolean toOpen = getScrollX() > buttonWidth / 2;
                smoothScrollTo(toOpen ? buttonWidth : 0);
                setOpen(toOpen);
                break;
            }
            default:
                break;
        }
    }

    void setLastX(float x) {
        lastX = x;
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        int dx = x - getScrollX();
        // Takes SETTLE_MS whatever the distance, starting from the current offset, so an
        // interrupted settle carries on from where it was.
        scroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_MS);
        invalidate();
    }

    private void setOpen(boolean open) {
        // The list is told on every call so it keeps tracking the open row, and changed lets it
        // notify listeners only on real transitions.
        boolean changed = this.open != open;
        this.open = open;
        if (slideListView != null) {
            slideListView.onSlideViewStateChanged(this, open, changed);
        }
    }

    private void notifySlide(int offset) {
        if (slideListView != null && slideListView.getOnSlideListener() != null) {
            slideListView.getOnSlideListener().onSlide(this, getPosition(), offset);
        }
    }

    @Override
    public void computeScroll() {
        // Runs each frame while the scroller is active, moving the row and reporting each offset,
        // and asks for the next frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            notifySlide(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the content takes the row's whole width; the button sits beyond it
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // Pinning the content's width to the row's width pushes the button beyond the visible
        // area; an unspecified width spec has no size to copy.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && params.width != width) {
            params.width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int width = r - l;
        // Replaces LinearLayout's placement: the content fills the row and the button sits from x
        // = width to width + buttonWidth, seen only once the row is scrolled.
        contentLayout.layout(0, 0, width, height);
        if (slideButton != null) {
            // Measured here with the row's final height, so the button is always exactly as tall
            // as the row.
            slideButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            slideButton.layout(width, 0, width + buttonWidth, height);
        }
    }
}
