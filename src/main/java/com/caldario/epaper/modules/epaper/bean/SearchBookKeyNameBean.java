/*
 * Holds one search word in a public field that is read directly, with no getter.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A hot search word of the book search.
 */
public class SearchBookKeyNameBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String keyName;
}
