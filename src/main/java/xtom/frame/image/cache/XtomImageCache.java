/*
 * Process-wide image cache, created once from the application context. loadBitmap runs on a
 * background thread: it reads a local file: URL directly or downloads a remote one into an
 * MD5-named file under the cache directory. It then decodes the file with power-of-two subsampling
 * to the task size or the screen size, and stores the result in an access-ordered memory map keyed
 * by the task key. Each key is also recorded under the task's Context as owner, so
 * reMoveCacheInMemByObj can drop bitmaps that no other owner uses and queue them for recyclePics.
 * Disk files beyond IMAGES_EXTERNAL are deleted least recently used first.
 */
package xtom.frame.image.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import xtom.frame.XtomConfig;
import xtom.frame.image.load.XtomImageTask;

/**
 * 图片缓存(单例)：磁盘缓存在应用cache目录，内存缓存按url保存并按所属对象分组，
 * 对象销毁时通过reMoveCacheInMemByObj和recyclePics回收其图片。
 * 缓存大小XtomConfig.IMAGES_INTERNAL/IMAGES_EXTERNAL按图片张数计。
 */
public class XtomImageCache {

	private static XtomImageCache cache;

	private Context mContext;

	private File dir;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Access order (third argument true) makes get move an entry to the end, so removeEldestEntry
	 * drops the least recently used bitmap once more than IMAGES_INTERNAL are held; an evicted
	 * bitmap is not recycled here.
	 */
	private LinkedHashMap<String, Bitmap> mem = new LinkedHashMap<String, Bitmap>(
			16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > XtomConfig.IMAGES_INTERNAL;
		}
	};

	/**
	 * Maps each owner to the keys it has fetched; a key stays listed for an owner even after LRU
	 * eviction removes it from memory.
	 */
	private HashMap<Object, HashSet<String>> owners = new HashMap<Object, HashSet<String>>();

	/**
	 * Bitmaps removed during owner cleanup wait here until recyclePics, so removal and recycling
	 * can happen at different moments.
	 */
	private ArrayList<Bitmap> toRecycle = new ArrayList<Bitmap>();

	private XtomImageCache(Context context) {
		mContext = context;
		dir = new File(context.getCacheDir(), "images");
	}

	public static synchronized XtomImageCache get(Context context) {
		if (cache == null) {
			// Holding the application context keeps the singleton from retaining an activity; the
			// passed context is used only when getApplicationContext returns null.
			Context app = context.getApplicationContext();
			cache = new XtomImageCache(app == null ? context : app);
		}
		return cache;
	}

	/**
	 * 获取已创建的实例
	 */
	public static XtomImageCache get() {
		// Returns null until get(Context) has run at least once.
		return cache;
	}

	/**
	 * 从内存获取图片，命中时把任务的Context记为所属对象
	 */
	public synchronized Bitmap getBitmapInMem(XtomImageTask task) {
		String key = task.getKey();
		Bitmap b = mem.get(key);
		// A bitmap that was recycled counts as a miss, so it is loaded again.
		if (b == null || b.isRecycled()) {
			return null;
		}
		addOwner(task.getContext(), key);
		return b;
	}

	/**
	 * 从磁盘或网络获取图片(阻塞，后台线程调用)
	 */
	public Bitmap loadBitmap(XtomImageTask task) {
		URL url = task.getUrl();
		// 本地图片(file:)直接读取，不下载也不删除
		boolean local = "file".equals(url.getProtocol());
		// A remote image's file name is derived from the full URL string, so the same URL always
		// maps to the same file.
		File file = local ? new File(url.getPath()) : new File(getPathAtLoacal(url.toString()));
		// A missing local file fails at once; a missing remote file is downloaded, and only a
		// failed download returns null at this point.
		if (!file.exists() && (local || !download(task, file))) {
			return null;
		}
		Bitmap b = decode(file, task.getSize());
		if (b == null) {
			if (!local) {
				// An undecodable download is deleted so the next request fetches it again; local
				// files are left in place.
				file.delete();
			}
			return null;
		}
		// Touching the file marks it as recently used, and trimDisk relies on that when choosing
		// what to delete.
		file.setLastModified(System.currentTimeMillis());
		synchronized (this) {
			mem.put(task.getKey(), b);
			addOwner(task.getContext(), task.getKey());
		}
		return b;
	}

	/**
	 * 移除某对象(Activity/Fragment)在内存中的图片，其他对象仍在使用的保留
	 */
	public synchronized void reMoveCacheInMemByObj(Object obj) {
		// Example: A and B both own key k. Removing A keeps k in memory because B's set still
		// contains it, while a key that only A used is taken out of memory and queued for
		// recycling.
		HashSet<String> keys = owners.remove(obj);
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			boolean used = false;
			for (HashSet<String> other : owners.values()) {
				if (other.contains(key)) {
					used = true;
					break;
				}
			}
			if (!used) {
				Bitmap b = mem.remove(key);
				if (b != null) {
					toRecycle.add(b);
				}
			}
		}
	}

	/**
	 * 回收已移出内存缓存的图片
	 */
	public synchronized void recyclePics() {
		for (Bitmap b : toRecycle) {
			if (!b.isRecycled()) {
				b.recycle();
			}
		}
		toRecycle.clear();
	}

	/**
	 * 清空缓存(内存中的图片不回收，可能仍在显示)
	 */
	public void deleteCache() {
		// Only the memory map is locked; disk deletion runs outside the lock.
		synchronized (this) {
			mem.clear();
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 图片在本地的缓存路径(文件不一定存在)
	 */
	public String getPathAtLoacal(String url) {
		return new File(dir, md5(url)).getPath();
	}

	private void addOwner(Object owner, String key) {
		HashSet<String> keys = owners.get(owner);
		if (keys == null) {
			keys = new HashSet<String>();
			owners.put(owner, keys);
		}
		keys.add(key);
	}

	private boolean download(final XtomImageTask task, File file) {
		dir.mkdirs();
		// The thread id in the temporary name gives each thread fetching the same URL its own
		// file; the rename then publishes one complete file.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		// An interrupt, such as the one Future.cancel(true) delivers, stops further attempts.
		for (int i = 0; i < XtomConfig.TRYTIMES_IMAGE
				&& !Thread.currentThread().isInterrupted(); i++) {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) task.getUrl().openConnection();
				conn.setConnectTimeout(XtomConfig.TIMEOUT);
				conn.setReadTimeout(XtomConfig.TIMEOUT);
				// A reply other than 200 uses up one attempt; the finally block still disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					continue;
				}
				final int total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(tmp);
				byte[] buf = new byte[8 * 1024];
				int len, done = 0, percent = 0;
				while ((len = in.read(buf)) != -1) {
					if (Thread.currentThread().isInterrupted()) {
						throw new IOException("interrupted");
					}
					out.write(buf, 0, len);
					done += len;
					// Progress is posted only when the whole percentage rises, so at most about
					// 100 updates reach the main thread; the long multiply keeps done * 100 from
					// overflowing. Example: with a total of 2000, the first post comes once 20
					// bytes are done (percent 1).
					if (total > 0 && done * 100L / total > percent) {
						percent = (int) (done * 100L / total);
						final float progress = done / (float) total;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								task.onProgressUpdate(progress);
							}
						});
					}
				}
				out.close();
				out = null;
				// If the rename fails, the loop tries again with a fresh download.
				if (tmp.renameTo(file)) {
					trimDisk();
					return true;
				}
			} catch (IOException e) {
				// 重试
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		tmp.delete();
		return false;
	}

	private Bitmap decode(File file, XtomImageTask.Size size) {
		int w, h;
		if (size != null) {
			w = size.getWidth();
			h = size.getHeight();
		} else {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		// Doubles the sample while one more halving still leaves the image at least as large as
		// the target in both dimensions. Example: 4000x3000 into 1000x700 gives sample 4
		// (1000x750); a target of zero or less keeps sample 1.
		int sample = 1;
		while (w > 0 && h > 0 && opts.outWidth / (sample * 2) >= w
				&& opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 磁盘图片超过IMAGES_EXTERNAL张时删除最久未用的 */
	private void trimDisk() {
		File[] files = dir.listFiles();
		if (files == null || files.length <= XtomConfig.IMAGES_EXTERNAL) {
			return;
		}
		// Sorted oldest first by last-modified time, which loadBitmap refreshes on each use, so
		// the loop deletes the least recently used files.
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File a, File b) {
				// Compares by sign instead of casting the long difference to int, which could
				// overflow.
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (int i = 0; i < files.length - XtomConfig.IMAGES_EXTERNAL; i++) {
			files[i].delete();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// ORing with 0x100 forces three hex digits, so substring(1) keeps a zero-padded
				// two-digit byte.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}
}
