/*
 * Builds intents for two implicit actions and starts them; the string keys of the extras are what
 * the receiving screens read. Both public openVideoExplanation forms lead into one private method
 * that writes every extra. Each launch therefore carries the same set of keys, with null or false
 * for anything a form does not take.
 */
package com.caldario.epaper.modules.viedoexplantion.intent;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.BaseJumpManager;

import java.io.Serializable;
import java.util.List;

/**
 * Static launchers of the video screens: the player of a book's intro video and the video
 * explanation of a resource (modules 123 and 126).
 */
public class VideoExplanationNavigator extends BaseJumpManager {

    /** The video player. */
    public static final String ACTION_PLAY_VIDEO = "com.caldario.epaper.action.PLAY_VIDEO";
    /** The video explanation of a resource. */
    public static final String ACTION_VIDEO_EXPLANATION = "com.caldario.epaper.action.VIDEO_EXPLANATION";

    /**
     * Plays a video of the video service: uu is the service's user id, vu the video's id. A video
     * downloaded before plays from the device. With a fragment, the fragment starts the player.
     */
    public static void playVideo(int type, Fragment fragment, int goBackRes, Activity activity,
                                 String uu, String vu, boolean fullScreen, int position,
                                 String title) {
        // The screen is found by this action alone; no class is named.
        Intent it = new Intent(ACTION_PLAY_VIDEO);
        it.putExtra(GO_BACK, goBackRes);
        // type, uu, vu, the full-screen flag, position and title are passed as given, with no
        // checks; a null uu or vu is sent as null.
        it.putExtra("INTENT_FLAG_TYPE", type);
        it.putExtra("INTENT_FLAG_UU", uu);
        it.putExtra("INTENT_FLAG_VU", vu);
        it.putExtra("INTENT_FLAG_FULL_SCREEN", fullScreen);
        it.putExtra("INTENT_FLAG_POSITION", position);
        it.putExtra("INTENT_FLAG_TITLE", title);
        // The fragment route starts the screen with fragment.startActivity and skips start, so the
        // activity argument is not used then.
        if (fragment != null) {
            fragment.startActivity(it);
        } else {
            start(activity, it, -1);
        }
    }

    /**
     * Opens the video explanation of a resource. A download of type 1 is the resource itself;
     * otherwise the resource is entry moduleIndex of the module. comment is the teacher's remark
     * on the homework, serviceId the service the resource is used under (-1 none).
     */
    public static void openVideoExplanation(int goBackRes, Activity activity, DownLoadInfo info,
                                            Module module, int moduleIndex, String comment,
                                            String resourceName, int serviceId, boolean preview,
                                            EpaperInfo epaperInfo) {
        // This form keeps the preview flag but passes no servers and no class id.
        openVideoExplanation(goBackRes, activity, info, module, moduleIndex, comment,
                resourceName, serviceId, preview, null, epaperInfo, null);
    }

    /**
     * The form used from a homework or a book chapter, with the services that hold the book and
     * the class the homework was set for.
     */
    public static void openVideoExplanation(int goBackRes, Activity activity, DownLoadInfo info,
                                            Module module, int moduleIndex, String comment,
                                            String resourceName, int serviceId,
                                            List<EpaperInfo.Server> servers, EpaperInfo epaperInfo,
                                            String classId) {
        // This form always sends preview as false.
        openVideoExplanation(goBackRes, activity, info, module, moduleIndex, comment,
                resourceName, serviceId, false, servers, epaperInfo, classId);
    }

    private static void openVideoExplanation(int goBackRes, Activity activity, DownLoadInfo info,
                                             Module module, int moduleIndex, String comment,
                                             String resourceName, int serviceId, boolean preview,
                                             List<EpaperInfo.Server> servers,
                                             EpaperInfo epaperInfo, String classId) {
        Intent it = new Intent(ACTION_VIDEO_EXPLANATION);
        it.putExtra(GO_BACK, goBackRes);
        // info and module go in as whole objects and are marshalled with the intent, so the
        // started screen gets copies, not these instances.
        it.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        it.putExtra("INTENT_FLAG_OBJ", module);
        // moduleIndex travels under the same INTENT_FLAG_POSITION key that playVideo uses for its
        // position.
        it.putExtra("INTENT_FLAG_POSITION", moduleIndex);
        it.putExtra("INTENT_FLAG_COMMENT", comment);
        it.putExtra("INTENT_FLAG_RESOURCE_NAME", resourceName);
        it.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        it.putExtra("INTENT_FLAG_PREVIEW", preview);
        // The cast picks the Serializable overload of putExtra. A null list passes, but a list
        // whose runtime class is not Serializable throws ClassCastException here.
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        it.putExtra("INTENT_FLAG_EPAPER_INFO", epaperInfo);
        it.putExtra("INTENT_FLAG_CLASS_ID", classId);
        start(activity, it, -1);
    }
}
