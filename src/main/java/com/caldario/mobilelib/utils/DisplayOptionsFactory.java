/*
 * Supplies Universal Image Loader option sets and a software blur. create builds a new option set
 * on each call, while the avatar set is built once and then shared by every caller. blur copies
 * the bitmap into a fresh ARGB_8888 one and reads its pixels into an int array. It then runs three
 * rounds, each a horizontal box pass into a buffer followed by a vertical pass back, before
 * writing the pixels into the copy.
 */
package com.caldario.mobilelib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caldario.epaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Image display settings for the image loader, and image effects.
 */
public class DisplayOptionsFactory {

    private static DisplayOptionsFactory instance;
    /**
     * Static and shared by all callers once built, guarded by the class lock of getAvatarOptions.
     */
    private static DisplayImageOptions avatarOptions;

    private DisplayOptionsFactory() {
    }

    public static synchronized DisplayOptionsFactory getInstance() {
        if (instance == null) {
            instance = new DisplayOptionsFactory();
        }
        return instance;
    }

    /**
     * Settings for content pictures: cached in memory and on disk, decoded to the view's size,
     * turned as their EXIF says.
     */
    public DisplayImageOptions create() {
        // RGB_565 takes two bytes a pixel against four for ARGB_8888 but has no alpha, so
        // transparent areas of these pictures lose their transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Settings for user pictures: a default head while loading, for no address and on failure.
     */
    public static synchronized DisplayImageOptions getAvatarOptions() {
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.mobilelib_avatar_default)
                    .showImageForEmptyUri(R.drawable.mobilelib_avatar_default)
                    .showImageOnFail(R.drawable.mobilelib_avatar_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return avatarOptions;
    }

    /**
     * A blurred copy of the bitmap (three box-blur passes, close to a Gaussian blur of the given
     * radius in pixels); the source is left as it is. Null gives null.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Drawing into a new ARGB_8888 bitmap gives a mutable copy with alpha, whatever the
        // source's config, so only the copy is written to.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, null);
        // A radius below 1 returns the plain copy, which is still a new bitmap.
        if (radius < 1) {
            return result;
        }
        // Two full-size int arrays are needed: a 1000 x 800 bitmap takes 800,000 ints, about 3.2
        // MB, in each.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each round reads pixels into buffer horizontally and buffer back into pixels vertically,
        // so pixels holds the result after every round.
        for (int pass = 0; pass < 3; pass++) {
            boxBlurHorizontal(pixels, buffer, width, height, radius);
            boxBlurVertical(buffer, pixels, width, height, radius);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlurHorizontal(int[] in, int[] out, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the row ends and the sum is divided by the pixels
                // actually taken: with radius 2, x = 0 averages columns 0 to 2, three pixels,
                // while a middle x averages five.
                for (int k = Math.max(0, x - radius); k <= Math.min(width - 1, x + radius); k++) {
                    int color = in[row + k];
                    // Alpha is read with the unsigned shift so a value of 0xff does not come back
                    // negative; each channel is averaged on its own and rounded down by the
                    // integer division.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[row + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    private static void boxBlurVertical(int[] in, int[] out, int width, int height, int radius) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Same clipping along the column: rows y - radius to y + radius, kept within 0 to
                // height - 1.
                for (int k = Math.max(0, y - radius); k <= Math.min(height - 1, y + radius); k++) {
                    int color = in[k * width + x];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
