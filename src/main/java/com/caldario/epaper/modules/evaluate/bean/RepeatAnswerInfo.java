/*
 * Built by SpeechEvaluator for each reading. All readings of one word go together into that word's
 * WorkAnswers entry.
 */
package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One word read aloud: the word, the uploaded recording, how many times it was read and the
 * recording's length.
 */
public class RepeatAnswerInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String word;
    /**
     * Only the file name of the recording, with no folder.
     */
    private String audioUrl;
    /**
     * The reading's 1-based number among the word's readings: the second reading holds 2.
     */
    private int readTimes;
    /**
     * Whole seconds rounded up: 100 ms gives 1, 2000 gives 2 and 2100 gives 3.
     */
    private int audioDuration;

    public RepeatAnswerInfo() {
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }
}
