/*
 * Plays a bundled ring on the notification stream, with repeated requests merged. Each mediaNotice
 * call cancels any playback still pending and schedules a new one 500 ms later, so a burst of
 * calls plays once.
 */
package net.belrirel.chat;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import net.belrirel.R;

import xtom.frame.XtomObject;

/**
 * 消息提示控制类
 */
public class ChatNotice extends XtomObject {

	private MediaPlayer mPlayer;

	private Handler mHandler = new Handler();

	private MediaNoticeRunable mediaNoticeRunable;

	/**
	 * Opens the raw resource and passes its offset and length to the player. It then closes the
	 * descriptor and prepares synchronously. Any exception during setup is ignored.
	 */
	public ChatNotice(Context context) {
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(
					R.raw.noticering);
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			afd.close();
			mPlayer.prepare();
		} catch (Exception e) {
		}
	}

	/**
	 * 声音提示：消息提示音，如多次通知则在上次基础上再延迟500ms
	 */
	public void mediaNotice() {

		// The runnable is created once. Later calls remove its pending post before posting it
		// again, so the delay restarts.
		if (mediaNoticeRunable == null) {
			mediaNoticeRunable = new MediaNoticeRunable();
		} else {
			mHandler.removeCallbacks(mediaNoticeRunable);
		}
		mHandler.postDelayed(mediaNoticeRunable, 500);

	}

	// 提示音播放线程
	private class MediaNoticeRunable implements Runnable {

		@Override
		public void run() {
			mPlayer.start();
		}

	}

}
