package com.caldario.libs.oralevaluate.bean;

import java.io.Serializable;

/**
 * A word of an evaluated line: its text, its type and its score. The engine leaves entries of
 * type 4 out of the result it reports.
 */
public class Word implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private int type;
    private float score;

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
