/*
 * Wraps android.util.Log and System.out so that every call is skipped when XtomConfig.LOG is
 * false. The caller still builds the message string either way.
 */
package xtom.frame.util;

import android.util.Log;

import xtom.frame.XtomConfig;

/**
 * 日志工具，XtomConfig.LOG为false时不输出
 */
public class XtomLogger {

	public static void v(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.e(tag, msg);
	}

	/**
	 * Writes to standard output instead of a tagged log entry.
	 */
	public static void println(Object msg) {
		if (XtomConfig.LOG)
			System.out.println(msg);
	}
}
