/*
 * Writes a 64-pixel-wide PNG into the app's files directory and builds a picture URL on the
 * epaper.api.host server. It then opens the preview through JumpManager with both pictures,
 * starting at index 0. For each page in turn it checks the "n/N" title, waits until that page's
 * picture has loaded, and tells the two pictures apart by their intrinsic width.
 */
package com.caldario.mobilelib.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.mobilelib.utils.JumpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/**
 * The picture preview of a question's pictures: one zoomable page per picture, on the device or
 * on the server, with "n/N" in the title.
 */
public class ScanImageTest extends AppTestCase {

    /**
     * The picture of a page (the pages are made in order) once it has loaded, or null while the
     * placeholder and the spinner show.
     */
    private static Drawable picture(ViewPager pager, int position) {
        ViewGroup page = (ViewGroup) pager.getChildAt(position);
        Drawable drawable = ((ImageView) page.getChildAt(0)).getDrawable();
        // A page counts as loaded only when its first child holds a BitmapDrawable and its second
        // child is GONE; when the two disagree, it still counts as loading.
        return drawable instanceof BitmapDrawable && page.getChildAt(1).getVisibility() == View.GONE
                ? drawable : null;
    }

    @Test
    public void showsLocalAndServerPicturesPageByPage() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "question.png");
        // An all-black 64×48 PNG written with javax.imageio; only its width of 64 is checked
        // later.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", local);
        String remote = System.getProperty("epaper.api.host") + "/res/img/cover_1001.png";

        Activity question = Robolectric.buildActivity(Activity.class).setup().get();
        JumpManager.jumpToImagePreview(question, R.string.go_back,
                new ArrayList<>(Arrays.asList("file://" + local.getAbsolutePath(), remote)), 0);
        ScanImageActivity preview = next(question, ScanImageActivity.class);
        assertEquals("1/2", preview.getTitleText());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.mobilelib_scan_image_pager);
        // The picture is not loaded when setup ends, so the test polls for it instead of checking
        // at once.
        waitFor(() -> picture(pager, 0) != null);
        assertEquals(64, picture(pager, 0).getIntrinsicWidth());

        // The title follows the page change at once, before the second picture has loaded.
        pager.setCurrentItem(1);
        assertEquals("2/2", preview.getTitleText());
        waitFor(() -> picture(pager, 1) != null);
        // 150 is the width the server's picture decodes to, which tells it apart from the local
        // one.
        assertEquals(150, picture(pager, 1).getIntrinsicWidth());
    }
}
