/*
 * Shows a caller-supplied view in a window with no frame and no dim, placed at an offset from the
 * screen's centre. The placement lives in placeAt, which HintPopup also uses.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caldario.epaper.R;

/**
 * The "more" menu of a homework row: the given content in a window without a frame or dim,
 * placed by its offset from the centre of the screen (lp.x, lp.y of a centred window), so the
 * caller can put it next to the button that opened it. A touch outside closes it.
 */
public class MoreMenuPopup extends Dialog {

    /**
     * @param offsetX horizontal offset of the window's centre from the screen's centre (px)
     * @param offsetY vertical offset of the window's centre from the screen's centre (px)
     */
    public MoreMenuPopup(Activity activity, View contentView, int offsetX, int offsetY) {
        super(activity, R.style.dialog);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        placeAt(this, offsetX, offsetY);
    }

    /**
     * Centres the dialog's window, moves it by the offsets and turns off the dim behind it.
     */
    static void placeAt(Dialog dialog, int offsetX, int offsetY) {
        Window window = dialog.getWindow();
        // With centre gravity, lp.x and lp.y are offsets from the centre. For example, offsetX 100
        // and offsetY -50 put the window 100 px right of the centred position and 50 px above it.
        window.setGravity(Gravity.CENTER);
        // Cleared on the window after the dialog style is applied, so this window does not dim
        // what lies behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = offsetX;
        lp.y = offsetY;
        window.setAttributes(lp);
    }
}
