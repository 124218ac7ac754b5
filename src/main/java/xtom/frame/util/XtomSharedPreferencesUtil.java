/*
 * Stores and reads string values in one private preferences file whose name is fixed by NAME.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取
 */
public class XtomSharedPreferencesUtil {

	private static final String NAME = "xtom_preferences";

	/**
	 * 取值，没有时返回null
	 */
	public static String get(Context context, String key) {
		// Also returns null when the key was never saved.
		return getSp(context).getString(key, null);
	}

	public static void save(Context context, String key, String value) {
		// commit() writes synchronously and blocks until the file is written; a null value removes
		// the key.
		getSp(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
