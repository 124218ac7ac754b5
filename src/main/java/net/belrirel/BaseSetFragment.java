/*
 * Base fragment for settings-style screens. It behaves like the general base fragment: it keeps
 * the host activity, caches the title view and routes results to two abstract callbacks. A request
 * answered with error code 200 is queued and triggers a login; on success the queued requests are
 * resent with the new token. A failed login clears the queue without reporting the queued
 * requests, and the time of each login call is recorded before the request is sent.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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

import org.json.JSONObject;

import xtom.frame.XtomFragment;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

public abstract  class BaseSetFragment extends XtomFragment{
	protected ImageButton leftButton;
	/**
	 * Host activity, stored when the view is created.
	 */
	protected Activity activity;
	private ArrayList<XtomNetTask> failedTasks;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before super.onCreateView, so any override the superclass calls while building
		// the view can already use it.
		activity = getActivity();
		super.onCreateView(inflater, container, savedInstanceState);
		// login() writes to sp, so it needs this method to have run first.
		sp = getActivity().getSharedPreferences("Time", Context.MODE_PRIVATE);
		return rootView;

	}

	public User getUser() {
		return SysCache.getUser();
	}

	protected TextView titleTextView;

	/**
	 * Looks up R.id.text_title in rootView once and caches it for both overloads.
	 */
	public void setTitle(int titleId) {
		if (titleTextView == null) {
			titleTextView = (TextView) rootView.findViewById(R.id.text_title);
		 
		}
		titleTextView.setText(titleId);
	}

	public void setTitle(String title) {
		if (titleTextView == null) {
			titleTextView = (TextView) rootView.findViewById(R.id.text_title);
			
		}
		titleTextView.setText(title);
	}
	protected abstract void callBackForServerSuccess(XtomNetTask netTask, BaseResult result);

	protected abstract void callBackForServerFailed(XtomNetTask netTask, BaseResult result);

	/**
	 * Dispatches server results, handling the token-refresh path before the subclass callbacks.
	 */
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		BaseResult res = (BaseResult) result;
		switch (res.getStatus()) {
		case ServiceConstant.STATUS_SUCCESS:
			if (netTask.getId() == TaskConstant.LOGIN) {
				MResult<User> mResult = (MResult<User>) result;
				User u = mResult.getObjects().get(0);
				// 更新token
				SysCache.setUser(u);
				// With requests queued, each is resent with the new token and the break keeps this
				// login success from the subclass; otherwise the success goes to
				// callBackForServerSuccess.
				if (failedTasks != null && failedTasks.size() > 0) {
					Iterator<XtomNetTask> iterator = failedTasks
							.iterator();
					while (iterator.hasNext()) {
						XtomNetTask currentTask = iterator.next();
						currentTask.getParams().put("token", u.getToken());
						getDataFromServer(currentTask);
					}
					failedTasks.clear();
					break;
				}
			}
			callBackForServerSuccess(netTask, res);

			break;
		case ServiceConstant.STATUS_FAILED:
			// A failed login empties the queue without resending or reporting the queued requests;
			// only the login's own failure reaches the subclass through the else branch below,
			// unless its code is 200.
			if (netTask.getId() == TaskConstant.LOGIN && failedTasks != null)
				failedTasks.clear();
			if (res.getError_code() == 200) {
				// 需要重新登录：先记下请求，登录成功后带新token重发
				// Only the first queued request starts a login, or a later one when no login is
				// running. The queue is emptied by a server result for task ID 4.
				if (failedTasks == null)
					failedTasks = new ArrayList<XtomNetTask>();
				failedTasks.add(netTask);
				if (failedTasks.size() <= 1 || isNetTasksFinished()) {
					login();

				}
			} else {
				callBackForServerFailed(netTask, res);
			
			}
			break;
		}
	}
	/**
	 * Records this class as the location, with a yyyy-MM-dd HH:mm:ss time, before sending the
	 * login.
	 */
	private void login() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		sp.edit().putString("location_BaseSetFragment", "BaseSetFragment").commit();
		sp.edit().putString("time_BaseSetFragment", df.format(new Date(System.currentTimeMillis()))).commit();
		HashMap<String, String > params=new HashMap<String, String>();
		params.put("mobile", XtomSharedPreferencesUtil.get(getActivity(),"mobile"));
		params.put("password", XtomSharedPreferencesUtil.get(getActivity(),"password"));
		params.put("devicetype", "2");
		 
		params.put("store_name", "应用宝"); // 市场来源，表明是哪个渠道
		params.put("appfrom", ServiceConstant.APPFROM); // 终端来源
		params.put("mobile_type", android.os.Build.MODEL); // 型号
		 
		String userId = Utils.getuid(getActivity().getApplicationContext());
		String channelId = Utils.getcid(getActivity().getApplicationContext());
		// An empty push user ID is sent as "无" and an empty channel ID as "0".
		if (isNull(userId))
			params.put("deviceid", "无");
		else
			params.put("deviceid", userId);
		if (isNull(channelId))
			params.put("channel_id", "0");
		else
			params.put("channel_id", channelId);
		// The version name falls back to "1.0" when it cannot be resolved.
		String lastLoginVersion = "1.0";
		try {
			lastLoginVersion = XtomBaseUtil
					.getAppVersionName(getActivity());
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastLoginVersion); 
		RequestInformation information=RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(),params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				// The response is parsed into an MResult of User, whose first object becomes the
				// cached user.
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

}
