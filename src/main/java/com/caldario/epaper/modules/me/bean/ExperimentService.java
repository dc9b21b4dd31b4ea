/*
 * Read-only holder of the trial call's answer; like any boolean field, result is false until the
 * parsed answer sets it.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Answer of the free-trial call: result is true when the trial was opened.
 */
public class ExperimentService extends BaseBean {
    private static final long serialVersionUID = 1L;

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
