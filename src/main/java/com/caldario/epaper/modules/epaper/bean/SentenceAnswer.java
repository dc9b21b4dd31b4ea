/*
 * Holds one submission of work, with ids, version and resource details, timing, scores and a tree
 * of answers. The tree runs from SentenceAnswer to a list of WorkAnswers, each carrying its own
 * list of Answers. It can be built through the long constructor or by setters, and classId,
 * userName and sessionId can only be set by setters. toString turns the whole tree into a JSON
 * string with Gson.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SentenceAnswer extends BaseBean {
	private String workId;
	private String packageId;
	private String cId;
	private ArrayList<WorkAnswers> workAnswers;
	private int moduleId;
	private String versionId;
	private String resourceName;
	private String parentVersionId;
	private String resourceType;
	private int workLong;
	private String doWorkPackageUrl;
	private float actualScore;
	private int brandId;
	private int workType;
	private String classId;
	private int contentId;
	private float workScore;
	private String userName;

	/**
	 * Leaves every field at its Java default: null for objects and lists, 0 for int and float
	 * fields.
	 */
	public SentenceAnswer() {
		super();
	}

	/**
	 * Parameters come in a different order from the field declarations: workAnswers is last, and
	 * contentId comes before workScore. Callers that pass arguments by position must follow this
	 * list, not the field order. classId, userName and sessionId are not taken here and stay null
	 * until set.
	 */
	public SentenceAnswer(String workId, String packageId, String cId,
			int moduleId, String versionId, String resourceName,
			String parentVersionId, String resourceType, int workLong,
			String doWorkPackageUrl, float actualScore, int brandId,
			int workType, int contentId, float workScore,
			ArrayList<WorkAnswers> workAnswers) {
		super();
		this.workId = workId;
		this.packageId = packageId;
		this.cId = cId;
		this.moduleId = moduleId;
		this.versionId = versionId;
		this.resourceName = resourceName;
		this.parentVersionId = parentVersionId;
		this.resourceType = resourceType;
		this.workLong = workLong;
		this.doWorkPackageUrl = doWorkPackageUrl;
		this.actualScore = actualScore;
		this.brandId = brandId;
		this.workType = workType;
		this.contentId = contentId;
		this.workScore = workScore;
		// The list is stored by reference, so later changes the caller makes to it also appear in
		// this bean and in its JSON.
		this.workAnswers = workAnswers;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setActualScore(float actualScore) {
		this.actualScore = actualScore;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setDoWorkPackageUrl(String doWorkPackageUrl) {
		this.doWorkPackageUrl = doWorkPackageUrl;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setParentVersionId(String parentVersionId) {
		this.parentVersionId = parentVersionId;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public void setWorkAnswers(ArrayList<WorkAnswers> workAnswers) {
		this.workAnswers = workAnswers;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public void setWorkLong(int workLong) {
		this.workLong = workLong;
	}

	public void setWorkScore(float workScore) {
		this.workScore = workScore;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public ArrayList<WorkAnswers> getWorkAnswers() {
		return workAnswers;
	}

	public float getActualScore() {
		return actualScore;
	}

	public float getWorkScore() {
		return workScore;
	}

	public int getBrandId() {
		return brandId;
	}

	public int getContentId() {
		return contentId;
	}

	public int getModuleId() {
		return moduleId;
	}

	public int getWorkLong() {
		return workLong;
	}

	public int getWorkType() {
		return workType;
	}

	public String getcId() {
		return cId;
	}

	public String getDoWorkPackageUrl() {
		return doWorkPackageUrl;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getParentVersionId() {
		return parentVersionId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getVersionId() {
		return versionId;
	}

	public String getWorkId() {
		return workId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Declared after its accessors, which Java allows. Gson still includes this field in toString
	 * output when it is not null.
	 */
	private String sessionId;

	/**
	 * Static nested class, so a WorkAnswers can be created without an enclosing SentenceAnswer
	 * instance. Each one groups a version id, a score, an assess value and its own list of
	 * Answers.
	 */
	public static class WorkAnswers extends BaseBean {
		private String versionId;
		private float score;
		private int assess;
		private ArrayList<Answers> answers;

		/**
		 * Java inserts the implicit super() call, so this behaves the same as the constructors
		 * that call super() explicitly.
		 */
		public WorkAnswers() {
		}

		public WorkAnswers(String versionId, float score, int assess,
				ArrayList<Answers> answers) {
			super();
			this.versionId = versionId;
			this.score = score;
			this.assess = assess;
			this.answers = answers;
		}

		public void setVersionId(String versionId) {
			this.versionId = versionId;
		}

		public void setAnswers(ArrayList<Answers> answers) {
			this.answers = answers;
		}

		public void setAssess(int assess) {
			this.assess = assess;
		}

		public void setScore(float score) {
			this.score = score;
		}

		public String getVersionId() {
			return versionId;
		}

		public ArrayList<Answers> getAnswers() {
			return answers;
		}

		public float getScore() {
			return score;
		}

		public int getAssess() {
			return assess;
		}
	}

	/**
	 * Leaf of the answer tree, holding a word, an audio URL, a read count and an audio duration.
	 */
	public static class Answers extends BaseBean {
		private String word;
		private String audioUrl;
		private int readTimes;
		private int audioDuration;

		public Answers() {
		}

		public Answers(String word, String audioUrl, int readTimes,
				int audioDuration) {
			super();
			this.word = word;
			this.audioUrl = audioUrl;
			this.readTimes = readTimes;
			this.audioDuration = audioDuration;
		}

		public void setAudioDuration(int audioDuration) {
			this.audioDuration = audioDuration;
		}

		public void setAudioUrl(String audioUrl) {
			this.audioUrl = audioUrl;
		}

		public void setReadTimes(int readTimes) {
			this.readTimes = readTimes;
		}

		public void setWord(String word) {
			this.word = word;
		}

		public int getAudioDuration() {
			return audioDuration;
		}

		public int getReadTimes() {
			return readTimes;
		}

		public String getAudioUrl() {
			return audioUrl;
		}

		public String getWord() {
			return word;
		}
	}

	/**
	 * Builds a new Gson on each call and serializes this object together with its nested
	 * WorkAnswers and Answers lists. Gson's default settings leave out null fields but always
	 * write primitives. For example, a bean built with the no-arg constructor whose only set value
	 * is workId "w1" produces workId plus numeric fields such as moduleId 0 and actualScore 0.0.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
