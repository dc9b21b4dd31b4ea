/*
 * Builds a Toast whose default view is replaced by a centred white TextView on a rounded
 * GradientDrawable plate. The factories only create it, setToastType recolours the plate,
 * setGravity places it and show hands it to the system. The setters return the same object, so a
 * caller chains them and ends with show(), as in
 * makeTextWithString(...).setToastType(TYPE_ERROR).show().
 */
package com.caldario.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: a short message on a rounded plate whose colour tells its kind (see
 * setToastType).
 */
public class CWToast {

    /** A failure. */
    public static final int TYPE_ERROR = 0;
    /** A success. */
    public static final int TYPE_SUCCESS = 1;
    /** A warning or hint. */
    public static final int TYPE_ALERT = 2;

    /**
     * ARGB colour ints for the plate. The plain one is the default and also the fallback for an
     * unknown type; each of the others belongs to one TYPE_ constant.
     */
    private static final int COLOR_PLAIN = 0xE0333333;
    private static final int COLOR_ERROR = 0xE0D9534F;
    private static final int COLOR_SUCCESS = 0xE04CAE4C;
    private static final int COLOR_ALERT = 0xE0EC971F;

    private final Toast toast;
    private final TextView textView;
    private final GradientDrawable plate;

    /**
     * Sizes are given in dp and multiplied by the screen density. At density 2 the corners get a
     * 12 px radius and the padding is 32 px at the sides and 20 px at top and bottom; at density
     * 1.5 the casts give 24 px and 15 px.
     */
    private CWToast(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context, text, duration);
        float density = context.getResources().getDisplayMetrics().density;
        plate = new GradientDrawable();
        plate.setCornerRadius(6 * density);
        plate.setColor(COLOR_PLAIN);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundDrawable(plate);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        textView.setPadding(padH, padV, padH, padV);
        // The custom view replaces the one makeText built, so the text on screen is the
        // TextView's.
        toast.setView(textView);
    }

    /**
     * @param center whether the toast shows in the middle of the screen rather than at the bottom
     */
    public static CWToast makeText(Context context, int resId, int duration, boolean center) {
        // The resource id is resolved to a string here; without center the toast keeps the
        // system's default position.
        CWToast cwToast = new CWToast(context, context.getString(resId), duration);
        if (center) {
            cwToast.setGravity(Gravity.CENTER, 0, 0);
        }
        return cwToast;
    }

    public static CWToast makeTextWithString(Context context, String text, int duration) {
        return new CWToast(context, text, duration);
    }

    /**
     * Same as makeTextWithString.
     */
    public static CWToast makeToast(Context context, String text, int duration) {
        return makeTextWithString(context, text, duration);
    }

    /**
     * Same as makeTextWithString.
     */
    public static CWToast makeTextToast(Context context, String text, int duration) {
        return makeTextWithString(context, text, duration);
    }

    /**
     * TYPE_ERROR, TYPE_SUCCESS or TYPE_ALERT; any other value shows a plain toast.
     */
    public CWToast setToastType(int type) {
        // Only the plate's colour changes; the TextView holds that same drawable as its
        // background, so the new colour shows without setting the background again.
        switch (type) {
            case TYPE_ERROR:
                plate.setColor(COLOR_ERROR);
                break;
            case TYPE_SUCCESS:
                plate.setColor(COLOR_SUCCESS);
                break;
            case TYPE_ALERT:
                plate.setColor(COLOR_ALERT);
                break;
            default:
                plate.setColor(COLOR_PLAIN);
                break;
        }
        return this;
    }

    public CWToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        toast.show();
    }
}
