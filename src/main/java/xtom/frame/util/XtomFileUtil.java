/*
 * Builds app storage paths, using the external cache or files directory and falling back to the
 * internal one when the external call returns null. It also empties the temp folder under the
 * cache directory. Only paths are built; no folder is created here.
 */
package xtom.frame.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * 文件目录工具
 */
public class XtomFileUtil {

	/**
	 * 缓存目录（优先外存），以"/"结尾
	 */
	public static String getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		// Ends with "/" so a name can be appended directly, unlike getFileDir.
		return dir.getPath() + "/";
	}

	/**
	 * 临时文件目录（拍照、裁剪），以"/"结尾
	 */
	public static String getTempFileDir(Context context) {
		return getCacheDir(context) + "temp/";
	}

	/**
	 * 文件目录（优先外存），不以"/"结尾
	 */
	public static String getFileDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		return dir.getPath();
	}

	/**
	 * 外存根目录
	 */
	public static String getExternalMemoryPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 删除临时文件目录下的文件
	 */
	public static void deleteTempFile(Context context) {
		// listFiles returns null when the folder does not exist. Only direct children are deleted,
		// and delete() fails silently on non-empty subfolders.
		File[] files = new File(getTempFileDir(context)).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
