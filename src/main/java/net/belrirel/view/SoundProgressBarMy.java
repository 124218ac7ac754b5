/*
 * Variant of the sound animation whose handler maps frames 1, 2 and 3 to the chat_sound_my
 * drawables, starting on frame 3.
 */
package net.belrirel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import net.belrirel.R;

public class SoundProgressBarMy extends SoundProgressBar {

	public SoundProgressBarMy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public SoundProgressBarMy(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public SoundProgressBarMy(Context context) {
		super(context);
		set();
	}

	@Override
	void set() {
		setImageResource(R.drawable.chat_sound_my_3);

		// Created before super.set() because the base runnable sends every frame through this
		// handler; it binds to the constructing thread's looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					setImageResource(R.drawable.chat_sound_my_1);
					break;
				case 2:
					setImageResource(R.drawable.chat_sound_my_2);
					break;
				case 3:
					setImageResource(R.drawable.chat_sound_my_3);
					break;
				}
				super.handleMessage(msg);
			}
		};
		super.set();
	}
}
