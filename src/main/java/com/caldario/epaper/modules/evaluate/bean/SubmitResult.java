/*
 * A read-only holder of the score. An instance nobody fills holds 0.
 */
package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Answer of the work submission call.
 */
public class SubmitResult extends BaseBean {
    private static final long serialVersionUID = 1L;

    /** The score the server recorded for the submission. */
    private float score;

    public float getScore() {
        return score;
    }
}
