/*
 * A class-details member as Clazz.getMembers holds it: role, head-teacher flag, name and mobile,
 * all read-only. Callers compare rote and isAdmin against the numbers given in the class comment.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A member of a class in the class details: rote 2 is a teacher, isAdmin 1 the head teacher.
 */
public class Member extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int rote;
    private int isAdmin;
    private String userName;
    private String mobile;

    public int getRote() {
        return rote;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }
}
