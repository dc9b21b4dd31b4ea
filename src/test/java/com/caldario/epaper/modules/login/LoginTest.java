/*
 * Drives the sign-in form. signInOnScreen builds a new LoginActivity each time, types the account
 * and password, taps submit and keeps the activity in screen for the checks that follow. A correct
 * sign-in with the seeded account finishes the screen, starts MainActivity and stores the user.
 * Input errors show their toast at once, while a wrong password shows its message only after the
 * server answers.
 */
package com.caldario.epaper.modules.login;

import android.content.Intent;
import android.widget.EditText;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.HttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private LoginActivity screen;

    private void signInOnScreen(String account, String password) {
        // A new activity on every call, so one attempt's state never carries into the next.
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_account_input)).setText(account);
        ((EditText) screen.findViewById(R.id.login_password_input)).setText(password);
        screen.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void signInWithSeededAccountOpensMainScreen() throws Exception {
        signInOnScreen("13800000001", "123456");
        // The screen finishes only after the server's reply, so the test waits before reading the
        // started intent.
        waitFor(() -> screen.isFinishing());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // User 10001 must reach both the shared preference and the application's user info, and
        // the request layer must hold verify info for later calls.
        assertEquals(10001L, CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L));
        assertEquals(10001L, EApplication.getInstance().getUserInfo().getUserId());
        assertNotNull(HttpRequest.getVerifyInfo());
    }

    @Test
    public void badInputAndWrongPasswordShowTheirMessages() throws Exception {
        // An empty account, a malformed account and an empty password are refused before any
        // request, so their toasts are checked without waiting.
        signInOnScreen("", "123456");
        assertEquals(screen.getString(R.string.account_null), lastToast());

        signInOnScreen("abc", "123456");
        assertEquals(screen.getString(R.string.account_format_wrong), lastToast());

        signInOnScreen("13800000001", "");
        assertEquals(screen.getString(R.string.password_null), lastToast());

        signInOnScreen("13800000001", "654321");
        // This message comes back from the server, hence the wait. Afterwards the screen stays
        // open, nothing is started, and submit is enabled again for another try.
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.findViewById(R.id.login_submit).isEnabled());
    }
}
