/*
 * Read-only holder of a member's avatar and name. It has no setters, so the fields come only from
 * the answer that MeDao.getClassMember parses into this type.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A member of a class, as the member list shows it.
 */
public class ClassMember extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String avatar;
    private String userName;

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }
}
