/*
 * Holds one saved account for the login screen's account list, kept as a serializable bean with
 * setters for every field.
 */
package com.caldario.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An account that signed in on this device, kept in the saved account list of the login screen.
 */
public class UserAccountInfo extends BaseBean {
    /**
     * Fixed, so a list written by an earlier run can still be read after this class is recompiled;
     * changing it makes saved lists unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String phoneNumber;
    private boolean phonelogin;
    private long userId;
    /** Not written with the saved list: the login screen asks for the password again. */
    private transient String userPwd;
    private String avatar;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** True when the account signed in with its phone number. */
    public boolean getPhonelogin() {
        return phonelogin;
    }

    public void setPhonelogin(boolean phonelogin) {
        this.phonelogin = phonelogin;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The value stays in memory only: an account read back from the saved list has a null
     * password.
     */
    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
