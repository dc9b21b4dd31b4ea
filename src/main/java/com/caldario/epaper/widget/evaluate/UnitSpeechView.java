/*
 * A custom view that paints a line of large text, an optional smaller line and an animated bar
 * wave, all centred horizontally. showUnit and setRecording only store state and invalidate.
 * onDraw lays everything out from the view's vertical centre downwards. While recording is true,
 * each onDraw requests the next frame. The wave therefore animates without a timer and stops at
 * the first draw after recording is switched off.
 */
package com.caldario.epaper.widget.evaluate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The unit being read aloud on the word-reading screen: its text large in the middle, a smaller
 * line under it (reading or meaning), and while the voice is recorded a row of bars moving like a
 * sound wave under both. The evaluator that runs the reading fills it (showUnit) and switches the
 * wave (setRecording).
 */
public class UnitSpeechView extends View {

    private static final int COLOR_TEXT = 0xFF212121;
    private static final int COLOR_SUB_TEXT = 0xFF757575;
    private static final int COLOR_WAVE = 0xFF2E9E5B;
    private static final int TEXT_SIZE_SP = 36;
    private static final int SUB_TEXT_SIZE_SP = 16;
    private static final int WAVE_BARS = 7;
    private static final int BAR_WIDTH_DP = 4;
    private static final int BAR_GAP_DP = 4;
    private static final int WAVE_HEIGHT_DP = 28;
    /** Time for one wave to run through the bars. */
    private static final float WAVE_PERIOD_MS = 900f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to turn the DP constants into pixels.
     */
    private final float density;
    private String text;
    private String subText;
    private boolean recording;

    public UnitSpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        subTextPaint.setColor(COLOR_SUB_TEXT);
        subTextPaint.setTextAlign(Paint.Align.CENTER);
        subTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SUB_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        wavePaint.setColor(COLOR_WAVE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeWidth(BAR_WIDTH_DP * density);
    }

    /**
     * Shows a unit.
     *
     * @param subText the line under it; null or empty for none
     */
    public void showUnit(String text, String subText) {
        this.text = text;
        this.subText = subText;
        invalidate();
    }

    /**
     * Starts or stops the wave under the text.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            String shown = TextUtils.ellipsize(text, textPaint,
                    getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END).toString();
            // Placing the baseline at the centre minus the descent puts the bottom of the main
            // text on the centre line, which leaves the space below for the other lines. Text
            // wider than the content width is cut with an ellipsis; the sub line is not.
            canvas.drawText(shown, cx, cy - metrics.descent, textPaint);
        }
        // The next line starts 8 dp below the centre. After a sub line, it moves down by that
        // line's height plus another 8 dp.
        float lineTop = cy + 8 * density;
        if (!TextUtils.isEmpty(subText)) {
            Paint.FontMetrics metrics = subTextPaint.getFontMetrics();
            // Ascent is negative, so a baseline at lineTop minus ascent puts the top of the sub
            // text at lineTop.
            canvas.drawText(subText, cx, lineTop - metrics.ascent, subTextPaint);
            lineTop += metrics.descent - metrics.ascent + 8 * density;
        }
        if (recording) {
            drawWave(canvas, cx, lineTop + WAVE_HEIGHT_DP * density / 2f);
            // Requests another frame, so redraws continue frame by frame only while recording
            // stays true.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Bars whose heights follow a sine running from left to right.
     */
    private void drawWave(Canvas canvas, float cx, float cy) {
        float step = (BAR_WIDTH_DP + BAR_GAP_DP) * density;
        // Centres the bars on cx. With 7 bars and a 4+4 dp step, the first bar sits 24 dp to the
        // left of cx.
        float left = cx - step * (WAVE_BARS - 1) / 2f;
        float maxHalf = WAVE_HEIGHT_DP * density / 2f;
        // The phase repeats every 900 ms of uptime, so the wave's position depends on the clock
        // and not on how many frames were drawn.
        double phase = 2 * Math.PI * (SystemClock.uptimeMillis() % (long) WAVE_PERIOD_MS) / WAVE_PERIOD_MS;
        for (int i = 0; i < WAVE_BARS; i++) {
            // Each bar lags the one before it by a sixth of a cycle, and the sine is mapped into
            // 0..1.
            double wave = (Math.sin(phase - i * Math.PI / 3) + 1) / 2;
            // Half-heights run from a quarter of maxHalf up to maxHalf, so a bar never disappears.
            // Example: with a 28 dp wave height, the half-height stays between 3.5 dp and 14 dp.
            float half = (float) (maxHalf * (0.25 + 0.75 * wave));
            float x = left + i * step;
            canvas.drawLine(x, cy - half, x, cy + half, wavePaint);
        }
    }
}
