/*
 * Read by EMainActivity. A false flag means the order failed; otherwise bugmsg holds the signed
 * Alipay order or, for scan payment, the code_url.
 */
package com.caldario.mobilepay.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Answer of the order call: flag is true when the order was made; an empty bugmsg then means
 * nothing is left to pay (a free order).
 */
public class SignResult extends BaseBean {
    private static final long serialVersionUID = 1L;

    private boolean flag;
    private String bugmsg;

    public boolean isFlag() {
        return flag;
    }

    public String getBugmsg() {
        return bugmsg;
    }
}
