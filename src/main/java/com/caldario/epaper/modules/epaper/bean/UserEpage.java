/*
 * One bookcase page: product holds this page's books and totalCount the full count, so together
 * they tell whether more pages remain.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * One page of the user's bookcase and the number of books on it in all.
 */
public class UserEpage extends BaseBean {
    private static final long serialVersionUID = 1L;

    private List<EpaperInfo> product;
    private int totalCount;

    public List<EpaperInfo> getProduct() {
        return product;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
