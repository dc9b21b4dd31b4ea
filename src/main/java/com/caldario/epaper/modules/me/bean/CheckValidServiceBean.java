/*
 * One entry of CheckValidBean.services: an id, a name and a logo, read through public fields.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A service that gives access to a resource.
 */
public class CheckValidServiceBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String logo;
}
