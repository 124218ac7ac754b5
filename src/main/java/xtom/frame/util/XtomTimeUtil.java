/*
 * Formats the current time, and turns "yyyy-MM-dd HH:mm:ss" strings into other patterns, both
 * using the default locale.
 */
package xtom.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class XtomTimeUtil {

	/**
	 * 按格式取当前时间，如"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault())
				.format(new Date());
	}

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"格式的时间转成指定格式，无法解析时原样返回
	 */
	public static String TransTime(String time, String pattern) {
		if (time == null)
			return null;
		try {
			// Text that does not start with the fixed layout, such as "12:30", throws
			// ParseException and is returned unchanged. A null time returns null, and an invalid
			// pattern throws IllegalArgumentException, which is not caught.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault()).parse(time);
			return new SimpleDateFormat(pattern, Locale.getDefault())
					.format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
