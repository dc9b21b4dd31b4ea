/*
 * Declares no fields of its own, only the serialization version on top of BaseBean.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * An answer of a done video-explanation work, as the work-answers call returns it.
 */
public class VideoExplainWorkAnswers extends BaseBean {
    private static final long serialVersionUID = 1L;
}
