package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * The record of one evaluated word of a reading session, saved so an unfinished session can go
 * on, and handed back to the caller when the screen only records.
 */
public class AnswerRecorder extends BaseBean {
    private static final long serialVersionUID = 1L;
}
