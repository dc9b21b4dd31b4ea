/*
 * Static launchers for the scan screens. Each builds an Intent through createIntent from
 * BaseJumpManager, packs its arguments as extras under string keys the target activity must read
 * back, and starts it from the given activity. startSelectObject and startAnswerCard start for a
 * result; the other launchers start plainly.
 */
package com.caldario.epaper.modules.scan.intent;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.R;
import com.caldario.epaper.bean.SelectObject;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.bean.AnswerCard;
import com.caldario.epaper.modules.scan.ui.AnswerCardActivity;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRInfoActivity;
import com.caldario.epaper.modules.scan.ui.NewTypeQrDetailActivity;
import com.caldario.epaper.modules.scan.ui.SelectObjectDialogActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.BaseJumpManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanNavigator extends BaseJumpManager {

    /**
     * Passes 0 as the createIntent flag; resultType and action go in as ints under
     * INTENT_FLAG_TYPE and INTENT_FLAG_ACTION.
     */
    public static void startCapture(Activity activity, int resultType, int action) {
        Intent it = createIntent(0, activity,
                CaptureActivity.class);
        it.putExtra("INTENT_FLAG_TYPE", resultType);
        it.putExtra("INTENT_FLAG_ACTION", action);
        activity.startActivity(it);
    }

    public static void startCaptureWithAnswer(Activity activity, int resultType, Answer answer) {
        Intent it = createIntent(0, activity,
                CaptureActivity.class);
        it.putExtra("INTENT_FLAG_TYPE", resultType);
        // The Answer is stored under a lower-case key, unlike the other extras here.
        it.putExtra("intent_flag_answer", answer);
        activity.startActivity(it);
    }

    public static void startSelectObject(int flag, Activity activity, int req,
                                         List<SelectObject> objList, SelectObject obj) {
        Intent it = createIntent(flag, activity,
                SelectObjectDialogActivity.class);
        // The cast to Serializable throws ClassCastException if the list implementation is not
        // serializable; an ArrayList is serializable.
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) objList);
        it.putExtra("INTENT_FLAG_OBJ", obj);
        // The result comes back to the caller with req as the request code. The new screen enters
        // with the down_bottom_in animation while the calling screen gets none.
        activity.startActivityForResult(it, req);
        activity.overridePendingTransition(R.anim.down_bottom_in, 0);
    }

    public static void startAnswerCard(Activity activity,
                                       List<AnswerCard> answerlist, String bookName, boolean isAction) {
        Intent it = createIntent(0, activity,
                AnswerCardActivity.class);
        // The book name travels under INTENT_FLAG_PATH, and results return with request code 1.
        it.putExtra("INTENT_FLAG_PATH", bookName);
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) answerlist);
        it.putExtra("INTENT_FLAG_ACTION", isAction);
        activity.startActivityForResult(it, 1);
    }

    /**
     * ScanHandler calls this with a null list and URL for error 5001, and otherwise with its built
     * entries plus the fetched epaper list or null.
     */
    public static void startEpaperQRInfo(int flag, Activity activity,
                                         ArrayList<DownLoadInfo> downList, String downLoadUrl, Boolean isPublish, List<EpaperInfo.Server> datas) {
        Intent it = createIntent(flag, activity, EpaperQRInfoActivity.class);
        it.putExtra("INTENT_FLAG_OBJ", downList);
        it.putExtra("INTENT_FLAG_STR", downLoadUrl);
        // Here INTENT_FLAG_TYPE holds the publish flag, while startCapture uses the same key for
        // an int.
        it.putExtra("INTENT_FLAG_TYPE", isPublish);
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) datas);
        activity.startActivity(it);
    }

    public static void startNewTypeQrDetail(int flag, Activity activity,
                                            List<DownLoadInfo> down, boolean preview) {
        Intent it = createIntent(flag, activity,
                NewTypeQrDetailActivity.class);
        it.putExtra("INTENT_FLAG_OBJ", (Serializable) down);
        // The key is INTENT_FLAG_PREVIEW, spelled differently from the INTENT_FLAG_PRE_VIEW used
        // by startEpaperQRDetailPreview.
        it.putExtra("INTENT_FLAG_PREVIEW", preview);
        activity.startActivity(it);
    }

    /**
     * Puts no preview extra; startEpaperQRDetailPreview is the variant that sets one.
     */
    public static void startEpaperQRDetail(int flag, Activity activity,
                                           DownLoadInfo down, String downLoadUrl, List<EpaperInfo.Server> datas) {
        Intent it = createIntent(flag, activity, EpaperQRDetailActivity.class);
        it.putExtra("INTENT_FLAG_OBJ", down);
        it.putExtra("INTENT_FLAG_STR", downLoadUrl);
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) datas);
        activity.startActivity(it);
    }

    public static void startEpaperQRDetailPreview(int flag, Activity activity,
                                                  DownLoadInfo down, String downLoadUrl, List<EpaperInfo.Server> datas, boolean preView) {
        Intent it = createIntent(flag, activity, EpaperQRDetailActivity.class);
        it.putExtra("INTENT_FLAG_OBJ", down);
        it.putExtra("INTENT_FLAG_STR", downLoadUrl);
        it.putExtra("INTENT_FLAG_PRE_VIEW", preView);
        it.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) datas);
        activity.startActivity(it);
    }

}
