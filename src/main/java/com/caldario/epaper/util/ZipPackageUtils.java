/*
 * Keeps the HTML, audio and video resource packages unpacked under FilePaths.getBaseDir(), first
 * from bundled assets and then from packages listed by the server. checkAndUpdate runs on a pool
 * thread and checks four page folders. It either reports success at once or unpacks the bundled
 * zips, starts the offline evaluation SDK and hands the saved package list to syncZipPackages.
 * syncZipPackages asks EpaperApi for the package list for this app's version code, picks which
 * packages to fetch, and stores the new list. downloadPackage fetches one zip, replaces that
 * repo's folder and unzips it. isInsideBaseDir guards every path built from a repo name.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.caldario.epaper.modules.epaper.bean.ZipPackageInfo;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.caldario.mobilelib.utils.ZipHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class ZipPackageUtils {

    /**
     * The callback may be null. The caller hears success(true) here only when every page folder is
     * already complete. Otherwise it hears back, if at all, from a download started through
     * syncZipPackages.
     */
    public static void checkAndUpdate(final Context context, final RequestCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Starts true, and any missing folder or entry page clears it, so a single missing
                // page sends the whole run down the bundled-copy path.
                boolean pagesReady = true;
                // Cases 0 to 3 each test one folder under the base dir for its entry HTML file.
                for (int i = 0; i < 5; i++) {
                    switch (i) {
                        case 0:
                            //signUp
                            String folderPath=FilePaths.getBaseDir()+File.separator+"signUp";
                            File folder=new File(folderPath);
                            File file=new File(folderPath+File.separator+"signUp.html");
                            // Both conditions count: a folder that exists without its entry HTML,
                            // such as after a partial unzip, is treated as missing.
                            if(!folder.isDirectory()||!file.exists()) {
                                Log.d("ZipPackageUtils","####### !isLoacalHtmlFileExit test"+"#####"+"signUp");
                                pagesReady=false;
                            }

                            break;
                        case 1:
                            //onlinePaper
                            String folderPath1=FilePaths.getBaseDir()+File.separator+"onlinePaper";
                            File folder1=new File(folderPath1);
                            File file1=new File(folderPath1+File.separator+"paper.html");
                            if(!folder1.isDirectory()||!file1.exists()) {
                                Log.d("ZipPackageUtils","####### !isLoacalHtmlFileExit test"+"#####"+"onlinePaper");
                                pagesReady=false;
                            }
                            break;
                        case 2:
                            //newVideo
                            String folderPath2=FilePaths.getBaseDir()+File.separator+"newVideo";
                            File folder2=new File(folderPath2);
                            File file2=new File(folderPath2+File.separator+"newVideo.html");
                            if(!folder2.isDirectory()||!file2.exists()) {
                                Log.d("ZipPackageUtils","####### !isLoacalHtmlFileExit test"+"#####"+"newVideo");
                                pagesReady=false;
                            }
                            break;
                        case 3:
//                                    listenspeak
                            String folderPath3=FilePaths.getBaseDir()+File.separator+"ListenSpeak";
                            File folder3=new File(folderPath3);
                            File file3=new File(folderPath3+File.separator+"lsResult.html");
                            if(!folder3.isDirectory()||!file3.exists()) {
                                Log.d("ZipPackageUtils","####### !isLoacalHtmlFileExit test"+"#####"+"ListenSpeak");
                                pagesReady=false;
                            }
                            break;

                    }

                }

                //录音
                String destPath = FilePaths.getBaseDir() + File.separator + "test.mp3";
                File audioFile = new File(destPath);
                // The old copy is deleted so the asset is written fresh on every run, whatever
                // pagesReady is. The copy result is not checked.
                if(audioFile.exists())
                    audioFile.delete();
                FileImageUtils.copyAssetToFile(context,"test.mp3",audioFile);


                // With a null callback this test fails even when all pages are ready, so the
                // copy-and-sync path below runs in that case.
                if (pagesReady&&callback!=null){
                    Log.d("ZipPackageUtils","#######isLoacalHtmlFileExit && baseCallBack!=null"+"#####");
                    callback.success(true);
                }
//                这里进行启动首次更新，更新完成，使用
                else{

                    // Unlike html.zip and video.zip below, lsReform.zip is re-copied and unzipped
                    // every time this branch runs, even if its folder exists. It is unzipped into
                    // the base dir itself.
                    String destPath2 = FilePaths.getBaseDir() + File.separator + "lsReform.zip";
                    File listenspeakFile = new File(destPath2);
                    if(listenspeakFile.exists())
                        listenspeakFile.delete();
                    boolean isFileCopyLs = FileImageUtils.copyAssetToFile(context,"lsReform.zip",listenspeakFile);
                    CWLog.d("debug", "copy LISTENSPEAK " + isFileCopyLs);
                    // Unzip runs only after a successful copy, and its result is only logged.
                    if (isFileCopyLs) {
                        CWLog.d("debug", "unzip LISTENSPEAK " + ZipHelper.getInstance().unzip(destPath2, FilePaths.getBaseDir()));
                    }
                    // Records 1 when the offline SDK reports NOERROR and 2 for any other result.
                    // It is initialised with the app's files directory, after the ListenSpeak
                    // package has been unpacked.
                    AppConstants.offlineEvalState = OralEvalSDKFactory.initOfflineSDK(context.getApplicationContext(),context.getFilesDir().getAbsolutePath()) == IOralEvalSDK.OfflineSDKError.NOERROR?1:2;

                    //复制html包
                    String path=FilePaths.getBaseDir() + File.separator + "html";
                    // html.zip is copied and unpacked only when the html folder is absent, so an
                    // existing folder is left as it is.
                    if (!new File(path).isDirectory()){
                        String destPath1 = FilePaths.getBaseDir() + File.separator + "html.zip";
                        File htmlFile = new File(destPath1);
                        if(htmlFile.exists())
                            htmlFile.delete();
                        boolean isFileCopyVid = FileImageUtils.copyAssetToFile(context,"html.zip",htmlFile);
                        CWLog.d("debug", "copy html "+isFileCopyVid);
                        if (isFileCopyVid){
                            CWLog.d("debug", "unzip VIEDO " + ZipHelper.getInstance().unzip(destPath1, FilePaths.getBaseDir()));

                        }
                    }

                    //复制视频包
                    String path1=FilePaths.getBaseDir() + File.separator + "video";
                    // Same rule as the html package: video.zip is unpacked only when the video
                    // folder does not exist yet.
                    if (!new File(path1).isDirectory()){
                        String destPath3 = FilePaths.getBaseDir() + File.separator + "video.zip";
                        File htmlFile = new File(destPath3);
                        if(htmlFile.exists())
                            htmlFile.delete();
                        boolean isFileCopyVid = FileImageUtils.copyAssetToFile(context,"video.zip",htmlFile);
                        CWLog.d("debug", "copy html "+isFileCopyVid);
                        if (isFileCopyVid){
                            CWLog.d("debug", "unzip VIEDO " + ZipHelper.getInstance().unzip(destPath3, FilePaths.getBaseDir()));

                        }
                    }


                    // Copied into a final local for the anonymous callback. ready is true here
                    // only with a null callback. When a page is missing, ready is false, so
                    // directExit becomes true and every server package is downloaded again.
                    final boolean ready = pagesReady;
                    UserPrefStore.getInstance().loadSerializable(
                            "SHARE_KEY_ZIP_PACKAGE_LIST_INFO",
                            new RequestCallback() {
                                @Override
                                public void success(Object values) {
                                    // A null stored value goes through failed, which calls sync
                                    // with a null list and directExit true, so with no saved
                                    // record every server package is fetched fresh.
                                    if (values == null) failed(null); else {
                                        List<ZipPackageInfo> localPackageInfo =
                                                (List<ZipPackageInfo>) values;
                                        ZipPackageUtils.syncZipPackages(context,
                                                localPackageInfo,!ready,callback);
                                    }
                                }

                                @Override
                                public void failed(int code, Object content) {
                                    ZipPackageUtils.syncZipPackages(context, null,true,callback);

                                }

                                @Override
                                public void failed(Object content) {
                                    ZipPackageUtils.syncZipPackages(context,null,true,callback);
                                }
                            });}
            }
        },1);

    }



    /**
     * In directExit mode every listed package is cleared and downloaded, and only the last one
     * reports to baseCallBack. Otherwise packages are compared with localPackages by repoId and
     * digest, and each changed one reports. localPackages is iterated directly in that branch, so
     * it must be non-null there.
     */
    public static void syncZipPackages(final Context context,
                                       final List<ZipPackageInfo> localPackages,final boolean directExit,final RequestCallback baseCallBack) {
        // The server is queried with the numeric versionCode as a string, which is 0 when the
        // package lookup fails.
        String versionCode = String.valueOf(getVersionCode(context));
        EpaperApi.getInstance().getZipUpdateInfo(versionCode,
                new RequestCallback() {
                    @Override
                    public void success(Object msg) {
                        super.success(msg);
                        List<ZipPackageInfo> zpis = (List<ZipPackageInfo>) msg;
                        Log.d("MainActivity","#####getZipUpdateInfo success"+"########");
                        // For a null or empty list nothing is downloaded, the saved list stays as
                        // it was, and baseCallBack is not called.
                        if (zpis != null && zpis.size() > 0) {
                            Log.d("MainActivity","#####getZipUpdateInfo success"+"########"+zpis.size());
                            if (directExit) {
                                // With three packages, only index 2 is passed true. The callback
                                // therefore hears only from the third download, whatever order the
                                // downloads finish in.
                                for (int i = 0; i < zpis.size(); i++) {
                                    ZipPackageInfo info = zpis.get(i);
                                    if (!isInsideBaseDir(info.getRepoName()))
                                        continue;
                                    String path = FilePaths.getBaseDir()
                                            + File.separator+info.getRepoName();
                                    File file = new File(path);
                                    // The old folder is removed before the download starts, so the
                                    // pages are missing until completed() unzips the new copy.
                                    if (file.isDirectory())
                                        FileImageUtils.deleteRecursively(file);
                                    ZipPackageUtils.downloadPackage(info,
                                            FilePaths.getBaseDir() + File.separator + info.getRepoName()+".zip",i == zpis.size() -1,baseCallBack);
                                }
                            }else{
                                for (ZipPackageInfo newItem : zpis) {
                                    for (ZipPackageInfo item : localPackages) {
                                        // Local {repoId 7, digest a} against server {repoId 7,
                                        // digest b} triggers a download. An equal digest is
                                        // skipped. A server repo with no local match is never
                                        // downloaded on this path.
                                        if (item.getRepoId() == newItem.getRepoId() && !item.getDigest().equals(newItem.getDigest())) {
                                            // Both names are checked because the old folder is
                                            // deleted by the local name and the new zip is written
                                            // by the server name.
                                            if (!isInsideBaseDir(item.getRepoName()) || !isInsideBaseDir(newItem.getRepoName()))
                                                continue;
                                            String path = FilePaths.getBaseDir()
                                                    + File.separator+item.getRepoName();
                                            File file = new File(path);
                                            if (file.isDirectory())
                                                FileImageUtils.deleteRecursively(file);
                                            ZipPackageUtils.downloadPackage(newItem,
                                                    FilePaths.getBaseDir() + File.separator + newItem.getRepoName()+".zip",true,baseCallBack);
                                        }
                                    }
                                }
                            }

                            // Saved as soon as the downloads are queued, before any finishes, so
                            // the next comparison uses these digests whatever the downloads'
                            // outcome.
                            UserPrefStore.getInstance().saveSerializable(
                                    "SHARE_KEY_ZIP_PACKAGE_LIST_INFO",
                                    (Serializable) zpis);
                        }
                    }

                    @Override
                    public void failed(int code, Object content) {
                        Log.d("MainActivity","#####getZipUpdateInfo failed"+"########");
                        // Sends the coded failure to the single-argument overload so both failure
                        // paths share one recovery.
                        failed(content);
                    }

                    @Override
                    public void failed(Object content) {
                        Log.d("MainActivity","#####getZipUpdateInfo failed"+"########");
                        // With a saved list, every known package is fetched again from its stored
                        // URL. With a null list nothing happens and baseCallBack is not called.
                        if (localPackages != null) {
                            for (int i = 0; i < localPackages.size(); i++) {
                                ZipPackageInfo item = localPackages.get(i);
                                if (!isInsideBaseDir(item.getRepoName()))
                                    continue;
                                //目录保留：下载完成后由 completed() 替换，下载失败则原样保留
                                ZipPackageUtils.downloadPackage(item,
                                        FilePaths.getBaseDir() + File.separator + item.getRepoName()+".zip",i == localPackages.size() -1,baseCallBack);
                            }
                        }
                    }
                });
    }

    /**
     * target is the zip file path, always the base dir plus repoName plus .zip here.
     * isHandleForReadyExit decides whether this download reports to baseCallBack.
     */
    public static void downloadPackage(final ZipPackageInfo zipPackageInfo,
                                       final String target,final boolean isHandleForReadyExit,final RequestCallback baseCallBack) {

        // Returns without any callback, so a flagged task with an unsafe name leaves the caller
        // with no reply.
        if (!isInsideBaseDir(zipPackageInfo.getRepoName())) {
            return;
        }
        FileDownloader downloader = FileDownloader.getImpl();
        // This is set on the shared FileDownloader instance, so packages started in one loop are
        // fetched one at a time rather than in parallel.
        downloader.setMaxNetworkThreadCount(1);
        downloader
                .create(zipPackageInfo.getUrl())
                .setPath(target)
                .setCallbackProgressTimes(15)
                .setTag(zipPackageInfo)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d("ZipPackageUtils","########completed task.getTargetFilePath()"+"#####"+task.getTargetFilePath());

                        //之前文件删除
                        String path = FilePaths.getBaseDir()
                                + File.separator+zipPackageInfo.getRepoName();
                        File file = new File(path);
                        // The folder is cleared before unzipping so that files dropped from the
                        // new package do not remain.
                        FileImageUtils.deleteRecursively(file);

                        //解压文件
                        boolean isSuccess = ZipHelper
                                .getInstance()
                                .unzip(target,FilePaths.getBaseDir() + File.separator + zipPackageInfo.getRepoName());
                        Log.d("ZipPackageUtils","########addToUpZipTask isSuccess"+"#####"+isSuccess);
                        // Success is reported only for the flagged task with a callback present
                        // and a successful unzip. A failed unzip on that task reports nothing.
                        if (isHandleForReadyExit&&baseCallBack!=null&&isSuccess){
                            baseCallBack.success(true);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Only the flagged task reports an error, passing the Throwable as the
                        // failure content. Errors on other tasks are silent.
                        if (isHandleForReadyExit&&baseCallBack!=null){
                            baseCallBack.failed(e);
                        }
                    }

                    // warn, pending, progress and paused are left empty: only completion and error
                    // change files or notify the caller.
                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }
                }).start();
    }

    /**
     * Both paths are made canonical, so ".." and symlinks are resolved before the prefix test. For
     * example, "html" gives base/html and passes, "../x" resolves outside and fails, and "."
     * resolves to base itself, which lacks the trailing separator, so it fails. Null, empty names
     * and IOException also return false.
     */
    private static boolean isInsideBaseDir(String repoName) {
        if (repoName == null || repoName.length() == 0) {
            return false;
        }
        try {
            String base = new File(FilePaths.getBaseDir()).getCanonicalPath();
            String target = new File(base, repoName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads versionCode from the PackageManager for this app's own package. It returns 0 when the
     * lookup throws NameNotFoundException and prints the code and name to standard output.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            String version = pi.versionName;
            versionCode = pi.versionCode;
            System.out.println(versionCode + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


}
