/*
 * Holds the delete request's brand and its DeleteEP list, the list already encoded as JSON text.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Body of the bookcase delete call. delParam holds the DeleteEP list as JSON text; the sender
 * turns it back into an array before posting.
 */
public class DeleteEpInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int brandId;
    /**
     * Kept as a string rather than a list; only this field has a getter, while brandId is only
     * set.
     */
    private String delParam;

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getDelParam() {
        return delParam;
    }

    public void setDelParam(String delParam) {
        this.delParam = delParam;
    }
}
