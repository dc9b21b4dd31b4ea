/*
 * Checks the video folder for a non-empty "<id>.mp4" file. Nothing here writes or deletes videos.
 */
package com.caldario.epaper.util.download;

import android.content.Context;
import android.text.TextUtils;

import com.caldario.epaper.util.FilePaths;

import java.io.File;

/**
 * Videos kept on the device for playing offline: a video is stored in the video folder under its
 * video id, as "&lt;videoUnique&gt;.mp4".
 */
public class VideoDownloadUtils {

	/**
	 * Whether the video with this id is on the device.
	 */
	public static boolean isVideoDownloaded(String videoUnique, Context context) {
		// An empty or null id returns false before any path is built.
		if (TextUtils.isEmpty(videoUnique)) {
			return false;
		}
		File video = new File(FilePaths.getVideoRootDir(), videoUnique + ".mp4");
		// A zero-length file, or a folder with that name, counts as not downloaded.
		return video.isFile() && video.length() > 0;
	}
}
