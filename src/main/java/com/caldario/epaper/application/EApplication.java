/*
 * Android Application subclass that, in onCreate, stores itself and its context in static fields,
 * works out the device type, starts Fresco, the download records and FileDownloader, and then
 * restores the saved session. Screens reach the signed-in user's school, current class and service
 * list through getInstance(), which returns null until onCreate has run. The current class and the
 * service list each live in one field behind several getter and setter names, so a write under any
 * name is seen under all of them. restoreSignedInUser reads the user id, token and user info from
 * shared-preference keys, and the school from a key built from the user id.
 */
package com.caldario.epaper.application;

import android.content.Context;

import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The app. At start it sets up what the screens take for granted (the download records, the
 * downloader, the Fresco image pipeline) and restores the signed-in user, token and school. It
 * keeps the signed-in user's state in memory: their info, school, current class, class list and
 * services. Several names reach the same value, as the screens spell them.
 */
public class EApplication extends BaseApplication {

	private static final String TAG = "EApplication";

	/** The brand this app is built for; the server's data is per brand. */
	public static final int BRAND_ID = 524058207;

	/** The brand, under the name most screens use. */
	public static final int brandId = BRAND_ID;

	/** The brand, under the name the service screens use. */
	public static final int appType = BRAND_ID;

	/** The brand, under the name the book search uses. */
	public static final int CLIENT_ID = BRAND_ID;

	/** Which sign-in this variant uses: 1 the app's own; 1002 the alternate sign-in screen. */
	public static final int versionType = 1;

	/** Request code of the screens opened from a scanned code. */
	public static final int SCAN_REQUEST_CODE = 1030;

	/** A user who may see unpublished resources of a scanned code; 0: nobody. */
	public static final long privilegedUserId = 0;

	/** 1002 on a tablet (smallest width 600dp or more), 1001 on a phone. Set at start. */
	public static int deviceType = 1001;

	/** The application context, set at start. */
	public static Context appContext;

	/** The signed-in user's mobile number. */
	public static String currentMobile;

	/**
	 * Set in onCreate and static, so screens can reach the app without a Context; it is null
	 * before that.
	 */
	private static EApplication instance;

	/**
	 * School chosen by the signed-in user, restored at start from shared preferences; null when
	 * nobody is signed in.
	 */
	private SchoolDetail schoolDetail;
	/**
	 * Backs getCurrentClass, getClazz, getDefaultClass, getCurrentClazz and getClassInfo alike.
	 */
	private Clazz currentClass;
	private List<Clazz> classList;
	/**
	 * Backs every service-list getter and setter, including setServiceDetail, which wraps a single
	 * item.
	 */
	private List<ServiceDetail> serviceDetails;
	private List<?> studentList;

	public static EApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance already works in any code reached from the rest of onCreate.
		instance = this;
		appContext = getApplicationContext();
		// the variant id the base library reads is this app's brand
		appId = BRAND_ID;
		// For example, a tablet reporting 600dp gets 1002 and a phone at 360dp keeps 1001; it is
		// worked out only here, so a later configuration change does not update it.
		deviceType = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1002 : 1001;

		// Fresco without its native code: Java memory chunks and the Java transcoder
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
				.setDownsampleEnabled(true)
				.experiment().setNativeCodeDisabled(true)
				.build();
		// Fresco must be set up before any of its views is inflated, so this is done at start.
		Fresco.initialize(this, config, null, false);

		// Download records and the downloader are both set up here, so download code in any screen
		// can assume they are ready.
		DownloadDao.init(this);
		FileDownloader.setup(this);
		restoreSignedInUser();
	}

	/**
	 * The user signed in when the app last ran, with their token and the school they chose: these
	 * are there only while someone is signed in (the current user id is not 0).
	 */
	private void restoreSignedInUser() {
		// 0 is the default when nothing is stored and means nobody is signed in; any other value
		// is the id the saved user info must match.
		long signedIn = CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L);
		if (signedIn == 0) {
			return;
		}
		try {
			Object verifyInfo = CWSys.getSharedSerializable("SHARE_KEY_VERITIFY_INFO");
			Object user = CWSys.getSharedSerializable("SHARE_KEY_USER_INFO_BASE");
			// Token and user are applied only when both read back as the expected types and the
			// saved user's id equals the stored id; otherwise the app stays signed out.
			if (verifyInfo instanceof BaseRequest.VerifyInfo && user instanceof UserInfoBase
					&& ((UserInfoBase) user).getUserId() == signedIn) {
				HttpRequest.setVerifyInfo((BaseRequest.VerifyInfo) verifyInfo);
				setUserInfoBase((UserInfoBase) user);
				// The key joins the prefix with the user id, so user 42 reads
				// "SHARE_KEY_CHOOSE_SCHOOL,42"; if the stored object is not a SchoolDetail the
				// cast throws, and the token and user set above stay in place.
				setSchoolDetail((SchoolDetail) CWSys.getSharedSerializable(
						"SHARE_KEY_CHOOSE_SCHOOL," + signedIn));
			}
		} catch (Exception e) {
			// A failure while reading or casting is only logged, so start-up goes on with whatever
			// was set before it.
			CWLog.e(TAG, "cannot restore the signed-in user: " + e);
		}
	}

	/** The signed-in user (getUserInfoBase). */
	public UserInfoBase getUserInfo() {
		return getUserInfoBase();
	}

	/** Same as setUserInfoBase. */
	public void setUserInfo(UserInfoBase userInfo) {
		setUserInfoBase(userInfo);
	}

	// -- school -- //

	public SchoolDetail getSchoolDetail() {
		return schoolDetail;
	}

	public void setSchoolDetail(SchoolDetail schoolDetail) {
		this.schoolDetail = schoolDetail;
	}

	// -- current class: one value, several names -- //

	public Clazz getCurrentClass() {
		return currentClass;
	}

	public void setCurrentClass(Clazz clazz) {
		this.currentClass = clazz;
	}

	public Clazz getClazz() {
		return currentClass;
	}

	public void setClazz(Clazz clazz) {
		this.currentClass = clazz;
	}

	public Clazz getDefaultClass() {
		return currentClass;
	}

	public void setDefaultClass(Clazz clazz) {
		this.currentClass = clazz;
	}

	public Clazz getCurrentClazz() {
		return currentClass;
	}

	public Clazz getClassInfo() {
		return currentClass;
	}

	/** The user's classes. */
	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}

	// -- services: one list, several names -- //

	public List<ServiceDetail> getServiceDetailList() {
		return serviceDetails;
	}

	public void setServiceDetailList(List<ServiceDetail> serviceDetails) {
		this.serviceDetails = serviceDetails;
	}

	public List<ServiceDetail> getServiceDetails() {
		return serviceDetails;
	}

	public void setServiceDetails(List<ServiceDetail> serviceDetails) {
		this.serviceDetails = serviceDetails;
	}

	/**
	 * The list of the user's services made of this one; null empties it.
	 */
	public void setServiceDetail(ServiceDetail serviceDetail) {
		// Null clears the field instead of storing a list that holds null.
		if (serviceDetail == null) {
			this.serviceDetails = null;
		} else {
			// A new one-item list each time, so a list handed out earlier by the getters is not
			// changed.
			List<ServiceDetail> details = new ArrayList<ServiceDetail>();
			details.add(serviceDetail);
			this.serviceDetails = details;
		}
	}

	/** The students of the signed-in account. */
	public void setStudentList(List<?> studentList) {
		this.studentList = studentList;
	}
}
