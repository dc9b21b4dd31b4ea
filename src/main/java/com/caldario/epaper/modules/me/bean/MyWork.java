/*
 * One homework as the server sends it, with its list of WorkContents. Identity is the workId
 * string alone, with null included, so lists and sets tell works apart only by it. workId,
 * classId, subjectId and sendDate are public fields that callers may read or write directly,
 * besides the accessors.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A homework sent to the user's class, with its contents. Dates are in seconds; isDel 1 marks a
 * withdrawn homework. Two works are equal when their workIds are.
 */
public class MyWork extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String workId;
    public String classId;
    public int subjectId;
    public long sendDate;
    private long effectiveDate;
    private String workName;
    private String workMessage;
    private int serviceType;
    private int isDel;
    private List<WorkContents> workContents;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /** Deadline, in seconds. */
    public long getEffectiveDate() {
        return effectiveDate;
    }

    public String getWorkName() {
        return workName;
    }

    /** The teacher's message. */
    public String getWorkMessage() {
        return workMessage;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getIsDel() {
        return isDel;
    }

    public List<WorkContents> getWorkContents() {
        return workContents;
    }

    public void setWorkContents(List<WorkContents> workContents) {
        this.workContents = workContents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyWork)) {
            return false;
        }
        String other = ((MyWork) o).workId;
        // Two works whose workIds are both null are equal; a null id and a non-null id never are.
        return workId == null ? other == null : workId.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: every work with a null workId hashes to 0, just as all such works are
        // equal.
        return workId == null ? 0 : workId.hashCode();
    }
}
