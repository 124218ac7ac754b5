/*
 * Shows the settings screen for the signed-in user and handles logout, the update check, cache
 * clearing and links to other screens. setListener fills the views and attaches click handlers.
 * Logout and the update check go to the server through getDataFromServer, and the callBack*
 * overrides finish each request by its task id. Every LOGIN_OUT outcome, whether success, server
 * failure, fetch failure or no network, ends in exit(), so local logout happens even when the
 * server call fails. Cache clearing runs on a worker thread and reports back through ClearHandler.
 */
package net.belrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.ChatDBClient;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.expert.ManagPasswordActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SysInfo;
import net.belrirel.model.entity.User;
import net.belrirel.util.BaseUtil;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class SetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// user is read before setContentView and super.onCreate; the password click handler and
		// logout() later use its token.
		user = getUser_2();
		setContentView(R.layout.m_fragment_set);
		super.onCreate(savedInstanceState);
	}

	private TextView text_login, text_version;
	private LinearLayout layout_password;
	private Button btn_yjfk, btn_qchc, btn_hmd, btn_exit, btn_set_return,btn_qchc_ltzx;
	private RelativeLayout layout_jcgx;
	private UpGrade ug;
	private ToggleButton toggleButton;
	private User user;

	@Override
	protected void findView() {
		text_login = (TextView) findViewById(R.id.e_loginname);
		layout_password = (LinearLayout) findViewById(R.id.e_password);
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton);
		layout_jcgx = (RelativeLayout) findViewById(R.id.e_jcgx);
		text_version = (TextView) findViewById(R.id.e_textview_jcgx);
		btn_yjfk = (Button) findViewById(R.id.e_yjfk);
		btn_qchc_ltzx=(Button)findViewById(R.id.e_qchc_ltzx);
		btn_qchc = (Button) findViewById(R.id.e_qchc);
		btn_hmd = (Button) findViewById(R.id.e_hmd);
		btn_exit = (Button) findViewById(R.id.button_exit);
		btn_set_return = (Button) findViewById(R.id.btn_set_return);
	}

	@Override
	protected void setListener() {
		setTitle("设置");
		if (getUser_2().getMobile().contains("#")) {
			String email = getUser_2().getMobile().replace("#", "@");
			text_login.setText(email);
		} else {
			text_login.setText(getUser_2().getMobile());
		}

		log_i("XtomSharedPreferencesUtil.get(mContext, automaticlogin)-"+XtomSharedPreferencesUtil.get(mContext, "automaticlogin"));
		// Only the exact stored value "on" checks the toggle; "off", a missing key or any other
		// value leaves it unchecked.
		if ("on".equals(XtomSharedPreferencesUtil.get(mContext,"automaticlogin"))) {
			toggleButton.setChecked(true);
		} else{
			toggleButton.setChecked(false);
		}
		// Each change saves the new state at once as "on" or "off" under "automaticlogin".
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				log_i("onCheckedChanged"+XtomSharedPreferencesUtil.get(mContext, "automaticlogin"));
				if(isChecked){
					XtomSharedPreferencesUtil.save(mContext, "automaticlogin", "on");
				}else{
					XtomSharedPreferencesUtil.save(mContext, "automaticlogin", "off");
				}

			}
		});
		// Asks for confirmation before logging out; only the positive button runs the server
		// logout and then the separate chat logout.
		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				View view=LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
				builder.setView(view);
				TextView textview=(TextView)view.findViewById(R.id.e_textview);
				textview.setText("确定退出当前登录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// logout() only starts an asynchronous request, so logout_Huanxin runs
						// without waiting for the server's answer.
						logout();
						logout_Huanxin();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		layout_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals("1")) {
					Intent it=new Intent(mContext, ChangeLoginPwdActivity.class);
					it.putExtra("token",user.getToken());
					it.putExtra("password",user.getPassword());
					it.putExtra("keytype","1");
					it.putExtra("title","修改登录密码");
					mContext.startActivity(it);
				} else if ("2".equals("1")) {
					Intent intent=new Intent(mContext,ManagPasswordActivity.class);
					intent.putExtra("token",user.getToken());
					intent.putExtra("password", user.getPassword());
					intent.putExtra("title", "密码管理");
					startActivity(intent);
				}
			}
		});

		// If the package lookup fails, the label falls back to showing "2.0.0".
		try {
			String lvn = XtomBaseUtil.getAppVersionName(mContext);
			text_version.setText("当前版本 ：" + lvn);
		} catch (PackageManager.NameNotFoundException e) {
			text_version.setText("当前版本 ：" + "2.0.0");
		}

		btn_hmd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext,BlackListActivity.class);
				mContext.startActivity(it);
			}
		});

		layout_jcgx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getInit();
			}
		});

		btn_yjfk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "set_option");
				Intent it=new Intent(mContext,FeedbackActivity.class);
				mContext.startActivity(it);
			}
		});

		btn_qchc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clear(1);
			}
		});
		btn_qchc_ltzx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		btn_set_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "center");
				mContext.finish();
			}
		});
	}

	/**
	 * Signs out of the EMChatManager session asynchronously; both outcomes are only logged and do
	 * not block the local exit.
	 */
	private void logout_Huanxin(){
		//环信退出
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				log_w("huanxin-->"+"exit_success");
			}
			@Override
			public void onProgress(int progress, String status) {

			}
			@Override
			public void onError(int code, String message) {
				log_w("huanxin-->"+"exit_error"+message);
			}
		});
	}
	/**
	 * Stops push delivery, marks the push binding as unbound and sends LOGIN_OUT with the user's
	 * token. mContext must implement ActiveTimeListener or the first cast throws.
	 */
	private void logout() {
		((ActiveTimeListener)mContext).saveTime();
		PushManager.stopWork(getApplicationContext());
		Utils.setBind(getApplicationContext(), false);
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", user.getToken());
		RequestInformation information=RequestInformation.LOGIN_OUT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params){

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}



	//清空咨询列表
	protected void showDialog() {
		// Confirmation dialog; only the positive button wipes chat and consultation data through
		// clear(2).
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		View view=LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
		TextView textview=(TextView)view.findViewById(R.id.e_textview);
		textview.setText("确定要彻底删除所有聊天、咨询记录吗？");
		textview.setTextColor(mContext.getResources().getColor(R.color.white));
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clear(2);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * type 1 deletes the image cache, and type 2 clears the chat database and the talk records in
	 * FirPagDBClient; any other value deletes nothing but still shows the completion toast.
	 */
	private void clear(final int type) {
		// A Handler created without a Looper binds to the calling thread, here the UI thread. That
		// lets the worker thread dismiss the dialog and toast through it.
		final Handler handler = new ClearHandler(mContext);
		XtomProcessDialog.show(mContext, null);
		// The DB clients are obtained on the calling thread before the worker starts; the worker
		// only calls their clear methods.
		final ChatDBClient chatDBClient = ChatDBClient.get(mContext);
		final FirPagDBClient firPagDBClient =FirPagDBClient.get(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (type) {
				case 1:
					XtomImageCache.get(mContext).deleteCache();
					break;
				case 2:
					chatDBClient.clear();
					firPagDBClient.clearTalk();
					break;
				default:
					break;
				}
				// The message carries no data; its arrival alone signals that the deletion has
				// finished.
				Message message = handler.obtainMessage();
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Sends the device MAC, the installed version name (falling back to "1.0" if the lookup
	 * fails), the app source and device type "2". The reply is parsed into an MResult of SysInfo
	 * for callBackForServerSuccess.
	 */
	private void getInit() {
		HashMap<String, String> params = new HashMap<String, String>();
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		params.put("mac", wifi.getConnectionInfo().getMacAddress());
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("version", lastloginversion);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");// 2表示android
		RequestInformation information = RequestInformation.GET_INIT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<SysInfo>(jsonObject) {

					@Override
					public SysInfo parse(JSONObject jsonObject) throws DataParseException {
						return new SysInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Static nested class, so it keeps no implicit reference to the outer activity, only the
	 * context passed in.
	 */
	private static class ClearHandler extends Handler {
		Activity mContext;

		public ClearHandler(Activity context) {
			this.mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			XtomProcessDialog.cancel();
			XtomToastUtil.showShortToast(mContext, "清除完成。");
			super.handleMessage(msg);
		}
	}

	/**
	 * Shows a progress dialog with a task-specific message; the matching callAfterDataBack
	 * override closes it for the same two task ids.
	 */
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
			XtomProcessDialog.show(this, "正在检查更新");
			return;
		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.show(this, "正在退出登录");
			return;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
			XtomProcessDialog.cancel();
			break;

		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.cancel();
			break;
		}

	}

	/**
	 * Creates UpGrade once and reuses it on later update checks.
	 */
	public void up() {
		if (ug == null) {
			ug = new UpGrade(mContext);
		}
		ug.alert();
	}

	/**
	 * Ends the local session: runs BaseUtil.exit, remembers the mobile under "name", resets
	 * "isStarted" to "false" and opens LoginReplaceActivity.
	 */
	private void exit() {

		BaseUtil.exit(mContext);
		XtomSharedPreferencesUtil.save(mContext, "name", getUser_2().getMobile());
		XtomSharedPreferencesUtil.save(mContext, "isStarted", "false");
		Intent it = new Intent(mContext, LoginReplaceActivity.class);
		startActivity(it);
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(mContext, "检查更新失败");
			break;
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		}
		super.noNetWork(taskID);
	}

	/**
	 * LOGIN_OUT still exits locally on failure; GET_INIT only reports that the update check
	 * failed.
	 */
	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(mContext, "检查更新失败");
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INIT:
			// Uses only the first object of the reply and caches it in SysCache before comparing
			// versions. A reply with no objects makes get(0) throw.
			MResult<SysInfo> sysResult = (MResult<SysInfo>) result;
			SysInfo info = sysResult.getObjects().get(0);
			SysCache.setSysInfo(info);
			String lv = info.getAndroid_version();
			String lvn = "2.0.0";
			try {
				lvn = XtomBaseUtil.getAppVersionName(mContext);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// BaseUtil.isNeedUpDate compares the installed version (fallback "2.0.0") with the
			// server's android version; when it reports true, the upgrade prompt is shown.
			if (BaseUtil.isNeedUpDate(lvn, lv)) {
				up();
			} else {
				XtomToastUtil.showShortToast(mContext, "当前已经是最新版本了哦！");
			}
			break;
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(mContext, "检查更新失败");
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

}
