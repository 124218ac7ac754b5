/*
 * Static helpers for time, distance, masking text, version comparison, foreground checks and exit.
 * The time helpers share parse, which reads yyyy-MM-dd HH:mm:ss in the default locale. It returns
 * null for null or unparseable input, and in that case the helpers return the input unchanged.
 */
package net.belrirel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import net.belrirel.chat.ChatService;
import xtom.frame.XtomActivityManager;

/**
 * 应用通用工具
 */
public class BaseUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static Date parse(String time) {
		if (time == null)
			return null;
		try {
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 友好时间：刚刚、x分钟前、x小时前、x天前，30天以上显示日期；无法解析时原样返回
	 */
	public static String transTime(String time) {
		Date date = parse(time);
		if (date == null)
			return time;
		// Whole minutes elapsed, truncated: 90 minutes gives 1小时前 and 3000 minutes gives 2天前. A
		// future time gives a negative count and shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 60 * 24)
			return minutes / 60 + "小时前";
		if (minutes < 60 * 24 * 30)
			return minutes / (60 * 24) + "天前";
		// Returns the first ten characters of the input, which are the date part in the expected
		// pattern.
		return time.substring(0, 10);
	}

	/**
	 * 聊天时间：今天HH:mm，昨天，今年MM-dd HH:mm，否则yyyy-MM-dd HH:mm
	 */
	public static String transTimeChat(String time) {
		Date date = parse(time);
		if (date == null)
			return time;
		Calendar c = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		c.setTime(date);
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR))
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
		// Within one year, the day-of-year difference counts calendar days, so 23:50 yesterday and
		// 00:10 today differ by one. A future time goes to the MM-dd form.
		int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
		if (days == 0)
			return hm;
		if (days == 1)
			return "昨天 " + hm;
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * 距离(单位km)：不足1km显示米，否则保留一位小数
	 */
	public static String transDistance(String distance) {
		double km;
		// Null or non-numeric input returns an empty string.
		try {
			km = Double.parseDouble(distance);
		} catch (Exception e) {
			return "";
		}
		// "0.5" gives 500m and "2.46" gives 2.5km. Meters are truncated toward zero.
		if (km < 1)
			return (int) (km * 1000) + "m";
		return String.format(Locale.getDefault(), "%.1fkm", km);
	}

	/**
	 * 隐藏部分信息：keytype "1" 手机号中间四位，"2" 邮箱用户名后半部分
	 */
	public static String hide(String keyid, String keytype) {
		if (keyid == null)
			return null;
		// "12345678901" becomes "123****8901"; strings shorter than 7 characters come back
		// unmasked.
		if ("1".equals(keytype) && keyid.length() >= 7)
			return keyid.substring(0, 3) + "****" + keyid.substring(keyid.length() - 4);
		int at = keyid.indexOf('@');
		// Keeps the first half of the name, rounded up, then the @ and the rest: "abcde@host"
		// becomes "abc****@host".
		if ("2".equals(keytype) && at > 0)
			return keyid.substring(0, (at + 1) / 2) + "****" + keyid.substring(at);
		return keyid;
	}

	/**
	 * 最新版本是否高于当前版本(按"."分段比较数字)
	 */
	public static boolean isNeedUpDate(String current, String last) {
		if (current == null || last == null)
			return false;
		String[] c = current.split("\\.");
		String[] l = last.split("\\.");
		// Missing or non-numeric segments count as 0. Current "1.2" with last "1.2.1" needs an
		// update, but "1.10" with "1.9" does not.
		for (int i = 0; i < Math.max(c.length, l.length); i++) {
			int cv = i < c.length ? toInt(c[i]) : 0;
			int lv = i < l.length ? toInt(l[i]) : 0;
			if (lv != cv)
				return lv > cv;
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Only the process named after the package counts, and only at foreground importance.
			if (p.processName.equals(packageName)
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}

	/**
	 * 退出：停止聊天服务并关闭所有界面(用户信息保留，调用者还要用)
	 */
	public static void exit(Context context) {
		context.stopService(new Intent(context, ChatService.class));
		XtomActivityManager.finishAll();
	}
}
