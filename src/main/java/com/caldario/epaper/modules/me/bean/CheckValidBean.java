/*
 * Holds the validity check's answer in public fields that callers read directly; nothing here
 * computes or checks them.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * Answer of the validity check: isValid 1 when the user may open the resource, 0 otherwise;
 * then msg says why and services lists the services that would give access.
 */
public class CheckValidBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public int isValid;
    public String msg;
    public List<CheckValidServiceBean> services;
}
