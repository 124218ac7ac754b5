/*
 * Abstract base for screens built on the support-library FragmentActivity. onCreate registers the
 * instance with XtomActivityManager, creates an image loader and the input-method manager, then
 * runs the subclass hooks getExras, findView and setListener in that order. Requests go through
 * one lazily created XtomNetWorker, whose listener turns the before, after and success events into
 * the subclass's abstract callbacks. Failures go to toast-showing defaults that subclasses can
 * override. onDestroy undoes the setup: it unregisters the activity, cancels network tasks, clears
 * image tasks, drops this activity's cached images and cancels toasts.
 */
package xtom.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomLogger;
import xtom.frame.util.XtomToastUtil;

/**
 * 页面基类
 * 
 */
public abstract class XtomFragmentActivity extends FragmentActivity {

	// 自定义字符串
	/**
	 * 数据异常。
	 */
	protected static final String FAILED_GETDATA_DATAPARSE = "数据异常。";
	/**
	 * 请求异常。
	 */
	protected static final String FAILED_GETDATA_HTTP = "请求异常。";
	/**
	 * 无网络连接，请检查网络设置。
	 */
	protected static final String NO_NETWORK = "无网络连接，请检查网络设置。";
	/**
	 * 上下文
	 */
	protected Activity mContext;

	/**
	 * 输入法管理器
	 */
	protected InputMethodManager mInputMethodManager;

	/**
	 * 从前一页面跳转过来的Intent。<br>
	 * 请不要使用此对象获取子类存在的成员变量。
	 */
	protected Intent mIntent;

	/**
	 * 是否销毁
	 */
	protected boolean isDestroyed = false;

	/**
	 * 网络任务执行器
	 */
	private XtomNetWorker netWorker;
	/**
	 * 日志TAG
	 */
	private String TAG = getLogTag();
	/**
	 * 网络参数
	 */
	private HashMap<String, String> params;
	/**
	 * 上传的文件集合
	 */
	private HashMap<String, String> files;

	/**
	 * 图片加载器
	 */
	public XtomImageWorker imageWorker;

	protected XtomFragmentActivity() {
	}

	/**
	 * 获取Intent、初始化图片加载器、初始化输入法管理器、绑定控件及监听器设定。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes first, and onDestroy removes the activity again, so the manager holds
		// it from creation until destruction.
		XtomActivityManager.add(this);
		mContext = this;

		// Created before init so the subclass hooks can already use it; onDestroy calls clearTasks
		// on it with no null check, so it must be set by then.
		imageWorker = new XtomImageWorker(mContext);
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Here the three subclass hooks run before super.onCreate is called.
		init();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Activity销毁时调用<br>
	 * 进行资源的回收、网络访问的停止等工作。
	 */
	@Override
	protected void onDestroy() {
		// Set before any teardown step so that code calling isDestroyed() during the rest of
		// onDestroy already reads true.
		isDestroyed = true;
		super.onDestroy();
		XtomActivityManager.remove(this);
		// Only cancels anything if getDataFromServer ever created a worker.
		stopNetThread();
		imageWorker.clearTasks();
		// Frees this activity's cached pictures after pending image tasks are cleared.
		recyclePics();
		XtomToastUtil.cancelAllToast();
	}

	/**
	 * 标记为已销毁并结束当前Activity
	 */
	@Override
	public void finish() {
		// Setting the flag here too means isDestroyed() reads true in the interval between finish
		// and the later onDestroy.
		isDestroyed = true;
		super.finish();
	}

	/**
	 * 按下手机的"BACK"和"MENU"键时调用<br>
	 * 本方法不用重写。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A true from onKeyBack consumes the key and skips the framework handling; false falls
			// through to super, e.g. onKeyBack returning false lets BACK behave as in a plain
			// activity.
			flag = onKeyBack() ? true : super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_MENU:
			flag = onKeyMenu() ? true : super.onKeyDown(keyCode, event);
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * 按下"BACK"键时调用。<br>
	 * 返回true时不执行默认处理（不退出当前界面）。
	 */
	protected abstract boolean onKeyBack();

	/**
	 * 按下"MENU"键时调用。<br>
	 * 返回true时不执行默认处理。
	 */
	protected abstract boolean onKeyMenu();

	/**
	 * 从前一个页面通过Intent到当前页面时携带的数据。<br>
	 * 无携带数据时，可空实现。
	 */
	protected abstract void getExras();

	/**
	 * 初始化界面控件。
	 */
	protected abstract void findView();

