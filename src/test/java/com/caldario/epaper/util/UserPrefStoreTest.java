/*
 * Checks that UserPrefStore keeps values per signed-in user by adding a user suffix to each key,
 * and how loadSerializable reports failures. Values saved under one user are absent when another
 * signs in and come back when the first returns. load turns the callback read into {value, failure
 * code} and waits until either branch runs.
 */
package com.caldario.epaper.util;

import com.caldario.epaper.AppTestCase;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.callback.RequestCallback;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserPrefStoreTest extends AppTestCase {

    @Test
    public void savedValuesBelongToTheUserSignedIn() throws Exception {
        UserPrefStore store = UserPrefStore.getInstance();
        signIn("13800000001", "123456");
        store.saveSerializable("SHARE_KEY_BOOKCASE", "desk of 10001");
        // The save completes later, so the test waits until a load returns the saved value.
        waitFor(() -> "desk of 10001".equals(load("SHARE_KEY_BOOKCASE")[0]));
        // Writing the flag under the suffixed key by hand shows that isFirstLogin reads that same
        // per-user key.
        CWSys.setSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN" + store.getUserKeySuffix(true), false);
        assertFalse(store.isFirstLogin(true));
        assertEquals("13800000001", store.getSavedUserPhone(true));

        signIn("13800000002", "abc123");
        assertNull(load("SHARE_KEY_BOOKCASE")[0]);
        assertTrue(store.isFirstLogin(true));
        assertEquals("13800000002", store.getSavedUserPhone(true));

        signIn("13800000001", "123456");
        assertEquals("desk of 10001", load("SHARE_KEY_BOOKCASE")[0]);
    }

    @Test
    public void badKeysAndDamagedValuesFail() throws Exception {
        signIn("13800000001", "123456");
        assertEquals(-7, load("")[1]);
        // The raw key carries the suffix of user 10001, who is signed in, so loadSerializable
        // finds this plain string and fails to read it as a stored object.
        CWSys.setSharedString("SHARE_KEY_BOOKCASE,10001", "not a stored object");
        assertEquals(-6, load("SHARE_KEY_BOOKCASE")[1]);
    }

    /** What loadSerializable hands back: {value, failure code}. */
    private static Object[] load(String key) throws Exception {
        final Object[] answer = new Object[2];
        final boolean[] done = new boolean[1];
        UserPrefStore.getInstance().loadSerializable(key, new RequestCallback() {
            @Override
            public void success(Object data) {
                answer[0] = data;
                done[0] = true;
            }

            @Override
            public void failed(int code, Object msg) {
                answer[1] = code;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return answer;
    }
}
