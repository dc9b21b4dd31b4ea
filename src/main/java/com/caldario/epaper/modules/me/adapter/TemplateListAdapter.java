/*
 * Base for list adapters that hold a list of items and reuse rows through a view holder. When
 * there is no view to reuse, getView inflates the layout from getItemLayoutId and stores the
 * result of createViewHolder as the view's tag. On every call it passes the item and the holder
 * from the tag to bindViewHolder.
 */
package com.caldario.epaper.modules.me.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板适配器
 */
public abstract class TemplateListAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public TemplateListAdapter(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        // Creates an empty list on first use, so callers can add items to an adapter that was
        // built with null.
        if (this.items == null) {
            this.items = new ArrayList();
        }
        return this.items;
    }

    public abstract int getItemLayoutId(int position);

    public abstract void bindViewHolder(T item, Object holder, int position);

    public abstract Object createViewHolder(View convertView, int position);

    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public Object getItem(int position) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder = null;
        if (convertView == null) {
            // Only one view type is reported, so a recycled view may come from any position, and
            // getItemLayoutId should give the same layout for all of them.
            convertView = View.inflate(parent.getContext(), getItemLayoutId(position), null);
            holder = createViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }
        // getCount returns 0 for a null list, so this line is reached only with a position inside
        // the list.
        bindViewHolder(this.items.get(position), holder, position);
        return convertView;
    }
}
