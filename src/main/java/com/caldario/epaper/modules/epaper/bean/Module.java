/*
 * Pairs a module's identity (ModuleInfo) with its resources (a ModuleContent list); both come from
 * the answer and are only read.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

/**
 * A module of a chapter (listening, reading aloud, a paper...) and its resources.
 */
public class Module extends BaseBean {
    private static final long serialVersionUID = 1L;

    private ModuleInfo moduleInfo;
    private List<ModuleContent> resourceList;

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public List<ModuleContent> getResourceList() {
        return resourceList;
    }
}
