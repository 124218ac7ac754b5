/*
 * Keeps the push bind flag in the default shared preferences and reads application meta-data from
 * the manifest. The uid and cid getters always return null, whatever context is passed.
 */
package net.belrirel.baidupush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 百度推送的绑定状态与id；应用中没有推送接收器写入id，所以getuid/getcid返回null(调用者按"无"处理)
 */
public class Utils {

	private static final String BIND_FLAG = "bind_flag";

	public static String getuid(Context context) {
		return null;
	}

	public static String getcid(Context context) {
		return null;
	}

	public static boolean hasBind(Context context) {
		return getPrefs(context).getBoolean(BIND_FLAG, false);
	}

	public static void setBind(Context context, boolean flag) {
		// commit writes synchronously, so a hasBind call made right afterwards sees the new value.
		// The flag defaults to false until it is first set.
		getPrefs(context).edit().putBoolean(BIND_FLAG, flag).commit();
	}

	/**
	 * 读取AndroidManifest中application的meta-data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// A manifest with no meta-data block, a missing key, or an unknown package name all
			// give null.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
