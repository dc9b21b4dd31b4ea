/*
 * Plain holder for one row of the payment list. EMainActivity.init builds two of these, Alipay
 * first and scan second, and the row's position, not its name, decides the rechargeType sent.
 */
package com.caldario.mobilepay.bean;

import android.graphics.drawable.Drawable;

/**
 * A way to pay as the payment list shows it: name, hint and icon.
 */
public class PayMethod {

    private String name;
    private String hint;
    private Drawable icon;

    public PayMethod() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Drawable getIcon() {
        return icon;
    }
}
