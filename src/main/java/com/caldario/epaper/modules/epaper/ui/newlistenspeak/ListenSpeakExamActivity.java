/*
 * Runs one sitting of a mock exam. loadData reads the paper's JSON from local storage, and
 * startExam flattens its big and small questions into questions and sizes answers to match. Every
 * move goes through showQuestion, which first saves the shown question's input with keepAnswer.
 * Choice and blank answers are built from the layout on leaving a question, while a recording
 * answer is built in the engine's onStop callback for recordingIndex. The recording flag blocks
 * moving, the answer card and handing in until the engine reports. handIn passes the non-null
 * answers, the elapsed seconds and the launch extras to ListenSpeakResultActivity and closes this
 * screen.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.Attachments;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.OptionInfo;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.ui.ListenSpeakResultActivity;
import com.caldario.epaper.modules.epaper.ui.SelectQuestionActivity;
import com.caldario.epaper.modules.epaper.ui.SelectQuestionDialog;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.oralevaluate.EvaluateEngine;
import com.caldario.libs.oralevaluate.OnEvaluateListener;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.yunzhisheng.YZSEngine;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 听说模考: the mock exam of a resource (module 15), one small question at a time in a
 * QuestionLayout. A question's recording plays as it shows; a choice is tapped, blanks are typed
 * and a read-aloud question is recorded through the speech engine. The answer card
 * (SelectQuestionActivity) goes to a big question or hands the paper in, and after the last
 * question SelectQuestionDialog offers the same. Handing in opens ListenSpeakResultActivity,
 * which uploads the recordings, submits the work and shows the score.
 * <p>
 * The answers of one sitting share a uuid, kept under ListenSpeakUtil.getUuidKey until the
 * result screen has submitted them; a uuid the result screen has begun on is not used again.
 */
public class ListenSpeakExamActivity extends BaseActivity {

    /** LswAnswer answer types: a recording (uploaded by the result screen), a choice, blanks. */
    public static final int ANSWER_RECORD = 1;
    public static final int ANSWER_CHOICE = 2;
    public static final int ANSWER_BLANK = 3;

    /**
     * Request code of the answer card; onActivityResult acts only on this code with RESULT_OK.
     */
    private static final int REQUEST_SELECT_QUESTION = 1;

    private DownLoadInfo downloadInfo;
    private Module module;
    private int position;
    /**
     * Stays "0" unless the launch passes a non-empty work id; it feeds the uuid keys and goes on
     * to the result screen.
     */
    private String workId = "0";
    private String classId;
    private String checkedResource;
    private int action;
    private int serviceId;
    private WorkContents workContents;

    private QuestionLayout questionLayout;
    private View listenIcon;
    private Button recordButton;
    private Button nextButton;

    private ListenspeakExam exam;
    /** {big question, small question} of each question in turn, and its answer. */
    private List<int[]> questions = new ArrayList<int[]>();
    private LswAnswer[] answers;
    /**
     * Stays -1 until the first question shows; keepAnswer does nothing while it is negative, so
     * the first showQuestion has nothing to save.
     */
    private int current = -1;
    private String uuid;
    private long startTime;

    private EvaluateEngine engine;
    private boolean recording;
    /**
     * The question a recording was started on, kept apart from current so the engine's later
     * callback stores the file against that question.
     */
    private int recordingIndex;
    private String recordPath;

