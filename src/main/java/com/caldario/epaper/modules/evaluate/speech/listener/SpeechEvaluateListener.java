package com.caldario.epaper.modules.evaluate.speech.listener;

import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;

import java.util.ArrayList;

/**
 * What a SpeechEvaluator reports while the user reads a list of words aloud.
 */
public interface SpeechEvaluateListener {

    /**
     * Every word is read: the answer to submit, the answers and recordings of each word, the
     * session's id and the total score (0 to 100).
     */
    void onEvaluateComplete(Answer answer, ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList,
                            ArrayList<AnswerRecorder> recorders, String answerId, int totalScore);

    /**
     * The current word was scored.
     */
    void onWordScored(float score);

    /**
     * The answers so far should be saved, so that the session can go on later.
     */
    void onSaveRecord(ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList,
                      ArrayList<AnswerRecorder> recorders, String answerId);

    /**
     * Recording time of the current word: max and elapsed, in milliseconds.
     */
    void onProgress(int max, int progress);

    /**
     * In review mode: the word was recorded again.
     */
    void onRecorderResult(AnswerRecorder recorder);
}
