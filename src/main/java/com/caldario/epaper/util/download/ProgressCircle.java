/*
 * Draws a ring-shaped download indicator whose look follows one state field plus the progress,
 * error and arrow flags. The setters and show methods only store values and call invalidate;
 * onDraw does all the drawing. It sizes everything from the smaller side of the padded area and
 * dispatches on state to small helpers that share one Paint and one Path. The waiting state
 * animates by advancing spinAngle on each draw and asking for the next frame itself, so no timer
 * or animator runs.
 */
package com.caldario.epaper.util.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download control of a catalogue or resource row, drawn as a ring:
 * <ul>
 * <li>idle (showIdle): an empty ring with a down arrow, "tap to download";</li>
 * <li>waiting (showWaiting; also queued and unpacking): a short arc turning round the ring;</li>
 * <li>downloading (setProgress): an arc for the share done, with the arrow in the middle, or the
 * percentage when the arrow is turned off (setIsArrow(false));</li>
 * <li>paused (showPaused): the arc of the share done, greyed, with a "go on" triangle;</li>
 * <li>completed (showCompleted): a full green disc with a tick;</li>
 * <li>failed (showFailed): a red ring with "!".</li>
 * </ul>
 * setIsError(true) draws the current state in red (a row whose package cannot be downloaded).
 * The other show* names are the same states under the names some callers use.
 */
public class ProgressCircle extends View {

    /**
     * Package-private so DownLoadRateView can call setState directly; the values only select a
     * branch in onDraw.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_WAITING = 1;
    static final int STATE_DOWNLOADING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_COMPLETED = 4;
    static final int STATE_FAILED = 5;

    private static final int COLOR_TRACK = 0xFFE0E0E0;
    private static final int COLOR_MAIN = 0xFF2E9E5B;
    private static final int COLOR_PAUSED = 0xFF9E9E9E;
    private static final int COLOR_ERROR = 0xFFE53935;
    private static final int COLOR_ON_DISC = 0xFFFFFFFF;
    /** Degrees the waiting arc turns per frame. */
    private static final int SPIN_STEP = 8;
    /**
     * The waiting arc's length in degrees: a quarter of the ring.
     */
    private static final int SPIN_SWEEP = 90;

    /**
     * Shared by every helper, so each helper sets the style, width, colour and cap it needs rather
     * than relying on the last draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Path path = new Path();
    private int state = STATE_IDLE;
    /**
     * The share done, kept between 0 and 1; the paused state uses it too.
     */
    private float progress;
    private boolean error;
    private boolean arrow = true;
    /**
     * Start of the waiting arc, advanced by SPIN_STEP each frame and kept within 0 to 359.
     */
    private int spinAngle;

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the download running at the given share (0..1).
     */
    public void setProgress(float progress) {
        // Clamped: 1.3 shows as 1 (a full arc) and -0.2 as 0 (no arc).
        this.progress = Math.max(0f, Math.min(1f, progress));
        // Any call switches to downloading, even from paused or completed.
        setState(STATE_DOWNLOADING);
    }

    /** Same as setProgress. */
    public void setPercent(float percent) {
        setProgress(percent);
    }

    public void setIsError(boolean error) {
        if (this.error != error) {
            this.error = error;
            invalidate();
        }
    }

    /**
     * Whether a running download shows the arrow (default) or its percentage in the middle.
     */
    public void setIsArrow(boolean arrow) {
        if (this.arrow != arrow) {
            this.arrow = arrow;
            invalidate();
        }
    }

    public void showIdle() {
        setState(STATE_IDLE);
    }

    /** Same as showIdle. */
    public void showNormal() {
        showIdle();
    }

    /** Same as showIdle. */
    public void showReady() {
        showIdle();
    }

    public void showWaiting() {
        setState(STATE_WAITING);
    }

    /** Same as showWaiting. */
    public void showPending() {
        showWaiting();
    }

    /** Same as showWaiting. */
    public void showLoading() {
        showWaiting();
    }

    public void showPaused() {
        setState(STATE_PAUSED);
    }

    public void showCompleted() {
        setState(STATE_COMPLETED);
    }

    /** Same as showCompleted. */
    public void showFinished() {
        showCompleted();
    }

    public void showFailed() {
        setState(STATE_FAILED);
    }

    /**
     * There is no check for an unchanged state, so every call redraws; for the waiting state this
     * also restarts a stopped spin.
     */
    void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The drawing area is square: a 48 by 64 view with no padding uses 48.
        float size = Math.min(contentWidth, contentHeight);
        // Before layout, or when the padding is as wide as the view, there is nothing to draw.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // The stroke scales with size but never goes under 2 px. Size 48 gives a stroke of 48/14,
        // about 3.43, and a radius of 24 - 3.43 = 20.57. The ring's outer edge, at 20.57 + 1.71,
        // therefore stays inside the 24 px half-size.
        float stroke = Math.max(2f, size / 14f);
        float radius = size / 2f - stroke;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int mainColor = error ? COLOR_ERROR : COLOR_MAIN;

