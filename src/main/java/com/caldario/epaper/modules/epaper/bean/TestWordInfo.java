/*
 * Wraps the attachment list of one listening item; each TestWordDetail gives a relative audio
 * path, and the list stays null if never set.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * An item of a listening paper, read from the resource json; its audio is in attachments.
 */
public class TestWordInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private List<TestWordDetail> attachments;

    public List<TestWordDetail> getAttachments() {
        return attachments;
    }
}
