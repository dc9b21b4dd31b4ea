/*
 * One resource inside a MyWork. It carries both what the server sent (ids, scores, the requirement
 * text, the teacher's comment) and state the app tracks for a download in progress. Identity is
 * packageId, cId, versionId and parentVersionId, compared as strings, with null equal only to
 * null. Many fields are public and are read or written both directly and through the accessors, so
 * both paths touch the same value.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One resource of a homework. requirementContent is the teacher's requirement as JSON text
 * (see RequirementContent). workStatus 16 means being scored; a workTag of 2 opens the work's
 * detail page instead of the resource. groupPosition and childPosition are the list row of a
 * running download of this content, -1 when none; downloadStatus and downLoadProgress follow
 * that download. Two contents are equal when package, chapter, version and parent version are.
 */
public class WorkContents extends BaseBean {
    private static final long serialVersionUID = 1L;

    public int moduleId;
    public int contentId;
    public int workTag;
    public int workStatus;
    public float actualScore;
    public float workScore;
    public String requirementContent;
    public String parentVersionId;
    public String resourceUrl;
    public int downLoadProgress;
    /**
     * Starts at -1, meaning no running download row, until a download assigns a position;
     * childPosition follows the same rule.
     */
    public int groupPosition = -1;
    public int childPosition = -1;
    private String packageId;
    private String cId;
    private String versionId;
    private String resourceName;
    private String resourceType;
    private String checkedResource;
    private String commentContent;
    private String doWorkId;
    private String doWorkPackageUrl;
    private int submitCount;
    private int downloadStatus;

    public int getModuleId() {
        return moduleId;
    }

    public int getContentId() {
        return contentId;
    }

    /**
     * workStatus has no getter; code reads the public field directly.
     */
    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public float getActualScore() {
        return actualScore;
    }

    public void setActualScore(float actualScore) {
        this.actualScore = actualScore;
    }

    /** Full score of the work. */
    public float getWorkScore() {
        return workScore;
    }

    public String getRequirementContent() {
        return requirementContent;
    }

    public String getParentVersionId() {
        return parentVersionId;
    }

    public void setParentVersionId(String parentVersionId) {
        this.parentVersionId = parentVersionId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    /** Comma-separated indexes of the chosen big questions of a mock exam. */
    public String getCheckedResource() {
        return checkedResource;
    }

    /** The teacher's comment. */
    public String getCommentContent() {
        return commentContent;
    }

    public String getDoWorkId() {
        return doWorkId;
    }

    public void setDoWorkPackageUrl(String doWorkPackageUrl) {
        this.doWorkPackageUrl = doWorkPackageUrl;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkContents)) {
            return false;
        }
        WorkContents other = (WorkContents) o;
        // parentVersionId takes part in equals, but hashCode leaves it out. Equal contents still
        // always get equal hashes, because the extra field only narrows equality.
        return same(packageId, other.packageId) && same(cId, other.cId)
                && same(versionId, other.versionId)
                && same(parentVersionId, other.parentVersionId);
    }

    @Override
    public int hashCode() {
        int result = packageId == null ? 0 : packageId.hashCode();
        result = 31 * result + (cId == null ? 0 : cId.hashCode());
        // Combines the three ids with the usual multiplier of 31. Example: packageId null, cId
        // null and versionId "v" give 31*(31*0+0)+"v".hashCode(), which is just the hash of "v",
        // namely 118.
        return 31 * result + (versionId == null ? 0 : versionId.hashCode());
    }

    private static boolean same(String a, String b) {
        // A null-safe string compare: two nulls are the same, while a null and a value never are.
        return a == null ? b == null : a.equals(b);
    }
}
