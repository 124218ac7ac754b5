/*
 * Caches the DisplayMetrics on first use and returns the screen width in pixels from it.
 */
package xtom.frame.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class XtomWindowSize {

	private static DisplayMetrics metrics;

	/**
	 * 读取屏幕尺寸
	 */
	public static void get(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWidth(Context context) {
		// Filled only once; later calls ignore their context and reuse the cached metrics until
		// get is called again.
		if (metrics == null)
			get(context);
		return metrics.widthPixels;
	}
}
