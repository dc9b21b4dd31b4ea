/*
 * Shows a list of strings as rows of item_listview, reusing recycled rows through a holder kept as
 * the row's tag. Every row shows its string and a right arrow, except the last, which hides the
 * arrow and shows the number text instead.
 */
package com.caldario.epaper.modules.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;

import java.util.List;

public class EntranceAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;
    private LayoutInflater inflater;

    public EntranceAdapter(Context context, List<String> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates a row only when no recycled view is given; otherwise it reuses the holder stored
     * with setTag, so the three view lookups run once per row view. Both visibilities are set on
     * every call because a recycled row keeps the ones from the row it showed before. With 3
     * items, position 2 gets the number text and positions 0 and 1 get the arrow.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntranceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview, null);
            holder = new EntranceHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.item_entrance_name);
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.tx_service_number);
            holder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.img_arrow_right);
            convertView.setTag(holder);
        } else {
            holder = (EntranceHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position));
        if (position == getCount() - 1) {
            holder.arrowIcon.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    /**
     * Views of one row, looked up once and stored as the row's tag.
     */
    class EntranceHolder {
        TextView nameText;
        TextView numberText;
        ImageView arrowIcon;
    }
}
