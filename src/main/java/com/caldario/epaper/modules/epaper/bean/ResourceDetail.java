/*
 * Groups a big question's stem settings with its list of small questions; each Questions entry
 * then holds its own type, options and answer.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A big question of an exam: its stem (in templateSettings) and its small questions.
 */
public class ResourceDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private TemplateSettings templateSettings;
    private List<Questions> questions;

    public TemplateSettings getTemplateSettings() {
        return templateSettings;
    }

    public List<Questions> getQuestions() {
        return questions;
    }
}
