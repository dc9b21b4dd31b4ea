package com.caldario.epaper.modules.scan.bean;

import com.caldario.mobilelib.bean.BaseBean;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What a scanned code (or a chapter's QR lookup) leads to: a chapter of a book. cType 1 is the
 * new kind, whose resources are listed one by one in resourceList; other kinds are one package
 * at downLoadUrl (fileSize such as "12.5 MB", hash of the package). isPublish is 1 once the
 * chapter is published. The chapter name comes as codeName (cName in some answers).
 */
public class EpaperQRInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int cType;
    private String packageId;
    private String packageName;
    private String packageCover;
    private String cId;
    @SerializedName(value = "codeName", alternate = {"cName"})
    private String codeName;
    private int subjectId;
    private int isPublish;
    private String url;
    private String downLoadUrl;
    private String fileSize;
    private String hash;
    private ArrayList<Resourse> resourceList;

    public int getcType() {
        return cType;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageCover() {
        return packageCover;
    }

    public String getcId() {
        return cId;
    }

    public String getCodeName() {
        return codeName;
    }

    /** The chapter name, the same as getCodeName. */
    public String getcName() {
        return codeName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public String getUrl() {
        return url;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getHash() {
        return hash;
    }

    public ArrayList<Resourse> getResourceList() {
        return resourceList;
    }

    /** The info as JSON, for the log. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
