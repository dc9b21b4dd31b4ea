/*
 * Static helpers for files and images: mapping resource URLs to cache paths, formatting byte
 * counts, copying bundled assets to files and shrinking photos to JPEG. copyAssetToFile is the
 * shared step for the share icon getters and prepareNewVideo, which copy an asset into a FilePaths
 * directory and reuse it once it exists. compressBitmapToJpeg chains decodeSampledBitmap, which
 * relies on calculateInSampleSize, with readExifRotation and rotateBitmap. A photo is reduced
 * first, then turned upright, then written. No method keeps state between calls.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.mobilelib.utils.ZipHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileImageUtils {

	public static String resolveResourceUrl(String fileUrl, String resType) {
		return EpaperApi.getInstance().getResourceUrl(fileUrl, resType);
	}

	/**
	 * The name after the last slash keeps that slash. If it contains a 'v', the name is cut one
	 * character before the first 'v' and given a .res suffix, so '/abc_v2.zip' becomes cachePath +
	 * '/abc.res'. Otherwise the slash-led name is appended as is. A URL with no slash, or a null
	 * URL, throws inside the try and yields an empty string.
	 */
	public static String getLocalResourcePath(String url) {
		String path = "";
		try {
			String fileName = url.substring(url.lastIndexOf("/"));
			if (fileName.contains("v")) {
				path = DownloadTaskManager.cachePath
						+ fileName.substring(0, fileName.indexOf("v") - 1)
						+ ".res";
			} else {
				path = DownloadTaskManager.cachePath
						+ url.substring(url.lastIndexOf("/"));
			}
		} catch (Exception e) {
			path = "";
		}
		return path;
	}

	/**
	 * 将文件大小转化成合适单位 静态方法
	 * 
	 * @param fileSize
	 *            文件大小(long):单位字节Byte
	 * @return String 文件大小
	 */

	public static String formatFileSize(long fileSize) {
		// Each branch divides by the matching power of 1024 and formats with '#.00', so 1536 gives
		// '1.50KB' and 5 gives '5B'. Sizes of 1024 to the fifth power or more match no branch and
		// return an empty string. Negative sizes fall into the byte branch.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";

		if (fileSize < 1024) {
			fileSizeString = String.valueOf(fileSize) + "B";
		} else if (fileSize >= 1024 && fileSize < Math.pow(1024, 2)) {
			fileSizeString = df.format((float) fileSize / 1024.0f) + "KB";
		} else if (fileSize >= Math.pow(1024, 2)
				&& fileSize < Math.pow(1024, 3)) {
			fileSizeString = df.format(fileSize
					/ Math.pow(1024.0, 2.0))
					+ "MB";
		} else if (fileSize >= Math.pow(1024, 3)
				&& fileSize < Math.pow(1024, 4)) {
			fileSizeString = df.format(fileSize
					/ Math.pow(1024.0, 3.0))
					+ "GB";
		} else if (fileSize >= Math.pow(1024, 4)
				&& fileSize < Math.pow(1024, 5)) {
			fileSizeString = df.format(fileSize
					/ Math.pow(1024.0, 4.0))
					+ "TB";
		}

		return fileSizeString;
	}

	/**
	 * Streams the asset in 1 KB chunks and returns true only after every byte is written and
	 * flushed. Any exception is printed and gives false, and a partial dstFile may be left behind;
	 * the share icon getters delete it when they see false. Both streams are closed in finally
	 * however the copy ends.
	 */
	public static boolean copyAssetToFile(Context context, String src,
			File dstFile) {
		boolean result = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getResources().getAssets().open(src);
			fos = new FileOutputStream(dstFile);
			int byteCount = -1;
			byte[] buffer = new byte[1024];
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * The asset is copied only when the file is absent. The method returns null only when the copy
	 * reports failure, and then removes the file it made; if createNewFile throws, the path is
	 * still returned. The other share icon getters follow the same rules.
	 */
	public static String getLswShareIconPath(Context context) {

		String fileName = FilePaths.getShareIconDir() + File.separator
				+ "lsw_share_icon.png";

		File file = new File(fileName);
		if (false == file.exists()) {
			try {
				file.createNewFile();
				boolean result = copyAssetToFile(context, "lsw_share_icon.png",
						file);
				if (true == result) {
					return fileName;
				} else {
					file.delete();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return fileName;
		}
		return fileName;
	}

	public static String getWordShareIconPath(Context context) {

		String fileName = FilePaths.getShareIconDir() + File.separator
				+ "word_share_icon.png";

		File file = new File(fileName);
		if (false == file.exists()) {
			try {
				file.createNewFile();
				boolean result = copyAssetToFile(context,
						"word_share_icon.png", file);
				if (true == result) {
					return fileName;
				} else {
					file.delete();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return fileName;
		}
		return fileName;
	}

	public static void prepareNewVideo() {
		// The extracted HTML page is the marker. While it is absent, every call copies
		// newVideo.zip from the assets into the video root and unzips it there.
		String dstZipFile = FilePaths.getVideoRootDir() + File.separator
				+ "newVideo.zip";
		File zipFile = new File(dstZipFile);
		String htmlPath = FilePaths.getVideoRootDir() + File.separator
				+ "newVideo" + File.separator + "newVideo.html";
		File htmlFile = new File(htmlPath);
		if (!htmlFile.exists()) {
			copyAssetToFile(EApplication.getInstance(), "newVideo.zip", zipFile);
			ZipHelper.getInstance().unzip(dstZipFile,
					FilePaths.getVideoRootDir());
		}
	}

	/**
	 * Deletes children depth first, then the file itself. It stops at the first entry that cannot
	 * be deleted and returns false, leaving the remaining entries in place. A path that does not
	 * exist also returns false, because its delete fails.
	 */
	public static boolean deleteRecursively(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return file.delete();
	}

	public static String getOnlineAnswerShareIconPath(Context context) {

		String fileName = FilePaths.getShareIconDir() + File.separator
				+ "onlineanswer_share_icon.png";

		File file = new File(fileName);
		if (false == file.exists()) {
			try {
				file.createNewFile();
				boolean result = copyAssetToFile(context,
						"onlineanswer_share_icon.png", file);
				if (true == result) {
					return fileName;
				} else {
					file.delete();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return fileName;
		}
		return fileName;
	}

	public static String getRankShareIconPath(Context context) {

		String fileName = FilePaths.getShareIconDir() + File.separator
				+ "rank_share_icon.png";

		File file = new File(fileName);
		if (false == file.exists()) {
			try {
				file.createNewFile();
				boolean result = copyAssetToFile(context,
						"rank_share_icon.png", file);
				if (true == result) {
					return fileName;
				} else {
					file.delete();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return fileName;
		}
		return fileName;
	}
	
	/**
	 * 1、增加对照片进行缩放处理，缩放处理之后是为了压缩，以免占用太多内存<P>
	 * 2、增加矫正图片旋转角度功能，对带有旋转参数的图片进行矫正<P>
	 * 
	 * @param oldPath
	 *            图片源
	 * @param desPath
	 * @param quality
	 *            质量
	 * @throws FileNotFoundException
	 */
	public static String compressBitmapToJpeg(String oldPath, String desPath,
			int quality) throws FileNotFoundException {
		Bitmap shrinkBitmap = null;
		Bitmap desBitmap = null;
		int degree = 0;

		shrinkBitmap = decodeSampledBitmap(oldPath);

		// Turning the pixels makes the written JPEG upright on its own, without depending on the
		// source's EXIF tag.
		degree = readExifRotation(oldPath);
		desBitmap = degree != 0 ? rotateBitmap(shrinkBitmap, degree)
				: shrinkBitmap;

		File desFile = new File(desPath);
		// If desPath cannot be opened, FileNotFoundException reaches the caller before anything is
		// compressed. The stream is closed in finally even when compress fails.
		FileOutputStream fos = new FileOutputStream(desFile);
		try {
			desBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return desFile.getPath();
	}

	/**
	 * Two passes. The first reads only the image bounds into options. The second decodes the
	 * pixels with the sample size chosen from those bounds for a 700 by 1000 target.
	 */
	public static Bitmap decodeSampledBitmap(String oldPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(oldPath, options);
		options.inSampleSize = calculateInSampleSize(options, 700, 1000);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(oldPath, options);
	}

	/**
	 * Rounds height/reqHeight and width/reqWidth and keeps the smaller. A 2800 wide, 4000 high
	 * image gives 4 and 4, so 4. A 1400 wide, 1100 high image gives round(1.1)=1 and round(2.0)=2,
	 * so 1. Images within both limits keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round((float) height
					/ (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);
			inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
		}

		return inSampleSize;
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readExifRotation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to degrees. Normal, flipped, transposed or
			// missing orientations leave 0, and so does an IOException.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转照片
	 * 
	 * @param bm
	 *            所要旋转的照片
	 * @param orientationDegree
	 *            旋转角度
	 * @return 旋转后的照片
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
		// A null bitmap comes back unchanged. Otherwise createBitmap builds a new filtered bitmap
		// sized to the turned image, so 700x1000 becomes 1000x700 at 90 degrees. The source bitmap
		// is not recycled here.
		if (null != bm) {
			Matrix m = new Matrix();
			m.postRotate(orientationDegree);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					m, true);
		}
		return bm;
	}
}
