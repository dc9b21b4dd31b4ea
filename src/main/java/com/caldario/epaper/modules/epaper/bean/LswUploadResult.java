/*
 * Read-only answer to an exam submission; a non-empty reSubmitParts names the RecordSubmitPart
 * recordings to send again, and doworkId ties them to the work.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * Answer of a mock exam submission: the id of the done work, and the recordings the server
 * wants uploaded again (empty when none).
 */
public class LswUploadResult extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String doworkId;
    private List<RecordSubmitPart> reSubmitParts;

    public String getDoworkId() {
        return doworkId;
    }

    public List<RecordSubmitPart> getReSubmitParts() {
        return reSubmitParts;
    }
}
