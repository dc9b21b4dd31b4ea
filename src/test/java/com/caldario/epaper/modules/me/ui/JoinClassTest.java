/*
 * Follows joining a class by invite code. The user reaches JoinClassActivity from MainActivity's
 * homework tab, types a code and taps the title's right text. The screen then either shows a
 * refusal toast or shows the class in a dialog, and confirming the dialog asks the server to join.
 * isMember and the row count read the server's classMembers table, so each test can tell whether a
 * join was stored. submit idles the main looper for one second before every tap, so taps made in a
 * row are not dropped.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.ui.clazz.ClassDetailActivity;
import com.caldario.epaper.ui.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinClassTest extends AppTestCase {

    /** Opens 加入班级 from the homework tab, as the user does. */
    private static JoinClassActivity openJoinClass() throws Exception {
        // A new MainActivity opens on the homework tab, and its join button is tapped only after
        // the pending requests have settled.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the homework tab has loaded the user's classes: none
        waitForRequests();
        main.findViewById(R.id.btn_join_class).performClick();
        return next(main, JoinClassActivity.class);
    }

    private static void submit(JoinClassActivity screen, String code) {
        // a tap too soon after the last one is taken for a double tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) screen.findViewById(R.id.join_class_et)).setText(code);
        // Submitting is done with the title bar's right text, not a button on the page.
        screen.findViewById(R.id.mobilelib_title_right_text).performClick();
    }

    private static Dialog waitForDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private boolean isMember(long userId, long classId) {
        for (JsonElement row : server.store.table("classMembers")) {
            JsonObject member = row.getAsJsonObject();
            if (member.get("userId").getAsLong() == userId && member.get("classId").getAsLong() == classId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void inviteCodeShowsTheClassAndJoinsItOnceConfirmed() throws Exception {
        // in no class and with no homework: the homework tab offers 加入班级
        signIn("13800000004", "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The join block shows only once the tab's requests come back, hence the wait before the
        // click.
        waitFor(() -> main.findViewById(R.id.handle_join_class).isShown());
        main.findViewById(R.id.btn_join_class).performClick();
        final JoinClassActivity screen = next(main, JoinClassActivity.class);
        // The spaces around the code show that the input is trimmed before lookup, since the class
        // is still found.
        submit(screen, " d4e5f6 ");
        Dialog dialog = waitForDialog();
        // The dialog is only a preview naming the class and school. Membership is still absent
        // until the user confirms.
        assertEquals("三年级(2)班", text(dialog, R.id.mobilelib_dialog_title));
        assertEquals("实验小学", text(dialog, R.id.mobilelib_dialog_message));
        assertFalse(isMember(10004, 2002));

        dialog.findViewById(R.id.mobilelib_dialog_positive).performClick();
        // Confirming stores the member row, makes 2002 the default class, finishes the screen and
        // opens the class detail for that class.
        waitFor(screen::isFinishing);
        assertEquals("加入班级成功", lastToast());
        assertTrue(isMember(10004, 2002));
        assertEquals(2002, EApplication.getInstance().getDefaultClass().getId());
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2002, ((Clazz) detail.getSerializableExtra("INTENT_FLAG_OBJ")).getId());
    }

    @Test
    public void emptyWrongOrAlreadyJoinedCodeIsRefused() throws Exception {
        signIn("13800000001", "123456");
        final JoinClassActivity screen = openJoinClass();
        // Blank input is refused locally, so its toast needs no wait. The two codes after it go to
        // the server.
        submit(screen, "  ");
        assertEquals("请输入班级邀请码", lastToast());

        submit(screen, "ZZZ999");
        waitFor(() -> "邀请码不存在，请核对后重新输入".equals(lastToast()));

        // User 10001 is already in this code's class. The preview dialog still shows, but
        // confirming is refused, the screen stays open and the table keeps its six rows.
        submit(screen, "A1B2C3");
        waitForDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
        waitFor(() -> "已经是该班级成员".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertEquals(6, server.store.table("classMembers").size());
    }
}
