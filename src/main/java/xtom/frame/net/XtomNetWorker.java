/*
 * Runs XtomNetTasks on background threads one after another and reports to the listener on the
 * main thread. On the main thread, executeTask checks connectivity and starts a NetThread that
 * first joins the previously added thread, so requests run in the order they were added even
 * though each has its own thread. A finished thread posts back to the main thread, where it is
 * removed from threads. Only if that removal succeeds does the listener get onPostExecute followed
 * by success or failure.
 */
package xtom.frame.net;

import java.util.ArrayList;

import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import xtom.frame.XtomConfig;
import xtom.frame.exception.DataParseException;
import xtom.frame.exception.HttpException;

/**
 * 网络任务执行器：请求在后台线程按加入顺序逐个执行，监听器回调都在主线程
 */
public class XtomNetWorker {

	/**
	 * A static handler shared by all instances; every result post lands on the main looper.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private Context mContext;
	private OnTaskExecuteListener listener;
	/** 正在执行的线程，只在主线程中增删 */
	private ArrayList<Thread> threads = new ArrayList<Thread>();
	/** 最后加入的线程，下一个任务等它结束后才执行 */
	private Thread last;

	public XtomNetWorker(Context context) {
		this.mContext = context;
	}

	public void setOnTaskExecuteListener(OnTaskExecuteListener listener) {
		this.listener = listener;
	}

	/**
	 * 执行任务；无网络时直接回调onExecuteFailed(-4)
	 */
	public void executeTask(final XtomNetTask task) {
		// Moves the work to the main thread so that threads and last are only changed there.
		// Without a network, the task fails with -4 and onPreExecute is never called.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!hasNetWork()) {
					if (listener != null)
						listener.onExecuteFailed(XtomNetWorker.this, task, -4);
					return;
				}
				// Each new thread waits for the one added before it; for example, task B's thread
				// joins A's thread before sending. cancelTasks does not clear last, so a task
				// added after cancelling still waits for the previous thread to end.
				Thread thread = new NetThread(task, last);
				last = thread;
				threads.add(thread);
				if (listener != null)
					listener.onPreExecute(XtomNetWorker.this, task);
				thread.start();
			}
		});
	}

	/**
	 * 取消所有任务，已发出的请求结果不再回调
	 */
	public void cancelTasks() {
		// Running threads still send their requests, but their posted results find no entry and
		// are dropped; isNetTasksFinished returns true right away.
		threads.clear();
	}

	public boolean isNetTasksFinished() {
		return threads.isEmpty();
	}

	/**
	 * No active network, or one that reports not available, counts as offline.
	 */
	private boolean hasNetWork() {
		ConnectivityManager con = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		return workinfo != null && workinfo.isAvailable();
	}

	/**
	 * Runs the runnable inline when already on the main thread, so executeTask can call the
	 * listener before it returns.
	 */
	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			HANDLER.post(r);
	}

	private class NetThread extends Thread {
		private XtomNetTask task;
		private Thread previous;

		NetThread(XtomNetTask task, Thread previous) {
			this.task = task;
			this.previous = previous;
		}

		@Override
		public void run() {
			// An interrupt during the join is ignored and the task runs anyway.
			try {
				if (previous != null)
					previous.join();
			} catch (InterruptedException e) {
			}
			// Drops the reference to the finished thread, so a long chain of tasks does not keep
			// every earlier thread reachable.
			previous = null;
			Object result = null;
			// 0 means success, -2 means every HTTP attempt failed, and -3 means the body was not
			// JSON or parse threw DataParseException.
			int failedType = 0;
			try {
				JSONObject json = XtomHttpUtil.sendPOSTForJSONObject(
						task.getPath(), task.getParams(), task.getFiles(),
						XtomConfig.ENCODING);
				result = task.parse(json);
			} catch (HttpException e) {
				failedType = -2;
			} catch (DataParseException e) {
				failedType = -3;
			}
			final Object fResult = result;
			final int fFailedType = failedType;
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					// 已取消的任务不回调
					if (!threads.remove(NetThread.this) || listener == null)
						return;
					// onPostExecute always comes just before the success or failure callback of
					// the same task.
					listener.onPostExecute(XtomNetWorker.this, task);
					if (fFailedType == 0)
						listener.onExecuteSuccess(XtomNetWorker.this, task,
								fResult);
					else
						listener.onExecuteFailed(XtomNetWorker.this, task,
								fFailedType);
				}
			});
		}
	}

	/**
	 * 任务执行监听，所有方法都在主线程调用
	 */
	public interface OnTaskExecuteListener {
		void onPreExecute(XtomNetWorker netWorker, XtomNetTask task);

		void onPostExecute(XtomNetWorker netWorker, XtomNetTask task);

		void onExecuteSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object result);

		/**
		 * @param failedType
		 *            -2 请求异常，-3 数据解析异常，-4 无网络
		 */
		void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task,
				int failedType);
	}
}
