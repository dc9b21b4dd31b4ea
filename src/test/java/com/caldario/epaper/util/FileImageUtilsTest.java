/*
 * Checks that the share icons are written out as files the platform can decode, and that asking
 * again for an icon returns the same path.
 */
package com.caldario.epaper.util;

import android.graphics.BitmapFactory;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.application.EApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class FileImageUtilsTest extends AppTestCase {

    @Test
    public void shareIconsAreCopiedOutOfTheAppOnce() {
        EApplication app = EApplication.getInstance();
        String lsw = FileImageUtils.getLswShareIconPath(app);
        // decodeFile gives null for a missing or undecodable file, so a non-null bitmap shows the
        // copied file is a real image.
        assertNotNull(BitmapFactory.decodeFile(lsw));
        assertEquals(lsw, FileImageUtils.getLswShareIconPath(app));
        assertNotNull(BitmapFactory.decodeFile(FileImageUtils.getOnlineAnswerShareIconPath(app)));
    }
}
