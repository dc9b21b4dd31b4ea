/*
 * Shows the outcome of a listen-speak mock exam: it reads the exam context from the launching
 * Intent, uploads the recorded answers, submits the work, then fetches the score and offers
 * detail, rank and share actions. uploadAnswers finds the first pending recording,
 * uploadCurrentAnswer sends it, and advanceUpload moves currentIndex to the next one until the
 * list ends, when submitWork sends the choice and blank answers. If the submit reply lists parts
 * to resend, those answers are reset to pending and the chain restarts; otherwise the stored UUID
 * is cleared and fetchScore asks for the score. A Timer task samples the app's sent bytes each
 * second and posts the speed to the main-thread handler, while a second task moves the progress
 * bar from the count of uploaded answers. Without a stored partition UUID for this resource, the
 * activity closes at once.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppConfig;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.LswScoreResult;
import com.caldario.epaper.modules.epaper.bean.LswUploadResult;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.data.ListenSpeakRepository;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.ListenSpeakExamActivity;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.me.util.ScoreFormatter;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.NetworkDiagnostics;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.ShareUrlBuilder;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.LoadingDialog;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.BackListener;
import com.caldario.mobilelib.listener.BaseCallback;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 听说模考结果
 * 
 */
public class ListenSpeakResultActivity extends BaseActivity implements
		View.OnClickListener {

	private ScoreResultPage scoreResultPage;
	private View resultLayout, uploadingLayout;

	private Module module;
	private DownLoadInfo downloadInfo;
	private ListenspeakExam exam;
	private WorkContents workContents;
	private String classId;
	/**
	 * Answers from the exam screen, replaced in preCreate by the Intent extra and so possibly
	 * null. Pending recordings are uploaded from it, and entries whose audio file is missing are
	 * removed during upload.
	 */
	protected ArrayList<LswAnswer> answers = new ArrayList<LswAnswer>();
	/**
	 * Index into the module's resource list, used for the exam file path and for the
	 * shared-preference UUID keys.
	 */
	private int position;
	/**
	 * Kept as "0" when no work id is passed; showUploadState parses it as a Long and shows the
	 * rank entry only when it is above 0.
	 */
	private String workId = "0";
	/**
	 * Taken from the exam when action is 1 and from workContents when action is 2, then sent with
	 * the submit.
	 */
	private float totalScore;
	private Context context;
	private ImageView uploadStateImage;

	/**
	 * Set only after a submit whose reply has no parts to resend; from then on, back leaves
	 * without asking and the speed task stops.
	 */
	private boolean submited = false;
	protected int serviceId;
	protected String checkedResource;
	private int workTime;
	private String workTitle;
	private TextView lowNetSpeedTips;
	private Button retryButton;
	private TextView uploadProgressText;
	private SeekBar progressBar;
	/**
	 * Number of answers with upload state 1, recounted by the progress task each second and used
	 * as the progress bar value.
	 */
	private int uploadedCount = 0;
	/**
	 * Index of the answer being uploaded. It equals answers.size() when no pending recording is
	 * left, and the upload callbacks read it to mark the answer they finished.
	 */
	private int currentIndex = 0;
	private Timer progressTimer = new Timer();
	/**
	 * Starts true, is set false when a progress task is scheduled, and is set true by
	 * advanceUpload at the end of the list; the task cancels itself once it sees true.
	 */
	private boolean progressFinished = true;
	private LoadingDialog loadingDialog;
	/**
	 * Null until fetchScore succeeds; the share texts and finish read it.
	 */
	private LswScoreResult scoreResult;
	/**
	 * Lets the low-speed tip show at most once per uploadAnswers run, which resets it.
	 */
	private boolean lowSpeedTipShown = false;
	/**
	 * Stays 0 unless workContents gives a positive id; it goes to the submit and to the rank page.
	 */
	private int contentId = 0;
	/**
	 * 1 takes the total score from the exam, 2 from workContents; 1 when the extra is missing.
	 */
	protected int action;

	/**
	 * Message codes for the handler below; speed updates come from a Timer thread, the others from
	 * this class.
	 */
	private final int MSG_UPDATE_SPEED = 100;
	private final int MSG_DISMISS_DIALOG = 103;
	private final int MSG_SHOW_TIP = 105;
	private final int MSG_HIDE_TIP = 107;

	/**
	 * Estimate of KB still to send: it is seeded from getPendingUploadKb when uploads start and
	 * lowered by each speed reading.
	 */
	private int remainingKb;

	private ImageView shareWeixinButton;
	private ImageView shareWeixinFriendButton;
	private ImageView shareQqButton;
	private ImageView shareQqSpaceButton;
	/**
	 * Set when a submit succeeds. Its dowork id is needed for score fetches, the detail page and
	 * every share URL.
	 */
	private LswUploadResult mLswUploadResult;

	/**
	 * States for showUploadState: uploading, uploaded without a score, scored, and failed with the
	 * retry button.
	 */
	private final int STATE_UPLOADING = 0;
	private final int STATE_UPLOADED = 1;
	private final int STATE_SCORED = 2;
	private final int STATE_FAILED = -1;
	/**
	 * Built with the no-argument Handler during activity construction, so messages run on that
	 * thread's looper; the speed task uses it to get UI work off the Timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_SPEED:
				int speed = (Integer) msg.obj;
				// The first reading below 10 KB/s schedules the tip 2 s later, and MSG_SHOW_TIP
				// hides it 3 s after that.
				if (speed < 10 && !lowSpeedTipShown) {
					lowSpeedTipShown = true;
					handler.sendEmptyMessageDelayed(MSG_SHOW_TIP, 2000);
				}
				remainingKb -= speed;
				if (remainingKb < 0) {
					remainingKb = 0;
				}
				// For example, 500 KB left at 100 KB/s gives 5 s. At speed 0 the remaining KB
				// count itself is used, so the division by zero is avoided.
				int remainingSeconds = speed > 0 ? remainingKb / speed
						: remainingKb;
				// The speed line is shown only when at least one answer is a recording; with only
				// choice and blank answers it stays hidden.
				if (!hasNoRecordings()) {
					uploadProgressText.setVisibility(View.VISIBLE);
					uploadProgressText.setText(ListenSpeakUtil.getUploadSpeedText(
							ListenSpeakResultActivity.this, speed,
							remainingSeconds, true));
				} else {
					uploadProgressText.setVisibility(View.GONE);
				}
				break;
			case MSG_DISMISS_DIALOG:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case MSG_SHOW_TIP:
				Animation animationIn = AnimationUtils
						.loadAnimation(ListenSpeakResultActivity.this,
								R.anim.slide_down2);
				lowNetSpeedTips.startAnimation(animationIn);
				lowNetSpeedTips.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 3000);
				break;
			case MSG_HIDE_TIP:
				Animation animationOut = AnimationUtils.loadAnimation(
						ListenSpeakResultActivity.this,
						R.anim.slide_up2);
				// GONE is set only when the slide-up ends, so the tip stays visible while it
				// animates out.
				animationOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						lowNetSpeedTips.setVisibility(View.GONE);
					}
				});
				lowNetSpeedTips.startAnimation(animationOut);
				break;
			}
		};
	};

	@Override
	protected void preCreate() {
		super.preCreate();
		downloadInfo = (DownLoadInfo) getIntent().getSerializableExtra(
				"INTENT_FLAG_DOWNLOAD_INFO");
		module = (Module) getIntent().getSerializableExtra(
				"INTENT_FLAG_OBJ");
		position = getIntent().getIntExtra("INTENT_FLAG_POSITION", 0);
		String workIdStr = getIntent()
				.getStringExtra("INTENT_FLAG_WORK_ID");
		// A missing or empty work id keeps the default "0".
		if (!TextUtils.isEmpty(workIdStr)) {
			workId = workIdStr;
		}
		classId = getIntent().getStringExtra("INTENT_FLAG_CLASS_ID");
		// serviceId defaults to -1 and workTime to 1; submitWork raises both to at least 1 before
		// sending.
		serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
		workTime = getIntent().getIntExtra("INTENT_FLAG_WORK_TIME", 1);
		checkedResource = getIntent()
				.getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
		answers = (ArrayList<LswAnswer>) getIntent()
				.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
		exam = (ListenspeakExam) getIntent().getSerializableExtra("INTENT_FLAG_LSW_EXAM");
		workContents = (WorkContents) getIntent().getSerializableExtra(
				"INTENT_FLAG_LSW_WORK_CONTENTS");
		action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 1);
	}

	@Override
	protected void init() {
		setValideSource(false);
		context = this;
		loadExam();
		if (action == 1 && exam != null) {
			totalScore = exam.getTotalScore();
			scoreResultPage.setToalScore(exam.getTotalScore());
		} else if (action == 2 && workContents != null) {
			totalScore = workContents.getWorkScore();
			if (workContents.getContentId() > 0) {
				contentId = workContents.getContentId();
			}
			scoreResultPage.setToalScore(workContents.getWorkScore());
		}

		hideTitleBar();
		setBackImg(R.drawable.icon_x_exit);
		scoreResultPage.setWorkTime(ListenSpeakUtil.getWorkTimeText(this, workTime));
		showUploadState(STATE_UPLOADING, 0);
		// The UUID key is built from downloadInfo, module, position and workId. With no UUID
		// stored, there is no work to submit, so the activity closes.
		String partitionUuid = CWSys.getSharedString(ListenSpeakUtil.getUuidKey(downloadInfo,
				module, position, workId), null);
		if (partitionUuid == null) {
			finish();
			return;
		}
		// Marks this UUID as submitted in shared preferences before any upload starts.
		CWSys.setSharedBoolean(ListenSpeakUtil.getUuidSubmitKey(downloadInfo,
				module, position, workId, partitionUuid), true);
		// Pending recordings are uploaded first and the submit follows at the end of that chain;
		// otherwise the work is submitted at once. A null list starts neither.
		if (answers != null) {
			if (hasPendingUploads()) {
				uploadAnswers();
			} else {
				submitWork();
			}
		}
		// Baseline for the first speed reading; the task first runs after 1 s and then every
		// second.
		lastTxKb = getTotalTxKb();
		lastTimeMillis = System.currentTimeMillis();
		new Timer().schedule(speedTask, 1000, 1000);
	}

	@Override
	protected int setView() {
		return R.layout.listen_speak_result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareManager.getInstance().resume();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Retry restarts the whole upload. The refresh arrow refetches the score when online;
		// otherwise it shows a dialog that the handler dismisses after 2 s.
		if (R.id.btn_retry_commit == viewId) {
			uploadAnswers();
		} else if (R.id.img_arrow_shuaxin == viewId) {
			boolean isNetOn = NetworkUtils.isOnline();
			if (isNetOn) {
				if (mLswUploadResult != null) {
					fetchScore(mLswUploadResult.getDoworkId());
				}
			} else {
				loadingDialog = new LoadingDialog(this,
						getString(R.string.connect_disable5));
				loadingDialog.show();
				handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 2000);
			}
		}
	}

	/**
	 * Restarts the upload chain from the first pending recording, or submits straight away when
	 * none is left; offline, it shows the failed state.
	 */
	private void uploadAnswers() {
		// Posted with runOnUiThread so the view change runs on the main thread, whatever thread
		// calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showUploadState(STATE_UPLOADING, 0);
			}
		});

		boolean isNetOn = NetworkUtils.isOnline();

		if (isNetOn) {
			if (answers != null && answers.size() > 0) {
				currentIndex = 0;
				// The loop runs up to size inclusive, so currentIndex stops at the first recording
				// with state 0, or at size when there is none. Example: [choice, uploaded
				// recording, pending recording] gives 2; with nothing pending it gives 3.
				for (int i = currentIndex; i <= answers.size(); i++) {
					currentIndex = i;
					if (i < answers.size()) {
						LswAnswer answer = answers.get(i);
						if (answer.getUploadState() == 0
								&& answer.getAnswerType() != ListenSpeakExamActivity.ANSWER_CHOICE
								&& answer.getAnswerType() != ListenSpeakExamActivity.ANSWER_BLANK) {
							break;
						}
					}
				}
				uploadedCount = 0;
				progressBar.setProgress(uploadedCount);
				progressBar.setMax(answers.size());
				progressFinished = false;
				// Scheduled at once and then every second, this task mirrors the uploaded count
				// into the progress bar until progressFinished turns true.
				progressTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						uploadedCount = countUploadedAnswers();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(uploadedCount);
							}
						});
						if (progressFinished) {
							cancel();
						}
					}
				}, 0, 1000);
			}
			// A pending recording found: the byte estimate is seeded and its upload starts. The
			// scan reached the end: the work is submitted directly.
			if (currentIndex < answers.size()) {
				lowSpeedTipShown = false;
				remainingKb = (int) getPendingUploadKb();
				uploadCurrentAnswer();
			} else if (currentIndex == answers.size()) {
				submitWork();
			}
		} else {
			// The failed state shows the retry button, which calls this method again.
			showUploadState(STATE_FAILED, 0);
			handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 2000);
		}
	}

	/**
	 * Shared by the back key and the title bar back action. Before submitting, the user must
	 * confirm; after, a status-change broadcast is sent and the activity closes.
	 */
	BackListener backListener = new BackListener() {
		@Override
		public void goBack() {
			if (!submited) {
				showExitConfirm();
			} else {
				sendBroadcast(new Intent("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		backListener.goBack();
	}
	
	/**
	 * Asks the user to confirm leaving without submitting the work.
	 */
	private void showExitConfirm() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog
				.setContentText(R.string.confirm_no_submit_work);
		confirmDialog.setCancelable(true);
		confirmDialog.setNegativeButton(android.R.string.cancel, null).setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// OK closes without submitting. Cancel has no listener and only closes the
						// dialog.
						finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These two request codes are passed to ShareDispatcher. Among the rest, only RESULT_OK
		// acts: code 1 restarts uploads, and 1016 or 1017 refetches the score. 1017 is the code
		// the detail page is opened with.
		if (requestCode == 10103
				|| requestCode == 10104) {
			ShareDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
		} else {
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {
					uploadAnswers();
				} else {
					if (requestCode == 1016
							|| requestCode == 1017) {
						if (mLswUploadResult != null) {
							fetchScore(mLswUploadResult.getDoworkId());
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the share singletons that the share buttons set up.
		super.onDestroy();
		ShareManager.getInstance().destroy();
		ShareDispatcher.getInstance().release();
	}

	@Override
	protected void findViews() {
		uploadStateImage = (ImageView) findViewById(R.id.img_upload_state);

		uploadingLayout = findViewById(R.id.handle_state_upload_ing);
		progressBar = (SeekBar) findViewById(R.id.seek_bar_make_score);
		retryButton = (Button) findViewById(R.id.btn_retry_commit);
		uploadProgressText = (TextView) findViewById(R.id.tx_upload_progress);
		lowNetSpeedTips = (TextView) findViewById(R.id.tx_low_net_speed_tips);

		scoreResultPage = (ScoreResultPage) findViewById(R.id.score_result_page);
		resultLayout = findViewById(R.id.result_lay);
		shareWeixinButton = (ImageView) findViewById(R.id.share_weixin);
		shareWeixinFriendButton = (ImageView) findViewById(R.id.share_weixin_friend);
		shareQqButton = (ImageView) findViewById(R.id.share_qq);
		shareQqSpaceButton = (ImageView) findViewById(R.id.share_qq_space);
		// Runs after the QQ buttons are found, because it changes their images and enabled state.
		hideUnavailableQqShare();
	}

	@Override
	protected void initEvent() {
		retryButton.setOnClickListener(this);
		// Same behaviour as the refresh arrow in onClick.
		scoreResultPage.setOnRefreshScoreListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isNetOn = NetworkUtils.isOnline();
				if (isNetOn) {
					if (mLswUploadResult != null) {
						fetchScore(mLswUploadResult.getDoworkId());
					}
				} else {
					loadingDialog = new LoadingDialog(
							ListenSpeakResultActivity.this,
							getString(R.string.connect_disable5));
					loadingDialog.show();
					handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 2000);
				}
			}
		});

		scoreResultPage.setOnCheckDetailListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Works only once a score exists. The detail URL gets client, user, brand,
					// version and dowork id query parameters; any NullPointerException while
					// building it is caught and the click does nothing.
					if (scoreResult != null) {
						String url = AppConfig.lswScoreDetailUrl;
						StringBuffer sb = new StringBuffer(url)
								.append("&clientId="
										+ AppConstants.clientId)
								.append("&userId="
										+ getUserInfoBase().getUserId())
								.append("&brandId=" + EApplication.brandId)
								.append("&versionId=" + exam.getVersionId())
								.append("&doWorkId="
										+ mLswUploadResult.getDoworkId());
						String title = "";
						try {
							title = URLEncoder.encode(workTitle, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						// URLEncoder writes spaces as '+', so they are turned into %20; for
						// example "Unit 1" becomes "Unit+1" and then "Unit%201".
						title = title.replace("+", "%20");
						sb.append("&title=" + title);
						MeNavigator
								.jumpToBrowser(10,
										ListenSpeakResultActivity.this,
										R.string.go_back, 1017, sb.toString(), workTitle);
					}
				} catch (NullPointerException e) {
				}
			}
		});
		// WeChat share with wxType 1. The str_share_para URL is shortened by ShareUrlBuilder and
		// prefixed with lswShareUrl. The text includes the score unless status is 16 or no score
		// was fetched, and nothing is sent without an upload result and exam.
		shareWeixinButton.setOnClickListener(new OnRepeatClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				ShareManager.getInstance().init(ListenSpeakResultActivity.this,
						new ShareCallback() {

						});
				ShareMsgObj shareMsgObj = new ShareMsgObj();
				shareMsgObj
						.setWxType(1);
				shareMsgObj.setShareType(5);
				shareMsgObj.setMsgTitle(workTitle);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.mipmap.lsw_share_icon);
				shareMsgObj.setThunbBmp(bmp);

				if (mLswUploadResult != null && exam != null) {
					String shareUrl = getString(
							R.string.str_share_para,
							AppConstants.clientId,
							String.valueOf(getUserInfoBase().getUserId()),
							String.valueOf(EApplication.brandId),
							exam.getVersionId(),
							mLswUploadResult.getDoworkId());
					Log.d("retryscore2", "########shareUrl#########"
							+ shareUrl);
					String tinyUrl = ShareUrlBuilder.build(shareUrl);
					shareMsgObj.setUrl(AppConfig.lswShareUrl + tinyUrl);
					String description = "";
					if (scoreResult != null
							&& scoreResult.getStatus() != 16) {
						String score = getString(
								R.string.speech_word_score,
								ScoreFormatter.format(scoreResult.getScore()));
						description = getString(
								R.string.str_share_content, score);
					} else {
						description = getString(R.string.str_share_content2);
					}
					shareMsgObj.setMsgDesription(description);
					ShareManager.getInstance().shareToWeixin(shareMsgObj);
				}
			}
		});

		// Same as the WeChat button but with wxType 2, and the description is also used as the
		// title.
		shareWeixinFriendButton
				.setOnClickListener(new OnRepeatClickListener() {
					@Override
					public void avertRepeatOnClick(View v) {
						ShareManager.getInstance().init(ListenSpeakResultActivity.this,
								new ShareCallback() {

								});
						ShareMsgObj shareMsgObj = new ShareMsgObj();
						shareMsgObj
								.setWxType(2);
						shareMsgObj.setShareType(5);
						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(),
								R.mipmap.lsw_share_icon);
						shareMsgObj.setThunbBmp(bmp);

						if (mLswUploadResult != null && exam != null) {
							String shareUrl = getString(
									R.string.str_share_para,
									AppConstants.clientId,
									String.valueOf(getUserInfoBase().getUserId()),
									String.valueOf(EApplication.brandId),
									exam.getVersionId(),
									mLswUploadResult.getDoworkId());
							Log.d("retryscore2", "########shareUrl#########"
									+ shareUrl);
							String tinyUrl = ShareUrlBuilder.build(shareUrl);
							shareMsgObj.setUrl(AppConfig.lswShareUrl + tinyUrl);
							String description = "";
							if (scoreResult != null
									&& scoreResult.getStatus() != 16) {
								String score = getString(
										R.string.speech_word_score,
										ScoreFormatter.format(scoreResult
												.getScore()));
								description = getString(
										R.string.str_share_content, score);
							} else {
								description = getString(R.string.str_share_content2);
							}
							shareMsgObj.setMsgTitle(description);
							shareMsgObj.setMsgDesription(description);
							ShareManager.getInstance().shareToWeixin(shareMsgObj);
						}
					}
				});

		// QQ share uses the local share icon path instead of a bitmap and is skipped while the
		// activity is finishing.
		shareQqButton.setOnClickListener(new OnRepeatClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				ShareMsgObj shareMsgObj = new ShareMsgObj();
				shareMsgObj.setShareType(5);
				shareMsgObj.setMsgTitle(workTitle);
				shareMsgObj.setLocalImgUrl(FileImageUtils
						.getLswShareIconPath(getApplicationContext()));
				if (mLswUploadResult != null && exam != null) {
					String shareUrl = getString(
							R.string.str_share_para,
							AppConstants.clientId,
							String.valueOf(getUserInfoBase().getUserId()),
							String.valueOf(EApplication.brandId),
							exam.getVersionId(),
							mLswUploadResult.getDoworkId());
					Log.d("retryscore2", "########shareUrl#########"
							+ shareUrl);
					String tinyUrl = ShareUrlBuilder.build(shareUrl);
					shareMsgObj.setUrl(AppConfig.lswShareUrl + tinyUrl);
					String description = "";
					if (scoreResult != null
							&& scoreResult.getStatus() != 16) {
						String score = getString(
								R.string.speech_word_score,
								ScoreFormatter.format(scoreResult.getScore()));
						description = getString(
								R.string.str_share_content, score);
					} else {
						description = getString(R.string.str_share_content2);
					}
					shareMsgObj.setMsgDesription(description);
					shareMsgObj.setMsgDesription(description);
					try {
						if (!isFinishing()) {
							ShareDispatcher.getInstance()
									.shareToQq(ListenSpeakResultActivity.this,
											shareMsgObj);
						}
					} catch (NullPointerException e) {
					}
				}

			}
		});
		// QQ space share passes the icon path with setImg_url and uses the description as the
		// title.
		shareQqSpaceButton.setOnClickListener(new OnRepeatClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				ShareMsgObj shareMsgObj = new ShareMsgObj();
				shareMsgObj.setShareType(5);
				shareMsgObj.setImg_url(FileImageUtils
						.getLswShareIconPath(getApplicationContext()));
				if (mLswUploadResult != null && exam != null) {
					String shareUrl = getString(
							R.string.str_share_para,
							AppConstants.clientId,
							String.valueOf(getUserInfoBase().getUserId()),
							EApplication.brandId + "", exam.getVersionId(),
							mLswUploadResult.getDoworkId());
					Log.d("retryscore2", "########shareUrl#########"
							+ shareUrl);
					String tinyUrl = ShareUrlBuilder.build(shareUrl);
					shareMsgObj.setUrl(AppConfig.lswShareUrl + tinyUrl);
					String description = "";
					if (scoreResult != null
							&& scoreResult.getStatus() != 16) {
						String score = getString(
								R.string.speech_word_score,
								ScoreFormatter.format(scoreResult.getScore()));
						description = getString(
								R.string.str_share_content, score);
					} else {
						description = getString(R.string.str_share_content2);
					}
					shareMsgObj.setMsgTitle(description);
					ShareDispatcher.getInstance().shareToQzone(ListenSpeakResultActivity.this,
							shareMsgObj);
				}

			}
		});
		setGoBackListener(backListener);
	}

	/**
	 * Sends the answer at currentIndex. Each successful or failed upload calls advanceUpload, so
	 * only one upload runs at a time and currentIndex stays fixed until its callback runs.
	 */
	private void uploadCurrentAnswer() {
		if (answers != null && currentIndex < answers.size()) {
			final LswAnswer answer = answers.get(currentIndex);
			// Choice and blank answers have no recording to send and are passed over.
			if (answer.getAnswerType() == ListenSpeakExamActivity.ANSWER_CHOICE
					|| answer.getAnswerType() == ListenSpeakExamActivity.ANSWER_BLANK) {
				advanceUpload(false);
				return;
			}
			File file = new File(
					answer.getAnswerContents().get(0)
							.getContent());
			// A missing or empty recording is dropped and the index moved back one, so
			// advanceUpload's increment lands on the same slot, which now holds the next answer.
			// Example: removal at 4 gives 3, then advance gives 4 again.
			if (!file.exists() || file.length() <= 0) {
				answers.remove(answer);
				currentIndex--;
				advanceUpload(false);
			} else {
				ListenSpeakRepository.getInstance().uploadAnswer(answer,
						new RequestCallback(context, String
								.valueOf(getUserInfoBase().getUserId())) {

							@Override
							public void success(Object data) {
								RecordSubmitPart submit = (RecordSubmitPart) data;
								// The stored part is what submitWork later matches by partId
								// against the server's list of parts to resend.
								answers.get(currentIndex).setUploadState(1);
								answers.get(currentIndex).setRecordSubmitPart(
										submit);
								Log.d("retryscore2",
										"##########重新上传成功#########");
								advanceUpload(true);
							}

							@Override
							public void failed(int urlId, Object errorObj) {
								// The two-argument failure is forwarded so both failure paths
								// reset the answer and continue.
								super.failed(urlId, errorObj);
								failed(errorObj);
							}

							@Override
							public void failed(Object errorObj) {
								// The answer stays pending and the chain moves on; at the end
								// hasPendingUploads sees it and shows the failed state.
								answers.get(currentIndex).setUploadState(0);
								if (errorObj != null) {
									Log.d("retryscore2",
											"##########重新上传失败#########"
													+ errorObj.toString());
									NetworkDiagnostics.getInstance()
											.uploadLog(0, errorObj.toString(),
													"重新上传失败");
								}
								advanceUpload(false);
							}
						});
			}

		}
	}

	/**
	 * Steps past the current answer and scans to the next pending recording, as uploadAnswers
	 * does.
	 */
	private void advanceUpload(boolean handleCheckTimer) {
		currentIndex++;
		for (int i = currentIndex; i <= answers.size(); i++) {
			currentIndex = i;
			if (i < answers.size()) {
				LswAnswer answer = answers.get(i);
				if (answer.getUploadState() == 0
						&& answer.getAnswerType() != ListenSpeakExamActivity.ANSWER_CHOICE
						&& answer.getAnswerType() != ListenSpeakExamActivity.ANSWER_BLANK) {
					break;
				}
			}
		}
		if (currentIndex < answers.size()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(uploadedCount);
				}
			});
			uploadCurrentAnswer();
		} else {
			// End of list: the progress task is told to stop. The work is submitted when every
			// recording is uploaded; otherwise retry is offered.
			progressFinished = true;
			if (!hasPendingUploads()) {
				submitWork();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUploadState(STATE_FAILED, 0);
					}
				});
			}
		}
	}

	/**
	 * Switches the page between uploading, uploaded, scored and failed. It touches views, so
	 * callers on other threads wrap it in runOnUiThread.
	 */
	private void showUploadState(int state, float score) {
		switch (state) {
		case STATE_UPLOADING:
			uploadStateImage
					.setImageResource(R.drawable.img_upload_state_ing);
			resultLayout.setVisibility(View.GONE);
			uploadingLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			break;
		case STATE_UPLOADED:
			uploadStateImage
					.setImageResource(R.drawable.img_upload_state_success);
			uploadingLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			// Uploaded but not yet scored, so the score is hidden.
			scoreResultPage.showScore(false, "0", action);

			try {
				// Long.valueOf throws on a non-numeric work id; the catch then hides the rank
				// entry as for "0".
				if (Long.valueOf(workId) > 0) {
					scoreResultPage.setRankLinIsVis(View.VISIBLE);
					scoreResultPage
							.setOnToRankListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The rank page is opened with contentId and the resource name
									// from workContents.
									MeNavigator
											.jumpToWorkRank(R.string.go_back,
													ListenSpeakResultActivity.this,
													contentId
															+ "",
													workContents
															.getResourceName());
								}
							});
				} else {
					scoreResultPage.setRankLinIsVis(View.GONE);
				}
			} catch (Exception e) {
				scoreResultPage.setRankLinIsVis(View.GONE);
				e.printStackTrace();
			}

			break;
		case STATE_SCORED:
			uploadStateImage
					.setImageResource(R.drawable.img_upload_state_success);
			uploadingLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			// The score is formatted by ScoreFormatter into the speech_word_score string.
			String scoreText = getString(
					R.string.speech_word_score,
					ScoreFormatter.format(score));
			resultLayout.setVisibility(View.VISIBLE);
			scoreResultPage.showScore(true, scoreText, action);
			try {
				if (Long.valueOf(workId) > 0) {
					scoreResultPage.setRankLinIsVis(View.VISIBLE);
					scoreResultPage
							.setOnToRankListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MeNavigator
											.jumpToWorkRank(R.string.go_back,
													ListenSpeakResultActivity.this,
													contentId
															+ "",
													workContents
															.getResourceName());
								}
							});
				} else {
					scoreResultPage.setRankLinIsVis(View.GONE);
				}
			} catch (Exception e) {
				scoreResultPage.setRankLinIsVis(View.GONE);
				e.printStackTrace();
			}
			break;
		case STATE_FAILED:
			uploadStateImage
					.setImageResource(R.drawable.img_upload_state_fail);
			resultLayout.setVisibility(View.GONE);
			uploadingLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * True if any recording (not choice or blank) still has upload state 0; a null list gives
	 * false.
	 */
	private boolean hasPendingUploads() {
		if (answers != null) {
			for (LswAnswer answer : answers) {
				if (answer.getUploadState() == 0) {
					if (answer.getAnswerType() == ListenSpeakExamActivity.ANSWER_CHOICE
							|| answer.getAnswerType() == ListenSpeakExamActivity.ANSWER_BLANK) {
						continue;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts answers of any type with state 1; this is the progress numerator against a maximum of
	 * answers.size().
	 */
	private int countUploadedAnswers() {
		int n = 0;
		for (LswAnswer answer : answers) {
			if (answer.getUploadState() == 1) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Cleared after a submit is accepted; a later init with the same key finds no UUID and closes.
	 */
	private void clearUploadRecord() {
		CWSys.setSharedString(ListenSpeakUtil.getUuidKey(downloadInfo,
				module, position, workId), null);
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Sends the work with the written answers once the recordings are uploaded. It closes the
	 * activity when the stored UUID is gone.
	 */
	private void submitWork() {
		// With no class id from the Intent, the app's current class is used when one is set.
		if (classId == null && EApplication.getInstance().getClassInfo() != null) {
			classId = String.valueOf(EApplication.getInstance().getClassInfo().getId());
		}
		String uuid = CWSys.getSharedString(ListenSpeakUtil.getUuidKey(
				downloadInfo, module, position, workId), null);
		Log.d("retryscore2", "#######提交作业 uuid#########" + uuid);
		if (uuid == null) {
			finish();
			return;
		}
		ArrayList<LswAnswer> writtenAnswers = new ArrayList<LswAnswer>();
		if (answers != null) {
			for (LswAnswer answer : answers) {
				if (answer.getAnswerContents() != null
						&& answer.getAnswerContents().size() > 0) {
					if (answer.getAnswerType() == ListenSpeakExamActivity.ANSWER_CHOICE
							|| answer.getAnswerType() == ListenSpeakExamActivity.ANSWER_BLANK) {
						writtenAnswers.add(answer);
					}
				}
			}
		}
		// Only answers of type 2 or 3 with content go into writtenAnswers; recordings travel through
		// uploadAnswer instead. For example, 10 answers with 3 such entries give totalRecordSize
		// 7. Type 2/3 answers without content also count toward this number.
		int totalRecordSize = answers.size() - writtenAnswers.size();

		// workTime and serviceId are raised to at least 1, so the defaults -1 and 0 are not sent.
		if (workTime < 1) {
			workTime = 1;
		}
		if (serviceId < 1) {
			serviceId = 1;
		}
		ListenSpeakRepository.getInstance().submitWork(uuid, workId, classId, workTime, serviceId,
				writtenAnswers, downloadInfo, module, position, contentId,
				totalScore, totalRecordSize, new RequestCallback(context,
						String.valueOf(getUserInfoBase().getUserId())) {

					@Override
					public void success(Object data) {
						super.success(data);
						Log.d("retryscore2", "#######提交作业成功#########");
						mLswUploadResult = (LswUploadResult) data;
						// The server may name parts to resend: matching answers go back to pending
						// and uploads restart. Otherwise the UUID is cleared, the page shows
						// uploaded, listeners are told, the score is fetched and the work counts
						// as submitted.
						if (mLswUploadResult.getReSubmitParts() != null
								&& mLswUploadResult.getReSubmitParts().size() != 0) {
							if (mLswUploadResult.getReSubmitParts() != null
									&& mLswUploadResult.getReSubmitParts()
											.size() > 0) {
								for (RecordSubmitPart submitPart : mLswUploadResult
										.getReSubmitParts()) {
									// Answers are matched by partId; answers with no stored part
									// are skipped.
									for (int i = 0; i < answers.size(); i++) {
										if (answers.get(i)
												.getRecordSubmitPart() != null
												&& answers
														.get(i)
														.getRecordSubmitPart()
														.getPartId()
														.equals(submitPart
																.getPartId())) {
											answers.get(i).setUploadState(0);
										}
									}
								}
								uploadAnswers();
							}
						} else {
							clearUploadRecord();
							showUploadState(STATE_UPLOADED, 0);
							Log.d("retryscore2",
									"#######mLswUploadResult.getDoworkId()#########"
											+ mLswUploadResult.getDoworkId());
							sendBroadcast(new Intent("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
							fetchScore(mLswUploadResult.getDoworkId());
							submited = true;
						}
					}

					@Override
					public void failed(int urlId, Object errorObj) {
						super.failed(urlId, errorObj);
						failed(errorObj);
					}

					@Override
					public void failed(Object errorObj) {
						String errormsg = null;
						if (errorObj != null) {
							errormsg = errorObj.toString();
							NetworkDiagnostics.getInstance().uploadLog(0,
									errorObj.toString(), "提交听说模考作业错误");
						}
						Log.d("retryscore2", "#######提交作业失败#########"
								+ errormsg);
						// After a failure, retry calls uploadAnswers; with nothing pending, its
						// scan reaches the end and submits again.
						showUploadState(STATE_FAILED, 0);
					}
				});
	}

	/**
	 * Asks for the score of one dowork id. Status 16 keeps the uploaded state without a score, and
	 * any other status shows the score. A failure only hides the progress spinner.
	 */
	private void fetchScore(String doworkId) {
		showCricleProgress();
		ListenSpeakRepository.getInstance().getScore(doworkId,
				new BaseCallback() {

					@Override
					public void success(Object data) {
						super.success(data);
						hideCricleProgress();
						scoreResult = (LswScoreResult) data;
						sendBroadcast(new Intent("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
						if (scoreResult != null) {
							if (scoreResult.getStatus() != 16) {
								CWLog.d("retryscore2",
										"###########评分完成############"
												+ scoreResult.getScore());
								showUploadState(STATE_SCORED,
										scoreResult.getScore());
							} else {
								CWLog.d("retryscore2", "###########评分中############");
								showUploadState(STATE_UPLOADED, 0);
							}

						}
					}

					@Override
					public void failed(int code, Object obj) {
						failed(obj);
					}

					@Override
					public void failed(Object obj) {
						CWLog.d("retryscore2", "###########获取评分失败############");
						if (obj != null) {
							NetworkDiagnostics.getInstance().uploadLog(0,
									obj.toString(), "听说模考获取分数失败");
						}
						hideCricleProgress();
					}
				});
	}

	/**
	 * Runs on the Timer thread each second and hands the reading to the handler.
	 */
	private void updateSpeed() {
		long txKb = getTotalTxKb();
		long currentTime = System.currentTimeMillis();
		// Sent KB since the last tick, scaled to KB per second. For example, 120 KB over 1000
		// ms gives 120. The value is posted to the handler, which does the UI work on the main
		// thread.
		long speed = (txKb - lastTxKb) * 1000 / (currentTime - lastTimeMillis);
		// The baseline moves forward so each reading covers one interval only.
		lastTimeMillis = currentTime;
		lastTxKb = txKb;
		Message msg = handler.obtainMessage();
		msg.what = MSG_UPDATE_SPEED;
		msg.obj = (int) speed;
		handler.sendMessage(msg);
	}

	private long getTotalTxKb() {
		// The app's sent total in KB, which the uploads raise, or 0 when the counter is
		// unsupported.
		long uidTxBytes = TrafficStats.getUidTxBytes(getApplicationInfo().uid);
		return uidTxBytes == TrafficStats.UNSUPPORTED ? 0 : (uidTxBytes / 1024);// 转为KB
	}

	private long lastTxKb = 0;
	private long lastTimeMillis = 0;
	/**
	 * Runs every second until the work is submitted or the activity finishes, then cancels itself.
	 */
	TimerTask speedTask = new TimerTask() {
		@Override
		public void run() {
			if (!submited && !isFinishing()) {
				updateSpeed();
			} else {
				cancel();
			}
		}
	};

	/**
	 * Sums the size of the first content file of each answer with state 0 and content, then
	 * divides once. Example: three 600000-byte files give 1800000 / 1024 = 1757 KB, rounded down.
	 */
	private long getPendingUploadKb() {
		long bytes = 0;
		for (LswAnswer answer : answers) {
			if (answer.getUploadState() == 0 && answer.getAnswerContents() != null
					&& answer.getAnswerContents().size() > 0) {
				File file = new File(answer.getAnswerContents()
						.get(0).getContent());
				if (file.exists()) {
					bytes += file.length();
				}
			}
		}
		return bytes / 1024;
	}

	/**
	 * True when every answer is a choice or blank, and also for an empty list.
	 */
	private boolean hasNoRecordings() {
		for (LswAnswer answer : answers) {
			if (answer.getAnswerType() != ListenSpeakExamActivity.ANSWER_CHOICE
					&& answer.getAnswerType() != ListenSpeakExamActivity.ANSWER_BLANK) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With an empty QQ app id, both QQ buttons get the alternate images and are disabled.
	 */
	public void hideUnavailableQqShare() {
		if (AppConstants.qqAppId.equals("") || AppConstants.qqAppId == null) {
			shareQqButton.setImageResource(R.drawable.share_qq_unstalled);
			shareQqSpaceButton
					.setImageResource(R.drawable.share_qq_space_unstalled);
			shareQqButton.setEnabled(false);
			shareQqSpaceButton.setEnabled(false);
		}
	}

	/**
	 * Picks the exam JSON path from downloadInfo when its type is 1, otherwise from the module's
	 * resource at position, and sets the page title and workTitle from the same source.
	 */
	public void loadExam() {
		showMiddleProgressBar(getTitleText());
		String jsonPath = null;
		if (downloadInfo != null && downloadInfo.getType() == 1) {
			jsonPath = FilePaths.getResourceJsonPath(downloadInfo.getBookId(),
					downloadInfo.getChapterId(), downloadInfo.getModuleId(),
					downloadInfo.getVersionId());
			scoreResultPage.setTitleText(downloadInfo.getResourceName());
			workTitle = downloadInfo.getResourceName();
		} else {
			jsonPath = FilePaths.getPaperDir(module.getResourceList()
					.get(position).getResourceFile());
			scoreResultPage.setTitleText(module.getResourceList().get(position)
					.getResourceName());
			workTitle = module.getResourceList().get(position)
					.getResourceName();
		}
		EpaperApi.getInstance().loadLocalJson(jsonPath, ListenspeakExam.class,
				new RequestCallback(this, EApplication.getInstance().getUserInfo()
						.getUserId()
						+ "") {
					@Override
					public void success(Object data) {
						super.success(data);
						exam = (ListenspeakExam) data;
						// checkedResource is a comma-separated list of item indexes; only those
						// items are kept, in listed order. For example, "0,2" keeps items 0 and 2.
						if (!TextUtils.isEmpty(checkedResource)) {
							String[] checkedItems = checkedResource.split(",");
							List items = new ArrayList();
							for (String pos : checkedItems) {
								items.add(exam.getItems().get(
										Integer.parseInt(pos)));
							}
							exam.setItems(items);
						}
					}

					@Override
					public void failed(int urlId, Object errorObj) {
						super.failed(urlId, errorObj);
						failed(errorObj);
					}

					// Failures are ignored, so exam keeps the value passed in the Intent.
					@Override
					public void failed(Object errorObj) {
					}
				});
	}

	@Override
	public void finish() {
		// Once a score has been fetched, its status and score are broadcast before closing so
		// other screens can refresh.
		if (scoreResult != null) {
			Intent intent = new Intent(
					"INTENT_BOACK_REF_WORK");
			intent.putExtra(
					"INTENT_FLAG_WORK_STATUS",
					scoreResult.getStatus());
			intent.putExtra(
					"INTENT_FLAG_ACTUAL_SCORE",
					scoreResult.getScore());
			sendBroadcast(intent);
		}
		super.finish();
	}
}
