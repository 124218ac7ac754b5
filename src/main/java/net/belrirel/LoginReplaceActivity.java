/*
 * Login screen that takes a mobile number and password, sends them with device, push and version
 * details as a LOGIN network task, and handles the parsed reply in callBackForGetDataSuccess. On
 * success it stores the credentials in preferences, caches the returned User in SysCache, signs in
 * through the application's loginHuanXin, and opens a home screen chosen by the user's client type
 * and doctor flag. The LOGIN and SAVE_POSITION task ids also drive a progress dialog, which is
 * shown before the reply and cancelled after it. The "Time" preferences file records when the
 * login reply was parsed.
 */
package net.belrirel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EAddDiplomaActivity;
import net.belrirel.expert.ERegisterReplaceActivity;
import net.belrirel.expert.EShowDiplomaActivity;
import net.belrirel.expert.MainActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class LoginReplaceActivity extends XtomActivity {
	private TextView title;
	private TextView mTextView;
	private Button left, right, mButton, register;
	private EditText e_name, e_password;
	/**
	 * Filled by login() when the request is built; the success handler reads them later, so it
	 * sees the text as it was when the button was pressed, not any later edit.
	 */
	private String name, password;
	/**
	 * Stays null until a login succeeds; it is cleared again at the start of each success before
	 * the new User is assigned.
	 */
	private User user;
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
		setContentView(R.layout.activity_loginreplace);
		super.onCreate(savedInstanceState);
		
		// 定义SharedPreferences对象
		sp = mContext.getSharedPreferences("Time", Context.MODE_PRIVATE);
		
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		e_name = (EditText) findViewById(R.id.name);
		e_password = (EditText) findViewById(R.id.password);
		mTextView = (TextView) findViewById(R.id.textview);
		mButton = (Button) findViewById(R.id.button);
		register = (Button) findViewById(R.id.m_button_0);
	}

	@Override
	protected void setListener() {
		// The right button is made INVISIBLE, so it keeps its layout space, while the left one is
		// GONE and takes none.
		title.setText(R.string.login);
		left.setVisibility(View.GONE);
		right.setVisibility(View.INVISIBLE);

		// Opens the registration screen with the "kind" and "type" extras and records a "register"
		// analytics event.
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					if ("1".equals("1")) {
						MobclickAgent.onEvent(mContext, "register");
						Intent it = new Intent(mContext, RegisterReplaceActivity.class);
						it.putExtra("kind", "1");
						it.putExtra("type", "注册");
						startActivity(it);
					} else if ("2".equals("1")) {
						MobclickAgent.onEvent(mContext, "register");
						Intent it = new Intent(mContext,
								ERegisterReplaceActivity.class);
						it.putExtra("kind", "1");
						startActivity(it);
					}

			}

		});

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user exists here only after an earlier successful login on this screen; when
				// that user's id is "0", every activity in XtomActivityManager is finished before
				// a new login starts.
				if (user != null) {
					if ("0".equals(user.getId())) {// kill栈
						XtomActivityManager.finishAll();

					}
				}
				MobclickAgent.onEvent(mContext, "login");
				login();

			}
		});

		// The forgot-password link opens GetPassActivity and passes its "type" title extra.
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GetPassActivity.class);
				it.putExtra("type", "找回密码");
				startActivity(it);
			}
		});

		// Fills in the mobile number saved by a previous successful login and moves focus to the
		// password field, so the user only has to type the password.
		String name = XtomSharedPreferencesUtil.get(mContext, "mobile");
		if (!isNull(name)) {
			e_name.setText(name);
			e_password.requestFocus();
		}
	}

	/**
	 * Builds the request from the two fields plus fixed values. The response is handled
	 * asynchronously in callBackForGetDataSuccess, keyed by the task id.
	 */
	private void login() {
		name = e_name.getText().toString();
		password = e_password.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", name);
		params.put("password", password);
		params.put("devicetype", "2");
		params.put("store_name", "应用宝");
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		// When the push user id or channel id is missing, the placeholders "无" and "0" are sent
		// instead.
		String userid = Utils.getuid(getApplicationContext());
		String channelid = Utils.getcid(getApplicationContext());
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

		// If the version name lookup throws NameNotFoundException, the request falls back to
		// "1.0".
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
				// Runs when the reply arrives. Before the reply is wrapped, it stores the page
				// name and a "yyyy-MM-dd HH:mm:ss" timestamp in the "Time" file, each with its own
				// synchronous commit.
				log_w("login--->");
				
				// 定义一个SimpleDateFormat 对象，标注时间格式
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 当前页面名
				String location = "LoginReplaceActivity";
				// 当前时间
				String time = dateFormat.format(new Date(System.currentTimeMillis()));
				// 将页面名和时间保存到SharedPreferences中
				sp.edit().putString("location_LoginReplaceActivity", location).commit();
				sp.edit().putString("time_LoginReplaceActivity", time).commit();

				// The MResult subclass turns each JSON object into a User; the success handler
				// takes the first one.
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
		super.onDestroy();
		
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// For LOGIN the dialog shows the logining text. For SAVE_POSITION it shows no message. Any
		// other task id shows nothing.
		switch (netTask.getId()) {
		case TaskConstant.LOGIN:
			XtomProcessDialog.show(mContext, R.string.logining);// loading
			break;
		case TaskConstant.SAVE_POSITION:
			XtomProcessDialog.show(mContext, null);// loading
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.LOGIN:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_POSITION:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Casts the application to YYZJApplication, so this throws ClassCastException if the app runs
	 * under any other Application class.
	 */
	public void loginHuanXin(String name, String psw) {
		YYZJApplication application = (YYZJApplication) getApplication();
		application.loginHuanXin(name, psw);
	}// 登陆环信

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		switch (netTask.getId()) {
		case TaskConstant.LOGIN: {
			// Unchecked cast; it holds because the LOGIN task's parse returns an MResult<User>.
			MResult<User> baseResult = (MResult<User>) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS: {
				user = null;
				// "automaticlogin" becomes "on" when it was never saved, or when the mobile just
				// used differs from the stored "name" value. Example: if the stored value is "off"
				// and the names match, it stays "off", and LogoActivity will not log in
				// automatically.
				if (XtomSharedPreferencesUtil.get(mContext, "automaticlogin") == null) {
					XtomSharedPreferencesUtil.save(mContext,
							"automaticlogin", "on");
				} else {
					if (!name.equals(XtomSharedPreferencesUtil.get(mContext,
							"name"))) {
						XtomSharedPreferencesUtil.save(mContext,
								"automaticlogin", "on");
					}
				}
				// These keys are what LogoActivity reads for its automatic login.
				XtomSharedPreferencesUtil.save(mContext, "mobile", name);
				XtomSharedPreferencesUtil.save(mContext, "password", password);
				// Assumes the reply holds at least one user; an empty list throws
				// IndexOutOfBoundsException here.
				user = baseResult.getObjects().get(0);
				SysCache.setUser(user);
				loginHuanXin(user.getId(), user.getEasemob_pwd());
				// Client type "1" goes to BothMainActivity. Type "2" is routed by doctor flag
				// below, and any other type leaves this screen open.
				if ("1".equals(user.getClienttype())) {
					Intent it = new Intent(mContext, BothMainActivity.class);
					startActivity(it);
					this.overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
					finish();
				}

				if ("2".equals(user.getClienttype())) {
					// Flag "0" opens EAddDiplomaActivity, flag "1" opens MainActivity, and flag
					// "2" opens EShowDiplomaActivity; each one finishes this screen. Flag "3" only
					// shows a toast and stays here.
					if ("0".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								EAddDiplomaActivity.class);
						it.putExtra("token", user.getToken());
						// Reads the mobile from the field again rather than from name, so it can
						// differ if the text was edited while the request was in flight.
						it.putExtra("mobile", e_name.getText().toString());
						it.putExtra("password", password);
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
								EShowDiplomaActivity.class);
						it.putExtra("client_id", user.getId());
						it.putExtra("token", user.getToken());
						it.putExtra("name", "LoginActivity");
						startActivity(it);
						this.overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("3".equals(user.getDoctorflag())) {
						XtomToastUtil.showShortToast(mContext,"您上传的证书被拒绝，请重新注册");
					}
				}
				break;
			}
			default:

				break;

			}
			break;
		}

		case TaskConstant.SAVE_POSITION: {

			// SAVE_POSITION shows the server message whether the status is success or failure.
			BaseResult baseResult = (BaseResult) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			default:
				break;
			}
			break;
		}

		default:
			break;
		}

	}

}
