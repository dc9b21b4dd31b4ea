/*
 * Exercises the study record screen against the test server's data. The screen is reached from the
 * third entry of the me tab's menu, or built directly. It fills its list from the signed-in user's
 * submitted work and shows the empty view when there is none. Each test signs in first because the
 * list is loaded for that account. The second test adds a row to the server's "doworks" table
 * before signing in, so the screen's load already sees it.
 */
package com.caldario.epaper.modules.me.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.ui.TeacherRemarkActivity;
import com.caldario.epaper.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StudyRecordTest extends AppTestCase {

    @Test
    public void myScoresListsTheWorkSubmittedAndATapShowsTheTeachersRemark() throws Exception {
        signIn("13800000002", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        ListView menu = (ListView) main.findViewById(R.id.noscroll_listview);
        // Position 2 is the third menu entry; performItemClick takes the row view, the position
        // and an id, and the same index is passed for both.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        StudyRecordActivity screen = next(main, StudyRecordActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.study_record_lv);
        // The list fills only after a server round trip, so the test waits for exactly one row
        // before it binds that row.
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Row 0 is bound with no recycled view, so the checks read only what the adapter sets for
        // that item.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第十一章 单元测试", ((TextView) row.findViewById(R.id.my_work_item_name)).getText().toString());
        assertEquals("92分", ((TextView) row.findViewById(R.id.my_work_item_score)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_work_item_remark).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());

        list.performItemClick(row, 0, 0);
        TeacherRemarkActivity remark = next(screen, TeacherRemarkActivity.class);
        assertEquals("解题步骤清楚，继续保持！", ((TextView) remark.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals(View.VISIBLE, remark.findViewById(R.id.remark_title_tv).getVisibility());
    }

    @Test
    public void aScoredMockExamIsListedWithoutAScore() throws Exception {
        // deepCopy leaves stored row 60001 as it is, while the copy gets its own ids, content and
        // module 15, so the list then holds two entries.
        JsonObject exam = server.store.find("doworks", "doWorkId", "60001").deepCopy();
        exam.addProperty("doWorkId", "60009");
        exam.addProperty("workId", "30003");
        exam.addProperty("contentId", 40004);
        exam.addProperty("moduleId", 15);
        exam.addProperty("createTime", 1796515200000L);
        server.store.table("doworks").add(exam);
        signIn("13800000002", "abc123");
        final StudyRecordActivity screen = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.study_record_lv);
        waitFor(() -> list.getAdapter().getCount() == 2);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("模拟试卷一", ((TextView) row.findViewById(R.id.my_work_item_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.my_work_item_score).getVisibility());
    }

    @Test
    public void nothingSubmittedShowsTheEmptyView() throws Exception {
        signIn("13800000001", "123456");
        final StudyRecordActivity screen = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        // With nothing submitted no row ever arrives, so the visible empty view is the condition
        // to wait on rather than a row count.
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.study_record_lv)).getAdapter().getCount());
    }
}
