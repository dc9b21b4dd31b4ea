/*
 * Starts the system's crop, gallery-pick and camera-capture screens for a Fragment, each reporting
 * back through the fragment under the caller's request code. Before a file uri leaves the app,
 * shareable turns it into a content uri of the app's FileProvider, whose authority is the package
 * name plus .fileprovider. The intents carry read or write grants for those uris.
 */
package com.caldario.mobilelib.utils;

import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Picture picking for a screen: from the gallery, from the camera, and cropping. Each result
 * comes back to the fragment's onActivityResult under the given request code. Files of the app's
 * own go to the camera and crop apps as content uris of its FileProvider, with leave to write.
 */
public class Utils {

    /** The authority of the app's FileProvider (manifest). */
    private static final String FILE_PROVIDER = ".fileprovider";

    /**
     * Crops the picture at source into output, width x height pixels.
     *
     * @param fixedRatio whether the crop frame keeps the width:height ratio
     */
    public static void ImageZoom(Fragment fragment, Uri source, Uri output, int requestCode,
                                 boolean fixedRatio, int width, int height) {
        Context context = fragment.getActivity();
        // The output is converted once, and the same content uri is used both as EXTRA_OUTPUT and
        // in the clip data, so the grant covers the uri the crop screen writes to.
        output = shareable(context, output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shareable(context, source), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Extras read by the crop screen: outputX and outputY give the size in pixels, aspectX and
        // aspectY (set only with fixedRatio) lock the frame, and return-data false asks for the
        // file instead of a bitmap in the result.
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
        // the grant flags reach the output through the clip
        intent.setClipData(ClipData.newRawUri(null, output));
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
        // The camera app writes into this folder, so the folder is made beforehand when missing.
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(fragment.getActivity(), Uri.fromFile(output)));
        // The camera needs write access to the content uri to store the picture there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** A file uri as a content uri of the app's FileProvider; any other uri as it is. */
    private static Uri shareable(Context context, Uri uri) {
        // Content uris and other non-file uris pass unchanged, and so does null. A file must lie
        // in a folder the FileProvider's paths cover, or getUriForFile throws
        // IllegalArgumentException.
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER,
                new File(uri.getPath()));
    }
}
