/*
 * Holds a running promotion's prices and its end time as text. Callers parse endTime with the
 * stated pattern themselves.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A service's promotion: its prices and when it ends ("yyyy-MM-dd HH:mm:ss").
 */
public class Promotion extends BaseBean {
    private static final long serialVersionUID = 1L;

    private List<PromotionPrice> price;
    private String endTime;

    public List<PromotionPrice> getPrice() {
        return price;
    }

    public String getEndTime() {
        return endTime;
    }
}
