/*
 * Shows a finished word-reading session's result and, for homework, hands it in. init reads the
 * Answer, the per-word answers and the recordings from the extras, then fills the score page and a
 * plain list of word and score rows. loadData submits when the answer's work id is not "0".
 * submitWork merges the answer's JSON with workAnswers into a SentenceAnswer. On success it keeps
 * submitResult, clears the session's uuid key and broadcasts the status change, and finish later
 * reports submitResult's score to the homework list.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.SentenceAnswer;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.data.EpaperApi2;
import com.caldario.epaper.modules.epaper.util.SaveKeyUtils;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.SubmitResult;
import com.caldario.epaper.modules.me.util.ScoreFormatter;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 单词跟读结果, opened by WordReadActivity at the end of a session: the session's score and each
 * word's, from the extras. In homework (a work id other than "0") the session is submitted once,
 * the filled Answer with the word answers as SentenceAnswer JSON, and its uuid is let go; a failed
 * submission shows the retry button. As the other result screens, a submitted work tells the homework list.
 */
public class RereadWordResultActivity extends BaseActivity {

    private ScoreResultPage resultPage;
    private View retryButton;
    private ListView wordListView;
    private Answer answer;
    private ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswers;
    /**
     * Set only by a successful submission; finish reports to the homework list only when it is not
     * null.
     */
    private SubmitResult submitResult;

    @Override
    protected int setView() {
        return R.layout.activity_reread_word_result;
    }

    @Override
    protected void findViews() {
        resultPage = (ScoreResultPage) findViewById(R.id.score_result_page);
        retryButton = findViewById(R.id.btn_retry_commit);
        wordListView = (ListView) findViewById(R.id.lv_reread_word);
        hideTitleBar();
    }

    @Override
    protected void initEvent() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWork();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init() {
        Intent intent = getIntent();
        answer = (Answer) intent.getSerializableExtra("INTENT_FLAG_ANSWER");
        workAnswers = (ArrayList<WorkAnswers<RepeatAnswerInfo>>) intent.getSerializableExtra("INTENT_FLAG_WORK_ANSWERS");
        ArrayList<AnswerRecorder> recorders = (ArrayList<AnswerRecorder>) intent.getSerializableExtra("INTENT_FLAG_RECORDERS");
        resultPage.setTitleText(answer.getResourceName());
        resultPage.setDispayType(3);
        // each word and the session's average are scored out of 100
        resultPage.setToalScore(100);
        resultPage.showScore(true, answer.getActualScore() + "", 2);
        findViewById(R.id.btn_check_detail).setVisibility(View.GONE);
        ArrayList<String> rows = new ArrayList<String>();
        // One row per recording, in the recordings' order: the word, spaces, then its score as
        // formatted by ScoreFormatter.
        for (AnswerRecorder recorder : recorders) {
            rows.add(recorder.getWord() + "    " + getString(R.string.speech_word_score, ScoreFormatter.format(recorder.getScore())));
        }
        wordListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setValideSource(false);
    }

    @Override
    protected void loadData() {
        // practice outside homework is not submitted
        if (!"0".equals(answer.getWorkId())) {
            submitWork();
        }
    }

    private void submitWork() {
        Gson gson = new Gson();
        // The answer becomes a JSON tree so that workAnswers can be added under "workAnswers"
        // before the whole is parsed as a SentenceAnswer. JsonObject.add replaces any workAnswers
        // field the answer already had.
        JsonObject json = gson.toJsonTree(answer).getAsJsonObject();
        json.add("workAnswers", gson.toJsonTree(workAnswers));
        SentenceAnswer sentenceAnswer = gson.fromJson(json, SentenceAnswer.class);
        String userId = String.valueOf(getUserInfoBase().getUserId());
        // Hidden during the request and shown again by either failure callback, so only one retry
        // can be pending at a time.
        retryButton.setVisibility(View.GONE);
        showCricleProgress();
        EpaperApi2.submitWorkJson(sentenceAnswer.toString(), EApplication.brandId, userId, new RequestCallback(this, userId) {
            @Override
            public void success(Object data) {
                hideCricleProgress();
                submitResult = (SubmitResult) data;
                // the session is handed in: the next visit starts a new one
                Intent intent = getIntent();
                // The key is built from this screen's own extras by their literal names; the work
                // mode defaults to 0 when absent.
                CWSys.setSharedString(SaveKeyUtils.getUuidKey((DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO"),
                        (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ"), intent.getIntExtra("INTENT_FLAG_POSITION", 0),
                        answer.getWorkId(), intent.getIntExtra("INTENT_FLAG_WORK_MODE", 0)), null);
                // Sent right away, apart from the score broadcast that finish sends.
                sendBroadcast(new Intent("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
            }

            @Override
            public void failed(int code, Object msg) {
                super.failed(code, msg);
                hideCricleProgress();
                retryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void failed(Object error) {
                super.failed(error);
                hideCricleProgress();
                // Only this failure path adds the connection toast.
                showToastError(R.string.connect_disable);
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void finish() {
        // The homework list's row takes the state and score of the submitted work.
        if (submitResult != null) {
            // Status 1 and the score from the server's SubmitResult.
            Intent intent = new Intent("INTENT_BOACK_REF_WORK");
            intent.putExtra("INTENT_FLAG_WORK_STATUS", 1);
            intent.putExtra("INTENT_FLAG_ACTUAL_SCORE", submitResult.getScore());
            sendBroadcast(intent);
        }
        super.finish();
    }
}
