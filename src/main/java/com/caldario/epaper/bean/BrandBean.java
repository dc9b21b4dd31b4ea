/*
 * Read-only holder for one brand row; resId is an Android resource id for the logo drawable.
 */
package com.caldario.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One brand on the login screen's brand list: its name and its logo drawable.
 */
public class BrandBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String brandName;
    private int resId;

    public String getBrandName() {
        return brandName;
    }

    public int getResId() {
        return resId;
    }
}
