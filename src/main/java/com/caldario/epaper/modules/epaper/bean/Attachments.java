/*
 * Read-only description of one attached file; callers choose how to show it from fileType and
 * resolve url against its resource.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A file attached to a question: fileType 1 picture, 2 audio; url relative to the resource.
 */
public class Attachments extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String url;
    private int fileType;

    public String getUrl() {
        return url;
    }

    public int getFileType() {
        return fileType;
    }
}
