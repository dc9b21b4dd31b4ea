package com.caldario.libs.oralevaluate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The result of evaluating one line: its overall score, the text that was to be read, and the
 * score of each word. Read with Gson from the speech SDK's "lines" array.
 */
public class EvaluateResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private float score;
    private String sample;
    private List<Word> words;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }
}