        // Set at the start of each draw so every branch begins with flat arc ends.
        paint.setStrokeCap(Paint.Cap.BUTT);
        switch (state) {
            case STATE_COMPLETED:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mainColor);
                // radius + stroke / 2 reaches the ring's outer edge, so the disc is as large as
                // the ring would be.
                canvas.drawCircle(cx, cy, radius + stroke / 2f, paint);
                drawTick(canvas, cx, cy, radius, stroke, COLOR_ON_DISC);
                break;
            case STATE_FAILED:
                drawRing(canvas, cx, cy, radius, stroke, COLOR_ERROR);
                drawExclamation(canvas, cx, cy, radius, stroke, COLOR_ERROR);
                break;
            case STATE_WAITING:
                drawRing(canvas, cx, cy, radius, stroke, COLOR_TRACK);
                // Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve
                // o'clock.
                drawArc(canvas, spinAngle - 90, SPIN_SWEEP, stroke, mainColor);
                spinAngle = (spinAngle + SPIN_STEP) % 360;
                // The next frame is asked for only while the view is visible and attached;
                // otherwise the spin stops until something redraws the view.
                if (getVisibility() == VISIBLE && getWindowToken() != null) {
                    postInvalidateOnAnimation();
                }
                break;
            case STATE_DOWNLOADING:
                drawRing(canvas, cx, cy, radius, stroke, COLOR_TRACK);
                // Progress 0.25 gives a 90-degree sweep from twelve to three o'clock; 0 draws no
                // arc (see drawArc).
                drawArc(canvas, -90, 360f * progress, stroke, mainColor);
                if (arrow) {
                    drawArrow(canvas, cx, cy, radius, stroke, mainColor);
                } else {
                    drawPercent(canvas, cx, cy, radius, mainColor);
                }
                break;
            case STATE_PAUSED:
                drawRing(canvas, cx, cy, radius, stroke, COLOR_TRACK);
                // The arc is grey, or red with setIsError, while the triangle uses the main
                // colour.
                drawArc(canvas, -90, 360f * progress, stroke, error ? COLOR_ERROR : COLOR_PAUSED);
                drawPlay(canvas, cx, cy, radius, mainColor);
                break;
            case STATE_IDLE:
            default:
                // With setIsError both the ring and the arrow turn red, the arrow through
                // mainColor.
                drawRing(canvas, cx, cy, radius, stroke, error ? COLOR_ERROR : COLOR_TRACK);
                drawArrow(canvas, cx, cy, radius, stroke, mainColor);
                break;
        }
    }

    private void drawRing(Canvas canvas, float cx, float cy, float radius, float stroke, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private void drawArc(Canvas canvas, float startAngle, float sweep, float stroke, int color) {
        // Sweeps of 0 or less are skipped, so progress 0 shows only the track.
        if (sweep <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        canvas.drawArc(arcBounds, startAngle, sweep, false, paint);
    }

    /** A down arrow: a stem and a head, half the ring's height. */
    private void drawArrow(Canvas canvas, float cx, float cy, float radius, float stroke, int color) {
        // The stem runs 0.45 of the radius above and below the centre; the head's arms start 0.3
        // of that below the centre.
        float half = radius * 0.45f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        canvas.drawLine(cx, cy - half, cx, cy + half, paint);
        path.reset();
        path.moveTo(cx - half * 0.7f, cy + half * 0.3f);
        path.lineTo(cx, cy + half);
        path.lineTo(cx + half * 0.7f, cy + half * 0.3f);
        canvas.drawPath(path, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    private void drawTick(Canvas canvas, float cx, float cy, float radius, float stroke, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke * 1.2f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        path.reset();
        path.moveTo(cx - radius * 0.45f, cy);
        path.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        path.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
        canvas.drawPath(path, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    private void drawExclamation(Canvas canvas, float cx, float cy, float radius, float stroke, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke * 1.2f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        canvas.drawLine(cx, cy - radius * 0.45f, cx, cy + radius * 0.1f, paint);
        paint.setStyle(Paint.Style.FILL);
        // The dot is drawn filled, as a circle with a radius of 0.8 stroke, below the bar.
        canvas.drawCircle(cx, cy + radius * 0.4f, stroke * 0.8f, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /** A right-pointing triangle: the download goes on when tapped. */
    private void drawPlay(Canvas canvas, float cx, float cy, float radius, int color) {
        float half = radius * 0.4f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        path.reset();
        // The triangle runs from (-0.7, -1) to (1, 0) to (-0.7, 1) in units of half, so its tip
        // lies right of centre.
        path.moveTo(cx - half * 0.7f, cy - half);
        path.lineTo(cx + half, cy);
        path.lineTo(cx - half * 0.7f, cy + half);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawPercent(Canvas canvas, float cx, float cy, float radius, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size follows the ring: radius 20 gives 12 px text.
        paint.setTextSize(radius * 0.6f);
        // Rounded to a whole percent: 0.456 shows as 46%.
        String text = Math.round(progress * 100) + "%";
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so cy - (ascent + descent) / 2 is the baseline
        // that puts the middle of the text box at cy.
        canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2f, paint);
    }
}
