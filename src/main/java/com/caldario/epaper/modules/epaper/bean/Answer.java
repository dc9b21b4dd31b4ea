/*
 * Carries one piece of work both ways: the practice screens fill identity, resource, timing and
 * score through setters before sending, and the same type is read back as a study record. Some
 * fields have only setters and others only getters, so a field's accessors show which side fills
 * it.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One submitted piece of work: the submission filled in by the practice screens, and the study
 * record read back from the server. submitStatus: 100 uploading, 101 submitted. workStatus:
 * 4 scored, 8 report ready, 16 being scored. comment is the teacher's remark.
 */
public class Answer extends BaseBean {
    /**
     * Fixed, so Answers serialized earlier still read back after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String workId;
    private String packageId;
    /**
     * Accessors are getcId and setcId, the JavaBeans form for a property whose second letter is
     * upper case; renaming them changes the property name that bean tools see.
     */
    private String cId;
    /**
     * Module id as in ModuleInfo; for example, 15 is a read-paper work, whose report page is
     * AppConfig.reportUrl.
     */
    private int moduleId;
    private String versionId;
    private String parentVersionId;
    private String resourceName;
    private String resourceType;
    private int workLong;
    private int workType;
    private String classId;
    private String userName;
    private int brandId;
    private int contentId;
    /**
     * Scores are floats, so fractional marks such as 7.5 are kept; workScore can only be set here,
     * while actualScore can be read too.
     */
    private float workScore;
    private float actualScore;
    private String jsonVersion;
    private String userAnswer;
    private long createTime;
    private String doWorkPackageUrl;
    private int submitStatus;
    /**
     * No setter here: the value comes only with a record read back, and 16 means the score is not
     * final yet.
     */
    private int workStatus;
    /**
     * Like doWorkPackageUrl and comment, it can only be read through this class.
     */
    private String logInfo;
    private String comment;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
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

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getParentVersionId() {
        return parentVersionId;
    }

    public void setParentVersionId(String parentVersionId) {
        this.parentVersionId = parentVersionId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /** Time spent on the work, in seconds. */
    public void setWorkLong(int workLong) {
        this.workLong = workLong;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setWorkScore(float workScore) {
        this.workScore = workScore;
    }

    public float getActualScore() {
        return actualScore;
    }

    public void setActualScore(float actualScore) {
        this.actualScore = actualScore;
    }

    public void setJsonVersion(String jsonVersion) {
        this.jsonVersion = jsonVersion;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /** Milliseconds since the epoch. */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDoWorkPackageUrl() {
        return doWorkPackageUrl;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public String getComment() {
        return comment;
    }
}
