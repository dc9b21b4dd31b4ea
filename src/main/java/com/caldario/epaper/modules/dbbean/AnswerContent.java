/*
 * Holds one part of an answer as a bean that the practice screens create empty and fill through
 * setters.
 */
package com.caldario.epaper.modules.dbbean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One answer part: the recording's path, or the text typed in a blank (sid is the blank's
 * number, refAnswer its reference answer).
 */
public class AnswerContent extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int sid;
    /**
     * Either the recording's path or the typed text, depending on the kind of part.
     */
    private String content;
    private String refAnswer;

    public AnswerContent() {
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRefAnswer(String refAnswer) {
        this.refAnswer = refAnswer;
    }
}
