/*
 * Turns a scanned QR payload into a screen. A package id is looked up as a book or an epaper, and
 * a download code is expanded into a list of download entries. scanBook and scanEpaperQr both end
 * in jumpToEpaper, which fetches the epaper list for the package and then chooses between opening
 * the epaper, the new-type detail screen and the info screen. scanDownloadQr builds its entries
 * and navigates without that list. The scan methods receive results through RequestCallback
 * subclasses built from the activity and the current user id, and the handler keeps no state
 * besides its lazily created singleton.
 */
package com.caldario.epaper.modules.scan.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.bean.QrBook;
import com.caldario.epaper.modules.scan.bean.Resourse;
import com.caldario.epaper.modules.scan.intent.ScanNavigator;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.BaseCallback;

import java.util.ArrayList;
import java.util.List;

public class ScanHandler {

    /**
     * Created on the first getInstance call and reset by clearInstance; after a reset, the next
     * getInstance builds a fresh handler.
     */
    private static ScanHandler instance;

    private ScanHandler() {
    }

    public static ScanHandler getInstance() {
        // The unlocked check skips synchronization once the instance exists. createInstance checks
        // again under the class lock, so two racing first calls still construct only one handler.
        if (null == instance) {
            createInstance();
        }

        return instance;
    }

    private synchronized static void createInstance() {
        if (null == instance) {
            instance = new ScanHandler();
        }
    }

