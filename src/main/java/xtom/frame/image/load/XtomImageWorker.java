/*
 * Loads images for tasks. A memory hit is shown at once; otherwise a shared pool of three daemon
 * threads runs XtomImageCache.loadBitmap and posts the result back to the main thread. Two checks
 * discard stale results: the latest task recorded per ImageView in CURRENT, and a generation
 * counter that clearTasks advances. Each worker tracks its own futures, so clearTasks can cancel
 * them.
 */
package xtom.frame.image.load;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import xtom.frame.image.cache.XtomImageCache;

/**
 * 图片加载器：先查内存缓存，否则在后台线程从磁盘/网络获取，在主线程显示
 */
public class XtomImageWorker {

	private static final ExecutorService EXECUTOR = Executors
			.newFixedThreadPool(3, new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "XtomImageWorker");
					// Daemon threads do not keep the process alive.
					t.setDaemon(true);
					return t;
				}
			});

	/** 每个ImageView最后一次提交的任务，旧任务的结果不再显示(仅主线程访问) */
	private static final WeakHashMap<ImageView, WeakReference<XtomImageTask>> CURRENT = new WeakHashMap<ImageView, WeakReference<XtomImageTask>>();

	private Context mContext;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ArrayList<Future<?>> futures = new ArrayList<Future<?>>();

	/** clearTasks后递增，之前的任务结果被丢弃 */
	private int generation = 0;

	public XtomImageWorker(Context context) {
		mContext = context;
		// 保证XtomImageCache.get()可用
		XtomImageCache.get(context);
	}

	/**
	 * 加载图片(主线程调用)
	 */
	public void loadImage(final XtomImageTask task) {
		final XtomImageCache cache = XtomImageCache.get(mContext);
		ImageView iv = task.getImageView();
		if (iv != null) {
			// Recorded before the cache lookup, so even a memory hit counts as the newest request
			// for this view.
			CURRENT.put(iv, new WeakReference<XtomImageTask>(task));
		}
		task.beforeload();
		Bitmap bitmap = cache.getBitmapInMem(task);
		if (bitmap != null) {
			show(task, bitmap);
			return;
		}
		if (task.getUrl() == null) {
			task.failed();
			return;
		}
		// Captured so that a result produced after clearTasks is dropped.
		final int gen = generation;
		// Finished futures are pruned on each submit, so the list does not grow with completed
		// work.
		for (Iterator<Future<?>> it = futures.iterator(); it.hasNext();) {
			if (it.next().isDone()) {
				it.remove();
			}
		}
		futures.add(EXECUTOR.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap b = cache.loadBitmap(task);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (gen != generation) {
							return;
						}
						if (b != null) {
							show(task, b);
						} else if (isCurrent(task)) {
							task.failed();
						}
					}
				});
			}
		}));
	}

	/**
	 * 取消未完成的任务
	 */
	public void clearTasks() {
		generation++;
		for (Future<?> f : futures) {
			// cancel(true) interrupts a running load, and XtomImageCache.download checks for that
			// between reads.
			f.cancel(true);
		}
		futures.clear();
	}

	private void show(XtomImageTask task, Bitmap bitmap) {
		if (!isCurrent(task)) {
			return;
		}
		task.setBitmap(bitmap);
		task.success();
	}

	private boolean isCurrent(XtomImageTask task) {
		ImageView iv = task.getImageView();
		if (iv == null) {
			// A task without an ImageView is always treated as current.
			return true;
		}
		WeakReference<XtomImageTask> ref = CURRENT.get(iv);
		return ref != null && ref.get() == task;
	}
}
