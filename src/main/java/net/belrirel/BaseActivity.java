/*
 * Base screen for the app's activities. It switches between a content area and two lazily added
 * overlays ("no network" and "load failed"), adds slide transitions when activities start and
 * finish, and routes network results to four abstract callbacks. When the server answers a request
 * with error code 200, the request is queued and a login is sent with the stored mobile and
 * password; on login success each queued request is resent with the new token. It also listens to
 * the chat connection and shows a blocking logoff dialog on disconnect code -1014. onResume,
 * onStop and saveTime together measure foreground time through SysCache.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public abstract class BaseActivity extends XtomActivity implements
		ActiveTimeListener {
	/**
	 * Page name given to MobclickAgent.onPageStart and onPageEnd; subclasses set it, and it stays
	 * empty otherwise.
	 */
	public String Tag = "";
	/**
	 * The child with id contentview inside the layout passed to setContentView; it stays null if
	 * the layout has no such view, which is why every use checks for null.
	 */
	private View mContentView;
	private View mNoNetWorkView;
	private View mGetDataFailedView;

	private AlertDialog.Builder conflictBuilder;
	/**
	 * Static, so it is shared by all activities; it is set once the conflict dialog has been shown
	 * and is saved into instance state so a recreated activity goes straight to
	 * LoginReplaceActivity.
	 */
	public static boolean isConflict = false;
	private boolean isConflictDialogShow;
	/**
	 * The last task whose result reached callBackForGetDataSuccess(XtomNetTask, Object); the int
	 * overload reads it to pass the task on to the three-argument server callbacks.
	 */
	private XtomNetTask currentTask;
	/**
	 * Requests that were answered with error code 200 and wait for a fresh login; the list is
	 * created on first use and emptied once the login result arrives.
	 */
	private ArrayList<XtomNetTask> failedTasks;
	private MyConnectionListener connectionListener;
	private SharedPreferences sp; // 记录自动登录的位置和时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preference file that login() writes its call location and time to.
		sp = mContext.getSharedPreferences("Time", Context.MODE_PRIVATE);
		// In this branch no connection listener is registered, so connectionListener stays null
		// and onDestroy skips the removal.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			// 被挤下线后重建时直接回到登录页
			finish();
			startActivity(new Intent(this, LoginReplaceActivity.class));
		} else {
			// Each created instance adds one new listener, and onDestroy removes it.
			connectionListener = new MyConnectionListener();
			EMChatManager.getInstance().addConnectionListener(
					connectionListener);
	
		}

	}
	/**
	 * The builder is reused and filled again on each call. Nothing is shown if the activity is
	 * finishing. Because isConflict is set only after show(), an exception while showing leaves it
	 * false.
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
	
		String st = getResources().getString(R.string.Logoff_notification);
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(BaseActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
							
								finish();
								startActivity(new Intent(BaseActivity.this,
										LoginReplaceActivity.class));
							}
						});
				// Not cancelable, so the OK button is the only way out, and it always leads to
				// LoginReplaceActivity.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Each callback is posted to the UI thread with runOnUiThread before any dialog work;
	 * onConnected posts an empty task, and onDisconnected reacts only to -1014.
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// -1014: 帐号在别处登录
					if (error == -1014) {
						showConflictDialog();
					}
				}

			});
		}
	}

	/**
	 * Writes the static flag, so any activity recreated after a conflict sees true in onCreate.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with no parent so that the View overload can look up contentview before the
		// view is attached.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mContentView = view.findViewById(R.id.contentview);
		super.setContentView(view);
	}

	/**
	 * 隐藏内容区域
	 */
	public void hideContentView() {
		if (mContentView != null) {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示内容区域
	 */
	public void showContentView() {
		hideGetDataFailedView();
		hideNoNetWorkView();
		if (mContentView != null) {
			mContentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示获取数据失败界面
	 */
	public void showGetDataFailedView() {
		// The content view and the no-network overlay are hidden first, so that at most one of the
		// three areas is visible.
		hideContentView();
		hideNoNetWorkView();
		// Inflated and added only on the first call; later calls just make the existing overlay
		// visible again.
		if (mGetDataFailedView == null) {
			mGetDataFailedView = getLayoutInflater().inflate(
					R.layout.failed_getdata, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.title)).getBitmap();

			// The overlay is pushed down by the pixel height of the title bitmap; for an 88 px
			// bitmap it starts 88 px below the top of the window.
			params.topMargin = mBitmap.getHeight();
			addContentView(mGetDataFailedView, params);
		} else {
			mGetDataFailedView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 隐藏获取数据失败界面
	 */
	public void hideGetDataFailedView() {
		if (mGetDataFailedView != null) {
			mGetDataFailedView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示没有网络界面
	 */
	public void showNoNetWorkView() {
		hideContentView();
		hideGetDataFailedView();
		// Built and placed the same way as the load-failed overlay: one inflation, then visibility
		// toggles.
		if (mNoNetWorkView == null) {
			mNoNetWorkView = getLayoutInflater()
					.inflate(R.layout.nonetwork, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.title)).getBitmap();
			params.topMargin = mBitmap.getHeight();
			addContentView(mNoNetWorkView, params);
		} else {
			mNoNetWorkView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 隐藏没有网络界面
	 */
	public void hideNoNetWorkView() {
		if (mNoNetWorkView != null) {
			mNoNetWorkView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 左进右出
	 */
	public void leftInRightOut() {
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * 右进左出
	 */
	public void rightInLeftOut() {
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Every finish plays the left-in, right-out slide, the reverse of the slide used when an
	 * activity is started.
	 */
	public void finish() {
		super.finish();
		leftInRightOut();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Inside a parent activity the parent applies the transition; otherwise this activity
		// applies it.
		if (this.getParent() != null) {
			getParent().overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
		} else {
			rightInLeftOut();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (this.getParent() != null) {
			getParent().overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
		} else {
			rightInLeftOut();
		}
	}
	/**
	 * Re-login with the mobile and password kept in XtomSharedPreferencesUtil; its result comes
	 * back through callBackForGetDataSuccess with the LOGIN task ID.
	 */
	private void login() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Records the call location and a yyyy-MM-dd HH:mm:ss timestamp before the request is
		// sent.
		sp.edit().putString("location_BaseActivity", "BaseActivity").commit();
		sp.edit()
				.putString("time_BaseActivity",
						df.format(new Date(System.currentTimeMillis()))).commit();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile",
				XtomSharedPreferencesUtil.get(mContext, "mobile"));
		params.put("password",
				XtomSharedPreferencesUtil.get(mContext, "password"));
		String userId = Utils.getuid(getApplicationContext());
		String channelId = Utils.getcid(getApplicationContext());

		// When isNull reports no push user ID, "无" is sent; a missing channel ID is sent as "0".
		if (isNull(userId))
			params.put("deviceid", "无");
		else
			params.put("deviceid", userId);
		if (isNull(channelId))
			params.put("channel_id", "0");
		else
			params.put("channel_id", channelId);
		params.put("devicetype", "2");

		params.put("store_name", "应用宝"); // 市场来源，表明是哪个渠道
		params.put("appfrom", ServiceConstant.APPFROM); // 终端来源
		params.put("mobile_type", android.os.Build.MODEL); // 型号
		String lastLoginVersion = "1.0";
		// If the package name cannot be resolved, the version falls back to "1.0".
		try {
			lastLoginVersion = XtomBaseUtil
					.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastLoginVersion);
		RequestInformation information = RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// The response is parsed into an MResult of User objects; the success handler
				// reads the first of them.
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);

					}
				};
			}

		});
	}

	/**
	 * Main result dispatcher; results that arrive after isDestroyed is set are ignored. Server
	 * success and failure are handled here before the subclass sees them.
	 */
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		if (!isDestroyed) {
			// Stored before any dispatch so that the int overload passes this task to the
			// subclass.
			currentTask = netTask;
			BaseResult res = (BaseResult) result;
			switch (res.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				if (netTask.getId() == TaskConstant.LOGIN) {
					MResult<User> mResult = (MResult<User>) result;
					User u = mResult.getObjects().get(0);
					// 更新token
					SysCache.setUser(u);
					// With queued requests waiting, each is resent with the new token and the loop
					// breaks, so the subclass never sees this login success; with an empty queue
					// the login result goes to the subclass like any other.
					if (failedTasks != null && failedTasks.size() > 0) {
						Iterator<XtomNetTask> iterator = failedTasks
								.iterator();
						while (iterator.hasNext()) {
							XtomNetTask task = iterator.next();
							task.getParams().put("token", u.getToken());
							getDataFromServer(task);
						}
						failedTasks.clear();
						break;
					}
				}
				callBackForGetDataSuccess(netTask.getId(), result);
				break;
			case ServiceConstant.STATUS_FAILED:
				// Error 200 queues the request and starts a login.
				if (res.getError_code() == 200) {
					// 需要重新登录：先记下请求，登录成功后带新token重发
					if (failedTasks == null)
						failedTasks = new ArrayList<XtomNetTask>();
					failedTasks.add(netTask);
					// A first queued request (size 1) always starts a login; a second one (size 2)
					// sends another only when isNetTasksFinished() returns true.
					if (failedTasks.size() <= 1 || isNetTasksFinished()) {
						login();

					}
				} else {
					// A failed login (code other than 200) clears the queue, so the queued
					// requests are neither resent nor reported; only the login failure reaches the
					// subclass.
					if (netTask.getId() == TaskConstant.LOGIN && failedTasks != null)
						failedTasks.clear();
					callBackForGetDataSuccess(netTask.getId(), result);
				}
				break;
			}
		}
	}

	/**
	 * Chooses between server success and failure by status; statuses other than the two constants
	 * are silently dropped.
	 */
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		BaseResult res = (BaseResult) result;
		switch (res.getStatus()) {
		case ServiceConstant.STATUS_SUCCESS:
			callBackForServerSuccess(taskID, currentTask, res);

			break;
		case ServiceConstant.STATUS_FAILED:
			callBackForServerFailed(taskID, currentTask, res);

			break;
		}
	}

	/**
	 * 获取数据前回调
	 * 
	 * @param taskID
	 *            请求ID
	 */
	protected abstract void callBeforeDataBack(int taskID);

	/**
	 * Adapts the framework callback that receives a task to the abstract one that receives only
	 * the task ID.
	 */
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

		callBeforeDataBack(netTask.getId());
	}

	/**
	 * 获取数据后回调
	 * 
	 * @param taskID
	 *            请求ID
	 */
	protected abstract void callAfterDataBack(int taskID);

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		callAfterDataBack(netTask.getId());
	}

	@Override
	protected void callBackForGetDataFailed(int errorType, int taskID) {
		super.callBackForGetDataFailed(errorType, taskID);
		switch (errorType) {
		case -3:// app内部错误
			XtomToastUtil.showLongToast(mContext, "数据异常。TASKID:" + taskID);
			break;
		case -2:// 网络异常
			XtomToastUtil.showLongToast(mContext, "网络异常，请重新检查网络");
			break;
		}
	}

	/**
	 * 服务器返回成功
	 * 
	 * @param taskID
	 *            请求ID
	 * @param result
	 */
	protected abstract void callBackForServerSuccess(int taskID,
			BaseResult result);

	/**
	 * Subclasses that need the task itself can override this overload; by default it drops the
	 * task and calls the two-argument version.
	 */
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		callBackForServerSuccess(taskID, result);
	}

	/**
	 * 从服务器获取成功，但是服务器返回的失败信息
	 * 
	 * @param taskID
	 *            请求ID
	 * @param result
	 */
	protected abstract void callBackForServerFailed(int taskID,
			BaseResult result);

	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult result) {
		callBackForServerFailed(taskID, result);
	}

	/**
	 * Empty hooks that subclasses may override.
	 */
	protected void getExras() {
	};

	protected void findView() {
	};

	protected void setListener() {
	};

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	public User getUser_2() {
		return SysCache.getUser();
	}

	@Override
	protected void onStop() {
		// The time is only saved when the whole app has left the foreground and no end time has
		// been recorded yet, so moving between activities inside the app does not report anything.
		if (!BaseUtil.isAppOnForeground(this) && SysCache.endTime==0) {
			saveTime();
		}
		super.onStop();
	}

	@Override
	public void saveTime() {
		// Without a logged-in user and token nothing happens, endTime stays 0 and the running
		// session keeps its startTime.
		if (getUser_2() != null && getUser_2().getToken() != null) {

			SysCache.endTime = System.currentTimeMillis();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			// Integer seconds; a start of 1,000,000 ms and an end of 1,065,500 ms give "65".
			String totaltime = 	String.valueOf((SysCache.endTime - SysCache.startTime) / 1000);
			params.put("duration",totaltime );
			params.put("store_name", "应用宝"); // 市场来源，表明是哪个渠道
			params.put("mobile_type", getMobileType(android.os.Build.MANUFACTURER));
			RequestInformation information = RequestInformation.SAVE_USE_TIME;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
			// Clearing startTime lets the next onResume start a new session; endTime stays
			// non-zero until then, which blocks a second report from onStop.
			SysCache.startTime = 0;
			
		}
	}

	/**
	 * Maps the manufacturer to a Chinese brand label with case-sensitive substring checks, the
	 * first match winning; "HTC" gives "HTC", and a name that matches none gives "其他".
	 */
	private String getMobileType(String name) {
		println(name);
		String type = "";
		if (name.contains("samsung")) {
			type = "三星";
		} else if (name.contains("Xiaomi")) {
			type = "小米";
		} else if (name.contains("HUAWEI")) {
			type = "华为";
		} else if (name.contains("ZTE")) {
			type = "中兴";
		} else if (name.contains("Lenovo")) {
			type = "联想";
		} else if (name.contains("Haier")) {
			type = "海尔";
		} else if (name.contains("HTC")) {
			type = "HTC";
		} else {
			type = "其他";
		}
		return type;
	}

	@Override
	protected void onResume() {
		
		// Starts a session only when none is running, and resets endTime so that onStop can report
		// it later.
		if (SysCache.startTime == 0) {
			SysCache.startTime = System.currentTimeMillis();
			SysCache.endTime = 0;
			
		}
		
		
		super.onResume();
		// onPageStart here and onPageEnd in onPause are both keyed by Tag.
		MobclickAgent.onPageStart(Tag); // 统计 页面－（要跟 onPageEnd 函数配对使用）
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();

		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the chat listener added in onCreate and clears the reference.
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
			connectionListener = null;
		}
		super.onDestroy();
	}
}
