/*
 * Splash screen that plays the logo animation and, when it ends, sends a GET_INIT request with the
 * Wi-Fi MAC address, app version and fixed device values. A successful reply caches SysInfo in
 * SysCache, then either logs in automatically with the mobile and password LoginReplaceActivity
 * saved, when "automaticlogin" is "on", or opens LoginReplaceActivity. A successful automatic
 * login caches the User, calls loginHuanXin, and opens a screen chosen by client type and doctor
 * flag. It also writes its own page name and timestamp into the shared "Time" preferences file.
 */
package net.belrirel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.belrirel.baidupush.Utils;
import net.belrirel.chathx.db.ChatSession;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EAddDiplomaActivity;
import net.belrirel.expert.EShowDiplomaActivity;
import net.belrirel.expert.MainActivity;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SysInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.BothMainActivity;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;

public class LogoActivity extends XtomActivity {
	/**
	 * Read once during creation from preferences; isAutomaticLogin is true only for the exact
	 * value "on", so null or any other value means the login screen is shown.
	 */
	private boolean isAutomaticLogin, isShowed;
	// 声明SharedPreferences类对象
	private SharedPreferences sp;

	@Override
	protected void getExras() {

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init runs super.onCreate itself. sp is assigned after it, but login(), which writes sp,
		// can only run after the animation ends and the GET_INIT reply arrives.
		init(savedInstanceState);
		// 定义SharedPreferences对象
		sp = this.getSharedPreferences("Time", Context.MODE_PRIVATE);
	}

	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_logo);
		super.onCreate(savedInstanceState);
		isAutomaticLogin = "on".equals(XtomSharedPreferencesUtil.get(mContext,
				"automaticlogin"));
		isShowed = "true".equals(XtomSharedPreferencesUtil.get(mContext,
				"isShowed"));

		ImageView iv = (ImageView) findViewById(R.id.imageview);

		// Only onAnimationEnd does anything, so the init request is not sent until the animation
		// finishes.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo);
		// 监听动画的播放，监听的方法可以在每次动画开始或者重复或者结束的时刻得到响应
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getInit();
			}
		});

		// 播放设置好的动画
		iv.startAnimation(animation);

	}

	/**
	 * Sends the same LOGIN request as LoginReplaceActivity, but takes the credentials from
	 * preferences rather than input fields, and writes the "Time" entries before sending instead
	 * of on parse.
	 */
	private void login() {
		log_w("login-->自动登录");
		
		// 定义一个SimpleDateFormat 对象，标注时间格式
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 当前页面名
		String location = "LogoActivity";
		// 当前时间
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		// 将页面名和时间保存到SharedPreferences中
		sp.edit().putString("location_LogoActivity", location).commit();
		sp.edit().putString("time_LogoActivity", time).commit();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", XtomSharedPreferencesUtil.get(mContext, "mobile"));
		params.put("password",
				XtomSharedPreferencesUtil.get(mContext, "password"));
		params.put("devicetype", "2");
		params.put("store_name", "应用宝");
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		// Missing push ids become "无" and "0", the same as on the login screen.
		String userid = Utils.getuid(mContext);
		String channelid = Utils.getcid(mContext);
		if (isNull(userid)) {
			params.put("deviceid", "无");
		} else {
			params.put("deviceid", userid);
		}

		if (isNull(channelid)) {
			params.put("channel_id", "0");
		} else {
			params.put("channel_id", channelid);
		}

		// Falls back to "1.0" if the version name cannot be read.
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastloginversion);

		RequestInformation information = RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});

	}// login

	private void getInit() {
		HashMap<String, String> params = new HashMap<String, String>();
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The MAC address is taken from the current Wi-Fi connection info.
		params.put("mac", wifi.getConnectionInfo().getMacAddress());

		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The init request sends the version under "version", while the login request uses
		// "lastloginversion".
		params.put("version", lastloginversion);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");

		RequestInformation information = RequestInformation.GET_INIT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<SysInfo>(jsonObject) {
					@Override
					public SysInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new SysInfo(jsonObject);
					}
				};
			}
		});

	}

	/**
	 * 获取手机参数2
	 */
	private void getParams_2() {
		// 获取屏幕宽/高
		XtomWindowSize.get(mContext);
		// 获取dpi
		log_i(XtomBaseUtil.getDpi(mContext));
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Calls getParams_2, which calls XtomWindowSize.get and logs the dpi, before the base
		// class tears down.
		getParams_2();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// No task shows a progress dialog on this screen, so the splash stays visible while
		// requests run.
		switch (netTask.getId()) {

		}

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {

		}

	}

	public void loginHuanXin(String name, String psw) {
		YYZJApplication application = (YYZJApplication) getApplication();
		application.loginHuanXin(name, psw);
	}// 登陆环信

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT: {// 初始化
			MResult<SysInfo> baseResult = (MResult<SysInfo>) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS: {
				// Assumes the init reply holds at least one SysInfo; an empty list throws
				// IndexOutOfBoundsException.
				SysInfo info = baseResult.getObjects().get(0);
				SysCache.setSysInfo(info);
				if (isAutomaticLogin) {
					login();
				} else {
					Intent it = new Intent(mContext, LoginReplaceActivity.class);
					startActivity(it);
					finish();
					this.overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				}

				break;
			}
			default:
				break;

			}
			break;
		}

		// A task with id 0 opens the login screen but does not finish this activity.
		case 0: {
			Intent it = new Intent(mContext, LoginReplaceActivity.class);
			startActivity(it);
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		}

		case TaskConstant.LOGIN: {// 登录
			MResult<User> loginResult = (MResult<User>) result;

			// Only a success status is handled; any other status shows nothing and leaves the
			// splash screen open.
			switch (loginResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS: {
				User user = loginResult.getObjects().get(0);
				SysCache.setUser(user);
				loginHuanXin(user.getId(), user.getEasemob_pwd());
				// Client type "1" goes to BothMainActivity. For type "2", doctor flags "0", "1",
				// "2" and "3" open EAddDiplomaActivity, MainActivity, LoginReplaceActivity and
				// EShowDiplomaActivity respectively.
				if ("1".equals(user.getClienttype())) {
					Intent it = new Intent(mContext, BothMainActivity.class);
					startActivity(it);
					finish();
					this.overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				}
				if ("2".equals(user.getClienttype())) {
					if ("0".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								EAddDiplomaActivity.class);
						it.putExtra("token", user.getToken());
						// Unlike the manual login, the mobile and password passed on come from the
						// returned User, not from preferences.
						it.putExtra("mobile", user.getMobile());
						it.putExtra("password", user.getPassword());
						startActivity(it);
						this.overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("1".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext, MainActivity.class);
						startActivity(it);
						this.overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("2".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								LoginReplaceActivity.class);
						startActivity(it);
						this.overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("3".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								EShowDiplomaActivity.class);
						it.putExtra("client_id", user.getId());
						it.putExtra("token", user.getToken());
						// Passes "LogoActivity" as the name extra, where the login screen passes
						// "LoginActivity".
						it.putExtra("name", "LogoActivity");
						startActivity(it);
						this.overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
				}
				SysCache.setUser(user);

				// 加入默认会话
				if ("2".equals("1")) {
					ChatSession session = new ChatSession(user.getId() + "_3_100",
							"24小时问题大厅", "3", "100",
							user.getAvatar());
					if (SysCache.isExist(user.getId() + "_3_100")) {
					} else {
						SysCache.addChatSession(session);
					}
				}
				break;
			}
			default:

				break;

			}

		}
		}
	}

}
