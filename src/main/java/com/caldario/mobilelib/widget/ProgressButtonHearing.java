/*
 * Draws a round play or pause button whose outer ring fills clockwise from the top with playback
 * progress. While running is true, a Runnable posted on the view every 100 ms polls the
 * AudioPlayer for position, duration and playing state and redraws, and onDraw only reads progress
 * and playing. startProgress begins the polling, pauseProgress stops it and refreshes the icon,
 * resetProgress empties the ring, and release stops polling and drops the player.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldario.libs.audio.play.AudioPlayer;

/**
 * The play button of the listening screen: a play or pause sign inside a ring that fills as the
 * clip plays. It reads the clip's position from the AudioPlayer given with setAudioPlayer while
 * its progress runs (startProgress .. pauseProgress).
 */
public class ProgressButtonHearing extends View {

    private static final long TICK_MS = 100;
    private static final int COLOR_RING = 0xFFD6D6D6;
    private static final int COLOR_PROGRESS = 0xFF2C9BEE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final Path sign = new Path();
    private AudioPlayer audioPlayer;
    private boolean playing;
    private boolean running;
    /** 0..1 of the current clip. */
    private float progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Once running is false the loop stops rescheduling itself.
            if (!running) {
                return;
            }
            readProgress();
            invalidate();
            postDelayed(this, TICK_MS);
        }
    };

    public ProgressButtonHearing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
        updateState();
    }

    /**
     * Shows pause while the player plays, play otherwise.
     */
    public void updateState() {
        // A null player counts as not playing, which shows the play sign.
        playing = audioPlayer != null && audioPlayer.isPlaying();
        invalidate();
    }

    /**
     * Starts following the player's position.
     */
    public void startProgress() {
        running = true;
        // Removing first keeps repeated calls from stacking several polling loops.
        removeCallbacks(tick);
        post(tick);
    }

    /**
     * Stops following the position; the ring keeps what it shows.
     */
    public void pauseProgress() {
        running = false;
        removeCallbacks(tick);
        updateState();
    }

    /**
     * Empties the ring.
     */
    public void resetProgress() {
        progress = 0;
        invalidate();
    }

    /**
     * Stops following and lets go of the player.
     */
    public void release() {
        running = false;
        removeCallbacks(tick);
        // After this, readProgress and updateState find no player until setAudioPlayer is called
        // again.
        audioPlayer = null;
        playing = false;
    }

    private void readProgress() {
        if (audioPlayer == null) {
            return;
        }
        long duration = audioPlayer.getDuration();
        // A duration of 0 or less leaves progress as it was instead of dividing by it; example:
        // position 30000 of 120000 gives 0.25, a quarter ring.
        if (duration > 0) {
            // Capped at 1, so a position reported past the end draws at most a full ring.
            progress = Math.min(1f, audioPlayer.getCurrentPosition() / (float) duration);
        }
        playing = audioPlayer.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Everything scales with the smaller inner side; example: 160 px gives a 10 px stroke,
        // ring radius 70 and sign half-size 31.5.
        float stroke = size / 16f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracting a whole stroke keeps the stroke, which is centred on the radius, inside the
        // view with half a stroke to spare.
        float r = size / 2f - stroke;
        ringBounds.set(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR_RING);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(COLOR_PROGRESS);
        // -90 degrees is the top of the circle and the sweep runs clockwise, 90 degrees at
        // progress 0.25.
        canvas.drawArc(ringBounds, -90, 360 * progress, false, paint);

        paint.setStyle(Paint.Style.FILL);
        float s = r * 0.45f;
        if (playing) {
            float barWidth = s * 0.55f;
            // Two bars 0.55 s wide whose outer edges sit 0.75 s to either side of the centre.
            canvas.drawRect(cx - s * 0.75f, cy - s, cx - s * 0.75f + barWidth, cy + s, paint);
            canvas.drawRect(cx + s * 0.75f - barWidth, cy - s, cx + s * 0.75f, cy + s, paint);
        } else {
            sign.reset();
            // The triangle runs from 0.6 s left of the centre to its tip s to the right.
            sign.moveTo(cx - s * 0.6f, cy - s);
            sign.lineTo(cx + s, cy);
            sign.lineTo(cx - s * 0.6f, cy + s);
            sign.close();
            canvas.drawPath(sign, paint);
        }
    }
}
