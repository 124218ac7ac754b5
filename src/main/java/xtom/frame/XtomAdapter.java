/*
 * Base adapter that stores the Context and tags log output with the concrete subclass's simple
 * name, computed once per instance.
 */
package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

import xtom.frame.util.XtomLogger;

/**
 * 适配器基类
 */
public abstract class XtomAdapter extends BaseAdapter {

	protected Context mContext;

	private String TAG = getClass().getSimpleName();

	protected XtomAdapter(Context context) {
		this.mContext = context;
	}

	protected void log_v(String msg) {
		XtomLogger.v(TAG, msg);
	}

	protected void log_d(String msg) {
		XtomLogger.d(TAG, msg);
	}

	protected void log_i(String msg) {
		XtomLogger.i(TAG, msg);
	}

	protected void log_w(String msg) {
		XtomLogger.w(TAG, msg);
	}

	protected void log_e(String msg) {
		XtomLogger.e(TAG, msg);
	}

	protected void println(Object msg) {
		XtomLogger.println(msg);
	}

	/**
	 * True for null or the empty string; a string holding only whitespace is not treated as empty.
	 */
	protected boolean isNull(String str) {
		return (str == null || "".equals(str));
	}
}
