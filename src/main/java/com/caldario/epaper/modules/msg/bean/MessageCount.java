package com.caldario.epaper.modules.msg.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Number of unread messages of one kind.
 */
public class MessageCount extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int msgCount;

    public int getMsgCount() {
        return msgCount;
    }
}
