package com.caldario.epaper.modules.scan.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An answer card shown after scanning a code: a question of the book's exercise (title, such as
 * "第1题") and its answer.
 */
public class AnswerCard extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }
}
