/*
 * The answer of updateUserBgInfo, whether the call reads the background or sets it: the picture's
 * address, read-only.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * The user's background picture on the "me" page.
 */
public class UserBg extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String backGround;

    public String getBackGround() {
        return backGround;
    }
}
