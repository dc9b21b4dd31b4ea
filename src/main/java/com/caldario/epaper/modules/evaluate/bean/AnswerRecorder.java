/*
 * Plain data filled once per reading by SpeechEvaluator. It keeps only the best-scored one per
 * word in answerRecorders and adds up their scores for the total.
 */
package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * The record of one evaluated word of a reading session, saved so an unfinished session can go
 * on, and handed back to the caller when the screen only records: the word, its recording
 * (absolute path, length in milliseconds) and its score.
 */
public class AnswerRecorder extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String wordId;
    private String word;
    private String audioPath;
    /**
     * Milliseconds counted in 100 ms ticks, so always a multiple of 100 and at most 5000.
     */
    private int duration;
    /**
     * The engine's score. It is 0 when recording failed or the engine gave no result.
     */
    private float score;

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
