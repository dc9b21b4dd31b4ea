/*
 * Each launcher builds an intent for one screen, fills in the extra keys that screen reads and
 * starts it; createIntent, GO_BACK and start come from BaseJumpManager. Many methods are other
 * names for one launcher and only forward their arguments, so a change to what a screen receives
 * belongs in the launcher they call. Both openEpaperDetail overloads end in the 14-argument one,
 * which feeds ListenSpeakExamActivity. Bookcase launchers start from a fragment so that the result
 * goes back to it.
 */
package com.caldario.epaper.modules.epaper.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.ui.AddBookActivity;
import com.caldario.epaper.modules.epaper.ui.BookManageActivity;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.NewContentActivity2;
import com.caldario.epaper.modules.epaper.ui.SearchBookActivity;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.ListenSpeakExamActivity;
import com.caldario.epaper.modules.evaluate.ui.BaseSpeechActivity;
import com.caldario.epaper.modules.evaluate.ui.WordReadActivity;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.BaseJumpManager;

import java.io.Serializable;
import java.util.List;

/**
 * Static launchers of the book screens: a book's detail and catalogue, a chapter's resources, the
 * players and practice screens of a resource, and the bookcase screens. The first argument is the
 * string resource of the back button's label on the opened screen. A request code of 0 or more
 * starts the screen for a result.
 */
public class EpaperNavigator extends BaseJumpManager {

    /** Sentence reading with speech evaluation (module 10/127, sentence resources). */
    public static final String ACTION_LISTEN_SPEAK = "com.caldario.epaper.action.LISTEN_SPEAK";

    // -- book detail and catalogue -- //

    /**
     * Opens a book's detail and catalogue. action says where the book was opened from: 1 the book
     * library, 2 a service, 3 a scanned code, 4 a search, 5 the bookcase.
     */
    public static void openEpaper(int goBackRes, Activity activity, EpaperInfo epaperInfo,
                                  int action, int requestCode, int serviceId) {
        // This and startEpaper share createCatalogIntent, so CatalogNewActivity always gets the
        // book and action under the same keys; they differ only in adding the service id or the
        // server list.
        Intent it = createCatalogIntent(goBackRes, activity, epaperInfo, action);
        // Only this path passes a service id; startEpaper passes the server list instead.
        it.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        start(activity, it, requestCode);
    }

    /**
     * The book library's name for {@link #openEpaper(int, Activity, EpaperInfo, int, int, int)}.
     */
    public static void jumpToCatalog(int goBackRes, Activity activity, EpaperInfo epaperInfo,
                                     int action, int requestCode, int serviceId) {
        openEpaper(goBackRes, activity, epaperInfo, action, requestCode, serviceId);
    }

    /**
     * The search screen's name for {@link #openEpaper(int, Activity, EpaperInfo, int, int, int)}.
     */
    public static void jumpToBookDetail(int goBackRes, Activity activity, EpaperInfo epaperInfo,
                                        int action, int requestCode, int serviceId) {
        openEpaper(goBackRes, activity, epaperInfo, action, requestCode, serviceId);
    }

    /**
     * Opens a book found by a scanned code with the services that hold it; the screen shows an
     * error when one of them is required.
     */
    public static void startEpaper(int goBackRes, Activity activity, EpaperInfo epaperInfo,
                                   int action, int requestCode, List<EpaperInfo.Server> servers) {
        Intent it = createCatalogIntent(goBackRes, activity, epaperInfo, action);
        // The cast lets the list go in as a Serializable: an ArrayList passes, a null list passes
        // as null, and a list type that is not Serializable throws ClassCastException here.
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        start(activity, it, requestCode);
    }

    private static Intent createCatalogIntent(int goBackRes, Activity activity,
                                              EpaperInfo epaperInfo, int action) {
        // createIntent adds the back label and target class; the catalogue screen gets the book
        // under INTENT_FLAG_OBJ.
        Intent it = createIntent(goBackRes, activity, CatalogNewActivity.class);
        it.putExtra("INTENT_FLAG_OBJ", epaperInfo);
        it.putExtra("INTENT_FLAG_ACTION", action);
        return it;
    }