    /**
     * @function 书籍二维码
     */
    public void scanBook(final Activity activity, final String packageId) {
        // Asks the server for the book behind packageId; concatenating with "" turns the numeric
        // user id into the string the callback takes.
        ScanApi.getBookInfo(packageId, new RequestCallback(activity,
                "" + EApplication.getInstance().getUserInfo().getUserId()) {

            @Override
            public void failed(Object error) {
                // String.valueOf prints a null error as "null" instead of throwing.
                CWToast.makeToast(activity, String.valueOf(error), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void failed(int error_code, Object error) {
                super.failed(error_code, error);
            }

            @Override
            public void success(Object result) {
                // A null book ends the scan with nothing shown. A book continues to jumpToEpaper
                // with no download list and no QR info, so that method takes its book branch.
                QrBook book = (QrBook) result;
                if (book != null) {
                    jumpToEpaper(EApplication.SCAN_REQUEST_CODE, packageId, activity, null, null, book);
                }
            }
        });
    }

    /**
     * Download codes go straight to the new-type detail screen in preview mode (a chapter package
     * to the info screen) and never check the epaper list.
     */
    public void scanDownloadQr(final Activity activity, final String url) {
        // The scanned URL itself is sent as the id for the QR-info request.
        loadDownloadInfo(activity, url);

    }

    public void scanEpaperQr(final Activity activity, String packageId) {
        // Uses the same QR-info request as download codes, but the result is routed through
        // jumpToEpaper, which checks the epaper list first.
        loadEpaperInfo(activity, packageId);
    }

    /**
     * Requests QR info for the scanned string and converts the reply into DownLoadInfo entries for
     * the detail or info screen.
     */
    private void loadDownloadInfo(final Activity activity, String result) {
        requestQrInfo(result, new RequestCallback(activity,
                "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object error) {
                CWLog.d("Scan", error.toString());
                CWToast.makeToast(activity, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void failed(int error_code, Object error) {
                CWLog.d("Scan", error.toString());
                // Code 5001 opens the info screen with no list, no URL and the publish flag true,
                // instead of showing a toast.
                if (5001 == error_code) {// 无效二维码
                    ScanNavigator.startEpaperQRInfo(
                            R.string.go_back, activity, null,
                            null, true, null);
                } else {
                    // Any other code falls through to RequestCallback's default handling.
                    super.failed(error_code, error);
                }

            }

            @Override
            public void success(Object result) {
                // Any exception while building the list, such as a failed cast or a null resource
                // list in the for-each, is caught below and shown as the invalid-data toast.
                try {
                    CWLog.d("Scan", result.toString());
                    EpaperQRInfo info = (EpaperQRInfo) result;
                    ArrayList<DownLoadInfo> downLoadInfos = new ArrayList<DownLoadInfo>();
                    DownLoadInfo downLoadInfo = null;
                    if (info != null) {
                        // cType 1 yields one entry per resource; any other cType yields a single
                        // entry for the whole package.
                        if (info.getcType() == 1) {// 是新类型的
                            ArrayList<Resourse> resourseList = info
                                    .getResourceList();
                            for (Resourse resource : resourseList) {
                                // Package-level fields are copied into every entry, while URL,
                                // save path, size and module data come from the resource.
                                downLoadInfo = new DownLoadInfo();
                                downLoadInfo.setIsPublish(info.getIsPublish());
                                downLoadInfo.setBookId(info.getPackageId());
                                downLoadInfo.setBookName(info.getPackageName());
                                downLoadInfo.setChapterId(info.getcId());
                                downLoadInfo.setChapterName(info.getCodeName());
                                downLoadInfo.setIconUrl(info.getPackageCover());
                                downLoadInfo.setSubjectId(info.getSubjectId());
                                downLoadInfo.setType(info.getcType());
                                downLoadInfo.setUrl(resource.getResourceUrl());
                                // The local save path is derived from the resource URL, so it
                                // follows whatever FileImageUtils maps that URL to.
                                downLoadInfo
                                        .setSavePath(FileImageUtils
                                                .getLocalResourcePath(resource
                                                .getResourceUrl()));
                                String fileSize = resource.getFileSize();
                                downLoadInfo.setModuleName(resource.getModuleName());
                                downLoadInfo.setResourceName(resource
                                        .getResourceName());
                                downLoadInfo.setResourceType(resource
                                        .getResourceType());
                                downLoadInfo.setModuleId(resource.getModuleId() + "");
                                downLoadInfo.setVersionId(resource.getVersionId());
                                // The key is the QR URL plus a trailing comma, so "abc" becomes
                                // "abc,"; every entry built from one code shares it.
                                downLoadInfo.setKey(info.getUrl() + ",");
                                downLoadInfo.setStatus(0);
                                // Only the text before the first space is kept, so "12.5 MB"
                                // stores "12.5". A size that is empty or has no space leaves the
                                // size unset.
                                if (!TextUtils.isEmpty(fileSize)
                                        && fileSize.contains(" ")) {
                                    downLoadInfo.setSize(fileSize.split(" ")[0]);
                                }
                                downLoadInfos.add(downLoadInfo);
                            }
                        } else {// 是老的类型的

                            // The old type downloads one file from the package's own download URL,
                            // so no module or resource fields are set.
                            downLoadInfo = new DownLoadInfo();
                            downLoadInfo.setIsPublish(info.getIsPublish());
                            downLoadInfo.setBookId(info.getPackageId());
                            downLoadInfo.setBookName(info.getPackageName());
                            downLoadInfo.setChapterId(info.getcId());
                            downLoadInfo.setChapterName(info.getCodeName());
                            downLoadInfo.setIconUrl(info.getPackageCover());
                            downLoadInfo.setSubjectId(info.getSubjectId());
                            downLoadInfo.setType(info.getcType());
                            downLoadInfo.setUrl(info.getDownLoadUrl());
                            downLoadInfo.setSavePath(FileImageUtils
                                    .getLocalResourcePath(info
                                            .getDownLoadUrl()));
                            String fileSize = info.getFileSize();
                            downLoadInfo.setKey(info.getUrl() + ",");
                            downLoadInfo.setStatus(0);
                            if (!TextUtils.isEmpty(fileSize)
                                    && fileSize.contains(" ")) {
                                downLoadInfo.setSize(fileSize.split(" ")[0]);
                            }

                            downLoadInfos.add(downLoadInfo);
                        }
                    }
                    // A chapter package (old type) is listed by the info screen, resources by
                    // the detail screen in preview mode.
                    if (info != null && info.getcType() != 1) {
                        ScanNavigator.startEpaperQRInfo(R.string.go_back, activity,
                                downLoadInfos, info.getUrl(), false, null);
                        return;
                    }
                    ScanNavigator.startNewTypeQrDetail(
                            R.string.go_back, activity,
                            downLoadInfos, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    CWLog.d("Scan", e.toString());
                    CWToast.makeToast(activity, "无效数据", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Parses the reply exactly as loadDownloadInfo does, but hands the list and QR info to
     * jumpToEpaper so the package's epaper list decides the screen.
     */
    private void loadEpaperInfo(final Activity activity, String result) {

        requestQrInfo(result, new RequestCallback(activity,
                "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object error) {
                CWLog.d("Scan", error.toString());
                CWToast.makeToast(activity, "网络异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void failed(int error_code, Object error) {
                CWLog.d("Scan", error.toString());
                // Handled the same way as in loadDownloadInfo.
                if (5001 == error_code) {// 无效二维码
                    ScanNavigator.startEpaperQRInfo(
                            R.string.go_back, activity, null,
                            null, true, null);
                } else {
                    super.failed(error_code, error);
                }

            }

            @Override
            public void success(Object result) {
                try {
                    CWLog.d("Scan", result.toString());
                    EpaperQRInfo info = (EpaperQRInfo) result;
                    ArrayList<DownLoadInfo> downLoadInfos = new ArrayList<DownLoadInfo>();
                    DownLoadInfo downLoadInfo = null;
                    if (info != null) {
                        // Same per-resource versus single-entry split as in loadDownloadInfo.
                        if (info.getcType() == 1) {// 是新类型的
                            ArrayList<Resourse> resourseList = info
                                    .getResourceList();
                            for (Resourse resource : resourseList) {
                                downLoadInfo = new DownLoadInfo();
                                downLoadInfo.setIsPublish(info.getIsPublish());
                                downLoadInfo.setBookId(info.getPackageId());
                                downLoadInfo.setBookName(info.getPackageName());
                                downLoadInfo.setChapterId(info.getcId());
                                downLoadInfo.setChapterName(info.getCodeName());
                                downLoadInfo.setIconUrl(info.getPackageCover());
                                downLoadInfo.setSubjectId(info.getSubjectId());
                                downLoadInfo.setType(info.getcType());
                                downLoadInfo.setUrl(resource.getResourceUrl());
                                downLoadInfo
                                        .setSavePath(FileImageUtils
                                                .getLocalResourcePath(resource
                                                        .getResourceUrl()));
                                String fileSize = resource.getFileSize();
                                downLoadInfo.setModuleName(resource.getModuleName());
                                downLoadInfo.setResourceName(resource
                                        .getResourceName());
                                downLoadInfo.setResourceType(resource
                                        .getResourceType());
                                downLoadInfo.setModuleId(resource.getModuleId() + "");
                                downLoadInfo.setVersionId(resource.getVersionId());
                                downLoadInfo.setKey(info.getUrl() + ",");
                                downLoadInfo.setStatus(0);
                                if (!TextUtils.isEmpty(fileSize)
                                        && fileSize.contains(" ")) {
                                    downLoadInfo.setSize(fileSize.split(" ")[0]);
                                }
                                downLoadInfos.add(downLoadInfo);
                            }
                        } else {// 是老的类型的

                            downLoadInfo = new DownLoadInfo();
                            downLoadInfo.setIsPublish(info.getIsPublish());
                            downLoadInfo.setBookId(info.getPackageId());
                            downLoadInfo.setBookName(info.getPackageName());
                            downLoadInfo.setChapterId(info.getcId());
                            downLoadInfo.setChapterName(info.getCodeName());
                            downLoadInfo.setIconUrl(info.getPackageCover());
                            downLoadInfo.setSubjectId(info.getSubjectId());
                            downLoadInfo.setType(info.getcType());
                            downLoadInfo.setUrl(info.getDownLoadUrl());
                            downLoadInfo.setSavePath(FileImageUtils
                                    .getLocalResourcePath(info
                                            .getDownLoadUrl()));
                            String fileSize = info.getFileSize();
                            downLoadInfo.setKey(info.getUrl() + ",");
                            downLoadInfo.setStatus(0);
                            if (!TextUtils.isEmpty(fileSize)
                                    && fileSize.contains(" ")) {
                                downLoadInfo.setSize(fileSize.split(" ")[0]);
                            }

                            downLoadInfos.add(downLoadInfo);
                        }
                    }
                    // A null info makes getPackageId throw here, which the catch reports as the
                    // invalid-data toast. The epaper list is requested with the package id from
                    // the QR info, not with the scanned string.
                    jumpToEpaper(EApplication.SCAN_REQUEST_CODE, info.getPackageId(), activity, downLoadInfos, info, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    CWLog.d("Scan", e.toString());
                    CWToast.makeToast(activity, "无效数据", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Pass-through to ScanApi; the callers cast a successful result to EpaperQRInfo.
     */
    public void requestQrInfo(String packageResId, BaseCallback requestCallback) {
        ScanApi.getQrInfo(packageResId, requestCallback);
    }

    /**
     * @function 0  联网获取试卷  一种处理   1 已下载的    二种处理  2  已下载了新类型  N种处理
     **/
    public void jumpToEpaper(final int requestCode, final String packageResId, final Activity activity,
                             final ArrayList<DownLoadInfo> downLoadInfos,
                             final EpaperQRInfo qrInfo, final QrBook book) {
        // Exactly one of book and qrInfo decides the route. With a book, a non-empty list opens
        // the epaper directly. Otherwise qrInfo's cType picks the detail or info screen. An empty
        // list opens the info screen for either.
        requestEpaperList(requestCode, packageResId, new RequestCallback(activity,
                "" + EApplication.getInstance().getUserInfo().getUserId()) {

            @Override
            public void failed(Object error) {
                CWToast.makeToast(activity, String.valueOf(error), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void failed(int error_code, Object error) {
                super.failed(error_code, error);
            }

            @Override
            public void success(Object result) {
                try {
                    // Unchecked cast. A null result makes isEmpty throw, which ends in the
                    // invalid-data toast below.
                    List<EpaperInfo.Server> datas = (List<EpaperInfo.Server>) result;
                    if (!datas.isEmpty()) {//有数据
                        // scanBook passes no qrInfo, so this check must come before any qrInfo
                        // access.
                        if (book != null) {// 0  去逻辑判断服务器返回没有问题
                            // Builds the EpaperInfo from the book, turning the numeric package and
                            // product ids into strings with "" +. Only the first server entry is
                            // attached, but the whole list still goes to startEpaper.
                            EpaperInfo info = new EpaperInfo();
                            info.setPackageId("" + book.getPackageId());
                            info.setBookIntro(book.getBookIntro());
                            info.setCover(book.getCover());
                            info.setGrade(book.getGradeId());
                            info.setProductName(book.getPackageName());
                            info.setPackageType(book.getPackageType());
                            info.setPeriod(book.getPeriodId());
                            info.setProductId("" + book.getProductId());
                            info.setSubjectId(book.getSubjectId());

                            info.setServer(datas.get(0));
                            CWLog.d("Scan", "  scan  book   jump<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                            // scanBook passes a null list, so the size is logged only when a list
                            // is present.
                            if (downLoadInfos != null) {
                                CWLog.d("Scan", "  scan  book   jumpdownLoadInfos<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + downLoadInfos.size());
                            }
                            EpaperNavigator.startEpaper(
                                    R.string.go_back, activity,
                                    info, 3, -1, datas);
                        } else {//1 已下载的完成试卷跳转
                            // Relies on qrInfo being set whenever book is null, as loadEpaperInfo
                            // does.
                            if (qrInfo.getcType() == 1) {//新类型已经下载   2  已下载了新类型
                                CWLog.d("Scan", "new  type  jump<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                                // Preview is false here, unlike on the download-code path, and the
                                // epaper list is not passed on.
                                ScanNavigator.startNewTypeQrDetail(
                                        R.string.go_back, activity,
                                        downLoadInfos, false);
                            } else {//老类型已经下载
                                CWLog.d("Scan", "old  type  jump<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                                // The old type gets the info screen with the publish flag false
                                // and the fetched epaper list.
                                ScanNavigator.startEpaperQRInfo(
                                        R.string.go_back, activity,
                                        downLoadInfos, qrInfo.getUrl(), false, datas);
                            }
                        }
                    } else {
                        CWLog.d("Scan", "is no  data  jump<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                        // With no epaper entries the info screen opens with the publish flag true.
                        // A book code has no qrInfo, so it passes no URL.
                        ScanNavigator.startEpaperQRInfo(
                                R.string.go_back, activity,
                                downLoadInfos, qrInfo == null ? null : qrInfo.getUrl(), true, datas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CWToast.makeToast(activity, "无效数据！", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Delegates to ScanApi; jumpToEpaper expects the result as a List of EpaperInfo.Server.
     */
    public void requestEpaperList(int requestCode, String packageResId, BaseCallback requestCallback) {
        ScanApi.getEpaperList(requestCode, packageResId, requestCallback);
    }

    /**
     * Unlike requestEpaperList, this takes no package id, only the request code.
     */
    public void requestBookList(int requestCode, BaseCallback requestCallback) {
        ScanApi.getBookList(requestCode, requestCallback);
    }

    public void clearInstance() {
        // Drops the singleton so the next getInstance builds a new handler. Callbacks already in
        // flight keep their own reference to the old one through their enclosing instance.
        instance = null;
    }
}
