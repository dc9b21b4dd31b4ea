/*
 * Holds one mock exam parsed from local JSON; setItems can replace the question list, while the
 * version and the full score are only read.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A listening and speaking mock exam, read from the resource's local json: its version, its
 * full score and its big questions.
 */
public class ListenspeakExam extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String versionId;
    /**
     * A float, so full scores such as 45.5 fit.
     */
    private float totalScore;
    private List<ResourceDetail> items;

    public String getVersionId() {
        return versionId;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public List<ResourceDetail> getItems() {
        return items;
    }

    public void setItems(List<ResourceDetail> items) {
        this.items = items;
    }
}
