/*
 * Downloads one URL into savePath plus .tmp on a background thread, retrying up to
 * XtomConfig.TRYTIMES_HTTP times, then renames the temporary file into place. When more than one
 * thread is set, the length is known and the server answers Accept-Ranges: bytes, the file is
 * preallocated and each Part thread fetches its own byte range into it; otherwise one stream is
 * written in order. Both paths feed FileInfo and post throttled onLoading callbacks, and the final
 * outcome reaches the listener on the main thread.
 */
package xtom.frame.fileload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import xtom.frame.XtomConfig;

/**
 * 文件下载器：服务器支持Range时多线程分段下载，回调在主线程
 */
public class XtomFileDownLoader {

	private String url;

	private String savePath;

	private int threadCount = 1;

	private XtomDownLoadListener listener;

	private FileInfo fileInfo = new FileInfo();

	/**
	 * Written by stop from any thread and polled by the download loops, hence volatile.
	 */
	private volatile boolean stopped;

	/**
	 * Used only on the main thread: start sets it and the posted result callback clears it, so a
	 * second start while a download is busy is ignored.
	 */
	private boolean running;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** 是否已有未执行的onLoading回调，避免刷屏 */
	private AtomicBoolean loadingPosted = new AtomicBoolean();

	/**
	 * @param context
	 *            未使用，保持调用方式
	 */
	public XtomFileDownLoader(Context context, String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}

	public void setThreadCount(int threadCount) {
		// Values below 1 become 1, which selects the single-stream path.
		this.threadCount = threadCount < 1 ? 1 : threadCount;
	}

	public void setXtomDownLoadListener(XtomDownLoadListener listener) {
		this.listener = listener;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	/**
	 * 开始下载(主线程调用)
	 */
	public void start() {
		if (running) {
			return;
		}
		running = true;
		stopped = false;
		if (listener != null) {
			listener.onStart(this);
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				// download resets FileInfo on each attempt, so progress restarts from zero on a
				// retry; once stopped is set, no further attempt begins.
				for (int i = 0; i < XtomConfig.TRYTIMES_HTTP && !stopped; i++) {
					try {
						download();
						ok = true;
						break;
					} catch (IOException e) {
						// 重试
					}
				}
				if (!ok) {
					// A failed or stopped download leaves no partial temporary file behind.
					new File(savePath + ".tmp").delete();
				}
				final boolean success = ok;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						running = false;
						if (listener == null) {
							return;
						}
						// Stop takes precedence: a stop that arrives after all bytes were written
						// still reports onStop rather than onSuccess.
						if (stopped) {
							listener.onStop(XtomFileDownLoader.this);
						} else if (success) {
							listener.onSuccess(XtomFileDownLoader.this);
						} else {
							listener.onFailed(XtomFileDownLoader.this);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		stopped = true;
	}

	private void download() throws IOException {
		File file = new File(savePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		final File tmp = new File(savePath + ".tmp");
		// The first request has no range and serves two purposes: its headers decide the mode, and
		// in single-stream mode its body is the download itself.
		HttpURLConnection conn = open(null);
		int length = conn.getContentLength();
		fileInfo.reset(length);
		if (threadCount > 1 && length > 0
				&& "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"))) {
			conn.disconnect();
			RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
			// Preallocating the full length lets each Part seek straight to its own offset.
			raf.setLength(length);
			raf.close();
			// Ceiling division. Example: length 10 with 3 threads gives a block of 4 and the
			// ranges 0-3, 4-7 and 8-9; Math.min cuts the last range.
			int block = (length + threadCount - 1) / threadCount;
			Part[] parts = new Part[threadCount];
			for (int i = 0; i < threadCount; i++) {
				int begin = i * block;
				parts[i] = new Part(tmp, begin, Math.min(length, begin + block) - 1);
				parts[i].start();
			}
			// Joins the parts in order; the first part found with an error fails this attempt, and
			// the retry loop then fetches the whole file again.
			for (Part p : parts) {
				try {
					p.join();
				} catch (InterruptedException e) {
					throw new IOException("interrupted");
				}
				if (p.error != null) {
					throw p.error;
				}
			}
		} else {
			RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
			try {
				// Truncates data left by an earlier attempt before writing from the start.
				raf.setLength(0);
				write(conn, raf);
			} finally {
				raf.close();
				conn.disconnect();
			}
		}
		// The existing target is deleted first because File.renameTo is not guaranteed to
		// overwrite it on every platform.
		if (file.exists()) {
			file.delete();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("rename failed");
		}
	}

	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(XtomConfig.TIMEOUT);
		conn.setReadTimeout(XtomConfig.TIMEOUT);
		// 不压缩才能得到真实长度
		conn.setRequestProperty("Accept-Encoding", "identity");
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		int code = conn.getResponseCode();
		// Both 200 and 206 are accepted here; Part also insists on 206.
		if (code != HttpURLConnection.HTTP_OK
				&& code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("http " + code);
		}
		return conn;
	}

	private void write(HttpURLConnection conn, RandomAccessFile raf)
			throws IOException {
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				// Checked once per buffer, so a stop takes effect within one 8 KB read; the
				// exception fails the attempt, and the retry loop then ends because stopped is
				// set.
				if (stopped) {
					throw new IOException("stopped");
				}
				raf.write(buf, 0, len);
				fileInfo.add(len);
				postLoading();
			}
		} finally {
			in.close();
		}
	}

	private void postLoading() {
		// compareAndSet allows at most one pending onLoading on the main queue. Chunks that arrive
		// in the meantime post nothing, and the flag clears when the callback runs.
		if (listener != null && loadingPosted.compareAndSet(false, true)) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					loadingPosted.set(false);
					if (listener != null && !stopped) {
						listener.onLoading(XtomFileDownLoader.this);
					}
				}
			});
		}
	}

	/** 分段下载线程 */
	private class Part extends Thread {
		private File file;
		private int begin;
		private int end;
		/**
		 * Set inside run and read by the downloader after join, which makes the write visible to
		 * that thread.
		 */
		private IOException error;

		Part(File file, int begin, int end) {
			this.file = file;
			this.begin = begin;
			this.end = end;
		}

		@Override
		public void run() {
			RandomAccessFile raf = null;
			HttpURLConnection conn = null;
			try {
				conn = open("bytes=" + begin + "-" + end);
				// A 200 here means the server sent the whole file instead of the range, and that
				// body must not be written at this offset.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("range not supported");
				}
				raf = new RandomAccessFile(file, "rw");
				raf.seek(begin);
				write(conn, raf);
			} catch (IOException e) {
				error = e;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * 下载监听(回调在主线程)
	 */
	public interface XtomDownLoadListener {
		void onStart(XtomFileDownLoader loader);

		void onLoading(XtomFileDownLoader loader);

		void onSuccess(XtomFileDownLoader loader);

		void onFailed(XtomFileDownLoader loader);

		void onStop(XtomFileDownLoader loader);
	}
}
