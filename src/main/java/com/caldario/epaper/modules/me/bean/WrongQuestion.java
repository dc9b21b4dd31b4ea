package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A question the user got wrong; showId is the number shown for it.
 */
public class WrongQuestion extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String showId;

    public String getShowId() {
        return showId;
    }
}
