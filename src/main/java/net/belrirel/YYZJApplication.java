/*
 * Application entry that configures the network framework and sets up the speech, chat, push and
 * analytics libraries. It also offers a chat login helper. The chat SDK is initialised only when
 * onInit finds that the current process is the app's main one, by matching the process name from
 * getAppName against the package name. After a successful chat login, groups and conversations are
 * loaded and the cached session list is rebuilt, with a fixed session added for users of client
 * type "2".
 */
package net.belrirel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import net.belrirel.chathx.db.ChatSession;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.model.SysCache;

import xtom.frame.XtomConfig;
import xtom.frame.util.XtomLogger;

public class YYZJApplication extends Application {

	private static final String TAG = "YYZJApplication";
	/**
	 * Static so other classes can reach the application context; it is assigned in onCreate before
	 * the chat and cache setup that use it.
	 */
	public static Context applicationContext;
	FirPagDBClient mClient;
	android.content.BroadcastReceiver msgReceiver;
	
	IntentFilter intentFilter;

	/**
	 * Once set, onInit returns true on each later call without checking the process again.
	 */
	private boolean sdkInited = false;

	@Override
	public void onCreate() {
		// Framework settings are applied before super.onCreate: logging off, a 30000 ms (30 s)
		// timeout and a try count of 1 for HTTP.
		XtomConfig.LOG = false;
		XtomConfig.TIMEOUT = 30000;
		XtomConfig.TRYTIMES_HTTP = 1;
		SpeechUtility.createUtility(YYZJApplication.this, "appid=YOUR_IFLYTEK_APPID");

		super.onCreate();

		applicationContext = this;

		/**
		 * 环信初始化SDK帮助函数，返回true如果正确初始化，否则false
		 */
		if (onInit(applicationContext)) {
			// init sdk
			EMChat.getInstance().init(applicationContext);
			// 关闭自动登录
			EMChat.getInstance().setAutoLogin(false);
		}

		SysCache.setContext(getApplicationContext());

		XtomLogger.i(TAG, "妈宝走起!!!");
		// 初始化百度推送
		FrontiaApplication.initFrontiaApplication(this);
		MobclickAgent.openActivityDurationTrack(false);
	}

	public synchronized boolean onInit(Context context) {
		if (!sdkInited) {
			int pid = android.os.Process.myPid();
			String processAppName = getAppName(pid);
			Log.d(TAG, "process app name : " + processAppName);
			// if there is application has remote service, application:onCreate()
			// maybe called twice
			// this check is to make sure SDK will initialized only once
			// return if process name is not application's name since the
			// package name is the default process name
			if (processAppName == null
					|| !processAppName.equalsIgnoreCase("net.belrirel")) {
				Log.e(TAG, "enter the service process!");
				// 则此application::onCreate 是被service 调用的，直接返回
				return false;
			} else {
				Log.d(TAG, "initialize EMChat SDK");
				sdkInited = true;
			}
		}
		return true;
	}

	/**
	 * Walks the running processes and returns the name of the one whose pid matches, or null if
	 * none does.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					// The label is discarded; this lookup throws when the process name is not an
					// installed package name, such as "net.belrirel:remote". The catch then skips
					// that entry, leaving null.
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	@Override
	public void onLowMemory() {
		XtomLogger.i(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		XtomLogger.i(TAG, "onTerminate");
		super.onTerminate();
	}

	



	public void loginHuanXin(final String name, final String psw) {
		XtomLogger.d(TAG, "huanxin-->登录聊天服务器" + name);
		EMChatManager.getInstance().login(name, psw,
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {

						try {

							XtomLogger.d(TAG, "huanxin-->success");

							// 加载所有分组
							EMGroupManager.getInstance().loadAllGroups();
							// 加载本地聊天记录
							EMChatManager.getInstance()
									.loadAllConversations();

							// Cached sessions are cleared and rebuilt. For client type "2", a
							// session with the user id plus "_3_100" (id 42 gives "42_3_100") is
							// added unless one exists; setChats runs for every user.
							SysCache.clearSys();
							if ("2".equals(SysCache.getUser().getClienttype())) {

								ChatSession session = new ChatSession(
										SysCache.getUser().getId() + "_3_100",
										"24小时问题大厅", "3", "100",
										SysCache.getUser().getAvatar());

								if (!SysCache.isExist(SysCache.getUser()
										.getId() + "_3_100")) {

									SysCache.addChatSession(session);
								}
							}
							SysCache.setChats();

						} catch (Exception e) {
							// Any failure while loading or rebuilding is printed and swallowed, so
							// the login still counts as done.
							e.printStackTrace();
						}

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// Login errors are only logged; the caller of loginHuanXin gets no result
						// either way.
						XtomLogger.d(TAG, "huanxin-->error" + message);
					}

				});

	}

}
