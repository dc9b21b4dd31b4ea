/*
 * Builds a modal question dialog from a fixed layout and fills its title, message and buttons
 * through chained setters before it is shown. The constructor inflates the layout and caches its
 * views, so every setter only writes to those cached views. Each button setter goes through
 * bindButton, which shows the button and wraps its listener, and then updateDivider, which shows
 * the divider between the buttons only while both are visible. Clicks reach the caller's
 * DialogInterface.OnClickListener with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE as
 * which.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldario.epaper.R;

/**
 * The app's question dialog: an optional title, a message and one or two buttons. The setters
 * return the dialog, so a dialog can be built in one chain and shown. A button given no listener
 * just closes the dialog; a button with a listener leaves closing to it.
 */
public class ConfirmDialog extends android.app.Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private final View buttonDivider;

    public ConfirmDialog(Context context) {
        // By default both the back key and a touch outside close the dialog.
        this(context, true, true);
    }

    /**
     * @param cancelable              whether the back key closes the dialog
     * @param canceledOnTouchOutside  whether a touch outside closes it
     */
    public ConfirmDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        // The layout must be set right after the style, because the findViewById calls below look
        // the views up in it.
        super(context, R.style.mobilelib_dialog);
        setContentView(R.layout.mobilelib_confirm_dialog);
        titleView = (TextView) findViewById(R.id.mobilelib_dialog_title);
        messageView = (TextView) findViewById(R.id.mobilelib_dialog_message);
        negativeButton = (Button) findViewById(R.id.mobilelib_dialog_negative);
        positiveButton = (Button) findViewById(R.id.mobilelib_dialog_positive);
        buttonDivider = findViewById(R.id.mobilelib_dialog_button_divider);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Overrides Dialog's own title so the text goes into the layout's title view; a null or
        // empty title removes that view from the layout instead of leaving a blank line.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the string resource, which getString would drop.
        setTitle(getContext().getText(titleId));
    }

    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    /**
     * The message in the given size (sp) and colour.
     */
    public ConfirmDialog setMessage(String message, int textSizeSp, int color) {
        messageView.setText(message);
        // The size is given in sp, so it follows the user's font scale.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        messageView.setTextColor(color);
        return this;
    }

    /**
     * Same as setMessage.
     */
    public ConfirmDialog setContentText(int resId) {
        return setMessage(resId);
    }

    public ConfirmDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textRes), listener);
    }

    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bindButton(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        updateDivider();
        return this;
    }

    /**
     * @param single     whether this is the dialog's only button: the negative one is taken away
     * @param background the button's background (null keeps the default)
     */
    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener,
                                           boolean single, Drawable background) {
        // The negative button is hidden before delegating, so the updateDivider call inside
        // setPositiveButton already sees a single button and hides the divider.
        if (single) {
            negativeButton.setVisibility(View.GONE);
        }
        if (background != null) {
            positiveButton.setBackgroundDrawable(background);
        }
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textRes), listener);
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bindButton(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        updateDivider();
        return this;
    }

    private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
                            final int which) {
        button.setText(text);
        // Setting a button is also what makes it visible.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click closes the dialog; with one, closing is left to the
                // listener, which gets this dialog to dismiss.
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onClick(ConfirmDialog.this, which);
                }
            }
        });
    }

    private void updateDivider() {
        // Example: after setPositiveButton(text, l, true, null) the negative button is gone, so
        // both is false and the divider is hidden.
        boolean both = negativeButton.getVisibility() == View.VISIBLE
                && positiveButton.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
