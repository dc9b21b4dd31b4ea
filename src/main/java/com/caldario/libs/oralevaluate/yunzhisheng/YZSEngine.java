/*
 * Adapts the oral-evaluation SDK to the EvaluateEngine contract. Setters store the text, record
 * path, opus path, uid, score adjustment and offline-fallback flag, and start() or retry() builds
 * a StartConfig from them and opens an SDK session with this object as the callback. The SDK then
 * streams raw audio and opus bytes to onAudioData and onOpusData, which open output streams on the
 * stored paths on first use. onStop and onError close those streams and report to the listener.
 * isCancel is set by cancel() and cleared by start() and retry(); while set, it suppresses file
 * writes and listener results.
 */
package com.caldario.libs.oralevaluate.yunzhisheng;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.caldario.libs.oralevaluate.EvaluateEngine;
import com.caldario.libs.oralevaluate.OnEvaluateListener;
import com.caldario.libs.oralevaluate.SpeechUtils;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.bean.Word;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云知声引擎
 */
public class YZSEngine extends EvaluateEngine implements IOralEvalSDK.ICallback {
	private static final String TAG = "YZSEngine";
	private IOralEvalSDK ioe;
	private String recordPath;
	private String opusNamePath;
	private String oralText;
	private OnEvaluateListener listener;
	private FileOutputStream audioFileOutput;
	private Context mContext;
	/**
	 * Passed to every StartConfig through setScoreAdjuest; SetScoreAdjuest replaces the 1.6
	 * default.
	 */
	private float scoreAdjuest = 1.6f;
	private String uid;
	/**
	 * Checked by every data and result callback, so chunks or results arriving after cancel() are
	 * ignored.
	 */
	private boolean isCancel;
	private FileOutputStream opusFileOut;
	private boolean useOfflineWhenFailedToConnectToServer = true;

	public YZSEngine(Context context) {
		mContext = context;
	}

	@Override
	public void initOfflineSDK() {
		// The offline engine keeps its data in the app's internal files directory. The listener
		// receives 0 for NOERROR and 1 for any other error, so it must be set before this call or
		// the result is lost.
		IOralEvalSDK.OfflineSDKError err = OralEvalSDKFactory.initOfflineSDK(mContext, mContext.getFilesDir()
				.getAbsolutePath());
		int result = err == IOralEvalSDK.OfflineSDKError.NOERROR ? 0 : 1;
		if (listener != null) {
			listener.onInit(result);
		}
	}

