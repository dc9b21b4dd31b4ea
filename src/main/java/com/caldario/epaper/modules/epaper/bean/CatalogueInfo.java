/*
 * Read-only node of a book's catalogue, built from the server answer; children nest the same type
 * to any depth.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A node of a book's catalogue. Type 0 is a chapter package to download (downLoadUrl, fileSize
 * such as "12.5 MB", hash of the package); type 1 is a folder whose resources are listed
 * separately. children holds the nodes below it.
 */
public class CatalogueInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int type;
    private String hash;
    private String downLoadUrl;
    /**
     * Text, not a number, so it is shown as sent rather than added up.
     */
    private String fileSize;
    /**
     * Callers walking the tree recurse through this list; at a leaf it may be null or empty.
     */
    private List<CatalogueInfo> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getHash() {
        return hash;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public List<CatalogueInfo> getChildren() {
        return children;
    }
}
