/*
 * One row of the grade picker, built in code, with public fields that are read directly.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * One row of the grade picker: its title, the short text in its round icon and the grade code
 * sent to the server ("0" for all grades).
 */
public class ChooseGradeBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String title;
    public String icon;
    /**
     * The value sent to the server; the picker's all-grades row carries "0".
     */
    public String grade;

    public ChooseGradeBean(String title, String icon, String grade) {
        this.title = title;
        this.icon = icon;
        this.grade = grade;
    }
}
