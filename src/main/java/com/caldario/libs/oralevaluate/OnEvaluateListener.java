package com.caldario.libs.oralevaluate;

import com.caldario.libs.oralevaluate.bean.EvaluateResult;

/**
 * What an EvaluateEngine reports about one spoken-English evaluation.
 */
public interface OnEvaluateListener {

    /**
     * The offline engine was set up: 0 ready, 1 failed.
     */
    void onInit(int result);

    /**
     * Recording has started.
     */
    void onStart();

    /**
     * The evaluation ended: result 0 when the user ended it, -2 otherwise; evaluateResult is null
     * when no score could be read.
     */
    void onStop(int result, EvaluateResult evaluateResult);

    /**
     * The evaluation failed with the engine's error code.
     */
    void onError(int errorCode);

    /**
     * Input volume while recording.
     */
    void onVolume(int volume);

    /**
     * The engine has begun evaluating what was said.
     */
    void onStartOralEval();
}
