/*
 * Carries only the server's id for a stored recording; ListenSpeakRepository.uploadAnswer passes
 * this class as its response class.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An uploaded recording as the server knows it, named by its part id.
 */
public class RecordSubmitPart extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String partId;

    public String getPartId() {
        return partId;
    }
}
