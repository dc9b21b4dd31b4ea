/*
 * Caches the child views of a row in a SparseArray kept as the row's tag, filling it on the first
 * lookup of each id.
 */
package com.caldario.mobilelib.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a view inside a list row and remembers it in the row's tag, so a recycled row does not
 * search again.
 */
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must not be used for anything else, because any tag that is not a
        // SparseArray fails this cast.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
