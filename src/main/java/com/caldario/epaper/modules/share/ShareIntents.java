/*
 * Static helpers for ShareManager and ShareDispatcher. chooser checks that some app accepts the
 * plain-text send before wrapping it, and text builds the body from the message's three fields.
 */
package com.caldario.epaper.modules.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.caldario.epaper.modules.share.bean.ShareMsgObj;

/**
 * Turns a ShareMsgObj into the system share sheet: an ACTION_SEND text with the title as
 * subject and the title, description and link as text, inside a chooser with the target's name.
 */
class ShareIntents {

    static final String NO_SHARE_APP = "没有可以分享的应用";

    /**
     * The chooser for the message, or null when no app on the device can take it (the user is
     * told so).
     */
    static Intent chooser(Context context, ShareMsgObj msg, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(msg.getMsgTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, msg.getMsgTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, text(msg));
        // The check runs on the bare send intent, because a chooser intent resolves to the system
        // chooser and could not show that no app accepts the text.
        if (send.resolveActivity(context.getPackageManager()) == null) {
            Toast toast = Toast.makeText(context, NO_SHARE_APP, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return null;
        }
        return Intent.createChooser(send, title);
    }

    /**
     * The title, description and link, each on its own line; a part that is missing, or repeats
     * the one before, is left out.
     */
    static String text(ShareMsgObj msg) {
        StringBuilder text = new StringBuilder();
        String last = null;
        for (String part : new String[]{msg.getMsgTitle(), msg.getMsgDesription(), msg.getUrl()}) {
            // last holds only the part kept just before, so only neighbours are removed as
            // repeats. Examples: title A, description A, link u gives A then u; title A,
            // description B, link A gives A, B, A; all empty gives an empty string.
            if (TextUtils.isEmpty(part) || part.equals(last)) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
            last = part;
        }
        return text.toString();
    }
}
