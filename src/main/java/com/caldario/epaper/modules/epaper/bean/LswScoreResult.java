/*
 * Read-only score answer; callers check status before using score, since while status is 16 the
 * score is not final.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Score of a submitted mock exam. status 16 means the server is still scoring it.
 */
public class LswScoreResult extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int status;
    private float score;

    public int getStatus() {
        return status;
    }

    public float getScore() {
        return score;
    }
}
