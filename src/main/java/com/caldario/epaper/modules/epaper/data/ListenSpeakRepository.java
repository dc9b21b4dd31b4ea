/*
 * Builds JSON bodies by hand and posts them as raw bytes through ByteBodyRequest, except getScore,
 * which sends an ordinary parameter request. uploadAnswer does its file work on the pool and
 * returns to the main handler before calling post; submitWork and getScore queue on the caller's
 * thread. All three requests go under the session's request tag.
 */
package com.caldario.epaper.modules.epaper.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.Request;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.LswScoreResult;
import com.caldario.epaper.modules.epaper.bean.LswUploadResult;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;
import com.caldario.epaper.modules.epaper.session.EpaperStoreManager;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The server side of the listen-speak exam: each recording is uploaded on its own
 * (uploadAnswer → RecordSubmitPart), then the work is submitted with the other answers
 * (submitWork → LswUploadResult, which may name parts to upload again), then the score is asked
 * for (getScore → LswScoreResult; status 16 while the server is still scoring).
 */
public class ListenSpeakRepository {

    private static final String TAG = "ListenSpeakRepository";

    private static ListenSpeakRepository instance;

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ListenSpeakRepository() {
    }

    public static synchronized ListenSpeakRepository getInstance() {
        if (instance == null) {
            instance = new ListenSpeakRepository();
        }
        return instance;
    }

