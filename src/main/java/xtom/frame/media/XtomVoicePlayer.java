/*
 * Plays a voice clip from a local path or from an http address, and saves remote clips in a
 * "voice" folder under the app cache before playing them. start sets the started flag, then plays
 * at once or downloads first. The download listener calls play on success only for the current
 * loader and only while started is still true. During playback, a runnable on a main-looper
 * handler fires onPlaying every PLAYING_INTERVAL ms until releasePlayer removes it. stop,
 * completion and errors all clear started and release the MediaPlayer, so start can be called
 * again afterwards.
 */
package xtom.frame.media;

import java.io.File;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import xtom.frame.fileload.XtomFileDownLoader;

/**
 * 语音播放器：本地文件直接播放，网络地址先下载到cache目录再播放。回调在主线程
 */
public class XtomVoicePlayer {

	/**
	 * Milliseconds between onPlaying callbacks, so a clip gets about five ticks per second of
	 * playback.
	 */
	private static final int PLAYING_INTERVAL = 200;

	private Context mContext;

	private String path;

	private MediaPlayer player;

	private XtomFileDownLoader loader;

	private XtomVoicePlayListener listener;

	/** start之后、stop/完成/出错之前为true(包括下载中) */
	private boolean started;

	/**
	 * Bound to the main looper, so playingRunnable always runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself only while a player exists and started is true; releasePlayer also removes
	 * any pending post, which ends the loop.
	 */
	private Runnable playingRunnable = new Runnable() {

		@Override
		public void run() {
			if (player != null && started) {
				if (listener != null) {
					listener.onPlaying(XtomVoicePlayer.this);
				}
				mHandler.postDelayed(this, PLAYING_INTERVAL);
			}
		}
	};

	/**
	 * @param path
	 *            本地路径或http地址
	 */
	public XtomVoicePlayer(Context context, String path) {
		this.mContext = context;
		this.path = path;
	}

	public void setXtomVoicePlayListener(XtomVoicePlayListener listener) {
		this.listener = listener;
	}

	public boolean isPlaying() {
		return started;
	}

	/**
	 * Calls made while started is true are ignored. The cache name is the hex hash of the path,
	 * then "_", then the path length; for example, a 30-character address hashing to 255 gives
	 * "ff_30". If that file exists, the download is skipped. A null path goes straight to play.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (path != null && path.startsWith("http")) {
			File file = new File(new File(mContext.getCacheDir(), "voice"),
					Integer.toHexString(path.hashCode()) + "_" + path.length());
			if (file.exists()) {
				play(file.getPath());
			} else {
				download(file.getPath());
			}
		} else {
			play(path);
		}
	}

	/**
	 * 停止播放(或下载)，可再次start
	 */
	public void stop() {
		// Started is saved before it is cleared, so onStop fires only when playback or a download
		// was running and a second stop stays silent.
		boolean wasStarted = started;
		started = false;
		// Clearing loader makes any late callback from the stopped loader fail the loader != l
		// check in download.
		if (loader != null) {
			loader.stop();
			loader = null;
		}
		releasePlayer();
		if (wasStarted && listener != null) {
			listener.onStop(this);
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		stop();
	}

	private void download(final String localPath) {
		loader = new XtomFileDownLoader(mContext, path, localPath);
		loader.setXtomDownLoadListener(new XtomFileDownLoader.XtomDownLoadListener() {

			@Override
			public void onStart(XtomFileDownLoader l) {
				if (listener != null) {
					listener.loadStart(XtomVoicePlayer.this, l);
				}
			}

			@Override
			public void onLoading(XtomFileDownLoader l) {
				if (listener != null) {
					listener.loading(XtomVoicePlayer.this, l);
				}
			}

			@Override
			public void onSuccess(XtomFileDownLoader l) {
				// Ignores callbacks from a loader that stop has cleared or that a newer download
				// has replaced.
				if (loader != l) {
					return;
				}
				loader = null;
				if (listener != null) {
					listener.loadSuccess(XtomVoicePlayer.this, l);
				}
				// The file is kept in the cache, so a later start plays it without downloading
				// again.
				if (started) {
					play(localPath);
				}
			}

			@Override
			public void onFailed(XtomFileDownLoader l) {
				if (loader != l) {
					return;
				}
				loader = null;
				// Ends the started phase, so isPlaying returns false and start can retry the
				// download.
				started = false;
				if (listener != null) {
					listener.loadFailed(XtomVoicePlayer.this, l);
					listener.onError(XtomVoicePlayer.this);
				}
			}

			// Left empty because stop() already clears the loader and reports onStop itself.
			@Override
			public void onStop(XtomFileDownLoader l) {
			}
		});
		loader.start();
	}

	/**
	 * Releases any earlier player first, so each instance holds at most one MediaPlayer. prepare()
	 * is synchronous and blocks the calling thread until the source is ready. onStart and the tick
	 * loop begin only after start() succeeds.
	 */
	private void play(String file) {
		releasePlayer();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				started = false;
				releasePlayer();
				if (listener != null) {
					listener.onComplete(XtomVoicePlayer.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				error();
				return true;
			}
		});
		try {
			player.setDataSource(file);
			player.prepare();
			player.start();
		} catch (Exception e) {
			error();
			return;
		}
		if (listener != null) {
			listener.onStart(this);
		}
		mHandler.postDelayed(playingRunnable, PLAYING_INTERVAL);
	}

	/**
	 * Shared failure path for playback: clear started, free the player, then notify onError.
	 */
	private void error() {
		started = false;
		releasePlayer();
		if (listener != null) {
			listener.onError(this);
		}
	}

	/**
	 * Callbacks are removed first to stop onPlaying ticks. player.stop() throws
	 * IllegalStateException if the player never reached a started or prepared state; that
	 * exception is swallowed so release() still runs.
	 */
	private void releasePlayer() {
		mHandler.removeCallbacks(playingRunnable);
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
	}

	/**
	 * 播放监听(主线程回调)
	 */
	public interface XtomVoicePlayListener {
		void onStart(XtomVoicePlayer player);

		void onPlaying(XtomVoicePlayer player);

		void onPause(XtomVoicePlayer player);

		void onStop(XtomVoicePlayer player);

		void onComplete(XtomVoicePlayer player);

		void onError(XtomVoicePlayer player);

		/**
		 * The four load callbacks fire only for http paths that have no cached file yet.
		 */
		void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loading(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader);
	}
}
