package com.caldario.mobilelib.utils;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture picking for a screen: from the gallery, from the camera, and cropping. Each result
 * comes back to the fragment's onActivityResult under the given request code.
 */
public class Utils {

    /**
     * Crops the picture at source into output, width x height pixels.
     *
     * @param fixedRatio whether the crop frame keeps the width:height ratio
     */
    public static void ImageZoom(Fragment fragment, Uri source, Uri output, int requestCode,
                                 boolean fixedRatio, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (fixedRatio) {
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
        }
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user pick a picture from the gallery; the result's data is its uri.
     */
    public static void PickFromDick(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes a picture with the camera, written to the file.
     */
    public static void CaptureWithCamera(Fragment fragment, File output, int requestCode) {
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        fragment.startActivityForResult(intent, requestCode);
    }
}
