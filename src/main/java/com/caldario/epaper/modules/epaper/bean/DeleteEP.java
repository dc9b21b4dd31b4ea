/*
 * Names one book to take off the bookcase; it is built empty and filled through setters before it
 * goes into the delete list.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One book to take off the bookcase: its product and the service it came with.
 */
public class DeleteEP extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String productId;
    private int serviceId;

    public DeleteEP() {
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
