/*
 * Read-only holder for one small question; the type code decides whether options are read as
 * choices or as blanks.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A small question. type: 1 choice, 3 fill in the blanks, 7 a question with a trunk. trunk is
 * its stem, sort its number as shown, score what it is worth. options are a choice's options
 * (answer the label of the right one) or a fill-in's blanks (each body the blank's answer).
 */
public class Questions extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int type;
    private OptionDetail trunk;
    private String sort;
    /**
     * Kept as a float so fractional marks, e.g. 2.5, are held without rounding.
     */
    private float score;
    private String answer;
    /**
     * Null when never set, so check it before iterating.
     */
    private List<OptionInfo> options;

    public int getType() {
        return type;
    }

    public OptionDetail getTrunk() {
        return trunk;
    }

    public String getSort() {
        return sort;
    }

    public float getScore() {
        return score;
    }

    public String getAnswer() {
        return answer;
    }

    public List<OptionInfo> getOptions() {
        return options;
    }
}
