package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One word read aloud: the word, the uploaded recording, how many times it was read and the
 * recording's length.
 */
public class RepeatAnswerInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String word;
    private String audioUrl;
    private int readTimes;
    private int audioDuration;

    public RepeatAnswerInfo() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }
}