    @Override
    protected void preCreate() {
        downloadInfo = (DownLoadInfo) getIntent().getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        module = (Module) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        position = getIntent().getIntExtra("INTENT_FLAG_POSITION", 0);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("INTENT_FLAG_WORK_ID"))) {
            workId = getIntent().getStringExtra("INTENT_FLAG_WORK_ID");
        }
        classId = getIntent().getStringExtra("INTENT_FLAG_CLASS_ID");
        checkedResource = getIntent().getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
        action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 1);
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        workContents = (WorkContents) getIntent().getSerializableExtra("INTENT_FLAG_LSW_WORK_CONTENTS");
    }

    @Override
    protected int setView() {
        return R.layout.activity_listen_speak_exam;
    }

    @Override
    protected void findViews() {
        questionLayout = (QuestionLayout) findViewById(R.id.lsw_exam_question);
        listenIcon = findViewById(R.id.lsw_exam_listen);
        recordButton = (Button) findViewById(R.id.lsw_exam_record);
        nextButton = (Button) findViewById(R.id.lsw_exam_next);
    }

    @Override
    protected void initEvent() {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks the engine to stop; recording turns false in the listener's
                // onStop or onError, not here.
                if (recording) {
                    engine.stop();
                } else {
                    startRecord();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exam is null until the JSON has loaded, so taps before then do nothing.
                if (exam == null || stillRecording()) {
                    return;
                }
                // Before the last question this steps forward; on the last one the button reads as
                // hand in and opens the dialog instead.
                if (current < questions.size() - 1) {
                    showQuestion(current + 1);
                } else {
                    // showQuestion is not called on this path, so the last question's input is
                    // saved here for answeredStates to count it.
                    keepAnswer();
                    SelectQuestionDialog dialog = new SelectQuestionDialog(ListenSpeakExamActivity.this,
                            answeredStates());
                    dialog.setListener(new SelectQuestionDialog.OnQuestionSelectListener() {
                        @Override
                        public void onQuestionSelected(int position, boolean submit) {
                            if (submit) {
                                handIn();
                            } else {
                                // position is a big question index, turned into the flat index of
                                // its first small question.
                                showQuestion(firstQuestionOf(position));
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        questionLayout.setAnswerCardOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exam == null || stillRecording()) {
                    return;
                }
                keepAnswer();
                Intent intent = new Intent(ListenSpeakExamActivity.this, SelectQuestionActivity.class);
                intent.putExtra("INTENT_FLAG_OBJ_LIST", answeredStates());
                startActivityForResult(intent, REQUEST_SELECT_QUESTION);
            }
        });
    }

    @Override
    protected void init() {
        // A download of type 1 is the resource itself, so the title comes from it; otherwise the
        // title comes from the module's entry at position.
        if (downloadInfo != null && downloadInfo.getType() == 1) {
            setTitleText(downloadInfo.getResourceName());
        } else if (module != null) {
            setTitleText(module.getResourceList().get(position).getResourceName());
        }
    }

    @Override
    protected void loadData() {
        String jsonPath;
        // The same test as in init picks where the paper's JSON is read from.
        if (downloadInfo != null && downloadInfo.getType() == 1) {
            jsonPath = FilePaths.getResourceJsonPath(downloadInfo);
        } else {
            jsonPath = FilePaths.getPaperDir(module.getResourceList().get(position).getResourceFile());
        }
        showCricleProgress();
        EpaperApi.getInstance().loadLocalJson(jsonPath, ListenspeakExam.class,
                new RequestCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
                    @Override
                    public void success(Object data) {
                        hideCricleProgress();
                        startExam((ListenspeakExam) data);
                    }

                    @Override
                    public void failed(int code, Object obj) {
                        // Both failure paths end alike, with a toast and the screen closed, since
                        // there is no paper to show.
                        failed(obj);
                    }

                    @Override
                    public void failed(Object obj) {
                        hideCricleProgress();
                        showToastError(R.string.no_resources);
                        finish();
                    }
                });
    }

    /**
     * Keeps the big questions the teacher chose (checkedResource, as the result screen reads it),
     * takes the sitting's uuid and shows the first question.
     */
    private void startExam(ListenspeakExam data) {
        exam = data;
        // Indices are positions in the full item list, taken in the order given: "2, 0" keeps
        // items 2 and 0 in that order, with spaces trimmed. After setItems, every big question
        // index on this screen refers to the kept list.
        if (!TextUtils.isEmpty(checkedResource)) {
            List<ResourceDetail> items = new ArrayList<ResourceDetail>();
            for (String index : checkedResource.split(",")) {
                items.add(exam.getItems().get(Integer.parseInt(index.trim())));
            }
            exam.setItems(items);
        }
        for (int i = 0; i < exam.getItems().size(); i++) {
            List<Questions> small = exam.getItems().get(i).getQuestions();
            // A big question whose questions are null adds no entries. Two big questions of 2 and
            // 1 small questions give {0,0}, {0,1}, {1,0}.
            for (int j = 0; small != null && j < small.size(); j++) {
                questions.add(new int[]{i, j});
            }
        }
        answers = new LswAnswer[questions.size()];
        String uuidKey = ListenSpeakUtil.getUuidKey(downloadInfo, module, position, workId);
        uuid = CWSys.getSharedString(uuidKey, null);
        // A stored uuid is reused, so an unfinished sitting keeps its answer folder. If the result
        // screen has marked that uuid as submitted, or none is stored, a fresh uuid replaces it
        // under the same key.
        if (uuid == null || CWSys.getSharedBoolean(ListenSpeakUtil.getUuidSubmitKey(downloadInfo, module,
                position, workId, uuid), false)) {
            uuid = UUID.randomUUID().toString();
            CWSys.setSharedString(uuidKey, uuid);
        }
        // Work time is measured from here with elapsedRealtime, which changes to the wall clock do
        // not move.
        startTime = SystemClock.elapsedRealtime();
        // If the chosen items hold no small questions, the screen closes, since showQuestion(0)
        // would have no entry to show.
        if (questions.isEmpty()) {
            showToastError(R.string.no_resources);
            finish();
        } else {
            showQuestion(0);
        }
    }

    private Questions questionAt(int index) {
        int[] at = questions.get(index);
        return exam.getItems().get(at[0]).getQuestions().get(at[1]);
    }

    private void showQuestion(int index) {
        // Order matters: the shown question's input is saved and its audio stopped before current
        // moves to index.
        keepAnswer();
        stopPlaying();
        current = index;
        int[] at = questions.get(index);
        Questions question = questionAt(index);
        LswAnswer answer = answers[index];
        listenIcon.setVisibility(View.VISIBLE);
        questionLayout.clearOptions();
        // The returned type picks the layout: 1 takes the choice path, 3 the blank path, and
        // anything else, such as 7, the record path with the record button.
        int type = questionLayout.bindQuestion(exam.getItems(), at[0], at[1], listenIcon);
        String stem = question.getTrunk() == null ? null : question.getTrunk().getBody();
        if (stem != null && !TextUtils.isEmpty(question.getSort())) {
            // A sort of "3" and a body of "Listen" show as "3、Listen".
            stem = question.getSort() + "、" + stem;
        }
        if (type != 7 && question.getTrunk() != null) {
            questionLayout.showDetailImages(question.getTrunk(), listenIcon);
        }
        questionLayout.setAnswerable(type == 1);
        recordButton.setVisibility(type == 7 ? View.VISIBLE : View.GONE);
        if (type == 1) {
            questionLayout.showChildStem(stem, false);
            // A stored choice is found again by its sort; with no answer, or a sort no option
            // holds, -1 selects nothing.
            questionLayout.setSelectedIndex(answer == null ? -1 : optionIndex(question, content(answer, 0)));
            questionLayout.renderOptions(question.getOptions(), 1);
        } else if (type == 3) {
            questionLayout.showChildStem(stem == null ? null : stem.replace("{#blank#}", "____"), true);
            questionLayout.renderOptions(question.getOptions(), 3);
            questionLayout.showSoftInput();
            // Refills each blank box from the saved contents by position; content gives "" past
            // the end.
            for (int i = 0; answer != null && i < questionLayout.getOptionsLayout().getChildCount(); i++) {
                ((EditText) questionLayout.getOptionsLayout().getChildAt(i).findViewById(R.id.item_options_tv))
                        .setText(content(answer, i));
            }
        } else {
            questionLayout.showChildStem(null, false);
            recordButton.setText(answer == null ? R.string.lsw_record_start : R.string.lsw_record_again);
        }
        nextButton.setText(index == questions.size() - 1 ? R.string.lsw_hand_in : R.string.lsw_next_question);
        // Plays each time a question shows, including a return to one already seen.
        playRecording(question);
    }

    /** Plays the question's recording (its first audio attachment), if it has one. */
    private void playRecording(Questions question) {
        if (question.getTrunk() == null || question.getTrunk().getAttachments() == null) {
            return;
        }
        for (Attachments attachment : question.getTrunk().getAttachments()) {
            // Only the first attachment that passes this test plays; the rest are ignored.
            if (attachment != null && attachment.getFileType() == 2 && !TextUtils.isEmpty(attachment.getUrl())) {
                AudioPlayer.getInstance().play(FilePaths.getFileUrl(attachment.getUrl()));
                return;
            }
        }
    }

    /** Stops the question's recording, if it plays; nothing else hears of it. */
    private void stopPlaying() {
        AudioPlayer.getInstance().setOnPlayListener(null);
        AudioPlayer.getInstance().stop();
    }

    /** Keeps what was chosen or typed on the question shown; a recording is kept when it ends. */
    private void keepAnswer() {
        if (current < 0) {
            return;
        }
        Questions question = questionAt(current);
        // Tests the question's own type, not the type the layout returned.
        if (question.getType() == 1) {
            OptionInfo chosen = questionLayout.getChoicOptionInfo();
            // With nothing chosen, an earlier choice stays in answers; a choice answer is never
            // cleared here.
            if (chosen != null) {
                AnswerContent content = new AnswerContent();
                content.setSid(1);
                content.setContent(chosen.getSort());
                content.setRefAnswer(question.getAnswer());
                List<AnswerContent> contents = new ArrayList<AnswerContent>();
                contents.add(content);
                answers[current] = newAnswer(ANSWER_CHOICE, question, contents);
            }
        } else if (question.getType() == 3) {
            // a blank counts as answered once some box holds text
            List<AnswerContent> contents = questionLayout.getBlankAnswer();
            boolean typed = false;
            for (int i = 0; contents != null && i < contents.size(); i++) {
                typed |= !TextUtils.isEmpty(contents.get(i).getContent());
            }
            // Emptying every box removes an earlier blank answer, so the answer card shows the
            // question as unanswered again.
            answers[current] = typed ? newAnswer(ANSWER_BLANK, question, contents) : null;
        }
    }

    private LswAnswer newAnswer(int type, Questions question, List<AnswerContent> contents) {
        LswAnswer answer = new LswAnswer();
        answer.setAnswerType(type);
        answer.setAnswerContents(contents);
        answer.setVersionId(exam.getVersionId());
        answer.setRefScore(question.getScore());
        // Every answer carries the sitting's uuid, the same value stored under the uuid key.
        answer.setWorkSaveUUid(uuid);
        return answer;
    }

    private static String content(LswAnswer answer, int index) {
        List<AnswerContent> contents = answer.getAnswerContents();
        // Guards both a null list and a short one, so fewer contents than boxes leaves the extra
        // boxes with "".
        return contents == null || index >= contents.size() ? "" : contents.get(index).getContent();
    }

    private static int optionIndex(Questions question, String sort) {
        for (int i = 0; question.getOptions() != null && i < question.getOptions().size(); i++) {
            // The first option whose sort equals the given sort wins.
            if (question.getOptions().get(i).getSort().equals(sort)) {
                return i;
            }
        }
        return -1;
    }

    // -- recording -- //

    private void startRecord() {
        stopPlaying();
        // Made once per screen and reused for every take; onDestroy releases it.
        if (engine == null) {
            engine = new YZSEngine(getApplicationContext());
            engine.setEvaluateListener(recordListener);
            engine.setUid(String.valueOf(getUserInfoBase().getUserId()));
        }
        recordingIndex = current;
        // Named by the one-based flat index inside the uuid's answer folder, so question 0 records
        // to question1.pcm and a second take reuses that name.
        recordPath = FilePaths.getOrCreateAnswerDir(uuid) + File.separator + "question" + (current + 1) + ".pcm";
        // The old file is deleted first so the length check in onStop sees only what this take
        // wrote.
        new File(recordPath).delete();
        // The trunk body is HTML; its plain, trimmed text is what the engine is given.
        engine.setText(Html.fromHtml(questionAt(current).getTrunk().getBody()).toString().trim());
        engine.setRecordPath(recordPath);
        engine.start();
        recording = true;
        recordButton.setText(R.string.lsw_record_stop);
    }

    /**
     * Returns the flag and shows a toast when it is set, so callers can return in one line.
     */
    private boolean stillRecording() {
        if (recording) {
            showToastAlert(R.string.lsw_stop_record_first);
        }
        return recording;
    }

    /** The speech engine's report of a recording; only the recording itself is kept. */
    private final OnEvaluateListener recordListener = new OnEvaluateListener() {
        @Override
        public void onInit(int result) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop(int result, EvaluateResult evaluateResult) {
            recording = false;
            File file = new File(recordPath);
            // A missing or empty file keeps the question's earlier answer and only reports
            // failure.
            if (file.length() > 0) {
                AnswerContent content = new AnswerContent();
                content.setSid(1);
                content.setContent(file.getAbsolutePath());
                List<AnswerContent> contents = new ArrayList<AnswerContent>();
                contents.add(content);
                // Stored under recordingIndex rather than current.
                answers[recordingIndex] = newAnswer(ANSWER_RECORD, questionAt(recordingIndex), contents);
            } else {
                showToastError(R.string.lsw_record_failed);
            }
            showRecordState();
        }

        @Override
        public void onError(int errorCode) {
            // An error keeps any earlier recording answer; only the flag and the button change.
            recording = false;
            showToastError(R.string.lsw_record_failed);
            showRecordState();
        }

        @Override
        public void onVolume(int volume) {
        }

        @Override
        public void onStartOralEval() {
        }
    };

    private void showRecordState() {
        // The button belongs to the shown question, so it changes only while that question is the
        // one recorded.
        if (current == recordingIndex) {
            recordButton.setText(answers[recordingIndex] == null ? R.string.lsw_record_start : R.string.lsw_record_again);
        }
    }

    // -- answer card and handing in -- //

    /** One entry per big question: true when each of its small questions has an answer. */
    private ArrayList<Boolean> answeredStates() {
        ArrayList<Boolean> states = new ArrayList<Boolean>();
        for (int i = 0; i < questions.size(); i++) {
            int big = questions.get(i)[0];
            // Big indices arrive in rising order, so a new big question is added when its index
            // equals the list's size. With {0,0}, {0,1}, {1,0} and only answers[1] null, the list
            // becomes [true], then [false], then [false, true].
            if (big == states.size()) {
                states.add(true);
            }
            if (answers[i] == null) {
                states.set(big, false);
            }
        }
        return states;
    }

    private int firstQuestionOf(int bigQuestion) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i)[0] == bigQuestion) {
                return i;
            }
        }
        // With no small question of that big question, the first question is shown.
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_QUESTION && resultCode == RESULT_OK) {
            // The answer card returns INTENT_FLAG_ID for the big question to go to, or no id to
            // hand in.
            if (data != null && data.hasExtra("INTENT_FLAG_ID")) {
                showQuestion(firstQuestionOf(data.getIntExtra("INTENT_FLAG_ID", 0)));
            } else {
                handIn();
            }
        }
    }

    /** Hands the answers given to the result screen, which uploads and submits them. */
    private void handIn() {
        keepAnswer();
        ArrayList<LswAnswer> given = new ArrayList<LswAnswer>();
        // Unanswered questions are left out rather than passed as null entries.
        for (LswAnswer answer : answers) {
            if (answer != null) {
                given.add(answer);
            }
        }
        Intent intent = new Intent(this, ListenSpeakResultActivity.class);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        // Whole seconds since startExam, floored: 95,400 ms gives 95.
        intent.putExtra("INTENT_FLAG_WORK_TIME", (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", checkedResource);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", given);
        intent.putExtra("INTENT_FLAG_LSW_EXAM", exam);
        intent.putExtra("INTENT_FLAG_LSW_WORK_CONTENTS", workContents);
        intent.putExtra("INTENT_FLAG_ACTION", action);
        startActivity(intent);
        // The exam closes as the result screen opens, so back from there does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back asks first; leaving does not touch the stored uuid, so the next sitting reuses it
        // unless it was marked submitted.
        new ConfirmDialog(this).setContentText(R.string.confirm_back_work)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio stops whenever the screen leaves the foreground; it starts again only when a
        // question is shown.
        stopPlaying();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            // The engine exists only once a recording has been started.
            engine.release();
        }
    }
}
