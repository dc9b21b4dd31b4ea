/*
 * Intro entry whose fields are set once, by the constructor.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One item of a book's intro: a title and its text.
 */
public class PackageInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int id;
    private int type;
    private String title;
    private String content;

    /**
     * id and type are stored but have no getter here, so only title and content can be read back
     * from the object.
     */
    public PackageInfo(int id, int type, String title, String content) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
