/*
 * Exercises the listening-and-speaking exam screen through the user's path. openExam goes from
 * sign-in through the bookcase, chapter download and paper list to a loaded
 * ListenSpeakExamActivity. answerAndHandIn then answers the paper's three questions in order (a
 * choice, a fill-in, a recording) and hands it in through the SelectQuestionDialog. The tests
 * check the answer list the result screen receives, jumps through the answer card, the states the
 * card redraws, and how a reading question shows its pictures. Both helpers are public static, so
 * other tests can chain them.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.OptionDetail;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.CatalogNewTest;
import com.caldario.epaper.modules.epaper.ui.ListenSpeakResultActivity;
import com.caldario.epaper.modules.epaper.ui.NewContentTest;
import com.caldario.epaper.modules.epaper.ui.SelectQuestionActivity;
import com.caldario.epaper.modules.epaper.ui.SelectQuestionDialog;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.mobilelib.ui.ScanImageActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenSpeakExamTest extends AppTestCase {

    /**
     * Signs in as 10001, downloads 模拟试卷一 of the exam book on the bookcase and opens its paper,
     * as the user does; each question's recording lasts a second.
     */
    public static ListenSpeakExamActivity openExam() throws Exception {
        signIn("13800000001", "123456");
        CatalogNewTest.setWifi(true);
        // Every clip reports 1000 ms, so question audio ends without real playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CatalogNewActivity book = CatalogNewTest.openFromBookcase(1);
        final View row = CatalogNewTest.chapterRow(book, "模拟试卷一");
        // The chapter row unlocks asynchronously after sign-in; the download waits until its lock
        // icon is gone.
        waitFor(() -> row.findViewById(R.id.iv_layers_lock).getVisibility() == View.GONE);
        CatalogNewTest.downloadChapter(book, "模拟试卷一", "1002", "100201");
        CatalogNewTest.chapterRow(book, "模拟试卷一").performClick();
        EpaperQRDetailActivity chapter = NewContentTest.open(book, EpaperQRDetailActivity.class);
        final ListView papers = (ListView) chapter.findViewById(R.id.qr_detail_lv);
        // The paper list fills after the screen starts, and clicking item 0 needs its single row
        // laid out.
        waitFor(() -> papers.getChildCount() == 1);
        shadowOf(papers).performItemClick(0);
        final ListenSpeakExamActivity exam = NewContentTest.open(chapter, ListenSpeakExamActivity.class);
        // The options view turns visible once the first question shows, the state answerAndHandIn
        // expects.
        waitFor(() -> exam.findViewById(R.id.question_options).getVisibility() == View.VISIBLE);
        return exam;
    }

    /** Chooses option choice, types blank, records the reading and hands the paper in. */
    public static Intent answerAndHandIn(final ListenSpeakExamActivity exam, int choice, String blank)
            throws Exception {
        QuestionLayout question = (QuestionLayout) exam.findViewById(R.id.lsw_exam_question);
        Button next = (Button) exam.findViewById(R.id.lsw_exam_next);
        final Button record = (Button) exam.findViewById(R.id.lsw_exam_record);
        // choice indexes the first question's option views; index 0 comes back as answer "A" in
        // the test below.
        question.getOptionsLayout().getChildAt(choice).performClick();
        next.performClick();
        ((EditText) question.getOptionsLayout().getChildAt(0).findViewById(R.id.item_options_tv)).setText(blank);
        next.performClick();
        // The record button shows on the third question, so this confirms the two nexts reached
        // it.
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        // The two clicks start and stop a recording in real time; the sleep gives the recorder
        // time to write, so the saved file is not empty.
        Thread.sleep(300);
        record.performClick();
        // Stopping is done once the button offers to record again, and only then is next
        // relabelled to hand in.
        waitFor(() -> exam.getString(R.string.lsw_record_again).contentEquals(record.getText()));
        assertEquals(exam.getString(R.string.lsw_hand_in), next.getText().toString());
        next.performClick();
        SelectQuestionDialog dialog = (SelectQuestionDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit_btn_look_result).performClick();
        // The dialog's result button starts the result screen, whose intent carries the answers
        // checked by the callers.
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ListenSpeakResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void paperIsAnsweredQuestionByQuestionAndHandedIn() throws Exception {
        ListenSpeakExamActivity exam = openExam();
        TextView title = (TextView) exam.findViewById(R.id.question_title);
        assertEquals("第一大题 第1小题", title.getText().toString());

        Intent result = answerAndHandIn(exam, 0, "nine");
        assertTrue(exam.isFinishing());
        // One LswAnswer per question, in paper order, each holding its typed content.
        List<LswAnswer> answers = (List<LswAnswer>) result.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        assertEquals(3, answers.size());
        assertEquals(ListenSpeakExamActivity.ANSWER_CHOICE, answers.get(0).getAnswerType());
        assertEquals("A", ((AnswerContent) answers.get(0).getAnswerContents().get(0)).getContent());
        assertEquals(ListenSpeakExamActivity.ANSWER_BLANK, answers.get(1).getAnswerType());
        assertEquals("nine", ((AnswerContent) answers.get(1).getAnswerContents().get(0)).getContent());
        assertEquals(ListenSpeakExamActivity.ANSWER_RECORD, answers.get(2).getAnswerType());
        // A recording's content is a file path, so a non-empty file proves the audio was saved.
        assertTrue(new File(((AnswerContent) answers.get(2).getAnswerContents().get(0)).getContent()).length() > 0);
        assertEquals("0", result.getStringExtra("INTENT_FLAG_WORK_ID"));
        assertEquals(1, result.getIntExtra("INTENT_FLAG_ACTION", 0));
    }

    @Test
    public void answerCardGoesToAnUnansweredQuestion() throws Exception {
        ListenSpeakExamActivity exam = openExam();
        QuestionLayout question = (QuestionLayout) exam.findViewById(R.id.lsw_exam_question);
        question.getOptionsLayout().getChildAt(1).performClick();
        // on to the fill-in, which is left empty
        exam.findViewById(R.id.lsw_exam_next).performClick();
        exam.findViewById(R.id.tv_answer_card).performClick();
        Intent card = shadowOf(exam).getNextStartedActivity();
        assertEquals(SelectQuestionActivity.class.getName(), card.getComponent().getClassName());
        // One state per big question: the first, where B was chosen, is true; the empty fill-in
        // and the unrecorded third are false.
        List<Boolean> states = new ArrayList<Boolean>();
        states.add(true);
        states.add(false);
        states.add(false);
        assertEquals(states, card.getSerializableExtra("INTENT_FLAG_OBJ_LIST"));

        // the user picks the third big question
        SelectQuestionActivity picker = Robolectric.buildActivity(SelectQuestionActivity.class, card).setup().visible().get();
        shadowOf((ListView) picker.findViewById(R.id.select_ques_lv)).performItemClick(2);
        // Robolectric does not pass results between activities itself, so the picker's result is
        // handed back to the exam here.
        shadowOf(exam).receiveResult(card, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("第三大题 第1小题", ((TextView) exam.findViewById(R.id.question_title)).getText().toString());
        // The third big question is the recording one, so its record button shows.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.lsw_exam_record).getVisibility());

        // back on the first, the choice is still there
        shadowOf(exam).receiveResult(card, android.app.Activity.RESULT_OK, new Intent().putExtra("INTENT_FLAG_ID", 0));
        assertTrue(question.getOptionsLayout().getChildAt(1).isSelected());
        question.getOptionsLayout().getChildAt(1).performClick();
        // After the extra click, getChoicOptionInfo still reports B, the choice made before
        // leaving the question.
        assertEquals("B", question.getChoicOptionInfo().getSort());
    }

    @Test
    public void answerCardRedrawsTheStatesItIsTold() throws Exception {
        // The picker is built straight from a states list, with no exam behind it.
        Intent card = new Intent().putExtra("INTENT_FLAG_OBJ_LIST", new ArrayList<Boolean>(Arrays.asList(true, false, false)));
        SelectQuestionActivity picker = Robolectric.buildActivity(SelectQuestionActivity.class, card).setup().visible().get();
        ListView rows = (ListView) picker.findViewById(R.id.select_ques_lv);
        // onStatesChanged swaps in new states; idling the looper lets the list redraw before its
        // rows are read.
        picker.onStatesChanged(new ArrayList<Boolean>(Arrays.asList(true, true, false)));
        ShadowLooper.idleMainLooper();
        // A true state hides the row's arrow and a false one shows it.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.item_arrow).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.item_arrow).getVisibility());
    }

    @Test
    public void readingQuestionShowsThePicturesAfterItsRecording() throws Exception {
        // A bare Activity hosts the QuestionLayout, so showTrunkImages runs without the exam
        // screen.
        Activity exam = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionLayout question = new QuestionLayout(exam);
        View listenIcon = new View(exam);
        // The picture is served by the test server's host, so the image loader can fetch it; the
        // trunk's attachments are a wav and this picture.
        String picture = System.getProperty("epaper.api.host") + "/res/img/cover_1001.png";
        OptionDetail trunk = new Gson().fromJson("{\"body\":\"Read about the picture.\",\"attachments\":"
                + "[{\"url\":\"q3.wav\",\"fileType\":2},{\"url\":\"" + picture + "\",\"fileType\":1}]}",
                OptionDetail.class);
        question.showTrunkImages(trunk, listenIcon);
        // With a picture among the attachments, the listen icon passed in is hidden.
        assertEquals(View.GONE, listenIcon.getVisibility());
        final ImageView image = (ImageView) ((ViewGroup) question.findViewById(R.id.img_container)).getChildAt(0);
        // The picture loads asynchronously; the wait ensures the view holds it before it is
        // tapped.
        waitFor(() -> image.getDrawable() != null);

        // the preview opens at the picture, the only one
        image.performClick();
        Intent preview = shadowOf(exam).getNextStartedActivity();
        // Only the picture goes to the preview, not the wav, and the preview opens at index 0.
        assertEquals(1, preview.getStringArrayListExtra(ScanImageActivity.EXTRA_PATHS).size());
        assertEquals(0, preview.getIntExtra(ScanImageActivity.EXTRA_POSITION, -1));
    }
}
