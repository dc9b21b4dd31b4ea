/*
 * A data holder for one submitted answer, built on BaseBean: the answer type and content list, the
 * network path of its mp3, an upload state, version ids, a long work value and a reference score.
 * It has no logic beyond getters and setters, so callers decide when each field is filled in.
 * Three fields have defaults: the upload state starts at FAIL, the parent version id at "0" and
 * the answer flag at true.
 */
package com.caldario.epaper.modules.dbbean;

import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;
import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

public class LswAnswer extends BaseBean {
	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * earlier serialized copies fail to load.
	 */
	private static final long serialVersionUID = -2955626732915536861L;
	private int answerType;
	private List<AnswerContent> answerContents;
	private String mp3NetworkPath;

	/**
	 * These three values are the only states the class defines for uploadState, but setUploadState
	 * stores any int without checking it.
	 */
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int UPLOADING = 2;// 上传中
	/**
	 * A new answer counts as not uploaded (FAIL, 0) until a caller moves it to UPLOADING or
	 * SUCCESS.
	 */
	private int uploadState = FAIL;// 上传的状态

	private String versionId;
	private long workLong;
	private float refScore;
	/**
	 * The default is "0", not null, so a caller that never sets a parent version still reads a
	 * non-null string.
	 */
	private String parentVersionId = "0";
	private String workSaveUUid;

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	/** 录音的上传 */
	private RecordSubmitPart recordSubmitPart;

	public void setRecordSubmitPart(RecordSubmitPart recordSubmitPart) {
		this.recordSubmitPart = recordSubmitPart;
	}

	public RecordSubmitPart getRecordSubmitPart() {
		return recordSubmitPart;
	}

	public List<AnswerContent> getAnswerContents() {
		return answerContents;
	}

	public void setAnswerContents(List<AnswerContent> answerContents) {
		this.answerContents = answerContents;
	}

	public String getWorkSaveUUid() {
		return workSaveUUid;
	}

	public void setWorkSaveUUid(String workSaveUUid) {
		this.workSaveUUid = workSaveUUid;
	}

	public String getMp3NetworkPath() {
		return mp3NetworkPath;
	}

	public void setMp3NetworkPath(String mp3NetworkPath) {
		this.mp3NetworkPath = mp3NetworkPath;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public long getWorkLong() {
		return workLong;
	}

	public void setWorkLong(long workLong) {
		this.workLong = workLong;
	}

	public float getRefScore() {
		return refScore;
	}

	public void setRefScore(float refScore) {
		this.refScore = refScore;
	}

	/**
	 * 设置往期作业版本id
	 * 
	 * @param parentVersionId
	 */
	public void setParentVersionId(String parentVersionId) {
		this.parentVersionId = parentVersionId;
	}

	/**
	 * 往期作业版本id
	 * 
	 * @return parentVersionId
	 */
	public String getParentVersionId() {
		return parentVersionId;
	}

	/**
	 * Defaults to true, so an answer counts as an answer unless setAnswer(false) is called.
	 */
	private boolean isAnswer = true;

	public boolean isAnswer() {
		return isAnswer;
	}

	public void setAnswer(boolean isAnswer) {
		this.isAnswer = isAnswer;
	}

}
