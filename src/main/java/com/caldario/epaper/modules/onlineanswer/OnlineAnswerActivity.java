package com.caldario.epaper.modules.onlineanswer;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.OptionInfo;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.data.EpaperApi2;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线答题 (module 124): the questions of a downloaded resource (its big questions and their small
 * ones, as ListenspeakExam has them), answered on the screen and submitted; the server's score
 * opens OnlineAnswerResultActivity.
 * <p>
 * A choice (type 1) is answered by ticking an option, any other question by typing its blanks
 * (its options, each body a blank's answer) or, without blanks, its answer. A question with
 * reference answers is scored here, its score when every answer matches (case and outer spaces
 * aside); one without is left to the teacher (assess 0).
 */
public class OnlineAnswerActivity extends BaseActivity {

    private static final int MODULE_ID = 124;

    private DownLoadInfo downloadInfo;
    private ModuleContent moduleContent;
    /** 1 from the homework list, 2 elsewhere; handed on to the result page. */
    private int type;
    private String workId;
    private int contentId;

    private LinearLayout questionsLayout;
    private Button submitButton;

    private final List<Questions> questions = new ArrayList<Questions>();
    /** Each question's input: a RadioGroup, or a LinearLayout of EditTexts. */
    private final List<ViewGroup> inputs = new ArrayList<ViewGroup>();
    private float workScore;
    private long startTime;

    @Override
    protected int setView() {
        return R.layout.activity_online_answer;
    }

    @Override
    protected void findViews() {
        questionsLayout = (LinearLayout) findViewById(R.id.online_answer_questions_ll);
        submitButton = (Button) findViewById(R.id.btn_online_answer_submit);
    }

    @Override
    protected void initEvent() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        downloadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        moduleContent = (ModuleContent) intent.getSerializableExtra("INTENT_FLAG_MODULE_CONTENT");
        Module module = (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        int position = intent.getIntExtra("INTENT_FLAG_POSITION", -1);
        if (moduleContent == null && module != null && position > -1) {
            moduleContent = module.getResourceList().get(position);
        }
        type = intent.getIntExtra("INTENT_FLAG_TYPE", 2);
        workId = intent.getStringExtra("INTENT_FLAG_WORK_ID");
        contentId = intent.getIntExtra("INTENT_FLAG_ID", 0);
        // a chapter's download names the chapter: the resource is the catalogue's
        if (moduleContent != null) {
            downloadInfo.setVersionId(moduleContent.getVersionId());
            downloadInfo.setResourceName(moduleContent.getResourceName());
            downloadInfo.setResourceType(moduleContent.getResourceType());
        }
        setTitleText(downloadInfo.getResourceName());
    }

    @Override
    protected void loadData() {
        String path = moduleContent != null ? FilePaths.getPaperDir(moduleContent.getResourceFile())
                : FilePaths.getResourceJsonPath(downloadInfo);
        showCricleProgress();
        EpaperApi.getInstance().loadLocalJson(path, ListenspeakExam.class, new RequestCallback(this, userId()) {
            @Override
            public void success(Object data) {
                hideCricleProgress();
                showPaper((ListenspeakExam) data);
            }

            @Override
            public void failed(Object tag) {
                hideCricleProgress();
                showToastError((Integer) tag);
                finish();
            }
        });
    }

    private String userId() {
        return EApplication.getInstance().getUserInfo().getUserId() + "";
    }

    private void showPaper(ListenspeakExam paper) {
        float total = 0;
        for (ResourceDetail item : paper.getItems()) {
            if (item.getTemplateSettings() != null && !TextUtils.isEmpty(item.getTemplateSettings().getContent())) {
                addText(item.getTemplateSettings().getContent(), 16);
            }
            for (int i = 0; item.getQuestions() != null && i < item.getQuestions().size(); i++) {
                Questions question = item.getQuestions().get(i);
                String stem = question.getTrunk() == null ? "" : question.getTrunk().getBody();
                addText(question.getSort() + ". " + (stem == null ? "" : stem.replace("{#blank#}", "____")), 15);
                questions.add(question);
                inputs.add(addInput(question));
                total += question.getScore();
            }
        }
        workScore = paper.getTotalScore() > 0 ? paper.getTotalScore() : total;
        submitButton.setEnabled(!questions.isEmpty());
        startTime = SystemClock.elapsedRealtime();
    }

    private void addText(String html, int sp) {
        TextView text = new TextView(this);
        text.setText(Html.fromHtml(html));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setPadding(0, 20, 0, 10);
        questionsLayout.addView(text);
    }

    private static String body(OptionInfo option) {
        return option.getValue() == null || option.getValue().isEmpty() ? "" : option.getValue().get(0).getBody();
    }

    private ViewGroup addInput(Questions question) {
        List<OptionInfo> options = question.getOptions();
        ViewGroup input;
        if (question.getType() == 1) {
            input = new RadioGroup(this);
            for (int i = 0; options != null && i < options.size(); i++) {
                RadioButton option = new RadioButton(this);
                option.setId(View.generateViewId());
                option.setTag(options.get(i).getSort());
                option.setText(Html.fromHtml(options.get(i).getSort() + ". " + body(options.get(i))));
                input.addView(option);
            }
        } else {
            input = new LinearLayout(this);
            ((LinearLayout) input).setOrientation(LinearLayout.VERTICAL);
            int blanks = options == null || options.isEmpty() ? 1 : options.size();
            for (int i = 0; i < blanks; i++) {
                EditText blank = new EditText(this);
                blank.setHint(blanks > 1 ? "第" + (i + 1) + "空" : "请输入答案");
                input.addView(blank);
            }
        }
        questionsLayout.addView(input);
        return input;
    }

    /**
     * The question's answers and, when it has reference answers, its score (assess 1).
     */
    private WorkAnswers<String> answerOf(Questions question, ViewGroup input) {
        ArrayList<String> given = new ArrayList<String>();
        List<String> expected = new ArrayList<String>();
        if (input instanceof RadioGroup) {
            View checked = input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
            given.add(checked == null ? "" : (String) checked.getTag());
            expected.add(question.getAnswer());
        } else {
            for (int i = 0; i < input.getChildCount(); i++) {
                given.add(((EditText) input.getChildAt(i)).getText().toString().trim());
                List<OptionInfo> options = question.getOptions();
                expected.add(options == null || options.isEmpty() ? null : body(options.get(i)));
            }
        }
        WorkAnswers<String> answer = new WorkAnswers<String>();
        answer.setVersionId(downloadInfo.getVersionId());
        answer.setAnswers(given);
        boolean right = true;
        for (int i = 0; i < expected.size(); i++) {
            if (TextUtils.isEmpty(expected.get(i))) {
                // no reference answer: the teacher corrects it
                answer.setAssess(0);
                return answer;
            }
            right &= expected.get(i).trim().equalsIgnoreCase(given.get(i));
        }
        answer.setAssess(1);
        answer.setScore(right ? question.getScore() : 0);
        return answer;
    }

    private void submit() {
        if (!NetworkUtils.isOnline()) {
            showToastError(R.string.connect_disable);
            return;
        }
        ArrayList<WorkAnswers<String>> workAnswers = new ArrayList<WorkAnswers<String>>();
        float score = 0;
        for (int i = 0; i < questions.size(); i++) {
            WorkAnswers<String> answer = answerOf(questions.get(i), inputs.get(i));
            score += answer.getScore();
            workAnswers.add(answer);
        }
        final int workLong = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        Answer answer = new Answer();
        answer.setWorkId(TextUtils.isEmpty(workId) ? "0" : workId);
        answer.setContentId(contentId);
        answer.setPackageId(downloadInfo.getBookId());
        answer.setcId(downloadInfo.getChapterId());
        answer.setModuleId(MODULE_ID);
        answer.setVersionId(downloadInfo.getVersionId());
        answer.setResourceName(downloadInfo.getResourceName());
        answer.setResourceType(downloadInfo.getResourceType());
        answer.setBrandId(EApplication.brandId);
        answer.setWorkScore(workScore);
        answer.setActualScore(score);
        answer.setWorkLong(workLong);
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(answer).getAsJsonObject();
        json.add("workAnswers", gson.toJsonTree(workAnswers));

        submitButton.setEnabled(false);
        showCricleProgress();
        EpaperApi2.submitOnlineAnswer(json.toString(), EApplication.brandId, userId(), new RequestCallback(this, userId()) {
            @Override
            public void success(Object data) {
                hideCricleProgress();
                showResult((OnlineAnswerSubMitResultBean) data, workLong);
            }

            @Override
            public void failed(int code, Object msg) {
                super.failed(code, msg);
                hideCricleProgress();
                submitButton.setEnabled(true);
            }

            @Override
            public void failed(Object error) {
                super.failed(error);
                hideCricleProgress();
                showToastError(R.string.connect_disable);
                submitButton.setEnabled(true);
            }
        });
    }

    private void showResult(OnlineAnswerSubMitResultBean result, int workLong) {
        Intent intent = new Intent(this, OnlineAnswerResultActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_WORK_TIME", workLong);
        intent.putExtra("INTENT_FLAG_WORK_SCORE", workScore);
        intent.putExtra("INTENT_FLAG_ACTUAL_SCORE", result.score);
        intent.putExtra("INTENT_FLAG_SUBJECTIVE", result.hasNoCorrect);
        intent.putExtra("INTENT_FLAG_ID", String.valueOf(contentId));
        intent.putExtra("INTENT_FLAG_DO_WORK_ID", result.doWorkId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        startActivity(intent);
        finish();
    }
}
