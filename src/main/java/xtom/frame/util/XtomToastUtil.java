/*
 * Keeps one static Toast so that each new message cancels the one on screen. Toasts are built from
 * the application context, so the static field holds no Activity.
 */
package xtom.frame.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具，新的提示替换正在显示的提示
 */
public class XtomToastUtil {

	private static Toast toast;

	public static void showShortToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, int resId) {
		// Resolves the string resource here, so the resource must exist in the given context.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	/**
	 * 取消正在显示的提示
	 */
	public static void cancelAllToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	private static void show(Context context, String msg, int duration) {
		// Cancelling first means rapid calls show only the newest message instead of queuing them.
		cancelAllToast();
		toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		toast.show();
	}
}
