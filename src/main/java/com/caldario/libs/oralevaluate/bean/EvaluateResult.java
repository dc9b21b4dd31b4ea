package com.caldario.libs.oralevaluate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Result of evaluating one line read aloud, as the engine's result json gives it: the line's
 * text (sample), its score and the scores of its words.
 */
public class EvaluateResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sample;
    private float score;
    private List<Word> words;

    public String getSample() {
        return sample;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }
}