    /**
     * Opens the resource list of a catalogue folder.
     */
    public static void openCatalogue(int goBackRes, Activity activity, CatalogueInfo catalogueInfo,
                                     int serviceId, EpaperInfo epaperInfo,
                                     List<EpaperInfo.Server> servers) {
        Intent it = createIntent(goBackRes, activity, NewContentActivity2.class);
        it.putExtra("INTENT_FLAG_CATALOGUE_INFO", catalogueInfo);
        it.putExtra("INTENT_FLAG_OBJ", epaperInfo);
        it.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        // Same cast rule for the server list as in startEpaper.
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        // Always started without a result, whatever the caller might want back.
        activity.startActivity(it);
    }

    /**
     * Opens a downloaded chapter package: the list of its resources, read from the package.
     */
    public static void openDownloadedChapter(int goBackRes, Activity activity, DownLoadInfo info,
                                             int serviceId, EpaperInfo epaperInfo,
                                             List<EpaperInfo.Server> servers) {
        // EpaperQRDetailActivity gets the DownLoadInfo under INTENT_FLAG_OBJ and the book under
        // INTENT_FLAG_EPAPER_INFO, unlike the catalogue, which gets the book under
        // INTENT_FLAG_OBJ.
        Intent it = createIntent(goBackRes, activity, EpaperQRDetailActivity.class);
        it.putExtra("INTENT_FLAG_OBJ", info);
        it.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        it.putExtra("INTENT_FLAG_EPAPER_INFO", epaperInfo);
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        activity.startActivity(it);
    }

    // -- resources -- //

    /**
     * Plays a listening or dictation resource (modules 5 and 30). A download of type 1 is the
     * resource itself; otherwise the resource is entry moduleIndex of the module.
     */
    public static void openEpaper(int goBackRes, Activity activity, DownLoadInfo info,
                                  Module module, int moduleIndex) {
        // Keys are the same ones ListenSpeakExamActivity reads for a download, module and
        // position; this screen is started without a result.
        Intent it = createIntent(goBackRes, activity, TheHearingActivity.class);
        it.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        it.putExtra("INTENT_FLAG_OBJ", module);
        it.putExtra("INTENT_FLAG_POSITION", moduleIndex);
        activity.startActivity(it);
    }

    /**
     * ModuleOpener's name for {@link #openEpaper(int, Activity, DownLoadInfo, Module, int)}.
     */
    public static void jumpToEpaperDetail(int goBackRes, Activity activity, DownLoadInfo info,
                                          Module module, int moduleIndex) {
        openEpaper(goBackRes, activity, info, module, moduleIndex);
    }

    /**
     * Word reading with speech evaluation. speakingType is the homework's reading mode (1 read
     * after the recording, 2 read alone); serviceType is the service the work belongs to.
     */
    public static void openWordRead(int goBackRes, Activity activity, String workId,
                                    DownLoadInfo info, Module module,
                                    RequirementContent requirement, int resourceIndex,
                                    int speakingType, int requestCode, String classId,
                                    String versionId, int serviceType, boolean isReviewMode,
                                    WorkContents workContents) {
        Intent it = createIntent(goBackRes, activity, WordReadActivity.class);
        // WordReadActivity's extras use BaseSpeechActivity's key constants, so key names stay in
        // step with that class.
        it.putExtra(BaseSpeechActivity.EXTRA_WORK_ID, workId);
        it.putExtra(BaseSpeechActivity.EXTRA_DOWNLOAD_INFO, info);
        it.putExtra(BaseSpeechActivity.EXTRA_MODULE, module);
        it.putExtra(BaseSpeechActivity.EXTRA_REQUIREMENT, requirement);
        it.putExtra(BaseSpeechActivity.EXTRA_POSITION, resourceIndex);
        it.putExtra(BaseSpeechActivity.EXTRA_WORK_MODE, speakingType);
        it.putExtra(BaseSpeechActivity.EXTRA_CLASS_ID, classId);
        it.putExtra(BaseSpeechActivity.EXTRA_VERSION_ID, versionId);
        it.putExtra(BaseSpeechActivity.EXTRA_SERVICE_TYPE, serviceType);
        it.putExtra(BaseSpeechActivity.EXTRA_REVIEW_MODE, isReviewMode);
        it.putExtra(BaseSpeechActivity.EXTRA_WORK_CONTENTS, workContents);
        start(activity, it, requestCode);
    }

