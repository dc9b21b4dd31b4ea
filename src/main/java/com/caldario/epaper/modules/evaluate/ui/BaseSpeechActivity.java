/*
 * Gives every word-reading screen its shared setup and bookkeeping. preCreate turns the intent
 * extras into fields: homework or practice, the resource's word-list path, its title and module
 * id, and the session id. findViews and initEvent then wire the bottom bar's switch to the
 * subclass's toggleEvaluate, and a Handler-driven timer counts reading seconds into shared
 * preferences. Saved progress is keyed by the session id: saveDoWorkRecord writes answers and
 * recordings, and clearLocalRecord forgets them. getSaveDoWorkRecord must run before
 * getSaveUserAnswerRecord, because the second checks the recordings against the answers the first
 * returned. findViews must run before initEvent and the session-state helpers, which all use
 * bottomView.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.SaveKeyUtils;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.callback.BaseCallBack;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the reading screens: reads what is to be read from the intent (the resource, the
 * homework and the reading mode), owns the bottom bar with its play/pause switch, times the
 * session and keeps its answers on the device so an unfinished session can go on.
 * <p>
 * The layout must hold the bottom bar (word_bottom_view). Subclasses load the words, drive the
 * evaluation and implement toggleEvaluate, which the play/pause switch calls.
 */
public abstract class BaseSpeechActivity extends BaseActivity {

    /**
     * Intent extra keys filled by the launching screen. RereadWordResultActivity reads
     * INTENT_FLAG_DOWNLOAD_INFO, INTENT_FLAG_OBJ, INTENT_FLAG_POSITION and INTENT_FLAG_WORK_MODE
     * by the same literal strings, so changing a value here breaks that lookup.
     */
    public static final String EXTRA_WORK_ID = "INTENT_FLAG_WORK_ID";
    public static final String EXTRA_DOWNLOAD_INFO = "INTENT_FLAG_DOWNLOAD_INFO";
    public static final String EXTRA_MODULE = "INTENT_FLAG_OBJ";
    public static final String EXTRA_REQUIREMENT = "INTENT_FLAG_REQUIREMENT";
    public static final String EXTRA_POSITION = "INTENT_FLAG_POSITION";
    public static final String EXTRA_WORK_MODE = "INTENT_FLAG_WORK_MODE";
    public static final String EXTRA_CLASS_ID = "INTENT_FLAG_CLASS_ID";
    public static final String EXTRA_VERSION_ID = "INTENT_FLAG_VERSION_ID";
    public static final String EXTRA_SERVICE_TYPE = "INTENT_FLAG_SERVICE_TYPE";
    public static final String EXTRA_REVIEW_MODE = "INTENT_FLAG_REVIEW_MODE";
    public static final String EXTRA_WORK_CONTENTS = "INTENT_FLAG_WORK_CONTENTS";
    /** Review mode: the session whose recording is redone. */
    public static final String EXTRA_UUID = "INTENT_FLAG_UUID";
    /** The ids of the words to read, "id1,id2", in that order; all words when absent. */
    public static final String EXTRA_WORD_IDS = "INTENT_FLAG_WORD_IDS";
    /** Review mode: the session's words (the ones named by EXTRA_WORD_IDS are read again). */
    public static final String EXTRA_WORD_LIST = "INTENT_FLAG_WORD_LIST";

    /** The answer file written into the session's answer folder. */
    private static final String USER_ANSWER_FILE = "userAnswer.json";

