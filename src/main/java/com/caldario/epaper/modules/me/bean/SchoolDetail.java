/*
 * One school as getSchoolInfo returns it. Identity rests on schoolId alone, so the same school
 * reached through the user and through a class compares equal even when the names differ. hashCode
 * returns the id itself.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * The user's school. Two schools are equal when their ids are.
 */
public class SchoolDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int schoolId;
    private String schoolName;

    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SchoolDetail && ((SchoolDetail) o).schoolId == schoolId;
    }

    @Override
    public int hashCode() {
        return schoolId;
    }
}
