/*
 * Draws a horizontal row of evenly spaced dots joined by line segments, colouring dots and
 * segments up to a current index. pointCount and the x positions in pointX are kept in step:
 * layoutPoints rebuilds pointX from the current size, and it runs on initPoints, on every size
 * change and in onDraw whenever the count no longer matches, so setPoint alone takes effect on the
 * next draw.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line with one point per item of a playlist; the points up to the current item are lit.
 * Call setPoint(count), then initPoints(), then setCurrentPoint(index) as playback moves.
 */
public class ProgessBeakPoint extends View {

    private static final int COLOR_DONE = 0xFF2C9BEE;
    private static final int COLOR_TODO = 0xFFD6D6D6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pointCount;
    private int currentPoint = -1;
    private float[] pointX = new float[0];

    public ProgessBeakPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How many points the line has.
     */
    public void setPoint(int count) {
        // A negative count becomes 0, which draws nothing.
        pointCount = Math.max(0, count);
    }

    /**
     * Spreads the points evenly over the width; nothing is lit yet.
     */
    public void initPoints() {
        currentPoint = -1;
        layoutPoints();
    }

    /**
     * Lights the points 0..index.
     */
    public void setCurrentPoint(int index) {
        // Clamped to the last point; with no points this gives -1, and any negative index lights
        // nothing.
        currentPoint = Math.min(index, pointCount - 1);
        invalidate();
    }

    /**
     * Half the smaller of the inner height and 6 dp, but at least 2 px; example: density 2 and
     * inner height 40 give min(40, 12) / 2 = 6.
     */
    private float radius() {
        return Math.max(2f, Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), 
                6 * getResources().getDisplayMetrics().density) / 2f);
    }

    private void layoutPoints() {
        pointX = new float[pointCount];
        float r = radius();
        // Inset by the radius so the end dots are not clipped; example: 3 points, width 200, no
        // padding and r 6 give x = 6, 100 and 194, while a single point sits in the middle.
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        for (int i = 0; i < pointCount; i++) {
            pointX[i] = pointCount == 1 ? (left + right) / 2f : left + (right - left) * i / (pointCount - 1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointX.length != pointCount) {
            layoutPoints();
        }
        if (pointCount == 0) {
            return;
        }
        float r = radius();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lineWidth = Math.max(1f, r / 2f);
        paint.setStrokeWidth(lineWidth);
        for (int i = 0; i < pointCount - 1; i++) {
            // Segment i joins points i and i+1 and is lit only when both are; with currentPoint 1,
            // segment 0 and dots 0 and 1 are lit.
            paint.setColor(i < currentPoint ? COLOR_DONE : COLOR_TODO);
            canvas.drawLine(pointX[i], centerY, pointX[i + 1], centerY, paint);
        }
        for (int i = 0; i < pointCount; i++) {
            paint.setColor(i <= currentPoint ? COLOR_DONE : COLOR_TODO);
            canvas.drawCircle(pointX[i], centerY, r, paint);
        }
    }
}
