/*
 * A Serializable holder of the signed-in user's fields, filled one setter at a time and kept by
 * BaseApplication.
 */
package com.caldario.mobilelib.bean;

/**
 * The signed-in user's basic information, saved at login and restored at start.
 */
public class UserInfoBase extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * BaseActivity treats 0 like no user: a screen created while the user id is 0 skips the
     * signed-in check in onResume.
     */
    private long userId;
    private boolean isMobile;
    private String avatar;
    private String nickName;
    private String mobile;
    private String realName;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
