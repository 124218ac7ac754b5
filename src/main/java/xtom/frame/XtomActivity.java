/*
 * Base activity that runs a fixed startup order: onCreate registers the activity with
 * XtomActivityManager, builds an image worker, stores the intent and input method manager, then
 * calls getExras, findView and setListener. Requests go through getDataFromServer, which creates
 * one XtomNetWorker on first use. That worker's listener forwards the before, after, success and
 * failure events to the subclass hooks. Failure codes -2 and -3 show an error toast with the task
 * id, and -4 goes to the no-network hooks. Back and menu keys are offered to onKeyBack and
 * onKeyMenu before default handling. onDestroy unregisters the activity, cancels network and image
 * tasks, releases cached images and cancels toasts.
 */
package xtom.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomLogger;
import xtom.frame.util.XtomToastUtil;

/**
 * Activity基类
 * 
 */
public abstract class XtomActivity extends Activity {

	/**
	 * Toast text used by the parameterless noNetWork().
	 */
	protected static final String NO_NETWORK = "无网络连接，请检查网络设置。";

	protected static final String FAILED_GETDATA_HTTP = "请求异常。";

	protected static final String FAILED_GETDATA_DATAPARSE = "数据异常。";

	/**
	 * Stays null until the first getDataFromServer call, then is reused for every later task;
	 * stopNetThread and isNetTasksFinished both handle the null case.
	 */
	private XtomNetWorker netWorker;

	protected Intent mIntent;

	protected Activity mContext;

	protected InputMethodManager mInputMethodManager;

	private LayoutInflater mLayoutInflater;
	
	/**
	 * Set true by both finish() and onDestroy() and returned by the isDestroyed() override, so it
	 * already reads true right after finish() is called, before the platform destroys the
	 * activity.
	 */
	protected boolean isDestroyed = false; 
	
	public XtomImageWorker imageWorker;

	/**
	 * Holds the runtime subclass's simple name, so the log_* helpers tag lines with the concrete
	 * activity rather than this base class.
	 */
	private String TAG = getLogTag();

