/*
 * Holds one download task as stored in the downLoad table, plus view state kept only in memory:
 * list positions, the checked mark and the resource json path. Identity comes from equals and
 * hashCode. equals picks one of three rules: the homework probe, the save-path probe or the
 * regular row key. hashCode uses only book and chapter, so tasks that match under the homework or
 * row rule hash alike and can serve as map keys.
 */
package com.caldario.epaper.util.download;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One download task: a chapter package (type 0) or a module resource (type 1), stored as a row
 * of the downLoad table. Status: 0 idle, 1 waiting, 2 downloading, 3 done, 4 paused, 5 error,
 * 22 unzipping. Progress runs from 0 to 100; size is the number part of "12.5 MB".
 */
public class DownLoadInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Row id in the downLoad table (its _id column).
     */
    private long _id;
    private String url;
    private String iconUrl;
    private int status;
    private int type;
    /**
     * A percent from 0 to 100; ProgressCircle.setProgress takes a share from 0 to 1, so divide by
     * 100 before showing it.
     */
    private int progress;
    private String savePath;
    private long length;
    private String key;
    private String bookId;
    private String chapterId;
    private String moduleId;
    private String versionId;
    private String bookName;
    private String chapterName;
    private String moduleName;
    private String size;
    private int isFree;
    private int isKaoShi;
    private int isPublish;
    private String hash;
    private String resourceName;
    private String resourceType;
    private int subjectId;
    private boolean check;
    /**
     * Not stored in the table; it only changes how equals matches (setIsEqualsWork).
     */
    private boolean isEqualsWork;

    /** Row of the homework list this task belongs to; -1 when none. */
    public int groupPosition = -1;
    public int childPosition = -1;
    /** Path of the resource json, set when the resource is opened. */
    public String mJsonResPath;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public int getIsKaoShi() {
        return isKaoShi;
    }

    public void setIsKaoShi(int isKaoShi) {
        this.isKaoShi = isKaoShi;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /** Checked state of the row in the offline list's edit mode. */
    public boolean isCheck() {
        return check;
    }

    /**
     * True makes this a homework probe: it then equals any task of the same book and chapter,
     * whatever its type, module or version.
     */
    public void setIsEqualsWork(boolean isEqualsWork) {
        this.isEqualsWork = isEqualsWork;
    }

    /**
     * Two tasks are the same download when they name the same row of the downLoad table: book,
     * chapter, module and version for type 1, book, chapter and type otherwise. A homework probe
     * (setIsEqualsWork) matches on book and chapter only. A probe that carries no book and no
     * chapter, only a save path, matches the task saving to that path; such a probe is meant for
     * list lookups (findTask), not as a map key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownLoadInfo)) {
            return false;
        }
        DownLoadInfo other = (DownLoadInfo) o;
        // The homework rule comes first, so a homework probe with neither book nor chapter matches
        // tasks that also lack both, not tasks by path.
        if (isEqualsWork || other.isEqualsWork) {
            return same(bookId, other.bookId) && same(chapterId, other.chapterId);
        }
        // A null or empty save path matches nothing, so two empty probes are equal only when they
        // are the same object.
        if (isPathProbe() || other.isPathProbe()) {
            return savePath != null && savePath.length() > 0 && savePath.equals(other.savePath);
        }
        // Type is part of the key: a chapter package and a module package of book b1, chapter c1
        // are different tasks.
        if (type != other.type || !same(bookId, other.bookId) || !same(chapterId, other.chapterId)) {
            return false;
        }
        // Module tasks also need the same module and version: b1/c1/m1/v1 and b1/c1/m2/v1 are two
        // downloads of one chapter.
        if (type == 1) {
            return same(moduleId, other.moduleId) && same(versionId, other.versionId);
        }
        // Chapter packages ignore module and version, so the same chapter package is one task
        // whatever those fields hold.
        return true;
    }

    /** Book and chapter only, so that every kind of equal task hashes alike. */
    @Override
    public int hashCode() {
        // Null fields count as 0, so a task with neither book nor chapter hashes to 0.
        int result = bookId == null ? 0 : bookId.hashCode();
        return 31 * result + (chapterId == null ? 0 : chapterId.hashCode());
    }

    private boolean isPathProbe() {
        // A task of either type whose book and chapter are both null is treated as a path probe
        // too.
        return bookId == null && chapterId == null;
    }

    private static boolean same(String a, String b) {
        // Two nulls count as the same; a null and a value do not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Names, size and flags are left out.
        return "DownLoadInfo{bookId=" + bookId + ", chapterId=" + chapterId + ", moduleId="
                + moduleId + ", versionId=" + versionId + ", type=" + type + ", status=" + status
                + ", progress=" + progress + ", url=" + url + ", savePath=" + savePath + "}";
    }
}
