/*
 * Fragment counterpart of the activity base. onCreate builds an image worker, inflates the root
 * view from the layout id given to setContentView unless a view was set directly, then calls
 * findView and setListener. onCreateView hands back that prebuilt view. Requests, failure codes,
 * logging and no-network toasts work as in the activity base, with getActivity() as the context.
 * onDestroy cancels network and image tasks, releases cached images and cancels toasts.
 */
package xtom.frame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomLogger;
import xtom.frame.util.XtomToastUtil;

public abstract class XtomFragment extends Fragment {

	protected static final String NO_NETWORK = "无网络连接，请检查网络设置。";

	protected static final String FAILED_GETDATA_HTTP = "请求异常。";

	protected static final String FAILED_GETDATA_DATAPARSE = "数据异常。";

	private XtomNetWorker netWorker;

	protected Intent mIntent;

	/**
	 * Set directly by setContentView(View) or inflated in onCreate from rootViewId, and returned
	 * unchanged from every onCreateView call.
	 */
	protected View rootView;

	/**
	 * Stored by setContentView(int); it must be set before onCreate runs, because that is the only
	 * place it is inflated.
	 */
	private int rootViewId;
	
	public XtomImageWorker imageWorker;

	private String TAG = getLogTag();

	protected XtomFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageWorker = new XtomImageWorker(getActivity());
		// A view given to setContentView(View) takes precedence, and the layout id is inflated
		// only when no view exists. The null parent means the layout root's params are not
		// resolved against any container.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(rootViewId,
					null, false);
		}
		// Runs after rootView exists so findView can look up children in it.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopNetThread();
		//清空下载任务
		imageWorker.clearTasks();
		recyclePics();
		XtomToastUtil.cancelAllToast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the same view on every call; the supplied inflater and container are ignored.
		return rootView;
	}

	/**
	 * 初始化
	 */
	private void init() {
		findView();
		setListener();
	}

	/**
	 * 设置视图，类似于Activity.setContentView
	 * 
	 * @param layoutResID
	 */
	public void setContentView(int layoutResID) {
		// Only records the id; once onCreate has run, a new id is never inflated.
		this.rootViewId = layoutResID;
	}

	/**
	 * 设置视图，类似于Activity.setContentView
	 * 
	 * @param v
	 */
	public void setContentView(View v) {
		// Setting a view after onCreate changes what later onCreateView calls return, but findView
		// has already run against the earlier view.
		this.rootView = v;
	}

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
		// Created on first use with the hosting activity as context, then reused for every later
		// task.
		if (netWorker == null) {
			netWorker = new XtomNetWorker(getActivity());
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener());
		}
		netWorker.executeTask(netTask);
	}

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
		XtomToastUtil.showLongToast(getActivity(), NO_NETWORK);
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
			// Same mapping as the activity base: -2 and -3 go to the failure toast, -4 to
			// noNetWork, and other codes are ignored.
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
		// Example: failedType -3 for task 4 shows FAILED_GETDATA_DATAPARSE followed by "TASKID:4".
		switch (failedType) {
		case -2:
			XtomToastUtil.showLongToast(getActivity(), FAILED_GETDATA_HTTP
					+ "TASKID:" + taskID);
			break;
		case -3:
			XtomToastUtil.showLongToast(getActivity(),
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

	protected boolean isNull(String str) {
		return (str == null || "".equals(str));
	}

	protected boolean isNetTasksFinished() {
		// True when no request was ever made, or when the worker reports all of its tasks
		// finished.
		return (netWorker == null || netWorker.isNetTasksFinished()) ? true
				: false;
	}
	
	private void recyclePics(){
		// Uses the no-argument cache accessor and passes this fragment for per-object removal,
		// then recycles pictures.
		XtomImageCache.get().reMoveCacheInMemByObj(this);
		XtomImageCache.get().recyclePics();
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
		// Needs getActivity() to be non-null, so it works only while the fragment is attached.
		ConnectivityManager con = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		}
		return true;
	}

}
