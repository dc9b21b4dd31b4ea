/*
 * Read-only description of one web package; there are no setters, so fields stay null or zero
 * unless the data it is built from sets them.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A web package (HTML pages and scripts the app shows offline): repoId names it, repoName is
 * its directory and zip name, digest changes with each new version at url.
 */
public class ZipPackageInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int repoId;
    private String repoName;
    /**
     * Treated as an opaque marker here; nothing in this class depends on its format.
     */
    private String digest;
    private String url;

    public int getRepoId() {
        return repoId;
    }

    public String getRepoName() {
        return repoName;
    }

    public String getDigest() {
        return digest;
    }

    public String getUrl() {
        return url;
    }
}
