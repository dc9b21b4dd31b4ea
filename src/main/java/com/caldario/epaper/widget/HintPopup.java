/*
 * Fills three text fields of a caller-supplied view and places the dialog with
 * MoreMenuPopup.placeAt. It therefore opens at the given offset from the screen's centre, with
 * nothing dimmed behind it.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * The note of a homework group: its name, deadline and the teacher's message, shown in the given
 * content (dialog_home_work_hint) next to the tips icon. It is placed like MoreMenuPopup, by its
 * offset from the centre of the screen, and closes on a touch outside.
 */
public class HintPopup extends Dialog {

    public HintPopup(Activity activity, View contentView, String name, String deadline, String message,
                     int offsetX, int offsetY) {
        super(activity, R.style.dialog);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        setText(contentView, R.id.tv_hint_name, name);
        setText(contentView, R.id.tv_hint_deadline, deadline);
        setText(contentView, R.id.tv_hint_message, message);
        MoreMenuPopup.placeAt(this, offsetX, offsetY);
    }

    private static void setText(View contentView, int id, String text) {
        TextView textView = (TextView) contentView.findViewById(id);
        // A content layout without one of these fields is skipped instead of failing.
        if (textView == null) {
            return;
        }
        textView.setText(text);
        // A null or empty value hides its field, so a note with no deadline shows no blank line.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
