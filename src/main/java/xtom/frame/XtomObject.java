/*
 * Base class that gives subclasses a null-aware JSON string getter, an empty-string check, and
 * logging tagged with the runtime subclass's simple name.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.util.XtomLogger;

/**
 * 框架基础对象：JSON取值与日志
 */
public class XtomObject {

	/**
	 * 取JSON字段的字符串值，字段不存在或为null时返回null
	 */
	protected String get(JSONObject jsonObject, String name)
			throws JSONException {
		// isNull is true both for a missing name and for an explicit JSON null, so neither case
		// reaches getString.
		return jsonObject.isNull(name) ? null : jsonObject.getString(name);
	}

	protected boolean isNull(String str) {
		return (str == null || "".equals(str));
	}

	protected void log_v(String msg) {
		XtomLogger.v(getLogTag(), msg);
	}

	protected void log_d(String msg) {
		XtomLogger.d(getLogTag(), msg);
	}

	protected void log_i(String msg) {
		XtomLogger.i(getLogTag(), msg);
	}

	protected void log_w(String msg) {
		XtomLogger.w(getLogTag(), msg);
	}

	protected void log_e(String msg) {
		XtomLogger.e(getLogTag(), msg);
	}

	protected void println(Object msg) {
		XtomLogger.println(msg);
	}

	private String getLogTag() {
		return getClass().getSimpleName();
	}
}
