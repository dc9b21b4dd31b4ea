/*
 * Read-only holder for the sign-in answer; it has no setters, so its values are set from outside
 * the class's own code.
 */
package com.caldario.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Answer of the sign-in call ({@code /oauth/v2/token}): the user and the tokens. userId comes as
 * text and callers parse it with Long.parseLong; expiresIn is in seconds.
 */
public class LoginInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as the text the server sends; turning it into a number is left to callers.
     */
    private String userId;
    private String mobile;
    private String nickName;
    private String realName;
    private String avatar;
    private String accessToken;
    private String refreshToken;
    /**
     * Token lifetime in seconds; for example, 7200 means the access token lasts two hours from
     * when it is received.
     */
    private int expiresIn;

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
