/*
 * One service type's state for the user, as getServiceDetails returns it. Identity is serviceType
 * alone, so contains or indexOf find an entry by its type, and a set keeps one detail per type.
 * Setters exist only for serviceType, sign, bExpired and isShow, so callers can build or adjust an
 * entry locally; the other fields are only read.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * The user's state for one service type: bought (buy), expired (bExpired, expireTime
 * "yyyy-MM-dd HH:mm:ss", possibly with a 'T'), a VIP service, shown (isShow 1), deleted. sign
 * as in Service. select marks the service picked in a list. Two details are equal when their
 * serviceTypes are.
 */
public class ServiceDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int serviceType;
    private String serviceTypeName;
    private int sign;
    private String expireTime;
    private boolean buy;
    /**
     * Expiry comes both as this flag and as the expireTime text. Nothing here keeps them in step,
     * so setbExpired leaves expireTime as it was.
     */
    private boolean bExpired;
    private int isFree;
    private int isShow;
    private boolean vip;
    private boolean deleted;
    private String logoUrl;
    /**
     * Has no setter, so it keeps the value that came with the answer, which is false when none was
     * given.
     */
    private boolean select;

    public ServiceDetail() {
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public boolean isBuy() {
        return buy;
    }

    public boolean isbExpired() {
        return bExpired;
    }

    public void setbExpired(boolean bExpired) {
        this.bExpired = bExpired;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isSelect() {
        return select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ServiceDetail && ((ServiceDetail) o).serviceType == serviceType;
    }

    @Override
    public int hashCode() {
        return serviceType;
    }
}
