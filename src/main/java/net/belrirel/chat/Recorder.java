/*
 * Records microphone audio to an AMR file on a worker thread and reports progress to a listener
 * through a handler. startRecording stops any earlier thread and starts a new RecordThread, which
 * prepares a MediaRecorder and loops every 100 ms. Each tick sends a recording message and adds to
 * the shared time counter. The loop ends when stopRecord clears its flag or time reaches maxTime.
 * RecordHandler delivers start, recording, stop and error messages to whichever listener is set at
 * delivery time. The file path only exists once a thread has prepared its recorder.
 */
package net.belrirel.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import net.belrirel.model.SysCache;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;

public class Recorder extends XtomObject {
	private Context mContext;
	/**
	 * Bound to the looper of the constructing thread, so every listener callback runs there rather
	 * than on the recording thread.
	 */
	private Handler handler;
	private int time;
	/**
	 * In milliseconds; 60000 is one minute.
	 */
	private int maxTime = 60 * 1000;// 最长录音时间
	private String fileName;// 录音文件名
	private RecordThread recordThread;// 录音线程
	private final static int ONSTART = 0;
	private final static int ONRECORDING = 1;
	private final static int ONSTOP = 2;
	private final static int ONERROR = 3;

	public Recorder(Context context) {
		this.mContext = context;
		handler = new RecordHandler(this);
	}

	/**
	 * Directory is the cache dir plus chat/ plus the user's mobile; names have one-second
	 * resolution, so two recordings started in the same second share a file.
	 */
	private String getFileName() {
		String dir = XtomFileUtil.getCacheDir(mContext) + "chat/"
				+ SysCache.getUser().getMobile() + "/";
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		this.fileName = dir + XtomTimeUtil.getCurrentTime("yyyyMMdd-HHmmss")
				+ ".amr";
		return fileName;
	}

	/**
	 * 删除录音临时文件
	 */
	public boolean deleteTempFile() {
		// A File constructor never yields null, so the result comes from delete(); if no recording
		// has set fileName, the constructor throws NullPointerException.
		File file = new File(fileName);
		if (file == null) {
			return true;
		} else {
			return file.delete();
		}
	}

	public String getFilePath() {
		return fileName;
	}

	public void startRecording() {
		// The old thread only has its flag cleared and is not waited for, so it may still be
		// releasing its recorder while the new one starts.
		if (recordThread != null) {
			recordThread.stopRecord();
		}
		recordThread = new RecordThread();
		recordThread.start();
	}

	public int getTime() {
		return time;
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		if (recordThread != null) {
			recordThread.stopRecord();
		}
	}

	public int getVolume() {
		if (recordThread != null) {
			return recordThread.getVolume();
		}
		return 0;
	}

	public boolean isRecording() {
		if (recordThread != null && recordThread.isRecording) {
			return true;
		} else {
			return false;
		}
	}

	private class RecordThread extends Thread {

		private MediaRecorder mediaRecorder;
		/**
		 * Starts true so isRecording() reports true as soon as the thread exists.
		 */
		private boolean isRecording = true;

		/**
		 * MediaRecorder needs source and format before the encoder, and all settings before
		 * prepare; setOutputFile also fixes fileName here.
		 */
		private void initRecorder() throws IllegalStateException, IOException {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					error();
				}
			});
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setOutputFile(getFileName());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.prepare();
		}

		/**
		 * Stops the current thread's loop, so the listener gets onError first and then onStop once
		 * the loop exits.
		 */
		private void error() {
			stopRecording();
			handler.sendEmptyMessage(ONERROR);
		}

		/**
		 * stop() throws if nothing was captured, and run calls this twice, the second time on a
		 * null recorder; both catches absorb these so release is still attempted.
		 */
		private void releaseRecorder() {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			try {
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
			}
		}

		private void stopRecord() {
			isRecording = false;
		}

		private int getVolume() {
			try {
				// Scales the peak amplitude since the last call to 0..99, for example 16384 * 100
				// / 32768 = 50; before prepare the null recorder makes this return 0.
				return mediaRecorder.getMaxAmplitude() * 100 / 32768;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public void run() {
			try {
				time = 0;
				initRecorder();
				mediaRecorder.start();
				handler.sendEmptyMessage(ONSTART);
				while (isRecording) {
					handler.sendEmptyMessage(ONRECORDING);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					// Counts 100 ms ticks rather than measured time; with maxTime 60000 the loop
					// ends after 600 ticks.
					time += 100;
					if (time >= maxTime) {
						isRecording = false;
					}
				}
				releaseRecorder();
				handler.sendEmptyMessage(ONSTOP);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(ONERROR);
			} finally {
				releaseRecorder();
			}
		}
	}

	public interface OnRecordListener {
		public void onStart(Recorder recorder);

		public void onStop(Recorder recorder, boolean explode);

		public void onError(Recorder recorder);

		public void onRecording(Recorder recorder);
	}

	private static class RecordHandler extends Handler {
		Recorder recorder;

		public RecordHandler(Recorder recorder) {
			this.recorder = recorder;
		}

		@Override
		public void handleMessage(Message msg) {
			OnRecordListener listener = recorder.getOnRecordListener();
			switch (msg.what) {
			case ONSTART:
				if (listener != null) {
					listener.onStart(recorder);
				}
				break;
			case ONRECORDING:
				if (listener != null) {
					listener.onRecording(recorder);
				}
				break;
			case ONSTOP:
				if (listener != null) {
					// True when the limit was reached, for example time 60000 against maxTime
					// 60000.
					listener.onStop(recorder, recorder.getTime() >= recorder
							.getMaxTime());
				}
				break;
			case ONERROR:
				if (listener != null) {
					listener.onError(recorder);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取最长录音时间设定
	 */
	public int getMaxTime() {
		return maxTime;
	}

	/**
	 * 设置最长录音时间
	 */
	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	private OnRecordListener onRecordListener;

	public OnRecordListener getOnRecordListener() {
		return onRecordListener;
	}

	/**
	 * 设置录音监听对象
	 */
	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

}
