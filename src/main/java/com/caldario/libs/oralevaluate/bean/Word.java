package com.caldario.libs.oralevaluate.bean;

import java.io.Serializable;

/**
 * One word of an evaluation result, as the speech SDK reports it.
 */
public class Word implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The SDK's kind of token; 4 marks a pause or punctuation, not a spoken word. */
    private int type;
    private String text;
    private float score;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
