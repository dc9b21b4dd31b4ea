/*
 * Builds a progress dialog from mobilelib_progress_dialog, with the message set once at
 * construction.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * A small dialog with a spinner and a message, shown over the screen until dismissed. The back
 * key closes it; a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.mobilelib_dialog);
        setContentView(R.layout.mobilelib_progress_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        TextView messageView = (TextView) findViewById(R.id.mobilelib_progress_message);
        messageView.setText(msg);
        // A null or empty message hides the text and leaves only the spinner.
        messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
