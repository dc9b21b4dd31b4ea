package com.caldario.epaper;

import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.api.ApiServer;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the API stand-in runs with its seeded data, the app runs under
 * Robolectric as the manifest declares it. Requests go over real sockets, so waitFor lets the
 * main looper run until their answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        server.reset();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** The text of the last toast shown, or null. */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && ShadowToast.getLatestToast().getView() instanceof TextView) {
            text = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        }
        return text;
    }
}
