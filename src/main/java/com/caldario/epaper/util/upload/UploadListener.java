package com.caldario.epaper.util.upload;

/**
 * Hears about the uploads of UploadManager. The key is the one given to UploadManager.upload, so a
 * listener can pick out its own uploads. Calls come on the main thread.
 */
public interface UploadListener {

	/** Bytes of the file sent so far. */
	void onProgress(Object key, long current, long total);

	/** The file is stored; outUrl is its address. */
	void onSuccess(Object key, String outUrl);

	/**
	 * The upload failed: responseCode is the HTTP status, the server's failure code, or -1 when
	 * the file could not be read or the server not reached.
	 */
	void onFailure(Object key, int responseCode);
}
