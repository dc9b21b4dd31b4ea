/*
 * Holds the order parameters that EMainActivity.requestOrder copies, each turned into a string,
 * into the order request. The caller fills them through the setters and passes the object inside
 * PayDetail.
 */
package com.caldario.mobilepay.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Parameters of an order to sign: brand, service, buyer, total in yuan and number of goods.
 */
public class SignParms extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int brandId;
    private String serviceId;
    /**
     * Sent as its decimal text via String.valueOf.
     */
    private long userId;
    private String userName;
    /**
     * Amount in yuan, kept as a float. The request and the screen both format it with
     * PayUtil.radixPoint(…, 2), so 9.9f goes out as "9.90".
     */
    private float total_fee;
    private int goods_num;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(float total_fee) {
        this.total_fee = total_fee;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }
}
