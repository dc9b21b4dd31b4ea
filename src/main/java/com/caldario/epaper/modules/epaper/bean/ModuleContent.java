/*
 * Describes one resource of a module as read from the server; every field has only a getter except
 * isDeleted, which is a public string.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One resource of a module. isDeleted is "1" for a resource taken off the chapter. resourceUrl
 * is the package to download, fileSize its size ("12.5 MB"), resourceFile the resource's path
 * inside the unpacked chapter.
 */
public class ModuleContent extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * A String, not a boolean: compare it as text with "1", for example "1".equals(isDeleted),
     * which also copes with null.
     */
    public String isDeleted;
    private String resourceName;
    private String resourceType;
    private String resourceUrl;
    private String resourceFile;
    private String versionId;
    private String parentVersionId;
    /**
     * Text for display, not a byte count.
     */
    private String fileSize;

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getParentVersionId() {
        return parentVersionId;
    }

    public String getFileSize() {
        return fileSize;
    }
}
