/*
 * Runs a repeat-reading exercise over a list of words. It builds a SpeechEvaluator bound to a
 * UnitSpeechView and gives it the words, the bottom bar and the score view to drive. Outside
 * review mode, loadData first fixes a persisted answer id, then restores saved work answers and
 * per-word recorder entries so the evaluator resumes at the first unanswered word. Only then are
 * word details loaded and a countdown shown. The evaluator reports progress, per-word scores,
 * saves and completion back through the listener callbacks here. toggleEvaluate is the single
 * start/pause switch; lifecycle and back handling pause it or ask before saving and leaving.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.util.SaveKeyUtils;
import com.caldario.epaper.modules.evaluate.speech.SpeechEvaluator;
import com.caldario.epaper.modules.evaluate.speech.listener.SpeechEvaluateListener;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.util.ActivityLauncher;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.widget.CountdownDialog;
import com.caldario.epaper.widget.evaluate.UnitSpeechView;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.callback.BackListener;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.google.gson.reflect.TypeToken;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WordReadActivity extends BaseSpeechActivity implements
        SpeechEvaluateListener, CountdownDialog.CountdownDialogListener
{
    private SpeechEvaluator speechController;
    private UnitSpeechView speechView;
    private TextView scoreView;
    private RelativeLayout recordLayout;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread. onWordScored and the delayed finishes rely on this.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so the delayed dismiss in showCountdownDialog checks the same instance it
     * created.
     */
    protected CountdownDialog countdownDialog;
    /**
     * Stays true while the first-run tip dialog is pending. loadWordDetails skips the countdown
     * while it is set, and the dialog's dismiss handler clears it.
     */
    boolean showHelpTip;

    @Override
    protected int setView()
    {
        return R.layout.word_read;
    }

    @Override
    protected void preCreate()
    {
        super.preCreate();
        // The spinner appears before any layout work; each load path later hides it when it
        // finishes or fails.
        showCricleProgress();
    }

    @Override
    protected void findViews()
    {
        super.findViews();
        speechView = (UnitSpeechView) findViewById(R.id.unitSpeech);
        scoreView = (TextView) findViewById(R.id.tv_show_score);
        recordLayout = (RelativeLayout) findViewById(R.id.student_jilu);
    }

    @Override
    protected void init()
    {
        super.init();
        TAG = "retryscore2";
        try
        {
            // The key carries the user id, so each user gets the tip once; the default of true
            // means a user with no stored flag sees it.
            showHelpTip = CWSys.getSharedBoolean("SHARE_KEY_REPEAT_READ_HELP_TIP" + getUserInfoBase().getUserId(), true);
            if(showHelpTip)
            {
                final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_Dim);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_repeat_read_tip);
                dialog.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                // Any dismissal, by the button or otherwise, marks the tip seen in memory and
                // storage and runs loadData again. The earlier load stopped short of the countdown
                // because showHelpTip was still true.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        showHelpTip = false;
                        loadData();
                        CWSys.setSharedBoolean("SHARE_KEY_REPEAT_READ_HELP_TIP" + getUserInfoBase().getUserId(), false);
                    }
                });
                dialog.show();
            }
            // Review mode hides the title bar. Otherwise the title is workContent's resource name,
            // falling back to titleName when workContent is null.
            if (isReviewMode)
            {
                hideTitleBar();
            }
            else
            {
                if (workContent != null)
                {
                    setTitleText(workContent.getResourceName());
                }
                else
                {
                    setTitleText(titleName);
                }
            }

            setGoBackListener(new BackListener()
            {
                @Override
                public void goBack()
                {
                    WordReadActivity.this.goBack();
                }
            });
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
    }

    private void initController()
    {
        // loadData runs again when the help tip closes: the evaluator it made before is let go.
        if (speechController != null)
        {
            speechController.stop();
            speechController.release();
        }
        speechController = new SpeechEvaluator(speechView);
    }

    /**
     * Must run after wordList is set, because setup hands that list to the evaluator. Review mode
     * clears version and requirement content, so no work context goes with the attempt. The
     * listener is set after setup so callbacks return to this activity. Record and play delays are
     * both 1000, passed to the evaluator as given.
     */
    private void startEvaluation(String answerId)
    {
        if (isReviewMode)
        {
            speechController.setVersionId(null);
            speechController.setRequirementContent(null);
        }
        else
        {
            speechController.setVersionId(versionId);
            speechController.setRequirementContent(requirementContent);
        }
        speechController.setWorkMode(workMode);
        speechController.setSpeechSetting(speechSetting);
        speechController.setup(wordList, bottomView, scoreView, answerId, getUserInfoBase().getUserId(), isReviewMode);
        speechController.setListener(this);
        speechController.setRecordDelay(1000);
        speechController.setPlayDelay(1000);
    }

    /**
     * Pushes the current speechSetting to the evaluator on each resume. Before loadData has built
     * an evaluator there is nothing to update.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (null != speechController)
        {
            speechController.setSpeechSetting(speechSetting);
        }
    }

    /**
     * Only a started, non-review session asks for confirmation; review mode and unstarted sessions
     * close at once.
     */
    @Override
    public void goBack()
    {
        if (isReviewMode)
        {
            finish();
        }
        else if (isStarted)
        {
            confirmBack();
        }
        else
        {
            finish();
        }
    }

    /**
     * A running session is paused and its work timer stopped when the activity leaves the
     * foreground. An evaluator that is already paused is left alone.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (isStarted)
        { // 暂停
            if (!speechController.isPaused())
            {
                stopTimer();
                pauseEvaluation();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopTimer();
        // Stops and releases the evaluator, as initController does before replacing it.
        if (speechController != null)
        {
            speechController.stop();
            speechController.release();
        }
    }

    /**
     * Review mode needs a non-empty uuid. It then sets up the evaluator on the wordList already
     * held by this activity, starts at word 0 and begins evaluating at once without loading word
     * details. Work mode restores saved progress first, then loads the words.
     */
    @Override
    protected void loadData()
    {
        try
        {
            initController();
            if (isReviewMode)
            {
                hideCricleProgress();
                if (!TextUtils.isEmpty(uuid))
                {
                    startEvaluation(uuid);
                    speechController.currentIndex = 0;
                    showNextWord(0);
                    toggleEvaluate();
                }
            }
            else
            {
                // The key combines download info, module, resource index, work id and work mode,
                // so one piece of work keeps a single answer id across launches. A stored id
                // replaces uuid; if none is stored, the current uuid is saved under the key.
                String uuidKey = SaveKeyUtils.getUuidKey(downloadInfo,module,resourceIndex,workId,workMode);
                final String saveUuid = CWSys.getSharedString(uuidKey, null);
                Log.d(TAG,"#######uuidkey#########" +uuidKey);
                if(null!=saveUuid){
                    Log.d(TAG,"#######null != saveUUid saveUUid#########"+ saveUuid);
                    uuid = saveUuid;
                }
                else
                {
                    Log.d(TAG,"#######mUuid#########" + uuid);
                    CWSys.setSharedString(uuidKey,uuid);
                }

                // Restores the saved work answers for this answer id. Success moves on to the
                // per-word records; failure wipes the answer folder and local record and loads the
                // words from index 0.
                getSaveDoWorkRecord(new RequestCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId())
                {
					@Override
                    public void success(Object object)
                    {
                        try
                        {
                            ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList;
                            // A CopyOnWriteArrayList result is copied into a new ArrayList, the
                            // type the evaluator field holds; any other result is cast directly.
                            if(object instanceof CopyOnWriteArrayList)
                            {
                                answerList = new ArrayList<WorkAnswers<RepeatAnswerInfo>>();
                                CopyOnWriteArrayList<WorkAnswers<RepeatAnswerInfo>> saveList = (CopyOnWriteArrayList<WorkAnswers<RepeatAnswerInfo>>)object;
                                if(object != null)
                                {
                                    answerList.addAll(saveList);
                                }
                            }
                            else
                            {
                                answerList = (ArrayList<WorkAnswers<RepeatAnswerInfo>>)object;
                            }
                            if(answerList != null)
                            {
                                speechController.workAnswers = answerList;
                            }
                        }
                        catch (Exception e)
                        {
                            e.getStackTrace();
                        }
                        // Runs even when the restore above throws, so loading always continues
                        // with the answer records.
                        loadAnswerRecords(saveUuid);
                    }

                    @Override
                    public void failed(int code, Object object)
                    {
                        failed(object);
                    }

                    @Override
                    public void failed(Object object)
                    {
                        Log.d(TAG,"#######getSaveDoWorkRecord  failed#########" +uuid);
                        FileUtils.delete(FilePaths.getOrCreateAnswerDir( saveUuid));
                        clearLocalRecord();
                        speechController.currentIndex = 0;
                        loadWordDetails(uuid, 0);
                    }
                }, saveUuid);
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
    }

    /**
     * Fetches the saved per-word recorder entries, passing along the work answers restored before.
     * The entry count becomes the resume point: with 4 entries the evaluator is marked restored,
     * currentIndex becomes 4, restoreCount 7, and words load from index 4. A null list resumes at
     * 0 without marking a restore.
     */
    private void loadAnswerRecords(final String saveUuid)
    {
        Log.d(TAG,"#######getSaveUserAnswerRecord  saveUUid#########"+saveUuid);
        getSaveUserAnswerRecord(new RequestCallback(this)
        {
			@Override
            public void success(Object object)
            {
                Log.d(TAG,"#######getSaveUserAnswerRecord  success#########" +uuid);
                ArrayList<AnswerRecorder> answerRecoders = (ArrayList<AnswerRecorder>) object;
                int count = 0;
                if (null != answerRecoders)
                {
                    speechController.answerRecorders = answerRecoders;
                    count = answerRecoders.size();
                    speechController.currentIndex = count;
                    speechController.isRestored = true;
                    speechController.restoreCount = count + 3;
                }
                loadWordDetails(uuid, count);
            }

            @Override
            public void failed(int code, Object object)
            {
                failed(object);
            }

            @Override
            public void failed(Object object)
            {
                // Failure resets both evaluator lists to empty and clears the stored files and
                // record. The work then starts from the first word.
                Log.d(TAG,"#######getSaveUserAnswerRecord  failed#########" +uuid);
                speechController.answerRecorders = new ArrayList<AnswerRecorder>();
                speechController.workAnswers = new ArrayList<WorkAnswers<RepeatAnswerInfo>>();
                FileUtils.delete(FilePaths.getOrCreateAnswerDir( saveUuid));
                clearLocalRecord();
                speechController.currentIndex = 0;
                loadWordDetails(uuid, 0);
            }
        }, speechController.workAnswers, saveUuid);
    }

    /**
     * A running session is paused through toggleEvaluate before the question is asked. The static
     * SpeechEvaluator.pauseCount is then lowered by one after that pause. Cancel leaves the
     * session paused; OK zeroes the count and saves before leaving.
     */
    private void confirmBack()
    {
        if (!speechController.isPaused())
        {
            toggleEvaluate();
            SpeechEvaluator.pauseCount--;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.confirm_back_work);
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SpeechEvaluator.pauseCount = 0;
                dialog.dismiss();
                showCricleProgress("正在保存记录！");
                saveAndExit();
            }
        });
        dialog.show();
    }

    /**
     * Loads two stored lists for this uuid, first the answer list and then the saved list, and
     * compares them before closing. Each finishing path hides the spinner, stops the shared
     * AudioPlayer and calls finish. A failed load of either list finishes after a 3000 ms delay.
     */
    private void saveAndExit()
    {
        String listKey = SaveKeyUtils.getAnswerListKey(downloadInfo,module,resourceIndex,workId,uuid);
        UserPrefStore.getInstance().loadSerializable(listKey, new com.caldario.mobilelib.callback.BaseCallBack(){

            @Override
            public void failed(int code, Object object)
            {
                failed(object);
            }

            @Override
            public void success(Object object)
            {
                try
                {
                    ArrayList<AnswerRecorder> firstList;
                    // As in loadData, a CopyOnWriteArrayList result is copied into an ArrayList
                    // and any other result is cast directly.
                    if(object instanceof CopyOnWriteArrayList)
                    {
                        firstList = new ArrayList<AnswerRecorder>();
                        CopyOnWriteArrayList<AnswerRecorder> saveList = (CopyOnWriteArrayList<AnswerRecorder>)object;
                        if(object != null)
                        {
                            firstList.addAll(saveList);
                        }
                    }
                    else
                    {
                        firstList = (ArrayList<AnswerRecorder>)object;
                    }

                    UserPrefStore.getInstance().loadSerializable(
                            SaveKeyUtils.getSavedListKey(downloadInfo,module,resourceIndex,workId,uuid),
                            new com.caldario.mobilelib.callback.BaseCallBack()
                            {
                                @Override
                                public void failed(int code,Object object)
                                {
                                    failed(object);
                                }

                                @Override
                                public void success(Object object)
                                {
                                    try
                                    {
                                        ArrayList<AnswerRecorder> secondList;
                                        if(object instanceof CopyOnWriteArrayList)
                                        {
                                            secondList = new ArrayList<AnswerRecorder>();
                                            CopyOnWriteArrayList<AnswerRecorder> saveList = (CopyOnWriteArrayList<AnswerRecorder>)object;
                                            if(object != null)
                                            {
                                                secondList.addAll(saveList);
                                            }
                                        }
                                        else
                                        {
                                            secondList = (ArrayList<AnswerRecorder>)object;
                                        }
                                        // Both null, or both present with equal sizes, finishes at
                                        // once; 5 entries against 5 closes immediately, while 5
                                        // against 4 or one null list closes after 3000 ms.
                                        if (firstList == null && secondList == null
                                                || secondList!=null && firstList != null
                                                && firstList.size() == secondList.size())
                                        {
                                            hideCricleProgress();
                                            AudioPlayer.getInstance().stop();
                                            finish();
                                        }
                                        else
                                        {
                                            handler.postDelayed(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    hideCricleProgress();
                                                    AudioPlayer.getInstance().stop();
                                                    finish();
                                                }
                                            }, 3000);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.getStackTrace();
                                    }
                                }

                                @Override
                                public void failed(Object object)
                                {
                                    handler.postDelayed(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            hideCricleProgress();
                                            AudioPlayer.getInstance().stop();
                                            finish();
                                        }
                                    }, 3000);
                                }
                            });
                }
                catch (Exception e)
                {
                    e.getStackTrace();
                }
            }

            @Override
            public void failed(Object object)
            {
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        hideCricleProgress();
                        AudioPlayer.getInstance().stop();
                        finish();
                    }
                }, 3000);
            }
        });
    }

    /**
     * An index at or past the word count means every word is done, so the evaluator is told to
     * finish. Otherwise the title gets a 1-based position from the evaluator's currentIndex:
     * currentIndex 2 with 10 words calls updateProgressTitle(3, 10).
     */
    private void showNextWord(int currentWordIndex)
    {
        if (currentWordIndex >= wordList.size())
        {
            speechController.finishWork(false);
        }
        else
        {
            speechView.setVisibility(View.VISIBLE);
            updateProgressTitle(speechController.currentIndex + 1, wordList.size());
        }
    }

    /**
     * Parses the word JSON as List<WordDetail> through a Gson TypeToken, then resumes at
     * currentWordIndex.
     */
    public void loadWordDetails(final String answerId, final int currentWordIndex)
    {
        Type listType = new TypeToken<List<WordDetail>>()
        {
        }.getType();
        EpaperApi.getInstance().loadResource(wordJsonPath, listType, new RequestCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId())
        {
			@Override
            public void success(Object object)
            {
                super.success(object);
                ArrayList<WordDetail> detail = (ArrayList<WordDetail>) object;

                // selectedWordIds narrows and orders the list by comma-separated ids. Each id is
                // matched with indexOf on a WordDetail holding only that id, so matching depends
                // on WordDetail.equals; unknown ids are skipped.
                if (!TextUtils.isEmpty(selectedWordIds))
                {
                    String[] wordIds = selectedWordIds.split(",");
                    wordList = new ArrayList<WordDetail>();
                    for (String wordId : wordIds)
                    {
                        WordDetail wordDetail = new WordDetail();
                        wordDetail.setwId(wordId);
                        int position = detail.indexOf(wordDetail);
                        if (position != -1)
                        {

                            wordList.add(detail.get(position));
                        }
                    }
                }
                else
                {
                    wordList = detail;
                }

                // Debug builds keep only the first three words, copied into a new list. With fewer
                // than three words the method hides the spinner and stops here, so nothing starts.
                if (CWLog.isDebug())
                {

                    if (wordList.size() < 3)
                    {
                        hideCricleProgress();
                        return;
                    }
                    Iterator<WordDetail> it = wordList.subList(0, 3).iterator();
                    wordList = new ArrayList<WordDetail>();
                    while (it.hasNext())
                    {
                        wordList.add(it.next());
                    }
                }
                if (null != wordList && !wordList.isEmpty())
                {
                    startEvaluation(answerId);
                    // The stored work time is restored so a resumed session keeps counting from
                    // its earlier total.
                    workTime = CWSys.getSharedInt(getWorkTimeKey(), 0);
                    showNextWord(currentWordIndex);
                    // An index below the size means words remain. The countdown is shown then,
                    // unless the help tip is still open; in that case its dismissal reloads
                    // everything.
                    if(currentWordIndex < wordList.size())
                    {
                        if(showHelpTip)
                        {
                            hideCricleProgress();
                            return;
                        }
                        else
                        {
                            showCountdownDialog(currentWordIndex);
                        }
                    }
                }
                hideCricleProgress();
            }

            @Override
            public void failed(int code, Object object)
            {
                super.failed(code, object);
                hideCricleProgress();
            }

            @Override
            public void failed(Object object)
            {
                // The error value is cast to Integer and shown as a toast after finish is
                // requested.
                finish();
                showToastError((Integer) object);
                hideCricleProgress();
            }
        });
    }

    /**
     * This activity is the dialog's listener, so onCountdownFinished starts evaluation. After 3000
     * ms the dialog is dismissed here and the record banner may flash for a resumed session.
     */
    public void showCountdownDialog(final int currentWordIndex)
    {
        countdownDialog = new CountdownDialog(this, this);
        countdownDialog.setShowCountdown(true);
        countdownDialog.show();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != countdownDialog)
                {
                    countdownDialog.dismiss();
                    flashRecordLayout(currentWordIndex);
                }
            }
        }, 3000);
    }

    private void pauseEvaluation()
    {
        if (!speechController.isPaused())
        {
            speechController.pause();
            showPauseState();
        }
    }

    /**
     * Before any other check, a missing evaluator only shows a toast.
     */
    @Override
    public void toggleEvaluate()
    {
        if (null == speechController)
        {
            showToastAlert(R.string.initing_yzs);
        }
        else if(AppConstants.offlineEvalState == 0 || AppConstants.offlineEvalState == 2)
        {
            // offline engine not ready yet: initialise it in the background (1 = ready, 2 = failed)
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    OralEvalSDKFactory.cleanupOfflineSDK(getApplicationContext());
                    IOralEvalSDK.OfflineSDKError errorCode = OralEvalSDKFactory.initOfflineSDK(getApplicationContext(),getFilesDir().getAbsolutePath());
                    AppConstants.offlineEvalState = errorCode == IOralEvalSDK.OfflineSDKError.NOERROR ? 1 : 2;
                }
            }, 10);
        }
        else
        {
            isStarted = true;
            // No tag means a first start: workTime is zeroed before the timer starts. Tag "stop"
            // resumes with the timer continuing from its total. Any other tag pauses.
            if (playStopView.getTag() == null)
            {
                workTime = 0;
                startTimer();
                speechController.start();
                showStartState();
            }
            else if (playStopView.getTag() == "stop")
            {
                startTimer();
                speechController.start();
                showStartState();
            }
            else
            {
                stopTimer();
                pauseEvaluation();
            }
        }
    }

    /**
     * Stores the total score on the answer and fills its work metadata. The result screen then
     * gets the answers, recorders, word list and resource context, and this screen closes.
     */
    @Override
    public void onEvaluateComplete(Answer answer, ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList, ArrayList<AnswerRecorder> recorders, String answerId, int totalScore)
    {
        onWorkComplete();
        this.answer = answer;
        this.answer.setActualScore(totalScore);
        answer = fillAnswerFields(answer);
        ActivityLauncher.startRereadWordResultActivity(R.string.go_back, this, requirementContent, answerList, recorders, wordList, answerId, answer, downloadInfo, module, resourceIndex, workContent, workMode, sourceType);
		finish();
    }

    /**
     * Copies session and resource data onto the given answer and returns the same object. classId
     * falls back to the current class info only when it is unset. For downloadInfo type 0 the
     * details come from the module resource at resourceIndex, preferring workContent's name. Other
     * types take them from downloadInfo with parent version "0". An exception stops filling
     * partway, and the answer is returned as filled so far.
     */
    public Answer fillAnswerFields(Answer answer){

        try{
            answer.setWorkLong(workTime);
            answer.setWorkId(workId);
            answer.setWorkType(workType);
            if (classId == null && EApplication.getInstance().getClassInfo() != null)
                classId = String.valueOf(EApplication.getInstance().getClassInfo().getId());
            if (classId != null)
                answer.setClassId(classId);
            if (userInfo != null)
                answer.setUserName(userInfo.getRealName());
            answer.setJsonVersion("1.0");
            answer.setUserAnswer("userAnswer.json");
            answer.setCreateTime(System.currentTimeMillis());
            answer.setBrandId(EApplication.brandId);
            answer.setVersionId(versionId);

            if (downloadInfo != null)
            {
                if (downloadInfo.getType() == 0)
                {

                    ModuleContent mc = module
                            .getResourceList().get(resourceIndex);
                    moduleId = module.getModuleInfo().getModuleId();
                    if (workContent != null)
                        answer.setResourceName(workContent.getResourceName());
                    else
                        answer.setResourceName(mc.getResourceName());
                    answer.setParentVersionId(mc.getParentVersionId());
                    answer.setModuleId(moduleId);
                    answer.setResourceType(mc.getResourceType());

                }
                else
                {

                    answer.setResourceName(downloadInfo.getResourceName());
                    answer.setParentVersionId("0");
                    answer.setModuleId(moduleId);
                    answer.setResourceType(downloadInfo.getResourceType());

                }

            }
            if (downloadInfo != null)
            {
                answer.setPackageId(downloadInfo.getBookId());
                answer.setcId(downloadInfo.getChapterId());
            }
            // Content id is 0 without workContent; the work score is always 100.
            if (workContent == null)
                answer.setContentId(0);
            else
                answer.setContentId(workContent.getContentId());
            answer.setWorkScore(100);
        }catch (Exception e){
            e.getStackTrace();
        }

        return answer;
    }

    /**
     * The title update is posted through the handler onto the UI thread. The index is capped at
     * the word count: currentIndex 10 with 10 words gives 11, capped to 10.
     */
    @Override
    public void onWordScored(float score)
    {
        handler.post(new Runnable()
        {
			@Override
            public void run()
            {
                int index = speechController.currentIndex + 1;
                if (index > wordList.size())
                {
                    index = wordList.size();
                }
                updateProgressTitle(index, wordList.size());
            }
        });
    }

    @Override
    public void onSaveRecord(ArrayList<WorkAnswers<RepeatAnswerInfo>> answerList, ArrayList<AnswerRecorder> recorders, String answerId)
    {
        Log.d(TAG, "########saveDoWorkRecord saveUuid###########" + answerId);
        // The current word count is saved with the answers and recorders so the stored record
        // knows the list length.
        saveDoWorkRecord(answerList, recorders, answerId, wordList.size());
    }

    @Override
    public void onProgress(int max, int progress)
    {
        bottomView.setProgressWithMax(max, progress);
    }

    @Override
    public void onRecorderResult(AnswerRecorder recorder)
    {
        returnRecorder(recorder);
    }

    /**
     * Hands a single recorder back to the caller as result code 1 under the INTENT_FLAG_OBJ extra,
     * then closes.
     */
    public void returnRecorder(AnswerRecorder recorder)
    {
        Intent intent = new Intent();
        intent.putExtra("INTENT_FLAG_OBJ", recorder);
        WordReadActivity.this.setResult(1, intent);
        finish();
    }

    @Override
    public void onCountdownFinished()
    {
        toggleEvaluate();
    }

    /**
     * Flashes the record banner for 2000 ms only when wordIndex is between 1 and the word count,
     * that is, when resuming. A fresh start at 0 shows nothing.
     */
    public void flashRecordLayout(int wordIndex)
    {
        if(wordIndex > 0 && wordIndex <= wordList.size())
        {
            recordLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    recordLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }
}
