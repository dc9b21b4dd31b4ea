/*
 * Carries three public fields, doWorkId, hasNoCorrect and score, on top of BaseBean.
 */
package com.caldario.epaper.modules.onlineanswer;

import com.caldario.mobilelib.bean.BaseBean;

public class OnlineAnswerSubMitResultBean extends BaseBean {
	
	public String doWorkId;
	public boolean hasNoCorrect;
	public float score;
}
