/*
 * Builds the web and upload addresses the screens use, each once when the class loads, by joining
 * a host from ActionUrlResolver with a fixed path. The page addresses all start from the same host
 * and the upload address from BASE_HOST, so moving the app to another server changes these values
 * in ActionUrlResolver, not here.
 */
package com.caldario.epaper.application;

import com.caldario.mobilelib.utils.ActionUrlResolver;

/**
 * Addresses of the web pages the app opens or shares, and of the file upload, all on the
 * server behind ActionUrlResolver.HOST. The screens append their query parameters: a URL
 * ending in '?' takes the first parameter as it is, the others already have one and take
 * "&amp;name=value".
 */
public class AppConfig {

	/**
	 * Every page URL below starts with this value, so all of them point at the same server.
	 */
	private static final String HOST = ActionUrlResolver.HOST;

	/** Detail page of a submitted work. */
	public static final String workDetailUrl = HOST + "/h5/work/detail?";

	/** Report of a read-paper work (module 15). */
	public static final String reportUrl = HOST + "/h5/work/report?pageType=1";

	/** Answer page of a follow-reading work (modules 10, 127). */
	public static final String answerUrl = HOST + "/h5/work/answer?";

	/** Page of an answer-detail work (module 124). */
	public static final String moduleUrl = HOST + "/h5/work/module?";

	/** Score detail of a listen-speak exam. */
	public static final String lswScoreDetailUrl = HOST + "/h5/listenspeak/score?pageType=1";

	/** Shared listen-speak result; the packed share parameters follow (ShareUrlBuilder.build). */
	public static final String lswShareUrl = HOST + "/h5/share/listenspeak?code=";

	/** Upload of a picture to the file store; answers the file's URL (UploadManager). */
	public static final String uploadUrl = ActionUrlResolver.BASE_HOST + "/v1/file/upload";
}
