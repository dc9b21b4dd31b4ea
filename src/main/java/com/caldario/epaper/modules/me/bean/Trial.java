/*
 * One trial offer of a Service in three read-only int fields; Service.getTrial lists them, one
 * entry per offer.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A trial offer of a service: trlaltypeId 5 is a free trial of trlalsum days, trlalcount how
 * many times the user has used it.
 */
public class Trial extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int trlaltypeId;
    private int trlalcount;
    private int trlalsum;

    public int getTrlaltypeId() {
        return trlaltypeId;
    }

    public int getTrlalcount() {
        return trlalcount;
    }

    public int getTrlalsum() {
        return trlalsum;
    }
}
