/*
 * One price option of a Service: a float amount covering unit months. checked is a public field
 * that a list sets to mark the pick; price and unit are only read.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A price of a service: so much for unit months. checked marks the price picked in the list.
 */
public class Price extends BaseBean {
    private static final long serialVersionUID = 1L;

    public boolean checked;
    private float price;
    private int unit;

    public float getPrice() {
        return price;
    }

    public int getUnit() {
        return unit;
    }
}
