/*
 * Declares no fields, so it carries nothing beyond what BaseBean itself provides.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An answer of a done work, as the work-answers call returns it for type 1.
 */
public class TempWorkAnswers extends BaseBean {
    private static final long serialVersionUID = 1L;
}
