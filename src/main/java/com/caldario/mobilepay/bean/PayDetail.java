/*
 * Carries the goods' name, count and SignParms into EMainActivity and on to PayStatusActivity as
 * the PAY_DETAIL intent extra. EMainActivity casts getSerializableExtra to this type, so it must
 * stay serializable.
 */
package com.caldario.mobilepay.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * What is being paid for, handed to the payment screens: the goods' name, how many, and the
 * parameters of the signed order (getSingParms).
 */
public class PayDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String name;
    private int number;
    /**
     * When this is null, EMainActivity's loadData refuses the payment and keeps the confirm button
     * off.
     */
    private SignParms singParms;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public SignParms getSingParms() {
        return singParms;
    }

    public void setSingParms(SignParms singParms) {
        this.singParms = singParms;
    }
}
