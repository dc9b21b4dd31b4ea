/*
 * openTab signs in user 10001, builds MainActivity, switches to the me tab and waits until the
 * school and class line is filled. It leaves main and tab set for the test, and text reads views
 * from main. tapMenu and pickBackground idle the main looper for one second first, so each tap
 * counts as new, and started waits for the next start-for-result. pullDown drags the page to make
 * the tab fetch again after a test edits the server's store. Answers from other screens are fed
 * back with receiveResult.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.UserBg;
import com.caldario.epaper.modules.me.ui.mall.MallActivity;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.libs.utils.CWSys;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import stubs.api.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "我" tab as its users run it: the header from the user, school, class and services held,
 * the menu's screens, the answers of the user-info and settings screens, and a new background.
 */
public class MeFragmentTest extends AppTestCase {

    private MainActivity main;
    private MeFragment tab;

    private void openTab() throws Exception {
        signIn("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        tab = (MeFragment) main.getCurrentFragment();
        // The comma separates school and class, so its presence means both have arrived.
        waitFor(() -> text(R.id.tx_school_class).contains(","));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tapMenu(int position) {
        // a second screen within a moment of the last one is taken as the same tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView menu = (ListView) main.findViewById(R.id.noscroll_listview);
        // The position is passed as both position and id.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private ShadowActivity.IntentForResult started() throws Exception {
        // Peeking first keeps the wait from consuming the intent. The get then removes it, so the
        // next call sees the following start.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** A finger pulls the page down and lets go. */
    private void pullDown() {
        View page = main.findViewById(R.id.dampScrollView);
        // All events share one timestamp. The finger goes down at y 10, moves in 60-pixel steps
        // from 60 to 1200 (20 moves) and lifts at 1200, a pull long enough for the page to
        // refresh.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    @Test
    public void headerShowsTheUserSchoolClassAndServiceState() throws Exception {
        openTab();
        assertEquals("王小明(10001)", text(R.id.user_name_account));
        assertEquals("实验小学,三年级(1)班", text(R.id.tx_school_class));
        // The service status depends on a separate request, so it is waited for after the header
        // is checked.
        waitFor(() -> main.getString(R.string.me_vip).equals(text(R.id.tx_service_status)));

        // the services bought run out; a free trial is left
        for (JsonElement held : server.store.table("userServices")) {
            JsonObject row = held.getAsJsonObject();
            if (row.get("userId").getAsLong() == 10001) {
                // Editing the store's rows in place changes what the next fetch returns. An expiry
                // in 2020 puts these services in the past.
                row.addProperty("expireTime", "2020-01-01 00:00:00");
            }
        }
        JsonObject trial = new JsonObject();
        trial.addProperty("userId", 10001);
        trial.addProperty("serviceId", 3);
        trial.addProperty("kind", "trial");
        trial.addProperty("expireTime", "2099-12-31 23:59:59");
        // The added trial for service 3 ends in 2099, so after a pull the status turns to
        // on_trial.
        server.store.table("userServices").add(trial);
        pullDown();
        waitFor(() -> main.getString(R.string.on_trial).equals(text(R.id.tx_service_status)));

        // With the trial removed, only expired rows remain, and the status view is then hidden
        // rather than given a text.
        server.store.table("userServices").remove(trial);
        pullDown();
        waitFor(() -> main.findViewById(R.id.tx_service_status).getVisibility() == View.GONE);
    }

    @Test
    public void aUserWithNoSavedSchoolsStartsWhileTheServerIsDown() throws Exception {
        signIn("13800000003", "123456");
        // The server is stopped after sign-in, so this start runs with every request failing for a
        // user with no schools saved.
        ApiServer.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the bundled pages are unpacked as on any start
        waitFor(() -> new File(FilePaths.getBaseDir(), "video").isDirectory());
        waitForRequests();
        // The app still lands on the homework tab, and the me tab still shows the user's name and
        // id.
        assertTrue(main.getCurrentFragment() instanceof MyWorkFragment);

        main.findViewById(R.id.main_tab_me).performClick();
        assertEquals("张小刚(10003)", text(R.id.user_name_account));
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        openTab();
        tapMenu(0);
        ShadowActivity.IntentForResult mall = started();
        assertEquals(MallActivity.class.getName(), mall.intent.getComponent().getClassName());
        assertEquals(2, mall.requestCode);

        tapMenu(1);
        ShadowActivity.IntentForResult services = started();
        assertEquals(MyServicesActivity.class.getName(), services.intent.getComponent().getClassName());
        assertEquals(22, services.requestCode);

        // Clearing the cache is started by action rather than by class.
        tapMenu(4);
        ShadowActivity.IntentForResult cache = started();
        assertEquals(MeNavigator.ACTION_CLEAR_CACHE, cache.intent.getAction());
        assertEquals(1011, cache.requestCode);

        // the FAQ is a page of the app's own
        tapMenu(5);
        // The FAQ activity is built from the started intent so that its WebView's loaded url can
        // be read.
        FAQActivity faq = next(main, FAQActivity.class);
        WebView page = (WebView) faq.findViewById(R.id.mobilelib_browser_webview);
        assertEquals("file:///android_asset/faq.html", shadowOf(page).getLastLoadedUrl());

        // the last row shows the service number in place of the arrow
        View phone = ((ListView) main.findViewById(R.id.noscroll_listview)).getChildAt(6);
        assertEquals(View.GONE, phone.findViewById(R.id.img_arrow_right).getVisibility());
        assertEquals("400-000-0000", ((TextView) phone.findViewById(R.id.tx_service_number)).getText().toString());
        tapMenu(6);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // study settings: both on at first; a switch is kept for the user at once
        tapMenu(3);
        Dialog settings = ShadowDialog.getLatestDialog();
        View assess = settings.findViewById(R.id.iv_setting_assess);
        assertTrue(assess.isSelected());
        assertTrue(settings.findViewById(R.id.iv_setting_listen_speak).isSelected());
        assess.performClick();
        // The switch is stored under a key with the user id appended. Reading it with default true
        // means only a written false passes.
        assertFalse(CWSys.getSharedBoolean("SHARE_KEY_IS_ASSESS10001", true));
        // Idling one second keeps the close tap from being dropped as a repeat.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settings.findViewById(R.id.btn_close_setting).performClick();
        assertFalse(settings.isShowing());
        // Reopening the dialog reads the stored value, so the assess switch stays off.
        tapMenu(3);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.iv_setting_assess).isSelected());
    }

    @Test
    public void userInfoAndSettingsAnswersRefreshTheHeader() throws Exception {
        openTab();
        main.findViewById(R.id.img_user_avatar).performClick();
        Intent userInfo = shadowOf(main).getNextStartedActivity();
        assertEquals(MeNavigator.ACTION_USER_INFO, userInfo.getAction());
        // the user-info screen changed the name (type 0)
        EApplication.getInstance().getUserInfoBase().setRealName("王晓明");
        // The type 0 answer makes the header reread the name from the application's user info,
        // which the test changed just before.
        shadowOf(main).receiveResult(userInfo, Activity.RESULT_OK, new Intent().putExtra("INTENT_FLAG_TYPE", 0));
        assertEquals("王晓明(10001)", text(R.id.user_name_account));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.btn_go_to_setting).performClick();
        ShadowActivity.IntentForResult setting = started();
        assertEquals(MeNavigator.ACTION_SETTING, setting.intent.getAction());
        assertEquals(21, setting.requestCode);
        // The settings answer (type 1) refreshes the header too. The name is changed back first so
        // that the refresh is visible.
        EApplication.getInstance().getUserInfoBase().setRealName("王小明");
        shadowOf(main).receiveResult(setting.intent, Activity.RESULT_OK, new Intent().putExtra("INTENT_FLAG_TYPE", 1));
        assertEquals("王小明(10001)", text(R.id.user_name_account));
    }

    /** The picture's menu on the background: 0 from the gallery, 1 from the camera. */
    private Intent pickBackground(int option) {
        // The background popup lists the gallery first and the camera second. The chosen option's
        // intent is the next activity started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.img_personal_page_top).performClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_popup_options);
        options.performItemClick(options.getChildAt(option), option, option);
        return shadowOf(main).getNextStartedActivity();
    }

    /** What another app writes to a uri the app hands it. */
    private void write(Uri uri, byte[] data) throws Exception {
        // Writes through the content resolver as the other app would, so the app later reads
        // exactly these bytes.
        try (OutputStream out = main.getContentResolver().openOutputStream(uri)) {
            out.write(data);
        }
    }

    @Test
    public void aPhotoBecomesTheBackground() throws Exception {
        openTab();
        Intent pick = pickBackground(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked uri is passed on as the data of the next activity started.
        assertEquals("content://media/external/images/media/7", shadowOf(main).getNextStartedActivity().getDataString());

        // the camera and the crop app get uris they may write to
        Intent camera = pickBackground(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // Bytes are written to the camera's uri before its result comes back.
        write(photo, new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        // The camera returns no data intent, and the crop step still gets the same uri the app
        // handed out.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(photo, crop.getData());
        assertEquals(600, crop.getIntExtra("outputX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", cropped.getScheme());
        // The cropped picture has 7 bytes, while the camera's has 6. A stored file of size 7
        // therefore shows that the cropped picture was uploaded.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        write(cropped, picture);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

        waitFor(() -> main.getString(R.string.modify_user_bg_success).equals(lastToast()));
        JsonObject user = server.store.find("users", "userId", "10001");
        JsonObject stored = server.store.find("files", "url", user.get("backGround").getAsString());
        assertEquals(7, stored.get("size").getAsInt());
        // The uploaded url is also saved locally as the user's UserBg under a key ending in the
        // user id.
        assertEquals(user.get("backGround").getAsString(),
                ((UserBg) CWSys.getSharedSerializable("SHARE_KEY_USER_BG,10001")).getBackGround());
        // the background loads the cropped picture from there
        try (InputStream in = new URL(user.get("backGround").getAsString()).openStream()) {
            // Reading the url back must give exactly the cropped bytes.
            assertArrayEquals(picture, in.readAllBytes());
        }
    }
}
