/*
 * Holds a video id and a cover image URL as strings; the getters keep the underscore field names
 * as they stand.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A book's intro video: the player's video id and the cover image.
 */
public class Video extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String video_unique;
    private String cover_url;

    public String getVideo_unique() {
        return video_unique;
    }

    public String getCover_url() {
        return cover_url;
    }
}
