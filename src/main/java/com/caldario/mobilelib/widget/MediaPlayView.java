/*
 * Draws an animated level meter: a fixed row of rounded bars whose heights follow a moving pattern
 * while animation runs and drop to one rest height when it stops. A Runnable posted on the view's
 * message queue advances phase and redraws every 60 ms as long as waving is true, and onDraw reads
 * waving and phase to pick each bar's height.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of bars that rise and fall while audio plays (startWave) and rest low when it stops
 * (stopWave).
 */
public class MediaPlayView extends View {

    private static final int BAR_COUNT = 24;
    private static final long FRAME_MS = 60;
    /** Height of a resting bar, as a share of the view's height. */
    private static final float REST_LEVEL = 0.15f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private boolean waving;
    private long phase;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules itself only while waving, so clearing the flag ends it.
            if (waving) {
                phase++;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public MediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xFF2C9BEE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startWave() {
        // The guard keeps a second call from starting a second frame loop, which would double the
        // speed.
        if (!waving) {
            waving = true;
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stopWave() {
        waving = false;
        removeCallbacks(frame);
        // Redraws so the bars drop to the rest height at once.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending frame so none runs after the view leaves its window.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each bar is half its slot wide and centred in it; example: 240 px gives 10 px slots and
        // 5 px bars starting 2.5 px into each slot.
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot * 0.5f;
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = REST_LEVEL;
            if (waving) {
                // two sine waves of different speed give an uneven, moving outline
                double a = Math.sin((i * 0.6) + phase * 0.35);
                double b = Math.sin((i * 1.7) - phase * 0.22);
                // The absolute value of 0.6a + 0.4b stays within 0..1, so level stays within
                // REST_LEVEL..1; at phase 0 bar 0 has a = b = 0 and sits at rest height.
                level = (float) (REST_LEVEL + (1 - REST_LEVEL) * Math.abs(a * 0.6 + b * 0.4));
            }
            float half = height * level / 2f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            bar.set(left, centerY - half, left + barWidth, centerY + half);
            // A corner radius of half the bar width rounds both ends fully.
            canvas.drawRoundRect(bar, barWidth / 2f, barWidth / 2f, paint);
        }
    }
}