    /**
     * Sentence reading with speech evaluation. evaluateType is how the sentences are read (1 after
     * the recording, 11 aloud, 21 from memory).
     */
    public static void openListenSpeak(int goBackRes, Activity activity, String workId,
                                       DownLoadInfo info, Module module,
                                       RequirementContent requirement, int resourceIndex,
                                       int evaluateType, int requestCode, int serviceType,
                                       String classId, int contentId, WorkContents workContents) {
        // No class is named: the intent goes to whichever activity declares this action. Since
        // createIntent is not used, the back label is put under GO_BACK by hand.
        Intent it = new Intent(ACTION_LISTEN_SPEAK);
        it.putExtra(GO_BACK, goBackRes);
        it.putExtra(BaseSpeechActivity.EXTRA_WORK_ID, workId);
        it.putExtra(BaseSpeechActivity.EXTRA_DOWNLOAD_INFO, info);
        it.putExtra(BaseSpeechActivity.EXTRA_MODULE, module);
        it.putExtra(BaseSpeechActivity.EXTRA_REQUIREMENT, requirement);
        it.putExtra(BaseSpeechActivity.EXTRA_POSITION, resourceIndex);
        // The evaluate type and content id use literal keys rather than BaseSpeechActivity
        // constants, so the receiving screen must read these exact strings.
        it.putExtra("INTENT_FLAG_EVALUATE_TYPE", evaluateType);
        it.putExtra(BaseSpeechActivity.EXTRA_SERVICE_TYPE, serviceType);
        it.putExtra(BaseSpeechActivity.EXTRA_CLASS_ID, classId);
        it.putExtra("INTENT_FLAG_CONTENT_ID", contentId);
        it.putExtra(BaseSpeechActivity.EXTRA_WORK_CONTENTS, workContents);
        start(activity, it, requestCode);
    }

    /**
     * Opens the listen-speak mock exam of a resource (module 15). action is 1 for practice and 2
     * for homework; checkedResource lists the parts the teacher chose ("0,2,3"); jsonVersion is
     * the version of the chapter package the resource comes from; type goes on as
     * INTENT_FLAG_TYPE. The extras keep the keys of ListenSpeakResultActivity, which the exam
     * opens at the end.
     */
    public static void openEpaperDetail(int goBackRes, Activity activity, String workId,
                                        DownLoadInfo info, Module module, int moduleIndex,
                                        String classId, String jsonVersion, String checkedResource,
                                        int action, int requestCode, int serviceId,
                                        WorkContents workContents, int type) {
        Intent it = createIntent(goBackRes, activity, ListenSpeakExamActivity.class);
        // These are the keys ListenSpeakExamActivity.preCreate reads; an empty work id leaves the
        // exam's workId at "0".
        it.putExtra("INTENT_FLAG_WORK_ID", workId);
        it.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        it.putExtra("INTENT_FLAG_OBJ", module);
        it.putExtra("INTENT_FLAG_POSITION", moduleIndex);
        it.putExtra("INTENT_FLAG_CLASS_ID", classId);
        it.putExtra("INTENT_FLAG_JSON_VERSION", jsonVersion);
        // The exam keeps the items at these indices in the given order, so "0,2,3" keeps three big
        // questions.
        it.putExtra("INTENT_FLAG_CHECKED_RESOURCE", checkedResource);
        // The exam passes action on unchanged to the result screen.
        it.putExtra("INTENT_FLAG_ACTION", action);
        it.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        it.putExtra("INTENT_FLAG_LSW_WORK_CONTENTS", workContents);
        it.putExtra("INTENT_FLAG_TYPE", type);
        start(activity, it, requestCode);
    }

