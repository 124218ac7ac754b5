/*
 * Runs one countdown at a time on the main thread: timeDown starts it at 60, and TICK lowers it
 * once a second until it reaches zero. Each tick updates the bound views: the seconds and text
 * show while counting, and the resend button is enabled only at zero.
 */
package net.belrirel.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 验证码60秒重发倒计时；状态为静态，界面重建后用setView重新绑定
 */
public class Timedown {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static int time;
	private static TextView mSecond, mText;
	private static Button mButton;

	private static final Runnable TICK = new Runnable() {
		@Override
		public void run() {
			time--;
			show();
			if (time > 0)
				HANDLER.postDelayed(this, 1000);
		}
	};

	/**
	 * 开始60秒倒计时
	 */
	public static void timeDown(TextView second, TextView text, Button resend) {
		// Cancels any running countdown, so a restart never ticks twice a second.
		HANDLER.removeCallbacks(TICK);
		time = 60;
		setView(second, text, resend);
		HANDLER.postDelayed(TICK, 1000);
	}

	/**
	 * 绑定界面并显示当前状态
	 */
	public static void setView(TextView second, TextView text, Button resend) {
		mSecond = second;
		mText = text;
		mButton = resend;
		show();
	}

	private static void show() {
		boolean counting = time > 0;
		int v = counting ? View.VISIBLE : View.GONE;
		if (mSecond != null) {
			mSecond.setText(String.valueOf(time));
			mSecond.setVisibility(v);
		}
		if (mText != null)
			mText.setVisibility(v);
		if (mButton != null)
			mButton.setEnabled(!counting);
	}
}
