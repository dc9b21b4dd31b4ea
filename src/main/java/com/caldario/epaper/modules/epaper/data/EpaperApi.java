/*
 * Single entry point the epaper screens use for data: most methods forward straight to
 * EpaperApi2's static calls, a few build request parameters themselves, and every load method goes
 * through readLocal. readLocal parses a file with Gson on a pool thread and posts the outcome to
 * the main looper, where the released flag is checked before any callback fires. The singleton is
 * created lazily under the class lock and dropped by release, so a later getInstance builds a
 * fresh object whose flag is clear.
 */
package com.caldario.epaper.modules.epaper.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.DeleteEP;
import com.caldario.epaper.modules.epaper.session.EpaperStoreManager;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.caldario.mobilelib.utils.PathUtils;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * The epaper module's data access, as one object: the server calls (most of them are the static
 * calls of EpaperApi2, under the names the screens use) and the reads of the downloaded resource
 * JSON files. Local reads run on the background pool; their callbacks, like the server calls',
 * run on the main thread. A local read that fails calls failed(Object) with the id of the string
 * to show.
 */
public class EpaperApi {

    /**
     * Log tag for the read and parse failures in readLocal.
     */
    private static final String TAG = "EpaperApi";

    private static EpaperApi instance;

    /**
     * Gson instances are thread-safe, so every pool-thread read can share this one.
     */
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread no matter which pool
     * thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Set by release: reads still running then deliver nothing. */
    private volatile boolean released;

    private EpaperApi() {
    }

    /**
     * Synchronized on the class, the same lock release takes, so a release cannot interleave with
     * the null check and the assignment.
     */
    public static synchronized EpaperApi getInstance() {
        if (instance == null) {
            instance = new EpaperApi();
        }
        return instance;
    }

    /**
     * 查询服务下的电子报列表
     */
    public void getEpaperPage(long schoolId, long serviceId, int pageIndex, int pageSize, RequestCallback callback) {
        EpaperApi2.getEpaperPage(schoolId, serviceId, pageIndex, pageSize, callback);
    }

    /**
     * 获取个人书桌
     */
    public void getUserBookcase(int brandId, int pageIndex, int pageSize, RequestCallback callback) {
        // Screens call this getUserBookcase, but it sends EpaperApi2.getUserEpages.
        EpaperApi2.getUserEpages(brandId, pageIndex, pageSize, callback);
    }

    /**
     * 书籍目录。Without a tag of the caller's the request is queued under the session's tag.
     */
    public void getCatalogue(String packageId, String cId, Object tag, RequestCallback callback) {
        // sessionTag substitutes the session's tag only when tag is null; a non-null tag is passed
        // through unchanged.
        EpaperApi2.getCatelog(packageId, cId, sessionTag(tag), callback);
    }

    /**
     * 章节的栏目与资源
     */
    public void getChapterModules(String packageId, String chapterId, Object tag, RequestCallback callback) {
        EpaperApi2.getModules(packageId, chapterId, sessionTag(tag), callback);
    }

    /**
     * 老师布置的考试章节 id
     */
    public void getBookChapters(int brandId, int serviceId, String packageId, RequestCallback callback) {
        EpaperApi2.getPackageIds(brandId, serviceId, packageId, callback);
    }

    /**
     * 我的作业
     */
    public void getMyWorks(int brandId, int page, int pageSize, RequestCallback callback) {
        EpaperApi2.getMyWorks(brandId, page, pageSize, callback);
    }

    /**
     * 网页资源包的版本
     */
    public void getZipPackages(String version, RequestCallback callback) {
        EpaperApi2.getZipPackages(version, callback);
    }

    /**
     * 网页资源包的更新信息（同 getZipPackages）
     */
    public void getZipUpdateInfo(String version, RequestCallback callback) {
        EpaperApi2.getZipPackages(version, callback);
    }

    /**
     * 首页活动
     */
    public void getPlan(int brandId, long userId, RequestCallback callback) {
        EpaperApi2.getPlan(brandId, userId, callback);
    }

    /**
     * 栏目资源的下载信息
     */
    public void getModuleQrInfo(String packageId, String cId, String moduleId, String versionId, RequestCallback callback) {
        EpaperApi2.getModuleQrInfo(packageId, cId, moduleId, versionId, callback);
    }

    /**
     * 从书桌删除多本书
     */
    public void deleteBookcase(int brandId, ArrayList<DeleteEP> delParam, RequestCallback callback) {
        EpaperApi2.deleteEpapers(brandId, delParam, callback);
    }

    /**
     * 从书桌删除一本书
     */
    public void setDelBookcase(int brandId, String productId, int serviceId, RequestCallback callback) {
        // Wraps one book in a one-element DeleteEP list, so single and multiple deletes both go
        // through EpaperApi2.deleteEpapers.
        DeleteEP deleteEP = new DeleteEP();
        deleteEP.setProductId(productId);
        deleteEP.setServiceId(serviceId);
        ArrayList<DeleteEP> delParam = new ArrayList<DeleteEP>();
        delParam.add(deleteEP);
        EpaperApi2.deleteEpapers(brandId, delParam, callback);
    }

