package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A small question. type: 1 choice, 3 fill in the blanks, 7 a question with a trunk. trunk is
 * its stem, sort its number as shown.
 */
public class Questions extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int type;
    private OptionDetail trunk;
    private String sort;

    public int getType() {
        return type;
    }

    public OptionDetail getTrunk() {
        return trunk;
    }

    public String getSort() {
        return sort;
    }
}
