/*
 * Holds only the big question's HTML stem; callers reach it through
 * ResourceDetail.getTemplateSettings().getContent().
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Settings of a big question; content is its stem (HTML).
 */
public class TemplateSettings extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }
}
