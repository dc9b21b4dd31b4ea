/*
 * Read-only holder for one option: its label in sort and its list of detail bodies.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * An option of a question: its label (sort, "A", "B"...) and its body in value.get(0).
 */
public class OptionInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String sort;
    /**
     * Stays null if never set, so check it before reading element 0.
     */
    private List<OptionDetail> value;

    public String getSort() {
        return sort;
    }

    public List<OptionDetail> getValue() {
        return value;
    }
}
