package com.caldario.epaper.modules.scan.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A book found by scanning its code.
 */
public class QrBook extends BaseBean {
    private static final long serialVersionUID = 1L;

    private long packageId;
    private long productId;
    private String packageName;
    private String bookIntro;
    private String cover;
    private String gradeId;
    private int packageType;
    private int periodId;
    private int subjectId;

    public long getPackageId() {
        return packageId;
    }

    public long getProductId() {
        return productId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public String getCover() {
        return cover;
    }

    /** Grade code, as EpaperInfo.getGrade. */
    public String getGradeId() {
        return gradeId;
    }

    public int getPackageType() {
        return packageType;
    }

    public int getPeriodId() {
        return periodId;
    }

    public int getSubjectId() {
        return subjectId;
    }
}
