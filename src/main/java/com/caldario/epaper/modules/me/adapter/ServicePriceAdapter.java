/*
 * Binds each Price into a row that shows a checked or unchecked icon and a price text whose form
 * depends on the service's sign. It builds on TemplateListAdapter and supplies the layout, the
 * view holder lookup and the binding.
 */
package com.caldario.epaper.modules.me.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Price;
import com.caldario.epaper.modules.me.bean.Service;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 服务价格适配器
 */
public class ServicePriceAdapter extends TemplateListAdapter {
    /**
     * Its getSign() decides the text for every row: 1 or 3 gives the price alone, and any other
     * value adds the unit in months.
     */
    private Service service;

    public ServicePriceAdapter(List<Price> items, Service service) {
        super(items);
        this.service = service;
    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.item_service_price;
    }

    @Override
    public Object createViewHolder(View convertView, int position) {
        PriceViewHolder holder = new PriceViewHolder();
        holder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
        holder.discountText = (TextView) convertView.findViewById(R.id.tv_discoint_sale);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_price_item);
        return holder;
    }

    @Override
    public void bindViewHolder(Object item, Object viewHolder, int position) {
        Price price = (Price) item;
        PriceViewHolder holder = (PriceViewHolder) viewHolder;
        // Each bind sets the icon for both states, so a recycled row never keeps the previous
        // icon.
        if (price.checked){
            holder.checkedIcon.setBackgroundResource(R.mipmap.check_box_check_true1);//设置选中图片
        }else {
            holder.checkedIcon.setBackgroundResource(R.mipmap.check_box_check_false1);
        }
        // The pattern #0.00 always prints two decimals and at least one integer digit: 9.5 becomes
        // 9.50 and 0.5 becomes 0.50. With sign 2, unit 3 and price 30 the text is 3个月/30.00元.
        DecimalFormat priceFormat = new DecimalFormat("#0.00");
        if (service.getSign()==1||service.getSign()==3){
            holder.priceText.setText(priceFormat.format(price.getPrice()) + "元");
        }else{//其他服务
            holder.priceText.setText(price.getUnit() + "个月" + "/" + priceFormat.format(price.getPrice()) + "元");
        }
    }
    /**
     * One is created for each inflated row, and TemplateListAdapter keeps it as that view's tag.
     */
    private class PriceViewHolder{
        public ImageView checkedIcon;
        public TextView priceText;
        public LinearLayout itemLayout;
        public TextView discountText;
    }
    /**
     * Returns the field directly, so unlike the base method it gives null when the adapter was
     * built with null.
     */
    public List<Price> getItems() {
        return items;
    }
}