	protected XtomActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XtomActivityManager.add(this);
		mContext = this;
		imageWorker = new XtomImageWorker(mContext);
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// init runs last so that the subclass hooks can already use mIntent, mContext, imageWorker
		// and mInputMethodManager.
		init();
	};

	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy, so isDestroyed() reports true throughout
		// teardown.
		isDestroyed = true;
		super.onDestroy();
		XtomActivityManager.remove(this);
		stopNetThread();
		//清空下载任务
		imageWorker.clearTasks();
		recyclePics();
		XtomToastUtil.cancelAllToast();
	}
	
	@Override
	public void finish() {
		isDestroyed = true;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and menu presses go to the subclass hook first, and only a false return falls
		// through to Activity's handling; e.g. onKeyBack returning true keeps the back key from
		// closing the activity.
		boolean isHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isHandled = onKeyBack();
			if (!isHandled) {
				isHandled = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			isHandled = onKeyMenu();
			if (!isHandled) {
				isHandled = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}

		return isHandled;
	}

	/**
	 * 初始化
	 */
	private void init() {
		getExras();
		findView();
		setListener();
	}

	/**
	 * 获取Intent传递过来的数据，方法中用于接收参数，如：st = mIntent.getStringExtra("text");
	 */
	protected abstract void getExras();

	/**
	 * 初始化界面，方法中用于初始化组件，如：btn = (Button) findViewById(R.id.btn_resend);
	 */
	protected abstract void findView();

	/**
	 * 设置监听，方法中用于给组件设置监听，如：btn.setOnClickListener(mAdapter);
	 */
	protected abstract void setListener();

	/**
	 * 获取网络数据，需要访问网络的操作，如：getDataFromServer(new
	 * RequestData(TASK_LOGIN_SEND_PHONE_NUM, ""));
	 * 
	 * @param netTask
	 */
	public void getDataFromServer(XtomNetTask netTask) {
		// Lazy creation binds the listener once; every later task reuses the same worker and
		// listener.
		if (netWorker == null) {
			netWorker = new XtomNetWorker(mContext);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener());
		}
		netWorker.executeTask(netTask);
	}

	/**
	 * Overload chain: the task form extracts the id and the id form calls the parameterless form,
	 * which shows the toast, so a subclass can override at whichever level it needs.
	 */
	protected void noNetWork(XtomNetTask task) {
		noNetWork(task.getId());
	}

	/**
	 * 无网络提示，可重写
	 */
	protected void noNetWork(int taskID) {
		noNetWork();
	}

	/**
	 * 无网络提示，可重写
	 */
	protected void noNetWork() {
		XtomToastUtil.showLongToast(mContext, NO_NETWORK);
	}
	
	/**
	 * 刷新
	 */
	public void fresh(){
	};

	private class OnTaskExecuteListener implements
			XtomNetWorker.OnTaskExecuteListener {

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
			callBeforeDataBack(task);
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			callAfterDataBack(task);
		}

		@Override
		public void onExecuteSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
			callBackForGetDataSuccess(task, result);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task,
				int failedType) {
			// Only -2, -3 and -4 lead to a callback; any other failure code is dropped silently.
			switch (failedType) {
			case -2:
			case -3:
				callBackForGetDataFailed(failedType, task);
				break;
			case -4:
				noNetWork(task);
				break;
			default:
				break;
			}
		}

	}

	protected void callBackForGetDataFailed(int failedType, XtomNetTask netTask) {
		callBackForGetDataFailed(failedType, netTask.getId());
	}

	/**
	 * 访问服务器，解析失败回调方法
	 * 
	 * @param taskID
	 *            任务ID
	 */
	protected void callBackForGetDataFailed(int failedType, int taskID) {
		// Example: failedType -2 for task 7 shows FAILED_GETDATA_HTTP followed by "TASKID:7";
		// codes other than -2 and -3 show nothing.
		switch (failedType) {
		case -2:
			XtomToastUtil
					.showLongToast(mContext, FAILED_GETDATA_HTTP + "TASKID:"
							+ taskID);
			break;
		case -3:
			XtomToastUtil.showLongToast(mContext,
					FAILED_GETDATA_DATAPARSE + "TASKID:" + taskID);
			break;
		default:
			break;
		}
	}

	/**
	 * 访问服务器之后数据返回处理，根据任务ID判断是哪个任务的回调，然后根据不同的回调进行处理。
	 * 
	 * @param netTask
	 *            任务
	 * @param result
	 *            返回结果(Bean引用)
	 */
	protected abstract void callBackForGetDataSuccess(XtomNetTask netTask,
			Object result);

	/**
	 * 请求数据之前回调
	 * 
	 * @param netTask
	 */
	protected abstract void callBeforeDataBack(XtomNetTask netTask);

	/**
	 * 请求数据之后回调
	 * 
	 * @param netTask
	 */
	protected abstract void callAfterDataBack(XtomNetTask netTask);

	/**
	 * 按下返回键时调用，可以用于自定义返回键逻辑，返回true表示已自定义处理……
	 * 
	 * @return true or false
	 */
	protected abstract boolean onKeyBack();

	/**
	 * 按下菜单键时调用，可以用于自定义菜单键逻辑，返回true表示已自定义处理……
	 * 
	 * @return
	 */
	protected abstract boolean onKeyMenu();

	/**
	 * Log V
	 * 
	 * @param msg
	 */
	protected void log_v(String msg) {
		XtomLogger.v(TAG, msg);
	}

	/**
	 * Log D
	 * 
	 * @param msg
	 */
	protected void log_d(String msg) {
		XtomLogger.d(TAG, msg);
	}

	/**
	 * Log I
	 * 
	 * @param msg
	 */
	protected void log_i(String msg) {
		XtomLogger.i(TAG, msg);
	}

	/**
	 * Log W
	 * 
	 * @param msg
	 */
	protected void log_w(String msg) {
		XtomLogger.w(TAG, msg);
	}

	protected void log_e(String msg) {
		XtomLogger.e(TAG, msg);
	}

	protected void println(Object msg) {
		XtomLogger.println(msg);
	}

	/**
	 * Treats null and "" alike; a string of spaces is not counted as null.
	 */
	protected boolean isNull(String str) {
		return (str == null || "".equals(str));
	}

	protected boolean isNetTasksFinished() {
		// True when no request was ever made, or when the worker reports all of its tasks
		// finished.
		return (netWorker == null || netWorker.isNetTasksFinished()) ? true
				: false;
	}
	
	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		// Created on first call and cached, so every caller gets the same inflater built from this
		// activity.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(this);
		}
		return mLayoutInflater;
	}
	
	private void recyclePics(){
		// Passes this activity to the cache's per-object memory removal, then asks the cache to
		// recycle its pictures.
		XtomImageCache.get(this).reMoveCacheInMemByObj(this);
		XtomImageCache.get(this).recyclePics();
	}

	private void stopNetThread() {
		if (netWorker != null) {
			netWorker.cancelTasks();
		}
	}

	private String getLogTag() {
		return this.getClass().getSimpleName();
	}

	public boolean hasNetWork() {
		ConnectivityManager con = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// Checks only that an active network exists and is reported available, not that a server
		// can be reached.
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		}
		return true;
	}

}
