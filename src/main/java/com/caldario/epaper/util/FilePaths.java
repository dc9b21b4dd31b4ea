package com.caldario.epaper.util;

import android.text.TextUtils;

import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.PathUtils;

import java.io.File;

/**
 * Where the app keeps its files. Every path is under the app's data folder, the parent of
 * PathUtils' folders (downloads in "download", unpacked packages in "resource").
 * <p>
 * Downloaded packages are unpacked into the resource root (getRootDir()), and a package carries
 * its own place there: a chapter package's entries start with "&lt;bookId&gt;/&lt;chapterId&gt;/": main.json
 * (the package's Main), catalogue.json (its modules) and resource/ (the papers); each paper is a
 * folder "resource/&lt;moduleId&gt;/&lt;versionId&gt;/" with resource.json and media/ (audio, video,
 * pictures). A module package brings one such paper folder, to the same place. File names inside
 * the JSON files (a catalogue file, a resource file, an attachment) are relative to the resource
 * root.
 * <p>
 * Getters of folders the app writes into make them; getters of downloaded content do not, so that
 * their existence tells whether the content is there.
 */
public class FilePaths {

	private static final String MAIN_JSON = "main.json";
	private static final String CATALOGUE_JSON = "catalogue.json";
	private static final String RESOURCE_JSON = "resource.json";
	private static final String RESOURCE_DIR = "resource";
	private static final String MEDIA_DIR = "media";

	/** The app's data folder. */
	private static String getDataDir() {
		return new File(PathUtils.getUnzipPath()).getParent();
	}

	private static String folder(String name) {
		File dir = new File(getDataDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The resource root: where downloaded packages are unpacked (PathUtils.getUnzipPath()).
	 */
	public static String getRootDir() {
		return PathUtils.getUnzipPath();
	}

	/**
	 * The folder the catalogue files named in a package's main JSON are relative to: the resource
	 * root.
	 */
	public static String getModulesDir() {
		return getRootDir();
	}

	/**
	 * The local web pages (sign-up, online paper, video and listen-speak result pages) and the
	 * packages they come in.
	 */
	public static String getBaseDir() {
		return folder("h5");
	}

	/** Share icons copied from the assets. */
	public static String getShareIconDir() {
		return folder("share");
	}

	/** Videos and the video page. */
	public static String getVideoRootDir() {
		return folder("video");
	}

	/** Photos and crops made for upload. */
	public static String getImageDir() {
		return folder("image");
	}

	/**
	 * The folder of one answer's recordings, made if missing.
	 */
	public static String getOrCreateAnswerDir(String uuid) {
		File dir = new File(folder("answer"), uuid);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The folder of a downloaded chapter package.
	 */
	public static String getCatalogueDir(String bookId, String chapterId) {
		return getRootDir() + File.separator + bookId + File.separator + chapterId;
	}

	/**
	 * The folder of a downloaded module package (one version of one module of a chapter).
	 */
	public static String getCatalogueDir(String bookId, String chapterId, String moduleId,
			String versionId) {
		return getResourceDir(bookId, chapterId) + File.separator + moduleId + File.separator
				+ versionId;
	}

	/** The main JSON of a chapter package. */
	public static String getMainJsonPath(String bookId, String chapterId) {
		return getCatalogueDir(bookId, chapterId) + File.separator + MAIN_JSON;
	}

	/** The catalogue JSON (modules) of a chapter package. */
	public static String getCatalogueJsonPath(String bookId, String chapterId) {
		return getCatalogueDir(bookId, chapterId) + File.separator + CATALOGUE_JSON;
	}

	/** The papers of a chapter package. */
	public static String getResourceDir(String bookId, String chapterId) {
		return getCatalogueDir(bookId, chapterId) + File.separator + RESOURCE_DIR;
	}

	/** The paper of a module package: its folder. */
	public static String getResourceDir(String bookId, String chapterId, String moduleId,
			String versionId) {
		return getCatalogueDir(bookId, chapterId, moduleId, versionId);
	}

	/** The media of a module package. */
	public static String getMediaDir(String bookId, String chapterId, String moduleId,
			String versionId) {
		return getCatalogueDir(bookId, chapterId, moduleId, versionId) + File.separator
				+ MEDIA_DIR;
	}

	/** The resource JSON of a module package. */
	public static String getResourceJsonPath(String bookId, String chapterId, String moduleId,
			String versionId) {
		return getCatalogueDir(bookId, chapterId, moduleId, versionId) + File.separator
				+ RESOURCE_JSON;
	}

	/** The resource JSON of the module package a download is for. */
	public static String getResourceJsonPath(DownLoadInfo info) {
		return getResourceJsonPath(info.getBookId(), info.getChapterId(), info.getModuleId(),
				info.getVersionId());
	}

	/**
	 * A resource file named in a catalogue (relative to the resource root).
	 */
	public static String getPaperDir(String resourceFile) {
		return getRootDir() + File.separator + trimSeparator(resourceFile);
	}

	/**
	 * A URL the image loader and the players can open for a file named in a package: a web or file
	 * URL as it is, a name relative to the resource root as a file URL.
	 */
	public static String getFileUrl(String url) {
		if (TextUtils.isEmpty(url) || url.contains("://")) {
			return url;
		}
		return "file://" + getPaperDir(url);
	}

	private static String trimSeparator(String name) {
		if (name == null) {
			return "";
		}
		return name.startsWith("/") ? name.substring(1) : name;
	}
}
