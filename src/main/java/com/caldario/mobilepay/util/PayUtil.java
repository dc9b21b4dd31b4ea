/*
 * Stateless static helpers for the payment screens. radixPoint formats amounts for both display
 * and requests. createQRcodeBitmap turns text into a QR bitmap via ZXing, and getDrawableSelector
 * builds state-dependent backgrounds.
 */
package com.caldario.mobilepay.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.caldario.libs.utils.CWLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumMap;
import java.util.Map;

/**
 * Helpers of the payment screens: amounts, the pay QR code and button backgrounds.
 */
public class PayUtil {

    private static final String TAG = "PayUtil";

    /**
     * The amount with exactly the given number of decimals, rounded half up, with '.' as the
     * decimal point: radixPoint(12.5f, 2) is "12.50".
     */
    public static String radixPoint(float value, int digits) {
        // Going through Float.toString rounds the digits the float prints as, not its binary
        // expansion. For 0.125f, "0.125" rounds half up to "0.13", and toPlainString avoids
        // exponent notation.
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The content as a black-on-white QR code of width x height pixels, or null when there is no
     * content or it cannot be encoded.
     */
    public static Bitmap createQRcodeBitmap(String content, int width, int height) {
        // Empty text or a size that is not positive returns null before any encoding.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // A one-module quiet zone around the code, in place of ZXing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            CWLog.e(TAG, "cannot encode QR code: " + e);
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index y*width+x, which matches the stride width given to setPixels
                // below.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A drawable that shows drawables[i] in the states states[i]; the first matching entry wins,
     * so an empty state set, the default, goes last.
     */
    public static StateListDrawable getDrawableSelector(int[][] states, Drawable[] drawables) {
        StateListDrawable selector = new StateListDrawable();
        // Unpaired entries in the longer array are ignored; empty arrays give a selector with no
        // states.
        int count = Math.min(states.length, drawables.length);
        for (int i = 0; i < count; i++) {
            selector.addState(states[i], drawables[i]);
        }
        return selector;
    }
}