    /** Review mode: one word is recorded again for the caller; nothing is saved. */
    protected boolean isReviewMode;
    /** The homework's entry for the resource, or null outside homework. */
    protected WorkContents workContent;
    /** The resource's name. */
    protected String titleName;
    /** The session's id; it names the answer folder and the saved records. */
    protected String uuid;
    /**
     * preCreate uses downloadInfo when its type is 1 and module otherwise. Both are also passed to
     * SaveKeyUtils, so every saved record of a session is keyed by the same resource.
     */
    protected DownLoadInfo downloadInfo;
    protected Module module;
    /** The resource's index in the module (a download of type 1 is the resource itself). */
    protected int resourceIndex;
    /** The homework's id, "0" outside homework. */
    protected String workId;
    /** How the words are read: 1 after hearing them, 2 alone. */
    protected int workMode;
    protected String versionId;
    protected RequirementContent requirementContent;
    /** Whether scores are shown (the user's study setting). */
    protected boolean speechSetting;
    protected WordBottomView bottomView;
    /**
     * Filled by loadReviewWords in review mode; outside it, it stays empty here for the subclass
     * to load.
     */
    protected List<WordDetail> wordList = new ArrayList<WordDetail>();
    /** The resource's word list. */
    protected String wordJsonPath;
    /**
     * The raw EXTRA_WORD_IDS string; null or empty means every word.
     */
    protected String selectedWordIds;
    /** Seconds spent reading. */
    protected int workTime;
    /**
     * Cleared by onWorkComplete; setting it is left to subclasses.
     */
    protected boolean isStarted;
    /** The play/pause switch; its tag is null before the first start, "stop" while paused. */
    protected View playStopView;
    protected Answer answer;
    /** 1 for homework, 0 for practice. */
    protected int workType;
    protected String classId;
    protected UserInfoBase userInfo;
    protected int moduleId;
    /** The service the work belongs to. */
    protected int sourceType;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. timerTask therefore runs there and updates workTime without locking.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Guards startTimer so that a repeated start does not post timerTask twice, which would count
     * two seconds per second.
     */
    private boolean timerRunning;
    /**
     * Re-posts itself every 1000 ms and stores the running total on each tick, so the kept time is
     * never more than a second behind.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            workTime++;
            CWSys.setSharedInt(getWorkTimeKey(), workTime);
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Defaults when extras are missing: work id "0", work mode 1, service type -1, position 0, and
     * a new random uuid.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void preCreate() {
        Intent intent = getIntent();
        workId = intent.getStringExtra(EXTRA_WORK_ID);
        if (TextUtils.isEmpty(workId)) {
            workId = "0";
        }
        // Any work id other than "0" is homework; for example, a missing id becomes "0" and gives
        // 0, while "12345" gives 1.
        workType = "0".equals(workId) ? 0 : 1;
        downloadInfo = (DownLoadInfo) intent.getSerializableExtra(EXTRA_DOWNLOAD_INFO);
        module = (Module) intent.getSerializableExtra(EXTRA_MODULE);
        requirementContent = (RequirementContent) intent.getSerializableExtra(EXTRA_REQUIREMENT);
        resourceIndex = intent.getIntExtra(EXTRA_POSITION, 0);
        workMode = intent.getIntExtra(EXTRA_WORK_MODE, 1);
        classId = intent.getStringExtra(EXTRA_CLASS_ID);
        versionId = intent.getStringExtra(EXTRA_VERSION_ID);
        sourceType = intent.getIntExtra(EXTRA_SERVICE_TYPE, -1);
        isReviewMode = intent.getBooleanExtra(EXTRA_REVIEW_MODE, false);
        workContent = (WorkContents) intent.getSerializableExtra(EXTRA_WORK_CONTENTS);
        selectedWordIds = intent.getStringExtra(EXTRA_WORD_IDS);
        // A passed uuid continues or reviews an earlier session; a new one starts a session with
        // no saved records.
        uuid = intent.getStringExtra(EXTRA_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        // loadSpeechSetting takes the user id from here; a null userInfo makes it use 0.
        userInfo = getUserInfoBase();
        // Review words come from the intent, not from wordJsonPath. selectedWordIds is read above
        // because loadReviewWords filters by it.
        if (isReviewMode) {
            loadReviewWords((List<WordDetail>) intent.getSerializableExtra(EXTRA_WORD_LIST));
        }

        // A download of type 1 is the resource itself; otherwise the resource is entry
        // resourceIndex of the module.
        if (downloadInfo != null && downloadInfo.getType() == 1) {
            // A module id that is not numeric becomes 0 instead of stopping the screen.
            try {
                moduleId = Integer.parseInt(downloadInfo.getModuleId());
            } catch (NumberFormatException e) {
                moduleId = 0;
            }
            titleName = downloadInfo.getResourceName();
            wordJsonPath = FilePaths.getResourceJsonPath(downloadInfo.getBookId(),
                    downloadInfo.getChapterId(), downloadInfo.getModuleId(),
                    downloadInfo.getVersionId());
            // An explicit EXTRA_VERSION_ID wins; the resource's own version only fills a missing
            // one.
            if (versionId == null) {
                versionId = downloadInfo.getVersionId();
            }
        } else if (module != null && module.getResourceList() != null
                && resourceIndex >= 0 && resourceIndex < module.getResourceList().size()) {
            moduleId = module.getModuleInfo().getModuleId();
            ModuleContent content = module.getResourceList().get(resourceIndex);
            titleName = content.getResourceName();
            wordJsonPath = FilePaths.getPaperDir(content.getResourceFile());
            if (versionId == null) {
                versionId = content.getVersionId();
            }
        }
    }

    /**
     * Review mode reads the words it is given, only those of selectedWordIds when they are named.
     */
    private void loadReviewWords(List<WordDetail> words) {
        // No list keeps wordList as it was (empty).
        if (words == null) {
            return;
        }
        if (TextUtils.isEmpty(selectedWordIds)) {
            wordList = new ArrayList<WordDetail>(words);
            return;
        }
        wordList = new ArrayList<WordDetail>();
        // The result follows the order of the ids, not of the words. An id without a word is
        // skipped, and a repeated id adds the word again; for example, "b,a,b" over [a, b] gives
        // [b, a, b].
        for (String wordId : selectedWordIds.split(",")) {
            for (WordDetail word : words) {
                if (TextUtils.equals(word.getwId(), wordId)) {
                    wordList.add(word);
                    break;
                }
            }
        }
    }