    /**
     * 添加到书桌：the book as sold under the given service.
     */
    public void addToBookcase(int brandId, String packageId, int serviceId, RequestCallback callback) {
        // Built here rather than in EpaperApi2: params names the action under EpaperActions, then
        // the three ids are added as strings, e.g. brandId 7 is sent as "7".
        Map<String, String> param = HttpRequest.params(EpaperActions.class, EpaperActions.ADD_TO_BOOKCASE);
        param.put("brandId", brandId + "");
        param.put("packageId", packageId);
        param.put("serviceId", serviceId + "");
        // A null response class is passed to send, and the request always goes under the session
        // tag, never under a caller's.
        BaseRequestUtil.getInstance().send(param, null, callback, EpaperStoreManager.getInstance().getRequestTag());
    }

    /**
     * Same as addToBookcase.
     */
    public void addToBookCase(int brandId, String packageId, int serviceId, RequestCallback callback) {
        addToBookcase(brandId, packageId, serviceId, callback);
    }

    /**
     * Where a downloaded resource lies: fileUrl is a path relative to the folder packages are
     * unpacked into, and under it resType's folder when one is given. For example ("1001",
     * "100101") gives the folder that chapter 100101 of book 1001 is unpacked into.
     */
    public String getResourceUrl(String fileUrl, String resType) {
        // Starts from the unzip root and appends each non-empty part after one separator, once
        // trimSeparators has stripped slashes from its ends; e.g. root R with ("/1001/", "100101")
        // gives R/1001/100101, and two empty parts give R alone.
        StringBuilder path = new StringBuilder(PathUtils.getUnzipPath());
        if (!TextUtils.isEmpty(fileUrl)) {
            path.append(File.separator).append(trimSeparators(fileUrl));
        }
        if (!TextUtils.isEmpty(resType)) {
            path.append(File.separator).append(trimSeparators(resType));
        }
        return path.toString();
    }

    /**
     * Reads a downloaded JSON file into the given class or generic type.
     */
    public void loadLocalObject(String path, Type type, RequestCallback callback) {
        // All four load methods share readLocal and differ only in name; type may be a Class or
        // the type taken from a Gson TypeToken.
        readLocal(path, type, callback);
    }

    /**
     * Same as loadLocalObject.
     */
    public void loadLocalJson(String path, Type type, RequestCallback callback) {
        readLocal(path, type, callback);
    }

    /**
     * Same as loadLocalObject; used for the resource JSON of a module.
     */
    public void loadResource(String path, Type type, RequestCallback callback) {
        readLocal(path, type, callback);
    }

    /**
     * Same as loadLocalObject.
     */
    public void request(String path, Type type, RequestCallback callback) {
        readLocal(path, type, callback);
    }

    /**
     * At sign-out: reads still running deliver nothing, and the next getInstance gives a new
     * object.
     */
    public void release() {
        // Set before the instance is dropped, so any result already posted to the main handler
        // sees the flag and is discarded; the field is volatile, so a release from any thread is
        // seen by the main-thread check.
        released = true;
        // Clears the singleton only if it is still this object, so releasing an old instance
        // cannot drop a newer one created after it.
        synchronized (EpaperApi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private Object sessionTag(Object tag) {
        return tag != null ? tag : EpaperStoreManager.getInstance().getRequestTag();
    }

    /**
     * Moves start forward and end back past any '/' or platform separator, then takes the
     * substring between them; e.g. "//a/b/" gives "a/b", inner slashes stay, and a string of only
     * separators gives "".
     */
    private static String trimSeparators(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && (path.charAt(start) == '/' || path.charAt(start) == File.separatorChar)) {
            start++;
        }
        while (end > start && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == File.separatorChar)) {
            end--;
        }
        return path.substring(start, end);
    }

    /**
     * A missing file fails with offline_answer (the resource must be downloaded), an unreadable
     * one with resource_damaged.
     */
    private void readLocal(final String path, final Type type, final RequestCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                int error = 0;
                // A null or empty path is treated like a missing file, and no File is built.
                File file = TextUtils.isEmpty(path) ? null : new File(path);
                // isFile is false for a directory as well, so a directory path also fails with
                // offline_answer.
                if (file == null || !file.isFile()) {
                    error = R.string.offline_answer;
                } else {
                    Reader reader = null;
                    try {
                        reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                        result = gson.fromJson(reader, type);
                        // Gson returns null for an empty file, which is reported as damaged rather
                        // than passed to success.
                        if (result == null) {
                            error = R.string.resource_damaged;
                        }
                    } catch (IOException e) {
                        // I/O errors and JSON syntax or mapping errors are logged and both become
                        // resource_damaged, so the caller sees one message for any unreadable
                        // file.
                        CWLog.e(TAG, "cannot read " + path + ": " + e);
                        error = R.string.resource_damaged;
                    } catch (JsonParseException e) {
                        CWLog.e(TAG, "cannot parse " + path + ": " + e);
                        error = R.string.resource_damaged;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ignored) {
                                // the content was read already
                            }
                        }
                    }
                }
                final Object data = result;
                final int errorRes = error;
                // Failures are delivered through the main handler too, so callbacks never run on
                // the pool thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time rather than read time: a read that finishes
                        // after release is dropped, and a null callback makes the read a no-op.
                        if (released || callback == null) {
                            return;
                        }
                        if (errorRes != 0) {
                            // The string resource id is boxed and passed as the failure object;
                            // failed receives the id, not its text.
                            callback.failed(Integer.valueOf(errorRes));
                        } else {
                            callback.success(data);
                        }
                    }
                });
            }
        }, 10);
    }
}
