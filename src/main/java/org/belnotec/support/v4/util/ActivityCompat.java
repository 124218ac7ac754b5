/*
 * Holds a static helper that takes an activity, a key code and a key event; its body contains no
 * statements.
 */
package org.belnotec.support.v4.util;

import android.app.Activity;
import android.view.KeyEvent;

public class ActivityCompat {
	private static final String TAG = ActivityCompat.class.getSimpleName();

	public static void call_super_onKeyShortcut(Activity activity, int keyCode,
			KeyEvent event) {
	}
}