	/**
	 * 初始化控件的监听器。<br>
	 * 如控件无需监听，可空实现。
	 */
	protected abstract void setListener();

	/**
	 * 初始化
	 */
	private void init() {
		// Extras are read first so findView and setListener can use them, and views are found
		// before listeners are attached to them.
		getExras();
		findView();
		setListener();
	}

	/**
	 * 从服务器上获取数据<br>
	 * 最后会回调<br>
	 * {@link #callBackForGetDataSuccess(XtomNetTask, Object)}或<br>
	 * {@link #callBackForGetDataFailed(int, XtomNetTask)}方法
	 */
	public void getDataFromServer(XtomNetTask task) {
		// The worker and its listener are built on the first call and reused for every later task,
		// so all requests report through the same OnTaskExecuteListener.
		if (netWorker == null) {
			netWorker = new XtomNetWorker(mContext);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener());
		}
		netWorker.executeTask(task);
	}

	/**
	 * 当在进行网络访问之前判断到用户手机无网络连接的时候调用
	 */
	protected void noNetWork(XtomNetTask task) {
		// Each overload forwards to a narrower one, ending in the toast, so a subclass can
		// override the level that carries the detail it needs.
		noNetWork(task.getId());
	}

	/**
	 * 当在进行网络访问之前判断到用户手机无网络连接的时候调用
	 * 
	 * @param taskID
	 *            请求任务ID
	 */
	protected void noNetWork(int taskID) {
		noNetWork();
	}

	/**
	 * 当在进行网络访问之前判断到用户手机无网络连接的时候调用
	 */
	protected void noNetWork() {
		XtomToastUtil.showLongToast(mContext, NO_NETWORK);
	}

	/**
	 * 需要刷新当前界面时调用<br>
	 * 默认空实现<br>
	 */
	public void fresh() {
	}

	/**
	 * 当从服务器上获取数据成功时候的回调方法。
	 * 
	 * @param jsonData
	 *            返回的数据
	 * @param task
	 *            请求任务对象
	 */
	protected abstract void callBackForGetDataSuccess(XtomNetTask task,
			Object jsonData);

	/**
	 * 当从服务器上获取数据失败时候的回调方法。
	 * 
	 * @param type
	 *            失败的原因（-2：请求异常，-3：数据异常）
	 * @param netTask
	 *            请求任务对象
	 */
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Reduces the task to its id and forwards to the id-based overload.
		callBackForGetDataFailed(type, netTask.getId());
	}

	/**
	 * 当从服务器上获取数据失败时候的回调方法。
	 * 
	 * @param type
	 *            失败的原因（-2：请求异常，-3：数据异常）
	 * @param taskID
	 *            请求任务ID
	 */
	protected void callBackForGetDataFailed(int type, int taskID) {
		// Only -2 and -3 show a toast, with the task id appended: type -2 for task 5 shows the
		// request message followed by "TASKID:5". Any other type is ignored.
		switch (type) {
		case -2:
			XtomToastUtil.showLongToast(mContext, FAILED_GETDATA_HTTP
					+ "TASKID:" + taskID);
			break;
		case -3:
			XtomToastUtil.showLongToast(mContext, FAILED_GETDATA_DATAPARSE
					+ "TASKID:" + taskID);
			break;
		}
	}

	/**
	 * 请求任务执行之后可以进行一定的操作 一般用于停止滚动条，使界面恢复可操作状态
	 * 
	 * @param task
	 *            任务
	 */
	protected abstract void callAfterDataBack(XtomNetTask task);

	/**
	 * 请求任务执行之前进行一定的操作 一般用于开启滚动条，以防止用户的操作
	 * 
	 * @param task
	 *            任务
	 */
	protected abstract void callBeforeDataBack(XtomNetTask task);

	/**
	 * 从服务器上获取数据任务的监听器<br>
	 * 用来在网络任务执行前、执行后、及返回成功或失败后进行一些操作
	 */
	private class OnTaskExecuteListener implements
			XtomNetWorker.OnTaskExecuteListener {

		/**
		 * Each listener method just forwards to the matching subclass hook; the worker argument is
		 * unused because this activity creates only one worker.
		 */
		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
			callBeforeDataBack(task);
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			callAfterDataBack(task);
		}

		@Override
		public void onExecuteSuccess(XtomNetWorker netWorker,
				XtomNetTask netTask, Object result) {
			callBackForGetDataSuccess(netTask, result);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker,
				XtomNetTask netTask, int failedType) {
			// -4：无网络；-3、-2：数据或请求异常
			switch (failedType) {
			// -4 goes to the no-network chain, -3 and -2 to the failure chain, and any other value
			// is dropped without a callback.
			case -4:
				noNetWork(netTask);
				break;
			case -3:
			case -2:
				callBackForGetDataFailed(failedType, netTask);
				break;
			}
		}

	}

	/**
	 * Log.v(tag,msg)
	 * 
	 * @param msg
	 *            日志的信息
	 */
	protected void log_v(String msg) {
		// TAG is the simple name of the runtime class, so each screen logs under its own name.
		XtomLogger.v(TAG, msg);
	}

	/**
	 * Log.d(tag,msg)
	 * 
	 * @param msg
	 *            日志的信息
	 */
	protected void log_d(String msg) {
		XtomLogger.d(TAG, msg);
	}

	/**
	 * Log.i(tag,msg)
	 * 
	 * @param msg
	 *            日志的信息
	 */
	protected void log_i(String msg) {
		XtomLogger.i(TAG, msg);
	}

	/**
	 * Log.w(tag,msg)
	 * 
	 * @param msg
	 *            日志的信息
	 */
	protected void log_w(String msg) {
		XtomLogger.w(TAG, msg);
	}

	/**
	 * Log.e(tag,msg)
	 * 
	 * @param msg
	 *            日志的信息
	 */
	protected void log_e(String msg) {
		XtomLogger.e(TAG, msg);
	}

	/**
	 * 输出标准的控制台
	 * 
	 * @param msg
	 *            输出的信息
	 */
	protected void println(Object msg) {
		XtomLogger.println(msg);
	}

	/**
	 * 判断参数是否是null或空字符串。
	 * 
	 * @param str
	 *            测试目标
	 * @return 测试结果。
	 */
	protected boolean isNull(String str) {
		// Only null and the zero-length string return true; a string of spaces returns false.
		return (str == null || "".equals(str));
	}

	/**
	 * 判断是否网络任务都结束了
	 * 
	 * @return 是否都结束了
	 */
	protected boolean isNetTasksFinished() {
		// No worker means no task was ever submitted, which counts as finished.
		return netWorker == null ? true : netWorker.isNetTasksFinished();
	}

	/**
	 * 获取一个已清空的可操作的HashMap对象。
	 * 
	 * @return 网络参数集合
	 */
	public HashMap<String, String> getHashParams() {
		// The same map instance is returned every time after being cleared, so a map obtained
		// earlier is emptied by the next call.
		if (params == null) {
			params = new HashMap<String, String>();
		} else {
			params.clear();
		}
		return params;
	}

	/**
	 * 返回Activity是否被销毁了
	 * 
	 * @return 是否被销毁
	 */
	public boolean isDestroyed() {
		return this.isDestroyed;
	}

	/**
	 * 获取一个已清空的可操作的HashMap对象。
	 * 
	 * @return 上传的文件集合
	 */
	public HashMap<String, String> getHashFiles() {
		// Reuses and clears one map the same way as getHashParams, so only one file set can be
		// built at a time.
		if (files == null) {
			files = new HashMap<String, String>();
		} else {
			files.clear();
		}
		return files;
	}

	/**
	 * 获取布局文件转换器
	 */
	private LayoutInflater mLayoutInflater;

	@Override
	public LayoutInflater getLayoutInflater() {
		// Created on the first call and cached for the activity's lifetime.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(this);
		}
		return mLayoutInflater;
	}

	/**
	 * 回收界面资源
	 */
	private void recyclePics() {
		// Entries tied to this activity are removed before the cache-wide recycle runs.
		XtomImageCache.get(this).reMoveCacheInMemByObj(this);
		XtomImageCache.get(this).recyclePics();
	}

	/**
	 * 停止网络访问，清除任务缓存
	 */
	private void stopNetThread() {
		// The null check covers activities that never called getDataFromServer.
		if (netWorker != null) {
			netWorker.cancelTasks();
		}
	}

	/**
	 * To find the simple name of the activity to get Log Tag.
	 * 
	 * @see #TAG
	 * @return the simple class name
	 */
	private String getLogTag() {
		// Called from the TAG field initializer; getClass returns the concrete subclass, so the
		// tag names the real screen, not this base.
		return this.getClass().getSimpleName();
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return 是否有可用网络
	 */
	public boolean hasNetWork() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// Both a missing active network and one reported as unavailable count as no network.
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		}
		return true;
	}
}
