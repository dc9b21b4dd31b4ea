/*
 * Holds one piece of question text, a stem or an option, as an HTML body plus its attachments;
 * with no setters, both are only read back.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A stem or an option text (HTML body) with its pictures and audio.
 */
public class OptionDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String body;
    private List<Attachments> attachments;

    public String getBody() {
        return body;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }
}
