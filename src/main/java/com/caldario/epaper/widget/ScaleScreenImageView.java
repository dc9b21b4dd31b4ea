/*
 * Measures an image view so its height follows the drawable's aspect ratio at the width it gets,
 * and uses the display width when the parent leaves the width open.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image as wide as it may be (the screen width in a question's picture list), with the height
 * that keeps the picture's proportions. Without a picture it measures as a plain ImageView.
 */
public class ScaleScreenImageView extends ImageView {

    public ScaleScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // Padding is left out of the scaled part and added back afterwards. Example: a width of
        // 1080, no padding and a 400×300 picture give 1080 * 300 / 400 = 810. Integer division
        // truncates any fraction.
        int height = contentWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}
