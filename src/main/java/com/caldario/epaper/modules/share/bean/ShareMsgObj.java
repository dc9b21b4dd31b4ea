/*
 * Plain holder that the caller fills through setters. ShareIntents reads the title, description
 * and link for the shared text. ShareManager reads wxType, where only 2 picks the timeline title;
 * 0 (the default), 1 or any other value picks the chat title.
 */
package com.caldario.epaper.modules.share.bean;

import android.graphics.Bitmap;

/**
 * What to share. shareType 5 is a web page (url); wxType picks the WeChat target, 1 a chat and
 * 2 the timeline. thunbBmp is the WeChat thumbnail; localImgUrl and img_url the picture QQ and
 * Qzone show.
 */
public class ShareMsgObj {

    private int shareType;
    private int wxType;
    private String msgTitle;
    private String msgDesription;
    private String url;
    private String img_url;
    private String localImgUrl;
    /**
     * The setter stores the reference it is given; the bitmap is not copied.
     */
    private Bitmap thunbBmp;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getWxType() {
        return wxType;
    }

    public void setWxType(int wxType) {
        this.wxType = wxType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgDesription() {
        return msgDesription;
    }

    public void setMsgDesription(String msgDesription) {
        this.msgDesription = msgDesription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setLocalImgUrl(String localImgUrl) {
        this.localImgUrl = localImgUrl;
    }

    public void setThunbBmp(Bitmap thunbBmp) {
        this.thunbBmp = thunbBmp;
    }
}