	@Override
	public void start() {
		isCancel = false;
		// Live-microphone session for the text given to setText; the uid is applied only when it
		// is non-empty.
		OralEvalSDKFactory.StartConfig request = new OralEvalSDKFactory.StartConfig(oralText);
		Log.i(TAG, "正在使用mic正常录音评测");
		request.setVolumeReport(true);

		if (false == TextUtils.isEmpty(uid)) {
			request.setUid(uid);
		}

		request.setBufferLog(true);
		request.setScoreAdjuest(scoreAdjuest);
		request.set_useOfflineWhenFailedToConnectToServer(useOfflineWhenFailedToConnectToServer);
		// Voice activity detection is on here for live recording; retry() turns it off because the
		// audio comes from a file.
		request.setVadEnable(true);

		// Kept so that stop(), onError and onStop can reach the running session.
		ioe = OralEvalSDKFactory.start(mContext, request, this);
		// Only creates empty files, and only when external storage is mounted; the bytes are
		// written later by the data callbacks. recordPath must already be set, because new
		// File(null) throws NullPointerException.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File oralAudio = new File(recordPath);
			if (!oralAudio.exists()) {
				try {
					oralAudio.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != this.opusNamePath) {
				File opusPathFile = new File(opusNamePath);
				if (!opusPathFile.exists()) {
					try {
						opusPathFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void retry(String text, String audioPath) {
		// Re-evaluates an existing recording against the given text. Nothing starts if the file is
		// missing or if the file-based StartConfig throws IOException.
		isCancel = false;
		final File file = new File(audioPath);
		if (file.exists()) {
			OralEvalSDKFactory.StartConfig request = null;
			try {
				request = new OralEvalSDKFactory.StartConfig(text, audioPath);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			request.setBufferLog(true);
			request.setVolumeReport(true);
			request.setReTry(true);
			if (false == TextUtils.isEmpty(uid)) {
				request.setUid(uid);
			}
			request.setScoreAdjuest(scoreAdjuest);
			request.set_useOfflineWhenFailedToConnectToServer(useOfflineWhenFailedToConnectToServer);
			request.setVadEnable(false);
			if (request != null)
				ioe = OralEvalSDKFactory.start(mContext, request, this);
		}
	}

	@Override
	public void cancel() {
		Log.i(TAG, "cancel");
		// The flag is raised before stop() so callbacks triggered by the stop already see it and
		// skip writing and reporting.
		isCancel = true;
		stop();
	}

	@Override
	public void stop() {
		Log.i(TAG, "stop");

		if (ioe != null) {
			ioe.stop();
		}
	}

	@Override
	public void release() {
		// Stops the session, tears down the offline SDK and drops the session reference.
		stop();
		OralEvalSDKFactory.cleanupOfflineSDK(mContext);
		ioe = null;

		Log.i(TAG, "release");
	}

	@Override
	public void setText(String text) {
		this.oralText = text;
		Log.i("debug", "oralText:" + this.oralText);
	}

	@Override
	public void setRecordPath(String path) {
		recordPath = path;
	}

	@Override
	public void setEvaluateListener(OnEvaluateListener evaluateListener) {
		this.listener = evaluateListener;
	}

	/**
	 * 音频数据回调接口
	 */
	@Override
	public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int length) {
		// The stream opens on the first chunk and is reused until onStop, onError or
		// closeFileOutputStream clears it. Opening a FileOutputStream on a path truncates it, so
		// each session overwrites the previous recording.
		if (isCancel) {
			return;
		}

		Log.i(TAG, "onAudioData");
		try {
			if (audioFileOutput == null) {
				audioFileOutput = new FileOutputStream(recordPath);
			}
			audioFileOutput.write(data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步结果回调接口
	 */
	@Override
	public void onAsyncResult(IOralEvalSDK sdk, String result) {
		Log.i(TAG, "onAsyncResult");
	}

	/**
	 * 取消录音回调接口
	 */
	@Override
	public void onCancel() {
		Log.i(TAG, "onCancel");
	}

	/**
	 * opus数据回调
	 */
	@Override
	public void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int length) {
		Log.i(TAG, "onOpusData");
		if (isCancel) {
			return;
		}

		try {
			// Opus bytes are written only when SetOpusPath supplied a path; otherwise the chunks
			// are discarded.
			if (opusFileOut == null && null != opusNamePath) {
				opusFileOut = new FileOutputStream(opusNamePath);
			}
			if (opusFileOut != null) {
				opusFileOut.write(data, offset, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 错误回调接口
	 */
	@Override
	public void onError(IOralEvalSDK sdk, SDKError error,
			IOralEvalSDK.OfflineSDKError offlineError) {
		String log = ioe.getLog();
		if (null == log) {
			log = "日志为空: onError";
		}
		Log.i(TAG, "onError" + log);
		// On cancel this returns before closing the streams and before notifying the listener.
		if (isCancel) {
			Log.i(TAG, "onError  return");
			return;
		}

		if (audioFileOutput != null) {
			try {
				audioFileOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				audioFileOutput = null;
			}
		}

		if (opusFileOut != null) {
			try {
				opusFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				opusFileOut = null;
			}
		}
		// SDK categories are checked before offline errors, so a Device error reports 7 even when
		// an offline error is also present. Anything unmatched reports -1.
		int errorCode = -1;
		Log.e("debug", offlineError + "--1");
		if (error.category == SDKError.Category.Device) { // 设备不可用错误码
			errorCode = 7;
		} else if (error.category == SDKError.Category.Unknown_word) { // 遇到词典中没有的词语时
			errorCode = 3;
		} else if (offlineError == IOralEvalSDK.OfflineSDKError.OUT_OF_MEMORY) {
			errorCode = 1;
		} else if (offlineError == IOralEvalSDK.OfflineSDKError.OUT_OF_VOC) {
			errorCode = 2;
		} else if (offlineError == IOralEvalSDK.OfflineSDKError.TEXT_TOO_LONG) {
			errorCode = 4;
		} else if (offlineError == IOralEvalSDK.OfflineSDKError.TEXT_EMPTY) {
			errorCode = 5;
		} else if (offlineError == IOralEvalSDK.OfflineSDKError.EXPIR) {
			errorCode = 6;
		}
		if (listener != null) {
			listener.onError(errorCode);
		}
	}

	/**
	 * 开始评测回调接口
	 */
	@Override
	public void onStart(IOralEvalSDK sdk, int value) {
		if (listener != null) {
			listener.onStart();
		}
	}

	/**
	 * 结束评测回调接口
	 */
	@Override
	public void onStop(IOralEvalSDK sdk, String resultJson, boolean flag,
			String text, IOralEvalSDK.EndReason reason) {
		String log = ioe.getLog();
		if (null == log) {
			log = "日志为空: onStop";
		}
		Log.i(TAG, "onError" + log);

		if (audioFileOutput != null) {
			try {
				audioFileOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				audioFileOutput = null;
			}
		}

		if (opusFileOut != null) {
			try {
				opusFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				opusFileOut = null;
			}
		}

		if (listener != null) {
			int result;
			// 0 when the session ended by user action, -2 for any other end reason.
			if (reason == IOralEvalSDK.EndReason.UserAction) {
				result = 0;
			} else {
				result = -2;
			}
			try {
				JSONObject jsonObject = new JSONObject(resultJson);
				Log.e("debug", resultJson);
				// The value is unused, but a missing "version" key throws JSONException, so that
				// result is reported as onStop(result, null).
				jsonObject.getString("version");
				String lines = jsonObject.getString("lines");
				// "lines" is parsed as a JSON array of EvaluateResult, and only its first element
				// is used.
				List<EvaluateResult> evaluateResultList = new Gson().fromJson(
						lines, new TypeToken<List<EvaluateResult>>() {
						}.getType());
				EvaluateResult evaluateResult = null;
				if (evaluateResultList != null && !evaluateResultList.isEmpty()) {
					evaluateResult = evaluateResultList.get(0);
				}
				if (evaluateResult != null) {
					float score = evaluateResult.getScore();
					// The overall score is rescaled on a 100-point scale and word scores on a
					// 10-point scale, both by SpeechUtils.raiseScore.
					evaluateResult.setScore(SpeechUtils.raiseScore(100.0F, score));
					List<Word> newWords = new ArrayList<Word>();
					if (!TextUtils.isEmpty(evaluateResult.getSample())) {
						// Words are kept only if their type is not 4 and their text occurs in the
						// sample. This is a substring test, so "a" matches inside "cat". An empty
						// sample leaves the word list empty.
						for (Word item : evaluateResult.getWords()) {
							if (item.getType() != 4
									&& evaluateResult.getSample().contains(
											item.getText())) {
								item.setScore(SpeechUtils.raiseScore(10.0F,
										item.getScore()));
								newWords.add(item);
							}
						}
					}
					evaluateResult.setWords(newWords);

				}
				// The streams above are closed even after a cancel, but the listener is not told.
				if (!isCancel) {
					listener.onStop(result, evaluateResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (!isCancel) {
					listener.onStop(result, null);
				}
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
				if (!isCancel) {
					listener.onStop(result, null);
				}
			}
		}
	}

	/**
	 * 设置音量回调接口
	 */
	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {
		if (listener != null) {
			listener.onVolume(volume);
		}
	}

	public String getUid() {
		return uid;
	}

	@Override
	public void SetOpusPath(String path) {
		opusNamePath = path;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void SetScoreAdjuest(float scoreAdjuest) {
		this.scoreAdjuest = scoreAdjuest;
	}

	@Override
	public void SetuseOfflineWhenFailedToConnectToServer(
			boolean useOfflineWhenFailedToConnectToServer) {
		this.useOfflineWhenFailedToConnectToServer = useOfflineWhenFailedToConnectToServer;
	}

	@Override
	public void onStartOralEval() {
		if (listener != null) {
			listener.onStartOralEval();
		}
	}

	@Override
	public void closeFileOutputStream() {
		if (audioFileOutput != null) {
			try {
				audioFileOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				audioFileOutput = null;
			}
		}

		if (opusFileOut != null) {
			try {
				opusFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				opusFileOut = null;
			}
		}
	}

}
