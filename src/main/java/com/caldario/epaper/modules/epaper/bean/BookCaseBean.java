/*
 * Holds the books a search found, in a public list that callers read directly.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * Answer of the library search: the books found.
 */
public class BookCaseBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public List<EpaperInfo> product;
}
