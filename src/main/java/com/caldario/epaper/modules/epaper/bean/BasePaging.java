/*
 * Generic holder for one page of results; Gson fills pageList from whichever of the two JSON names
 * is present, so both call styles work with one type.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paged list. Some calls name the items "pageList", others (the book search)
 * "product"; both fill the same list, which getPageList and getProduct return.
 */
public class BasePaging<T> extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * If a response carries both names, Gson keeps the value it reads last.
     */
    @SerializedName(value = "pageList", alternate = {"product"})
    private List<T> pageList;
    private int totalCount;

    public List<T> getPageList() {
        return pageList;
    }

    public List<T> getProduct() {
        return pageList;
    }

    /** Number of items over all pages. */
    public int getTotalCount() {
        return totalCount;
    }
}
