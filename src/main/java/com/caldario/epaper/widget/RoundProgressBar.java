/*
 * Draws a circular progress indicator that can also animate itself. Callers either push values
 * with setMax and setProgress, or call setTimer. setTimer starts timerTick, which reposts itself
 * every 50 ms and recomputes progress from elapsed uptime until the given length has passed. The
 * timer state (timerStart, timerLength) is shared by setTimer, stopTimer and the runnable. A call
 * to setProgress, a new setTimer or detaching from the window cancels the timer. onDraw reads only
 * max and progress.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey circle and, over it, a green arc from the top, clockwise, for
 * progress / max. Progress past max draws a full ring. setTimer lets the ring fill by itself over
 * a given time (a recording of known length) instead of being fed with setProgress.
 */
public class RoundProgressBar extends View {

    private static final int COLOR_RING = 0xFFE0E0E0;
    private static final int COLOR_PROGRESS = 0xFF2E9E5B;
    private static final long TIMER_TICK_MS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int max = 100;
    private int progress;

    /** Start (uptime ms) and length of the running timer; timerLength 0 = no timer. */
    private long timerStart;
    private int timerLength;

    /**
     * Each tick derives progress from the clock instead of adding a step, so late ticks do not
     * slow the fill. Example: max 100, timerLength 2000 and elapsed 730 give 100 * 730 / 2000 =
     * 36, in long arithmetic and truncated. At or past the length it sets the full value, clears
     * the timer and stops reposting.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Guards against a tick that runs after the timer was stopped.
            if (timerLength <= 0) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - timerStart;
            if (elapsed >= timerLength) {
                progress = max;
                timerLength = 0;
                invalidate();
                return;
            }
            progress = (int) (max * elapsed / timerLength);
            invalidate();
            postDelayed(this, TIMER_TICK_MS);
        }
    };

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The value of a full ring; 0 or less is taken as 1.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        postInvalidate();
    }

    /**
     * Sets the progress (0..max; more draws a full ring) and stops a running timer.
     */
    public void setProgress(int progress) {
        stopTimer();
        // Negative values are raised to 0; values above max are kept and clipped only when drawn.
        this.progress = Math.max(0, progress);
        postInvalidate();
    }

    /**
     * Empties the ring and fills it by itself over the given time in ms; 0 or less stops the timer
     * and leaves the ring as it is.
     */
    public void setTimer(int millis) {
        stopTimer();
        if (millis <= 0) {
            return;
        }
        // These steps use invalidate rather than postInvalidate, so setTimer belongs on the UI
        // thread, unlike setMax and setProgress.
        progress = 0;
        timerStart = SystemClock.uptimeMillis();
        timerLength = millis;
        invalidate();
        postDelayed(timerTick, TIMER_TICK_MS);
    }

    private void stopTimer() {
        timerLength = 0;
        removeCallbacks(timerTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring fits the smaller side of the content area and is centred in it.
        float size = Math.min(contentWidth, contentHeight);
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 16f);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // The stroke is centred on the radius, so half a stroke is taken off to keep the ring
        // inside the view. Example: a 160 px square gives a stroke of 10 and a radius of 75.
        float radius = size / 2f - stroke / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(COLOR_RING);
        canvas.drawCircle(cx, cy, radius, paint);

        // Progress is clipped to max, so the sweep stays in 0..360. The start angle of -90 places
        // the arc's start at the top of the ring.
        float sweep = 360f * Math.min(progress, max) / max;
        if (sweep > 0) {
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setColor(COLOR_PROGRESS);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawArc(arcBounds, -90, sweep, false, paint);
        }
    }
}
