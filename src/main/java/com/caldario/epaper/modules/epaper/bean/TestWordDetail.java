/*
 * Holds one relative audio path; a usable file path needs the resource root directory joined in
 * front.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An audio file of a listening paper item, relative to the resource's root directory.
 */
public class TestWordDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
