/*
 * Stand-in for com.jude.rollviewpager.hintview.ColorPointHintView of the RollViewPager library
 * (served only from JitPack, not from the registries this build uses): a row of round points, one
 * per page, the current page's point in the focus colour and the others in the normal colour.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.jude.rollviewpager.HintView;

public class ColorPointHintView extends View implements HintView {
    private static final int POINT_DP = 6;
    private static final int GAP_DP = 6;

    private final int focusColor;
    private final int normalColor;
    private final float pointSize;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POINT_DP,
                context.getResources().getDisplayMetrics());
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GAP_DP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (current >= this.count) {
            current = 0;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrent(int position) {
        current = position;
        invalidate();
    }

    /** A single page needs no points, so the view then takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (count < 2) {
            setMeasuredDimension(0, 0);
            return;
        }
        int width = (int) Math.ceil(count * pointSize + (count - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(pointSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        float radius = pointSize / 2;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(getPaddingLeft() + radius + i * (pointSize + gap), cy, radius, paint);
        }
    }
}
