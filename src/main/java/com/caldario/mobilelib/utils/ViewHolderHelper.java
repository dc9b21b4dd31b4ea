/*
 * Forwards to ViewHolderUtils.get and shares its tag-kept cache of views, so both names give the
 * same lookups.
 */
package com.caldario.mobilelib.utils;

import android.view.View;

/**
 * ViewHolderUtils under the name some adapters use.
 */
public class ViewHolderHelper {

    public static <T extends View> T get(View convertView, int id) {
        return ViewHolderUtils.get(convertView, id);
    }
}
