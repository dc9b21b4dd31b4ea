package com.caldario.epaper.modules.me.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StudyRecordTest extends AppTestCase {

    @Test
    public void recordListsTheWorkSubmittedWithScoreAndComment() throws Exception {
        signIn("13800000002", "abc123");
        StudyRecordActivity screen = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.study_record_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第十一章 单元测试", ((TextView) row.findViewById(R.id.my_work_item_name)).getText().toString());
        assertEquals("92分", ((TextView) row.findViewById(R.id.my_work_item_score)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_work_item_remark).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void nothingSubmittedShowsTheEmptyView() throws Exception {
        signIn("13800000001", "123456");
        final StudyRecordActivity screen = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.study_record_lv)).getAdapter().getCount());
    }
}
