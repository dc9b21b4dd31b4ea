/*
 * Describes a class as the class list, the class details and the invite-code lookups return it,
 * and lets it be picked from a list through SelectObject's getName. Identity rests on id alone, so
 * two copies with different names or members count as the same class in sets and in contains.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.epaper.bean.SelectObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A class the user is in or may join. Two classes are equal when their ids are. The member list
 * comes as "members" in the class list and as "member" in the class details.
 */
public class Clazz extends SelectObject {
    private static final long serialVersionUID = 1L;

    private long id;
    private String className;
    private String classAvatar;
    private int gradeId;
    private String gradeName;
    private String schoolName;
    private SchoolDetail school;
    @SerializedName(value = "members", alternate = {"member"})
    private List<Member> members;

    public long getId() {
        return id;
    }

    /** The class name, shown when the class is picked from a list. */
    @Override
    public String getName() {
        return className;
    }

    public String getClassName() {
        return className;
    }

    public String getClassAvatar() {
        return classAvatar;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public SchoolDetail getSchool() {
        return school;
    }

    /** The school's name, from schoolName or else from the school. */
    public String getSchoolName() {
        // Falls back only when schoolName is null; an empty schoolName is returned as it is.
        // Example: schoolName null and a school named X give X; both null give null.
        if (schoolName == null && school != null) {
            return school.getSchoolName();
        }
        return schoolName;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * Returns the same list as getMembers, under the field name used by the class details.
     */
    public List<Member> getMember() {
        return members;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Clazz && ((Clazz) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids always give
        // equal hashes.
        return (int) (id ^ (id >>> 32));
    }
}
