/*
 * Read-only identity of a module; its id picks the behaviour, for example 15 a read-paper work and
 * 124 an answer-detail work, whose pages are listed in AppConfig.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * Which module a Module is: its id (5, 7, 10, 15, 30, 123...) and its name.
 */
public class ModuleInfo extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int moduleId;
    private String moduleName;

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }
}
