/*
 * Same animation using the chat_sound drawables; frame 3 is the resting image shown at start and
 * after stop.
 */
package net.belrirel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import net.belrirel.R;

public class SoundProgressBarTa extends SoundProgressBar {

	public SoundProgressBarTa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public SoundProgressBarTa(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public SoundProgressBarTa(Context context) {
		super(context);
		set();
	}

	@Override
	void set() {
		setImageResource(R.drawable.chat_sound_3);

		// Created before super.set() because the worker thread sends every frame to this handler;
		// other frame numbers leave the image unchanged.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					setImageResource(R.drawable.chat_sound_1);
					break;
				case 2:
					setImageResource(R.drawable.chat_sound_2);
					break;
				case 3:
					setImageResource(R.drawable.chat_sound_3);
					break;
				}
				super.handleMessage(msg);
			}
		};
		super.set();
	}
}