    @Override
    protected void findViews() {
        // The cast fails unless word_bottom_view is a WordBottomView; the switch is looked up
        // inside that view.
        bottomView = (WordBottomView) findViewById(R.id.word_bottom_view);
        playStopView = bottomView.findViewById(R.id.iv_stopOrplay);
    }

    @Override
    protected void initEvent() {
        playStopView.setOnClickListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                toggleEvaluate();
            }
        });
    }

    @Override
    protected void init() {
        speechSetting = loadSpeechSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setting may have been changed in the study settings meanwhile.
        speechSetting = loadSpeechSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps timerTask from re-posting itself after the screen is
        // gone.
        timerHandler.removeCallbacks(timerTask);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Leaves the screen; subclasses ask first while a session runs.
     */
    public void goBack() {
        finish();
    }

    /**
     * Starts, pauses or goes on with the session (the play/pause switch).
     */
    public abstract void toggleEvaluate();

    /**
     * The user's "assess" study setting, on unless turned off.
     */
    private boolean loadSpeechSetting() {
        // The setting is kept per user id, with 0 when there is no user info. The default of true
        // means a user who never changed it sees scores.
        long userId = userInfo == null ? 0 : userInfo.getUserId();
        return CWSys.getSharedBoolean("SHARE_KEY_IS_ASSESS" + userId, true);
    }

    // -- session state -- //

    protected void showStartState() {
        bottomView.setPlayOrPause(true);
    }

    protected void showPauseState() {
        bottomView.resetAllStates();
    }

    /**
     * The last word is read: the clock stops and the switch goes back to rest.
     */
    protected void onWorkComplete() {
        // Stopping first stores the final workTime before the state is reset.
        stopTimer();
        isStarted = false;
        bottomView.resetAllStates();
    }

    /**
     * The title with the word being read, as "current/total".
     */
    protected void updateProgressTitle(int current, int total) {
        // Review mode keeps its own title.
        if (isReviewMode) {
            return;
        }
        // The homework's resource name wins over the loaded title; with no name at all, the title
        // is just the counts, such as "3/10".
        String name = workContent != null ? workContent.getResourceName() : titleName;
        if (TextUtils.isEmpty(name)) {
            setTitleText(current + "/" + total);
        } else {
            setTitleText(getString(R.string.speech_progress_title, name, current, total));
        }
    }

    /**
     * Counts workTime up once a second and keeps it under getWorkTimeKey.
     */
    protected void startTimer() {
        // The first tick comes one second after the start.
        if (!timerRunning) {
            timerRunning = true;
            timerHandler.postDelayed(timerTask, 1000);
        }
    }

    protected void stopTimer() {
        timerRunning = false;
        // Dropping the pending tick means a pause loses the partial second.
        timerHandler.removeCallbacks(timerTask);
        if (uuid != null) {
            CWSys.setSharedInt(getWorkTimeKey(), workTime);
        }
    }

    /**
     * Where the session's reading time is kept.
     */
    protected String getWorkTimeKey() {
        // The key joins the session id with the suffix UserPrefStore returns, so each session
        // keeps its own time.
        return "SHARE_KEY_WORD_READ_TIME" + uuid + UserPrefStore.getInstance().getUserKeySuffix(true);
    }

    // -- saved records -- //

    private String getWorkAnswersKey(String answerId) {
        // Unlike the SaveKeyUtils keys, this one holds only the session id; the resource does not
        // separate answers.
        return "SHARE_KEY_WORD_READ_ANSWERS" + answerId;
    }

    /**
     * Loads the answers saved for a session (an ArrayList of WorkAnswers, or null when there are
     * none); no session id means nothing was saved.
     */
    protected void getSaveDoWorkRecord(RequestCallback callback, String saveUuid) {
        // Reports success with null rather than failure, so the caller can treat it as a fresh
        // session.
        if (TextUtils.isEmpty(saveUuid)) {
            callback.success(null);
            return;
        }
        UserPrefStore.getInstance().loadSerializable(getWorkAnswersKey(saveUuid), callback);
    }

    /**
     * Loads the recordings saved for a session (an ArrayList of AnswerRecorder, or null when there
     * are none). They fail when they do not match the answers loaded before (answers) or a
     * recording is missing, since the session cannot go on from them.
     */
    protected void getSaveUserAnswerRecord(final RequestCallback callback,
                                           final ArrayList<WorkAnswers<RepeatAnswerInfo>> answers,
                                           String saveUuid) {
        if (TextUtils.isEmpty(saveUuid)) {
            callback.success(null);
            return;
        }
        // This is the key saveDoWorkRecord writes last, so recordings are found here only after a
        // save reached its final step.
        String key = SaveKeyUtils.getSavedListKey(downloadInfo, module, resourceIndex, workId, saveUuid);
        UserPrefStore.getInstance().loadSerializable(key, new BaseCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object data) {
                if (data == null) {
                    callback.success(null);
                    return;
                }
                // Copies the loaded list into a new ArrayList before checking it.
                ArrayList<AnswerRecorder> recorders = new ArrayList<AnswerRecorder>((List<AnswerRecorder>) data);
                for (AnswerRecorder recorder : recorders) {
                    // One bad recording fails the whole load. For example, three recordings with
                    // one audio file deleted give failed, not two recordings.
                    if (!hasAnswer(answers, recorder.getWordId())
                            || recorder.getAudioPath() == null
                            || !new File(recorder.getAudioPath()).exists()) {
                        callback.failed("saved recordings do not match the saved answers");
                        return;
                    }
                }
                callback.success(recorders);
            }

            @Override
            public void failed(Object error) {
                callback.failed(error);
            }

            @Override
            public void failed(int code, Object error) {
                callback.failed(code, error);
            }
        });
    }

    private static boolean hasAnswer(List<WorkAnswers<RepeatAnswerInfo>> answers, String wordId) {
        if (answers == null) {
            return false;
        }
        for (WorkAnswers<RepeatAnswerInfo> answer : answers) {
            // A recording counts as answered when some answer's getVersionId equals the
            // recording's word id.
            if (TextUtils.equals(answer.getVersionId(), wordId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the session so far: the answers, the answer file in the session's folder and the
     * recordings. The recordings are first stored as being saved (the answer list key) and, once
     * everything is written, as saved (the saved list key); a screen that leaves meanwhile waits
     * until both match. wordCount is the number of words of the session.
     */
    protected void saveDoWorkRecord(ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList,
                                    ArrayList<AnswerRecorder> recorders, final String answerId,
                                    int wordCount) {
        // Review mode redoes one word for the caller, and without an id there is no folder or key
        // to save under.
        if (isReviewMode || TextUtils.isEmpty(answerId)) {
            return;
        }
        // Copies are taken now, so later changes the caller makes to its own lists do not reach
        // the background write.
        final ArrayList<WorkAnswers<RepeatAnswerInfo>> answers = answerList == null
                ? new ArrayList<WorkAnswers<RepeatAnswerInfo>>()
                : new ArrayList<WorkAnswers<RepeatAnswerInfo>>(answerList);
        final ArrayList<AnswerRecorder> records = recorders == null
                ? new ArrayList<AnswerRecorder>() : new ArrayList<AnswerRecorder>(recorders);
        final String savedListKey = SaveKeyUtils.getSavedListKey(downloadInfo, module, resourceIndex, workId, answerId);
        // Written before the background task is queued, as the mark of a save in progress that the
        // saved list key must later match.
        UserPrefStore.getInstance().saveSerializable(
                SaveKeyUtils.getAnswerListKey(downloadInfo, module, resourceIndex, workId, answerId), records);
        Log.d(TAG, "saving " + records.size() + " of " + wordCount + " words of " + answerId);
        // The answer file and the last two keys are written off the calling thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File answerFile = new File(FilePaths.getOrCreateAnswerDir(answerId), USER_ANSWER_FILE);
                Writer writer = null;
                try {
                    // UTF-8, so word text outside ASCII survives in the JSON.
                    writer = new OutputStreamWriter(new FileOutputStream(answerFile), "UTF-8");
                    writer.write(new Gson().toJson(answers));
                } catch (IOException e) {
                    // A failed file write is only logged; the keys below are still saved.
                    Log.e(TAG, "cannot write " + answerFile, e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                UserPrefStore.getInstance().saveSerializable(getWorkAnswersKey(answerId), answers);
                // Written last, so that once it matches the answer list key, everything before it
                // has been written.
                UserPrefStore.getInstance().saveSerializable(savedListKey, records);
            }
        }, 10);
    }

    /**
     * Forgets the session's saved answers, recordings and reading time (its id is kept).
     */
    protected void clearLocalRecord() {
        // The uuid itself is kept, so a later save reuses the same folder and keys.
        UserPrefStore store = UserPrefStore.getInstance();
        store.saveSerializable(getWorkAnswersKey(uuid), null);
        store.saveSerializable(SaveKeyUtils.getAnswerListKey(downloadInfo, module, resourceIndex, workId, uuid), null);
        store.saveSerializable(SaveKeyUtils.getSavedListKey(downloadInfo, module, resourceIndex, workId, uuid), null);
        // The time is set to 0, not removed.
        CWSys.setSharedInt(getWorkTimeKey(), 0);
    }
}
