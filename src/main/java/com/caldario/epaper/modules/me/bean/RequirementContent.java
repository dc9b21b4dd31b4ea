/*
 * The parsed form of the JSON text in WorkContents.requirementContent. speekingtype is public so
 * callers can read or set it directly; readtimes is only read.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * The teacher's requirement for a reading work: speekingtype picks the way of reading (sentence
 * 1 to 3, word 1 to 2), readtimes how many times to read it.
 */
public class RequirementContent extends BaseBean {
    private static final long serialVersionUID = 1L;

    public int speekingtype;
    private int readtimes;

    public int getSpeekingtype() {
        return speekingtype;
    }

    public int getReadtimes() {
        return readtimes;
    }
}
