/*
 * Drives the class screens through the test server's tables. They are the detail screen opened
 * with request code 1003, its member grid, the class list that sets the default class, and joining
 * another class of the same teacher. Helpers build a Clazz holding only an id, read label texts,
 * seed or query "classMembers" directly, and hand a finished screen's result back to the screen
 * that started it. Server rows are changed before the screen that loads them is built, or the
 * change would not appear.
 */
package com.caldario.epaper.modules.me.ui.clazz;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.ui.ClassListActivity;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.libs.utils.CWSys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassDetailTest extends AppTestCase {

    private static Clazz clazz(long id) {
        // Gson fills only the id from this one-field JSON, so every other Clazz field keeps its
        // default.
        return new Gson().fromJson("{\"id\":" + id + "}", Clazz.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the class as the class list does (request 1003) and waits for its details. */
    private static ClassDetailActivity openClass(Activity from, long id) throws Exception {
        // The same request code the class list uses is passed, so the detail screen is opened the
        // way it is from there.
        MeNavigator.jumpToClassForResult(from, R.string.go_back, clazz(id), 1003);
        final ClassDetailActivity detail = next(from, ClassDetailActivity.class);
        // Both labels must hold text before the helper returns, so callers read details the server
        // has answered rather than empty labels.
        waitFor(() -> !text(detail, R.id.tv_school_name).isEmpty() && !text(detail, R.id.tv_class_member_count).isEmpty());
        return detail;
    }

    private boolean isMember(long userId, long classId) {
        // Scans the whole table and returns true only for a row matching both ids, so a user in
        // several classes is checked per class.
        for (JsonElement row : server.store.table("classMembers")) {
            JsonObject member = row.getAsJsonObject();
            if (member.get("userId").getAsLong() == userId && member.get("classId").getAsLong() == classId) {
                return true;
            }
        }
        return false;
    }

    /** Puts the user in the class as a student, as the server records it. */
    private void addStudent(long userId, long classId) {
        JsonObject member = new JsonObject();
        member.addProperty("classId", classId);
        member.addProperty("userId", userId);
        member.addProperty("rote", 1);
        member.addProperty("isAdmin", 0);
        member.addProperty("state", 1);
        // The row goes straight into the live table, so any later server answer that reads
        // classMembers includes it.
        server.store.table("classMembers").add(member);
    }

    private static void returnResult(Activity from, Activity to) {
        // Robolectric does not pass results between activities by itself, so the finished screen's
        // result code and intent are delivered to the caller by hand, matched by the intent that
        // started the finished screen.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void classShowsItsTeacherSchoolAndMembers() throws Exception {
        signIn("13800000001", "123456");
        ClassDetailActivity detail = openClass(Robolectric.buildActivity(Activity.class).setup().get(), 2001);
        assertEquals("王芳", text(detail, R.id.tv_teacher_name));
        assertEquals("13900000001", text(detail, R.id.tv_teacher_phone_number));
        assertEquals("实验小学", text(detail, R.id.tv_school_name));
        assertEquals("三年级", text(detail, R.id.tv_grade));
        // The member count of 2 matches the two names the grid lists below.
        assertEquals("2", text(detail, R.id.tv_class_member_count));

        detail.findViewById(R.id.btn_class_member).performClick();
        final ClassMemberActivity members = next(detail, ClassMemberActivity.class);
        final GridView grid = (GridView) members.findViewById(R.id.gv_class_member);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("班级成员", members.getTitleText());
        assertEquals("王小明", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_user_name)).getText());
        assertEquals("张小刚", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_user_name)).getText());
    }

    @Test
    public void pickingAClassFromTheListMakesItTheDefault() throws Exception {
        signIn("13800000001", "123456");
        // first visit: nothing cached yet
        final ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.class_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("三年级(1)班", ((Clazz) rows.getAdapter().getItem(0)).getClassName());
        assertEquals(2001, EApplication.getInstance().getDefaultClass().getId());
        // The class list is cached under a key ending in the user's suffix, and the test waits for
        // that write so it does not race the rest of the test.
        waitFor(() -> CWSys.getSharedSerializable("SHARE_KEY_CLASS_LIST" + UserPrefStore.getInstance().getUserKeySuffix(true)) instanceof List);

        // A null view is passed; the click reaches the item listener with position 0 and id 0.
        rows.performItemClick(null, 0, 0);
        ClassDetailActivity detail = next(list, ClassDetailActivity.class);
        // An OK result from the detail screen makes the list finish with RESULT_OK as well.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void aRecycledClassRowShowsItsOwnTeacherAndSchool() throws Exception {
        // 13800000001 is in 三年级(2)班 too, which has no head teacher and no school on record
        addStudent(10001, 2002);
        // Clearing the admin flag on the first 2002 member row and the class's school leaves class
        // 2002 with no teacher and no school to show.
        server.store.find("classMembers", "classId", "2002").addProperty("isAdmin", 0);
        server.store.find("classes", "id", "2002").addProperty("schoolId", 0);
        signIn("13800000001", "123456");
        final ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.class_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);

        // Row 1 is bound first with no convertView, which gives a row whose school label is
        // hidden.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.tv_school_name).getVisibility());
        // the row taken up by 三年级(1)班, then by 三年级(2)班 again
        row = rows.getAdapter().getView(0, row, rows);
        assertEquals("王芳", text(row, R.id.tv_teacher_name));
        assertEquals("实验小学", text(row, R.id.tv_school_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_school_name).getVisibility());
        // Binding the same view for row 0 and then row 1 checks that each bind resets the teacher
        // name, school text and visibility instead of keeping what the previous item set.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("", text(row, R.id.tv_teacher_name));
    }

    @Test
    public void changingClassMovesTheUserToAnotherClassOfTheTeacher() throws Exception {
        signIn("13800000001", "123456");
        // the user is in another class too, which is the one chosen
        addStudent(10001, 2003);
        // The default class is set to 2003 first, so the later check can show that listing the
        // teacher's classes leaves it unchanged.
        EApplication.getInstance().setDefaultClass(clazz(2003));
        ClassDetailActivity detail = openClass(Robolectric.buildActivity(Activity.class).setup().get(), 2001);
        detail.findViewById(R.id.btn_change_class).performClick();
        final ClassListActivity list = next(detail, ClassListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.class_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("三年级(2)班", ((Clazz) rows.getAdapter().getItem(1)).getClassName());
        // looking at the teacher's classes leaves the user's choice alone
        assertEquals(2003, EApplication.getInstance().getDefaultClass().getId());

        // the class the user is in already
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_join_class).performClick();
        // Joining the class the user already belongs to ends in the duplicate-member toast, and
        // the list stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
        waitFor(() -> "你已经是该班成员，请勿重复添加！".equals(lastToast()));
        assertFalse(list.isFinishing());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_join_class).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定要加入三年级(2)班,加入后将收到该班老师布置的作业",
                ((TextView) confirm.findViewById(R.id.mobilelib_dialog_message)).getText().toString());
        // Confirming the join for 2002 moves the user: classMembers then holds the 2002 row and no
        // longer the 2001 row, and the current class becomes 2002.
        confirm.findViewById(R.id.mobilelib_dialog_positive).performClick();
        waitFor(list::isFinishing);
        assertEquals("加入班级成功", lastToast());
        assertTrue(isMember(10001, 2002));
        assertFalse(isMember(10001, 2001));
        assertEquals(2002, EApplication.getInstance().getCurrentClass().getId());

        // The list's OK result is handed to the detail screen, which then finishes with OK in
        // turn.
        returnResult(list, detail);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
