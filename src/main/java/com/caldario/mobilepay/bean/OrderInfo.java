/*
 * Holds the server's order data for an Alipay payment. The fields are private with no setters or
 * constructor, so only deserialization or reflection fills them; the getters return null until
 * then.
 */
package com.caldario.mobilepay.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An order made by the server for an Alipay payment: the merchant (partner), its Alipay account
 * (selleremail) and the order number (rechargeNo).
 */
public class OrderInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String partner;
    private String selleremail;
    private String rechargeNo;

    public String getPartner() {
        return partner;
    }

    public String getSelleremail() {
        return selleremail;
    }

    public String getRechargeNo() {
        return rechargeNo;
    }
}
