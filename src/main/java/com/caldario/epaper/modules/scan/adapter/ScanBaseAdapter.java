package com.caldario.epaper.modules.scan.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over a list of items: count, item and id come from items (the
 * caller's list, so changes to it show after notifyDataSetChanged); the rows are left to the
 * subclass.
 */
public abstract class ScanBaseAdapter<T> extends BaseAdapter {

    protected List<T> items;

    public ScanBaseAdapter(Activity activity, List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
