package com.caldario.epaper.modules.me.ui.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Price;
import com.caldario.epaper.modules.me.bean.Service;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 商品价格选择控件
 * </p>
 * One row per price of a service (item_service_price), one of them checked. bind checks the first
 * price; a tap checks another. Each choice goes to the OnPriceSelectedListener.
 */
public class ItemServiceInfo extends LinearLayout {

    public interface OnPriceSelectedListener {
        /**
         * @param price         the price to pay
         * @param originalPrice the price before any discount (the same when there is none)
         * @param unit          the months the price buys
         */
        void onPriceSelected(float price, float originalPrice, int unit);
    }

    private final List<View> rows = new ArrayList<View>();
    private OnPriceSelectedListener onPriceSelectedListener;

    public ItemServiceInfo(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ItemServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnPriceSelectedListener(OnPriceSelectedListener listener) {
        onPriceSelectedListener = listener;
    }

    public void bind(Service service) {
        removeAllViews();
        rows.clear();
        List<Price> prices = service == null ? null : service.getPrice();
        if (prices == null) {
            return;
        }
        DecimalFormat format = new DecimalFormat("#0.00");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < prices.size(); i++) {
            final Price price = prices.get(i);
            final int index = i;
            View row = inflater.inflate(R.layout.item_service_price, this, false);
            TextView priceText = (TextView) row.findViewById(R.id.tv_price);
            // Signs 1 and 3 sell a single item, the others a number of months.
            if (service.getSign() == 1 || service.getSign() == 3) {
                priceText.setText(format.format(price.getPrice()) + "元");
            } else {
                priceText.setText(price.getUnit() + "个月/" + format.format(price.getPrice()) + "元");
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, price);
                }
            });
            addView(row);
            rows.add(row);
        }
        if (!prices.isEmpty()) {
            select(0, prices.get(0));
        }
    }

    private void select(int index, Price price) {
        for (int i = 0; i < rows.size(); i++) {
            ImageView checked = (ImageView) rows.get(i).findViewById(R.id.iv_checked);
            checked.setBackgroundResource(i == index ? R.mipmap.check_box_check_true1
                    : R.mipmap.check_box_check_false1);
        }
        if (onPriceSelectedListener != null) {
            onPriceSelectedListener.onPriceSelected(price.getPrice(), price.getPrice(), price.getUnit());
        }
    }
}