    /**
     * The mock exam of a resource downloaded on its own (a download of type 1, no module).
     */
    public static void openEpaperDetail(int goBackRes, Activity activity, String workId,
                                        DownLoadInfo info, String classId, String checkedResource,
                                        int action, int requestCode, int serviceId,
                                        WorkContents workContents, int type) {
        // The module is null and its index -1, so the exam can find the paper only through the
        // download, which it does when the download's type is 1.
        openEpaperDetail(goBackRes, activity, workId, info, null, -1, classId, null,
                checkedResource, action, requestCode, serviceId, workContents, type);
    }

    /**
     * The homework list's name for the 11-argument
     * {@link #openEpaperDetail(int, Activity, String, DownLoadInfo, String, String, int, int, int, WorkContents, int)}.
     */
    public static void openEpaperWithCheck(int goBackRes, Activity activity, String workId,
                                           DownLoadInfo info, String classId,
                                           String checkedResource, int action, int requestCode,
                                           int serviceId, WorkContents workContents, int type) {
        // Forwards unchanged, in the same argument order.
        openEpaperDetail(goBackRes, activity, workId, info, classId, checkedResource, action,
                requestCode, serviceId, workContents, type);
    }

    /**
     * ModuleOpener's name for the 11-argument openEpaperDetail.
     */
    public static void jumpToReadPaper(int goBackRes, Activity activity, String workId,
                                       DownLoadInfo info, String classId, String checkedResource,
                                       int action, int requestCode, int serviceId,
                                       WorkContents workContents, int type) {
        openEpaperDetail(goBackRes, activity, workId, info, classId, checkedResource, action,
                requestCode, serviceId, workContents, type);
    }

    /**
     * ModuleOpener's name for the 14-argument openEpaperDetail.
     */
    public static void jumpToReadPaperOfModule(int goBackRes, Activity activity, String workId,
                                               DownLoadInfo info, Module module, int moduleIndex,
                                               String classId, String jsonVersion,
                                               String checkedResource, int action,
                                               int requestCode, int serviceId,
                                               WorkContents workContents, int type) {
        openEpaperDetail(goBackRes, activity, workId, info, module, moduleIndex, classId,
                jsonVersion, checkedResource, action, requestCode, serviceId, workContents, type);
    }

    // -- bookcase -- //

    /**
     * Opens the book library; the fragment gets RESULT_OK when books were added to the bookcase.
     */
    public static void openAddBook(int goBackRes, Activity activity, Fragment fragment,
                                   int requestCode) {
        Intent it = createIntent(goBackRes, activity, AddBookActivity.class);
        // Started from the fragment so that the fragment's onActivityResult gets the result;
        // activity only builds the intent.
        fragment.startActivityForResult(it, requestCode);
    }

    /**
     * The bookcase items' name for {@link #openAddBook(int, Activity, Fragment, int)}.
     */
    public static void jumpToAddBook(int goBackRes, Activity activity, Fragment fragment,
                                     int requestCode) {
        openAddBook(goBackRes, activity, fragment, requestCode);
    }

    /**
     * Opens the bookcase's books for removal; the fragment gets RESULT_OK with the books left
     * (INTENT_FLAG_OBJ_LIST) once a book was removed.
     */
    public static void openBookManage(int goBackRes, Activity activity, Fragment fragment,
                                      List<EpaperInfo> books, int requestCode) {
        Intent it = createIntent(goBackRes, activity, BookManageActivity.class);
        // The list may still hold the add-a-book slot; BookManageActivity drops it.
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) books);
        fragment.startActivityForResult(it, requestCode);
    }

    /**
     * Opens the book search; RESULT_OK means a book was added to the bookcase there.
     */
    public static void jumpToSearchBook(int goBackRes, Activity activity, int requestCode) {
        Intent it = createIntent(goBackRes, activity, SearchBookActivity.class);
        // A negative request code starts the search without a result, by start's rule above.
        start(activity, it, requestCode);
    }
}
