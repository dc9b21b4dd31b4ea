/*
 * Read-only pair of a promotion's prices, held as doubles, whereas Price keeps its amount as a
 * float.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A promotion price: the original price (oprice) and the discounted one (dprice).
 */
public class PromotionPrice extends BaseBean {
    private static final long serialVersionUID = 1L;

    private double oprice;
    private double dprice;

    public double getOprice() {
        return oprice;
    }

    public double getDprice() {
        return dprice;
    }
}
