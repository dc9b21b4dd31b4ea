/*
 * Tests the fetch of web page packages at start. Starting MainActivity after sign-in fetches them
 * until every page in PAGES exists under the base directory and the saved package list for user
 * 10001 holds four entries. A page changed on the stub server, or a page directory deleted on the
 * device, makes the next start fetch again and refresh both the file and the saved digest. With
 * the server stopped, checkAndUpdate reports a failure and the pages already on disk stay.
 */
package com.caldario.epaper.util;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.ZipPackageInfo;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.callback.RequestCallback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZipPackageUtilsTest extends AppTestCase {

    private static final String[] PAGES = {"signUp/signUp.html", "onlinePaper/paper.html",
            "newVideo/newVideo.html", "ListenSpeak/lsResult.html"};

    @Test
    public void webPagesAreFetchedAtStartWhileAnyIsMissing() throws Exception {
        signIn("13800000001", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Files and saved list are checked together, so the wait ends only once both are in place.
        waitFor(() -> allPages() && savedPackages() != null && savedPackages().size() == 4);
        assertTrue(read("signUp/signUp.html").contains("报名信息"));

        // the server changes the sign-up page; the device lost the listen-speak page
        JsonObject signUp = server.store.find("zipPackages", "repoName", "signUp");
        // Editing the file content held in the stub's store changes what the server hands out for
        // the signUp package.
        signUp.getAsJsonObject("files").addProperty("signUp.html", "<html><body>新的报名页</body></html>");
        FileImageUtils.deleteRecursively(new File(FilePaths.getBaseDir(), "ListenSpeak"));
        // The first saved entry's digest is kept to show later that the saved list itself is
        // rewritten, not only the files.
        String oldDigest = savedPackages().get(0).getDigest();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The missing ListenSpeak page must trigger the fetch, and the changed sign-up page must
        // arrive with it.
        waitFor(() -> read("signUp/signUp.html").contains("新的报名页") && allPages());
        assertEquals(4, savedPackages().size());
        assertFalse(oldDigest.equals(savedPackages().get(0).getDigest()));
    }

    @Test
    public void pagesStayAndTheFetchFailsWhileTheServerIsDown() throws Exception {
        signIn("13800000001", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> allPages() && savedPackages() != null && savedPackages().size() == 4);

        // a page is lost, and the next start finds the server down
        FileImageUtils.deleteRecursively(new File(FilePaths.getBaseDir(), "ListenSpeak"));
        // With the stub server stopped and a page missing, checkAndUpdate has to attempt the fetch
        // and fail.
        ApiServer.stop();
        final Object[] failure = new Object[1];
        ZipPackageUtils.checkAndUpdate(EApplication.getInstance(), new RequestCallback() {
            @Override
            public void failed(Object error) {
                failure[0] = error;
            }
        });
        waitFor(() -> failure[0] != null);
        // Pages already on disk survive the failed fetch.
        assertTrue(read("signUp/signUp.html").contains("报名信息"));
        assertTrue(read("onlinePaper/paper.html").length() > 0);
    }

    private static boolean allPages() {
        for (String page : PAGES) {
            if (!new File(FilePaths.getBaseDir(), page).isFile()) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static List<ZipPackageInfo> savedPackages() throws Exception {
        return (List<ZipPackageInfo>) CWSys.getSharedSerializable("SHARE_KEY_ZIP_PACKAGE_LIST_INFO,10001");
    }

    private static String read(String page) throws Exception {
        File file = new File(FilePaths.getBaseDir(), page);
        // A missing page reads as empty text, so checks on its content fail instead of throwing.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
