/*
 * Has no fields or methods of its own; it only nests the listener interface, so a price choice
 * reaches its caller as one call carrying the price, the original price and the months.
 */
package com.caldario.epaper.modules.me.ui.mall;

/**
 * <p>
 * 商品价格选择控件
 * </p>
 * Its listener: told which price of a service the user chose.
 */
public class ItemServiceInfo {

    public interface OnPriceSelectedListener {
        /**
         * @param price         the price to pay
         * @param originalPrice the price before any discount (the same when there is none)
         * @param unit          the months the price buys
         */
        void onPriceSelected(float price, float originalPrice, int unit);
    }
}
