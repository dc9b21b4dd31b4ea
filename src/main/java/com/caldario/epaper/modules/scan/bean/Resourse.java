package com.caldario.epaper.modules.scan.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One resource of a new-kind code: its package (resourceUrl, fileSize such as "12.5 MB") and
 * the module and version it belongs to.
 */
public class Resourse extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String resourceUrl;
    private String fileSize;
    private int moduleId;
    private String moduleName;
    private String resourceName;
    private String resourceType;
    private String versionId;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getVersionId() {
        return versionId;
    }
}
