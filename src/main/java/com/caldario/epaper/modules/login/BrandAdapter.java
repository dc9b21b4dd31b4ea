/*
 * Feeds a list widget one row per BrandBean, each row showing the brand's name and image resource
 * in the adapter_brand_account layout. The list is held by reference, so clear and addBrands
 * change the caller's own list; getCount and getItem accept a null list, while getView, clear and
 * addBrands need it to be non-null.
 */
package com.caldario.epaper.modules.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.bean.BrandBean;

import java.util.List;

public class BrandAdapter extends BaseAdapter {

    private List<BrandBean> brands;
    private Context context;

    /**
     * The list passed in is stored as is, so later changes the caller makes to it show up on the
     * next refresh.
     */
    public BrandAdapter(Context context, List<BrandBean> brands) {
        this.brands = brands;
        this.context = context;
    }

    @Override
    public int getCount() {
        return brands == null ? 0 : brands.size();
    }

    @Override
    public Object getItem(int position) {
        if (brands != null) {
            // An empty list gives null instead of letting get throw, but a position past the end
            // of a non-empty list still throws.
            if (!brands.isEmpty()) {
                return brands.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder stored in
        // the tag at inflation is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_brand_account, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The child views are looked up again on every bind, because the holder keeps only the
        // row's root view.
        TextView brandName = (TextView) holder.itemView.findViewById(R.id.brand_name);
        ImageView brandIcon = (ImageView) holder.itemView.findViewById(R.id.iv_brand);

        brandName.setText(brands.get(position).getBrandName());
        brandIcon.setImageResource(brands.get(position).getResId());
        return convertView;
    }

    public class ViewHolder {
        View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }
    }

    public void clear() {
        brands.clear();
    }

    /**
     * Appends to the held list and refreshes the widget; clear empties the list without
     * refreshing, so after clear the widget updates only at the next notifyDataSetChanged, such as
     * the one here.
     */
    public void addBrands(List<BrandBean> brands) {
        this.brands.addAll(brands);
        notifyDataSetChanged();
    }
}
