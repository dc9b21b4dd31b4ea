/*
 * Drives a sign-out through the real screens. It signs in, opens the main screen, reaches settings
 * through the me tab and taps sign-out. It then checks that both screens finish, the sign-in
 * screen opens, and the stored user id, verify info and in-memory user are cleared. A later start
 * asks for sign-in again, and the account list keeps both accounts. openSettings is public so
 * other tests can reach settings the same way.
 */
package com.caldario.epaper.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.login.LoginActivity;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.HttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTestCase {

    @Test
    public void signOutFromSettingsOpensSignInAndForgetsTheUser() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SettingActivity settings = openSettings(main);

        settings.findViewById(R.id.setting_logout).performClick();

        next(settings, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // The default passed in is also the expected value, so this passes whether the key was
        // reset to 0 or removed.
        assertEquals(0L, CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L));
        assertNull(CWSys.getSharedSerializable("SHARE_KEY_VERITIFY_INFO"));
        assertNull(HttpRequest.getVerifyInfo());
        assertNull(EApplication.getInstance().getUserInfo());
        // the app opened again asks for sign-in, and the next user signs in as usual
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(again, LoginActivity.class);
        signIn("13800000002", "abc123");
        waitFor(() -> {
            // Waiting for exactly two entries shows the list kept the first user's account through
            // sign-out and added the second.
            List<?> accounts = (List<?>) CWSys.getSharedSerializable("SHARE_KEY_USER_ACCOUNT_LIST");
            return accounts != null && accounts.size() == 2;
        });
    }

    /** The settings screen, as the "me" tab's settings button opens it. */
    public static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.btn_go_to_setting).performClick();
        // The button's intent is resolved through the package manager, so the check covers what
        // the manifest maps the intent to rather than a component set on the intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ResolveInfo target = main.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing declares " + intent.getAction(), target);
        assertEquals(SettingActivity.class.getName(), target.activityInfo.name);
        // The intent is copied and given the resolved class explicitly, so Robolectric builds the
        // activity the manifest chose.
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(intent).setClassName(main, target.activityInfo.name)).setup().get();
    }
}
