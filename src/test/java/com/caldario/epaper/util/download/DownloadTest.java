package com.caldario.epaper.util.download;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.UserEpage;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.mobilelib.callback.RequestCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DownloadTest extends AppTestCase {

    @Test
    public void chapterDownloadIsUnpacked() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        onWifi();
        signIn("13800000002", "abc123");
        CatalogNewActivity catalogue = openCatalogue("1003");
        tapChapter(catalogue, "第十一章 三角形");
        waitFor(() -> {
            DownLoadInfo row = DownloadDao.queryTask("1003", "100301");
            return row != null && row.getStatus() == 3;
        });
        assertNotNull(DownloadTaskManager.getInstance().getCompletedTask("1003", "100301"));
    }

    /** The device is on Wi-Fi, where the app starts downloads without asking. */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) EApplication.getInstance()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** The book as the user's desk lists it, its catalogue opened as the desk opens it. */
    static CatalogNewActivity openCatalogue(String packageId) throws Exception {
        final EpaperInfo[] book = new EpaperInfo[1];
        EpaperApi.getInstance().getUserBookcase(EApplication.brandId, 1, 12, new RequestCallback() {
            @Override
            public void success(Object data) {
                for (EpaperInfo info : ((UserEpage) data).getProduct()) {
                    if (packageId.equals(info.getPackageId())) {
                        book[0] = info;
                    }
                }
            }
        });
        waitFor(() -> book[0] != null);
        Intent intent = new Intent(EApplication.getInstance(), CatalogNewActivity.class)
                .putExtra("INTENT_FLAG_OBJ", book[0]).putExtra("INTENT_FLAG_ACTION", 5);
        CatalogNewActivity screen = Robolectric.buildActivity(CatalogNewActivity.class, intent).setup().visible().get();
        return screen;
    }

    static void tapChapter(CatalogNewActivity screen, String name) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> (row[0] = find(screen.getWindow().getDecorView(), name)) != null);
        View v = row[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.getId() == R.id.tv_layers_name
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
