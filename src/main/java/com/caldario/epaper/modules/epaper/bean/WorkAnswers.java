/*
 * Mutable holder that the caller fills through setters; versionId and score can be read back,
 * while assess and answers are only set here.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.ArrayList;

/**
 * The answers to one resource (versionId) of a work, with their score and assessment; T is the
 * kind of answer (RepeatAnswerInfo for reading aloud).
 */
public class WorkAnswers<T> extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String versionId;
    private float score;
    private int assess;
    /**
     * Declared as ArrayList rather than List, so setAnswers accepts only that concrete type.
     */
    private ArrayList<T> answers;

    /**
     * Explicit no-argument constructor; every field starts at null or zero until its setter is
     * called.
     */
    public WorkAnswers() {
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setAssess(int assess) {
        this.assess = assess;
    }

    public void setAnswers(ArrayList<T> answers) {
        this.answers = answers;
    }
}
