/*
 * Starts the API server and resolves the app's launcher activity through the package manager, then
 * starts it under Robolectric. Each activity that finishes after starting another is followed
 * until one stays. After each start the main looper runs for about a second, so the screen's
 * requests can be answered. The decor view of the activity that stays is drawn into a bitmap and
 * written out as a PNG.
 */
package com.caldario.epaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.api.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the API stand-in, then opens the app as Android does (the manifest's
 * Application, then its launcher activity, following what that starts) and saves a screenshot
 * of what shows to target/start.png. README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Activity activity = launch(launcherIntent());
        File png = new File("target/start.png");
        View root = activity.getWindow().getDecorView();
        // setup() has already measured and laid out the window, so the decor view has its laid-out
        // size. Native graphics mode is what lets draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getName() + ", screenshot: " + png.getAbsolutePath());
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.caldario.epaper");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        assertNotNull(launchers);
        // The first match wins. An empty list fails at get(0) with an exception rather than at the
        // assertion, which only catches null.
        return intent.setClassName("com.caldario.epaper", launchers.get(0).activityInfo.name);
    }

    /** Starts the activity the intent names and follows what it starts while it finishes. */
    private static Activity launch(Intent intent) throws Exception {
        while (true) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            Activity activity = controller.get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen that stays open ends the walk, and so does one that finishes without
            // starting anything. An activity that finishes after starting another sends the loop
            // round once more with that intent.
            if (!activity.isFinishing() || next == null) {
                return activity;
            }
            intent = next;
        }
    }

    private static void settle() throws InterruptedException {
        // 50 rounds of idling the main looper, with 20 ms real sleeps between them, come to about
        // one second in all, for socket answers to reach the queue.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
