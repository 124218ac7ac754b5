/*
 * Small helpers that read the app version name and screen density from a Context, and build a file
 * name from the current time down to the millisecond.
 */
package xtom.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 常用工具
 */
public class XtomBaseUtil {

	/**
	 * 应用版本名
	 */
	public static String getAppVersionName(Context context)
			throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException if the package lookup fails.
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	/**
	 * 屏幕密度，如"240dpi"
	 */
	public static String getDpi(Context context) {
		// densityDpi is an integer, so a density of 480 gives "480dpi".
		return context.getResources().getDisplayMetrics().densityDpi + "dpi";
	}

	/**
	 * 以当前时间生成文件名（不含扩展名）
	 */
	public static String getFileName() {
		// Always 17 digits; two calls in the same millisecond return the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
				.format(new Date());
	}
}
