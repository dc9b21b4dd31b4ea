/*
 * Sets up each test with a freshly seeded API server, free storage and a running download service.
 * It also points the download manager's kept folders at this test's app folders. After each test
 * it stops downloads, cancels queued requests and waits until the thread pool and the server have
 * nothing in flight. waitFor is the polling loop the other helpers build on: waitForRequests
 * watches Volley's in-flight set for requests numbered from this test's first, and signIn waits
 * for the login callback. next and lastToast read what Robolectric recorded.
 */
package com.caldario.epaper;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.login.LoginCallback;
import com.caldario.epaper.modules.login.LoginModelImpl;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.caldario.mobilelib.utils.PathUtils;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs with its seeded data, the app runs under
 * Robolectric as the manifest declares it. Requests and downloads go over real sockets, so
 * waitFor lets the main looper (and its clock) run until their answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        // reset() returns the data to its seed, so one test's changes do not carry into the next.
        server.reset();
        // what a device has and Robolectric leaves out: free storage, and the download service
        // started when FileDownloader asks for it
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
        // download callbacks reach the main thread one by one: one a finished test left queued
        // does not hold back the next test's
        FileDownloader.setGlobalPost2UIInterval(0);
        useThisTestsDownloadFolders();
        // Volley numbers each request by incrementing this counter. Its current value plus one is
        // therefore the number the next request, this test's first, receives; older requests keep
        // lower numbers.
        firstRequest = ReflectionHelpers.<AtomicInteger>getField(requestQueue(), "mSequenceGenerator").get() + 1;
    }

    /**
     * The app's background work ends with the test that started it: its downloads stop, its
     * requests not yet sent are dropped, and the pool and the server run dry, so that no write of
     * this test lands in the next test's app or data.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        FileDownloader.getImpl().pauseAll();
        // The filter accepts every request.
        requestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "executor");
        // Polled through waitFor, so the main looper keeps delivering answers while the pool and
        // the server finish. The test fails after 10 seconds.
        waitFor(() -> pool.getQueue().isEmpty() && pool.getActiveCount() == 0 && server.idle());
    }

    /**
     * DownloadTaskManager keeps in static fields the download folders of the first test the JVM
     * ran, and its tasks, and DownloadDao its database: those paths are made links to this test's
     * folders, and the database and the manager are dropped, so that each test downloads into its
     * own app.
     */
    private static void useThisTestsDownloadFolders() throws Exception {
        String[][] folders = {{DownloadTaskManager.cachePath, PathUtils.getCachePath()},
                {DownloadTaskManager.unzipPath, PathUtils.getUnzipPath()}};
        for (String[] folder : folders) {
            Path kept = Paths.get(folder[0]);
            // When the kept path already is this test's folder, there is nothing to relink.
            // Otherwise an earlier link is removed as a link, leaving the folder it pointed at
            // alone, while a real folder is deleted with its content.
            if (!kept.equals(Paths.get(folder[1]))) {
                if (Files.isSymbolicLink(kept)) {
                    Files.delete(kept);
                } else {
                    FileUtils.delete(folder[0]);
                }
                // The link's parent must exist, or createSymbolicLink fails.
                Files.createDirectories(kept.getParent());
                Files.createSymbolicLink(kept, Paths.get(folder[1]));
            }
        }
        DownloadDao.clearDbReferences();
        DownloadTaskManager.getInstance().release();
    }

    private static RequestQueue requestQueue() {
        return ReflectionHelpers.getField(BaseRequestUtil.getInstance(), "requestQueue");
    }

    /** The sequence number of this test's first request. */
    private static int firstRequest;

    /** Waits until the app's requests are answered, those that the answers make included. */
    protected static void waitForRequests() throws Exception {
        // Volley's set of requests that were added and have not yet finished. Its dispatcher
        // threads change it, and Volley guards it by locking the set itself, which the check below
        // does too.
        Set<Request<?>> requests = ReflectionHelpers.getField(requestQueue(), "mCurrentRequests");
        waitFor(() -> {
            synchronized (requests) {
                // an answer that a finished test left undelivered never leaves the set
                return requests.stream().noneMatch(request -> request.getSequence() >= firstRequest);
            }
        });
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, since each idle moves the looper's clock forward
        // separately.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread work and advances the looper clock by 10 ms, so delayed
            // posts come due.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // Gives socket and pool threads real time to make progress before the next check.
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Signs in through the app's own sign-in model, as the sign-in screen does. */
    protected static void signIn(String account, String password) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda reads.
        final boolean[] done = new boolean[1];
        new LoginModelImpl().login(EApplication.getInstance(), account, password, new LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(Object failedObj) {
                fail("sign-in failed: " + failedObj);
            }

            @Override
            public void onFailed(int errCode, String msg) {
                fail("sign-in failed: " + msg);
            }
        }, true);
        waitFor(() -> done[0]);
    }

    /** Opens the screen that the activity started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off Robolectric's record of started activities, so a later call does
        // not see it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // Comparing class names makes the failure message show which screen was started instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the last toast shown, or null. */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // A toast built with a custom view has no text of its own. Its text is then read from the
        // view when that view is a TextView; otherwise null comes back.
        if (text == null && ShadowToast.getLatestToast().getView() instanceof TextView) {
            text = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        }
        return text;
    }
}