    /**
     * 上传一条录音答案。The recording (the first answer content's path) is read on the pool and
     * sent with its md5, so that the server can tell a damaged upload; success gets the
     * RecordSubmitPart naming the stored part. A recording that cannot be read fails with
     * failed(msg) without calling the server.
     */
    public void uploadAnswer(final LswAnswer answer, final RequestCallback callback) {
        // Reading and base64-encoding the whole recording happen on a pool thread, which keeps
        // large files off the main thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final byte[] body = buildUploadBody(answer);
                // Posting back to the main handler means both the failure callback and the request
                // queueing happen on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null body covers every local problem (no contents, null path, missing
                        // or empty file, read error) and fails with a text message, not a resource
                        // id as EpaperApi does.
                        if (body == null) {
                            callback.failed(CWSys.getContext().getString(R.string.lsw_record_missing));
                            return;
                        }
                        post(EpaperActions.UPLOAD_LSW_ANSWER, body, RecordSubmitPart.class, callback);
                    }
                });
            }
        }, 10);
    }

    /**
     * 提交听说模考。The answers given are the ones that are not recordings (choices and blanks);
     * totalRecordSize is how many recordings were uploaded for this uuid. The resource is named by
     * the download when it is a resource download (type 1), else by the module and position.
     */
    public void submitWork(String uuid, String workId, String classId, int workTime, int serviceId,
                           ArrayList<LswAnswer> answers, DownLoadInfo downloadInfo, Module module,
                           int position, int contentId, float totalScore, int totalRecordSize,
                           RequestCallback callback) {
        // Fields common to every submission go first; the resource fields below come from one of
        // two sources.
        JsonObject work = new JsonObject();
        work.addProperty("uuid", uuid);
        work.addProperty("workId", workId);
        work.addProperty("classId", classId);
        work.addProperty("serviceId", serviceId);
        work.addProperty("workLong", workTime);
        work.addProperty("contentId", contentId);
        work.addProperty("workScore", totalScore);
        work.addProperty("totalRecordSize", totalRecordSize);
        // packageId and cId come only from the download, so with no downloadInfo they are left out
        // entirely.
        if (downloadInfo != null) {
            work.addProperty("packageId", downloadInfo.getBookId());
            work.addProperty("cId", downloadInfo.getChapterId());
        }
        // Download fields are used when the download is of type 1 or no module is given; e.g. type
        // 2 with a module uses the module's entry at position, while a null download and a null
        // module add no resource fields at all.
        if ((downloadInfo != null && downloadInfo.getType() == 1) || module == null) {
            if (downloadInfo != null) {
                work.addProperty("moduleId", downloadInfo.getModuleId());
                work.addProperty("versionId", downloadInfo.getVersionId());
                work.addProperty("resourceName", downloadInfo.getResourceName());
                work.addProperty("resourceType", downloadInfo.getResourceType());
            }
        } else {
            // position must index the module's resource list; an out-of-range value throws here,
            // before anything is sent.
            ModuleContent content = module.getResourceList().get(position);
            work.addProperty("moduleId", module.getModuleInfo().getModuleId() + "");
            work.addProperty("versionId", content.getVersionId());
            work.addProperty("parentVersionId", content.getParentVersionId());
            work.addProperty("resourceName", content.getResourceName());
            work.addProperty("resourceType", content.getResourceType());
        }
        // A null list is sent as an empty array, so the body always has an answers field.
        work.add("answers", gson.toJsonTree(answers != null ? answers : new ArrayList<LswAnswer>()));

        post(EpaperActions.SUBMIT_LSW_WORK, utf8(work.toString()), LswUploadResult.class, callback);
    }

    /**
     * 获取听说模考成绩
     */
    public void getScore(String doworkId, RequestCallback callback) {
        // doworkId goes as a plain parameter, with LswScoreResult as the response class; there is
        // no JSON body.
        Map<String, String> param = HttpRequest.params(EpaperActions.class, EpaperActions.GET_LSW_SCORE);
        param.put("doworkId", doworkId);
        BaseRequestUtil.getInstance().send(param, LswScoreResult.class, callback, EpaperStoreManager.getInstance().getRequestTag());
    }

    /**
     * Posts the JSON body to the action; its data is parsed into responseClass.
     */
    private static void post(String action, final byte[] body, Class<?> responseClass, RequestCallback callback) {
        // One CallbackAnswer serves as both the error listener and the response callback, so
        // success and failure reach the same RequestCallback.
        BaseRequestUtil.CallbackAnswer answer = new BaseRequestUtil.CallbackAnswer(callback);
        // The anonymous subclass captures body, which is why the array is final; getBody returns
        // the same array on every call.
        ByteBodyRequest request = new ByteBodyRequest(Request.Method.POST,
                HttpRequest.params(EpaperActions.class, action), answer, answer) {
            @Override
            public byte[] getBody() {
                return body;
            }
        };
        request.setResponseDataType(2);
        request.setResponseClazz(responseClass);
        BaseRequestUtil.getInstance().add(request, EpaperStoreManager.getInstance().getRequestTag());
    }

    /**
     * The upload's JSON: the answer's identity and the recording as base64 with its md5; null
     * when the recording is missing, empty or unreadable.
     */
    private byte[] buildUploadBody(LswAnswer answer) {
        // Each check returns null instead of throwing, so uploadAnswer can turn every local
        // problem into one failure message.
        if (answer.getAnswerContents() == null || answer.getAnswerContents().isEmpty()) {
            return null;
        }
        // Only the first answer content is uploaded, and its content is taken as the recording's
        // file path; any further contents are ignored.
        String path = answer.getAnswerContents().get(0).getContent();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A zero-length file is rejected along with a missing file or a directory, since there
        // would be nothing to send.
        if (!file.isFile() || file.length() <= 0) {
            return null;
        }
        byte[] data;
        try {
            data = readAll(file);
        } catch (IOException e) {
            CWLog.e(TAG, "cannot read " + path + ": " + e);
            return null;
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("uuid", answer.getWorkSaveUUid());
        upload.addProperty("versionId", answer.getVersionId());
        upload.addProperty("parentVersionId", answer.getParentVersionId());
        upload.addProperty("answerType", answer.getAnswerType());
        upload.addProperty("workLong", answer.getWorkLong());
        upload.addProperty("refScore", answer.getRefScore());
        upload.addProperty("fileName", file.getName());
        // size is the byte count of the raw file, not of the base64 text; e.g. 3000 bytes encode
        // to 4000 characters, but size stays 3000.
        upload.addProperty("size", data.length);
        // The digest is taken over the raw bytes, the same bytes data holds once its base64 is
        // decoded.
        upload.addProperty("md5", md5(data));
        upload.addProperty("data", Base64.encodeToString(data, Base64.NO_WRAP));
        return utf8(upload.toString());
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Presized to the file length as a hint only; the loop reads until end of stream, so
            // the whole file is copied even if its length changed.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(byte[] data) {
        try {
            // Each digest byte is masked to 0..255 and written as two lowercase hex digits, e.g.
            // byte -1 gives "ff" and 10 gives "0a", for 32 characters in all.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is treated as impossible and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
