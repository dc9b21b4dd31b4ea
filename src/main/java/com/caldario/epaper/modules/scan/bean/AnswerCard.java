package com.caldario.epaper.modules.scan.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An answer card shown after scanning a code.
 */
public class AnswerCard extends BaseBean {
    private static final long serialVersionUID = 1L;
}
