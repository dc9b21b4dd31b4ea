/*
 * Builds the intents for two screens that several modules open and starts them through helpers
 * inherited from BaseJumpManager. Each method gets an intent aimed at the target screen from
 * createIntent and attaches that screen's data as extras. It then starts the intent: the re-login
 * prompt directly with startActivity, the word reading result through start. Every extra sits
 * under a fixed string key, and a value put under a key can only be read back from the intent
 * under that same key.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.evaluate.ui.RereadWordResultActivity;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.ui.DialogActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.BaseJumpManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Launchers of screens opened from several modules: the re-login prompt and the result of a word
 * reading session.
 */
public class ActivityLauncher extends BaseJumpManager {

    /**
     * Tells the user that the sign-in is no longer valid and lets them sign in again.
     */
    public static void startDialogActivity(Activity activity) {
        // The prompt passes 0 as goBackRes, while the result launcher passes its caller's
        // goBackRes through.
        Intent it = createIntent(0, activity, DialogActivity.class);
        // Plain startActivity, so no result comes back to the calling activity.
        activity.startActivity(it);
    }

    /**
     * Opens the result of a finished word reading session: the answers and the recordings of each
     * word, the filled answer to submit and where the words came from. workMode is the reading
     * mode and sourceType the service the work belongs to.
     */
    public static void startRereadWordResultActivity(int goBackRes, Activity activity,
                                                     RequirementContent requirementContent,
                                                     ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList,
                                                     ArrayList<AnswerRecorder> recorders,
                                                     List<WordDetail> wordList, String answerId,
                                                     Answer answer, DownLoadInfo downloadInfo,
                                                     Module module, int resourceIndex,
                                                     WorkContents workContents, int workMode,
                                                     int sourceType) {
        Intent it = createIntent(goBackRes, activity, RereadWordResultActivity.class);
        it.putExtra("INTENT_FLAG_REQUIREMENT", requirementContent);
        it.putExtra("INTENT_FLAG_WORK_ANSWERS", answerList);
        it.putExtra("INTENT_FLAG_RECORDERS", recorders);
        // List as an interface type is not Serializable, so the cast picks the Serializable
        // overload of putExtra. The list passed in must be of a serializable class such as
        // ArrayList, or the cast throws ClassCastException.
        it.putExtra("INTENT_FLAG_WORD_LIST", (Serializable) wordList);
        it.putExtra("INTENT_FLAG_UUID", answerId);
        it.putExtra("INTENT_FLAG_ANSWER", answer);
        it.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        it.putExtra("INTENT_FLAG_OBJ", module);
        // resourceIndex travels under the POSITION key and module under OBJ, so the parameter
        // names differ from the keys that carry them.
        it.putExtra("INTENT_FLAG_POSITION", resourceIndex);
        it.putExtra("INTENT_FLAG_WORK_CONTENTS", workContents);
        it.putExtra("INTENT_FLAG_WORK_MODE", workMode);
        it.putExtra("INTENT_FLAG_SOURCE_TYPE", sourceType);
        start(activity, it, -1);
    }
}
