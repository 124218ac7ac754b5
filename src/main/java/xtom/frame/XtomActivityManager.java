/*
 * Keeps a static list of activities in the order add is called, and treats the last entry as the
 * top; callers add and remove each activity themselves.
 */
package xtom.frame;

import java.util.ArrayList;

import android.app.Activity;

/**
 * 已打开Activity的栈
 */
public class XtomActivityManager {

	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public static void finishAll() {
		// The list is copied and cleared before the loop, so a remove call made while the
		// activities finish cannot disturb the iteration.
		ArrayList<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}

	/**
	 * 取最近打开的指定类的Activity，没有则返回null
	 */
	public static Activity getActivityByClass(Class<? extends Activity> c) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			// Requires an exact class match, so instances of subclasses of c are not returned.
			if (activity.getClass().equals(c)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 取栈顶Activity，没有则返回null
	 */
	public static Activity getLastActivity() {
		return activities.isEmpty() ? null : activities
				.get(activities.size() - 1);
	}
}
