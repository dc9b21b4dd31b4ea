/*
 * Checks the list of saved accounts on the sign-in screen. Each sign-in records the account, and
 * signing in again moves that account to the front. The screen lists accounts newest first,
 * tapping a row fills the account field, deleting a row removes it both on screen and in storage,
 * and no password is stored. signInAndWaitForList waits on storedIds, which reads the list kept
 * under SHARE_KEY_USER_ACCOUNT_LIST. openSignIn builds a new screen and shown reads its rows.
 * Every check goes through that one preference value, so the order of sign-ins in a test decides
 * the order it expects.
 */
package com.caldario.epaper.modules.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.libs.utils.CWSys;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AccountListTest extends AppTestCase {

    @Test
    public void signedInAccountsAreListedNewestFirstAndCanBeRemoved() throws Exception {
        // The third sign-in repeats 10001 and waits until storedIds starts with 10001, so the
        // repeat must move that account to the front, not add a second row. The check below then
        // expects two names, not three.
        signInAndWaitForList("13800000001", "123456", 10001L);
        signInAndWaitForList("13800000002", "abc123", 10002L);
        signInAndWaitForList("13800000001", "123456", 10001L);

        LoginActivity screen = openSignIn();
        assertEquals("13800000001 13800000002", shown(screen));
        ListView list = (ListView) screen.findViewById(R.id.login_saved_accounts);
        // Row 1 is the second account, and clicking it copies that account into the input field.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("13800000002", ((EditText) screen.findViewById(R.id.login_account_input)).getText().toString());

        // Row 0 is the newest account. Deleting it removes it from the list on screen at once,
        // which the next line checks.
        list.getChildAt(0).findViewById(R.id.login_delete).performClick();
        assertEquals("13800000002", shown(screen));
        // The stored list is written separately from the screen, so the test waits for it to hold
        // only 10002 before reopening. This proves the delete was saved and not only hidden.
        waitFor(() -> storedIds().equals("10002"));
        assertEquals("13800000002", shown(openSignIn()));
    }

    @Test
    public void theSavedListKeepsNoPassword() throws Exception {
        signInAndWaitForList("13800000002", "abc123", 10002L);
        // The stored text is Base64, decoded here to raw bytes. ISO_8859_1 maps each byte to one
        // char, so the password's ASCII characters would appear in the string if they had been
        // serialized.
        byte[] stored = Base64.getDecoder().decode(CWSys.getSharedString("SHARE_KEY_USER_ACCOUNT_LIST", ""));
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("abc123"));
    }

    /** Signs in, then waits until the saved account list names the user first. */
    private static void signInAndWaitForList(String account, String password, long userId) throws Exception {
        signIn(account, password);
        // startsWith rather than equals, because accounts saved earlier stay behind the newest
        // one.
        waitFor(() -> storedIds().startsWith(String.valueOf(userId)));
    }

    private static String storedIds() throws Exception {
        // Returns the user ids in stored order, joined by single spaces, for example "10001
        // 10002". Anything that is not a List, such as nothing stored yet, gives an empty string.
        Object stored = CWSys.getSharedSerializable("SHARE_KEY_USER_ACCOUNT_LIST");
        StringBuilder ids = new StringBuilder();
        if (stored instanceof List) {
            for (Object account : (List<?>) stored) {
                ids.append(ids.length() == 0 ? "" : " ").append(((UserAccountInfo) account).getUserId());
            }
        }
        return ids.toString();
    }

    private static LoginActivity openSignIn() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // The list fills after setup, so this waits until it is visible and has at least one row.
        waitFor(() -> screen.findViewById(R.id.login_saved_accounts).getVisibility() == View.VISIBLE
                && ((ListView) screen.findViewById(R.id.login_saved_accounts)).getChildCount() > 0);
        return screen;
    }

    private static String shown(LoginActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.login_saved_accounts);
        // A ListView creates row views only on layout. Measuring it and laying it out in a 1000 by
        // 2000 box makes every saved row a child that getChildAt can read, including after a
        // delete.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(i == 0 ? "" : " ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.login_account)).getText());
        }
        return text.toString();
    }
}
