/*
 * Builds the settings screen for a logged-in user. It shows the login name and app version, stores
 * the auto-login switch in shared preferences, and opens the password, recommended-apps, blacklist
 * and feedback screens. Logout and the update check are server requests whose callbacks, keyed by
 * task id, show and dismiss a progress dialog. Each logout outcome handled here (success, server
 * failure, no network or failed fetch) ends in exit(), which opens the login screen. Clearing the
 * image cache, or the chat and consultation records, runs on a background thread and reports back
 * through ClearHandler on the thread that started it.
 */
package net.belrirel.expert.fragment;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.ActiveTimeListener;
import net.belrirel.ApplicationRecomendedActivity;
import net.belrirel.BlackListActivity;
import net.belrirel.FeedbackActivity;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.ManagPasswordActivity;
import net.belrirel.R;
import net.belrirel.UpGrade;
import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.ChatDBClient;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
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

public class ESetFragment extends EBaseFragment{
	/**
	 * Host activity and user, both read once in onCreate; the click handlers and logout use these
	 * cached copies.
	 */
	private Activity ac;
	private User user;
	private TextView text_login;
	private LinearLayout layout_password;
	private ToggleButton toggleButton;
	private Button btn_yytj;                           //应用推荐
	private RelativeLayout layout_jcgx;               //检查更新
	private TextView text_version;                             //当前版本
	private Button btn_yjfk;                           //意见反馈
	private Button btn_qchc_ltzx;                      //清除聊天咨询
	private Button btn_qchc;                           //清除缓存
	private Button btn_hmd;                            //黑名单
	private Button btn_exit;                           //退出按钮
	/**
	 * Created on the first upgrade prompt and reused by later ones.
	 */
	private UpGrade ug;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ac = getActivity();
		user = getUser();
		setContentView(R.layout.e_fragment_set);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findView() {
		text_login = (TextView) rootView.findViewById(R.id.e_loginname);
		layout_password = (LinearLayout) rootView.findViewById(R.id.e_password);
		toggleButton = (ToggleButton)rootView.findViewById(R.id.togglebutton);
		btn_yytj = (Button) rootView.findViewById(R.id.e_yytj);
		layout_jcgx = (RelativeLayout) rootView.findViewById(R.id.e_jcgx);
		text_version = (TextView) rootView.findViewById(R.id.e_textview_jcgx);
		btn_yjfk = (Button) rootView.findViewById(R.id.e_yjfk);
		btn_qchc_ltzx = (Button) rootView.findViewById(R.id.e_qchc_ltzx);
		btn_qchc = (Button) rootView.findViewById(R.id.e_qchc);
		btn_hmd = (Button) rootView.findViewById(R.id.e_hmd);
		btn_exit = (Button) rootView.findViewById(R.id.button_exit);
	}

	@Override
	protected void setListener() {
		setTitle("设置");
		String mobile;
		if(getUser().getMobile().contains("#")){
			 mobile =getUser().getMobile().replace("#", "@");
		}else{
			 mobile = getUser().getMobile();
		}
		text_login.setText(mobile);
		// Only the exact value "on" checks the switch; a missing or different value leaves it off.
		if("on".equals(XtomSharedPreferencesUtil.get(ac,"automaticlogin"))){
			toggleButton.setChecked(true);
		}else{
			toggleButton.setChecked(false);
		}
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Each toggle writes "on" or "off" at once, so the choice persists with no
				// separate save step.
				if(isChecked){
					XtomSharedPreferencesUtil.save(ac,"automaticlogin", "on");
				}else{
					XtomSharedPreferencesUtil.save(ac,"automaticlogin", "off");
				}
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout only starts after the user confirms; cancelling just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(ac);
				View view = LayoutInflater.from(ac).inflate(R.layout.e_dialog_item, null);
				builder.setView(view);
				TextView textview = (TextView) view.findViewById(R.id.e_textview);
				textview.setText("确定退出当前登录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(getActivity(),"exit");
						logout();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		
		layout_password.setOnClickListener(new View.OnClickListener() {     //密码管理
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ac,ManagPasswordActivity.class);
				// Passes the cached user's token and password to the password screen.
				intent.putExtra("token", user.getToken());
				intent.putExtra("password", user.getPassword());
				intent.putExtra("title", "密码管理");
				startActivity(intent);
			}
		});
		
		// If the package cannot be found, the label falls back to a fixed version string instead
		// of failing.
		try {
			String lvn = XtomBaseUtil.getAppVersionName(ac);
			text_version.setText("当前版本 ：" +lvn);
		} catch (PackageManager.NameNotFoundException e) {
			text_version.setText("当前版本 ：2.0.0");
		}
		
		btn_yytj.setOnClickListener(new View.OnClickListener() {  //应用推荐 和黑名单点击事件
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ac,ApplicationRecomendedActivity.class);
				ac.startActivity(intent);
			}
		});
		btn_hmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac,BlackListActivity.class);
				ac.startActivity(it);
			}
		});
		layout_jcgx.setOnClickListener(new View.OnClickListener() { //检查更新
			@Override
			public void onClick(View v) {
				getInit();
			}
		});
		
		btn_yjfk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ac,"set_option");
				Intent it = new Intent(ac,FeedbackActivity.class);
				ac.startActivity(it);
			}
		});
		btn_qchc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 clears only the image cache. The chat-records button shows a confirmation
				// dialog first and then uses type 2.
				clear(1);
			}
		});
		btn_qchc_ltzx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	
	/**
	 * Saves the active time through the host, which must implement ActiveTimeListener, then stops
	 * push work and marks the push binding off before the server is told. These steps run even if
	 * the logout request later fails.
	 */
	private void logout() {
		((ActiveTimeListener)ac).saveTime();
		PushManager.stopWork(getActivity().getApplicationContext());
		Utils.setBind(getActivity().getApplicationContext(), false);
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token", user.getToken());
		RequestInformation information = RequestInformation.LOGIN_OUT;
		// The reply is parsed as a plain BaseResult; the callbacks below pick it out by the
		// LOGIN_OUT task id.
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
			@Override
			public Object parse(JSONObject jsonObject)throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
	
	/**
	 * Only the confirm button clears records, by calling clear(2).
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		View view = LayoutInflater.from(ac).inflate(R.layout.e_dialog_item, null);
		TextView textview = (TextView) view.findViewById(R.id.e_textview);
		textview.setText("确定要彻底删除所有聊天、咨询记录吗？");
		textview.setTextColor(ac.getResources().getColor(R.color.white));
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clear(2);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Shows a progress dialog, does the deletion on a new thread, and then posts an empty message
	 * to the handler.
	 */
	private void clear(final int type){
		// The handler is created on the calling thread, so handleMessage runs there and can
		// dismiss the dialog and show a toast; the worker thread touches no views.
		final Handler handler = new ClearHandler(ac);
		XtomProcessDialog.show(ac, null);
		final ChatDBClient chatDBClient = ChatDBClient.get(ac);
		final FirPagDBClient firPagDBClient = FirPagDBClient.get(ac);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A type other than 1 or 2 deletes nothing but still dismisses the dialog and
				// shows the done toast.
				switch (type) {
				case 1:
					XtomImageCache.get(ac).deleteCache();
					break;
				case 2:
					chatDBClient.clear();
					firPagDBClient.clearTalk();
					break;
				}
				Message message = handler.obtainMessage();
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Static, so it keeps no link to the fragment; it needs only the activity for the toast.
	 */
	private static class ClearHandler extends Handler{
		Activity ac;
		public ClearHandler(Activity ac){
			this.ac = ac;
		}
		@Override
		public void handleMessage(Message msg) {
			XtomProcessDialog.cancel();
			XtomToastUtil.showShortToast(ac, "清除完成。");
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Sends the device's Wi-Fi MAC address, the app version, the app source and a device type of
	 * "2" to fetch system info. The version falls back to "1.0" when it cannot be read.
	 */
	private void getInit(){   //检查更新
		HashMap<String,String> params = new HashMap<String,String>();
		WifiManager wifi = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		params.put("mac", mac);
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(ac);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("version", lastloginversion);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");
		RequestInformation information = RequestInformation.GET_INIT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<SysInfo>(jsonObject){
					@Override
					public SysInfo parse(JSONObject jsonObject)throws DataParseException {
						return new SysInfo(jsonObject);
					}
				};
			}
		});
	}
	
	
	
	// 任务ID：5 为退出登录，15 为检查更新
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Only the update check and logout show a progress dialog; other task ids fall through.
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
			XtomProcessDialog.show(getActivity(), "正在检查更新");
			break;
		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.show(getActivity(), "正在退出登录");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Dismisses the dialog opened in callBeforeDataBack for the same two tasks.
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.LOGIN_OUT:
			// Logout ends locally whatever the server returns; the failure callbacks below call
			// exit() as well.
			exit();
			break;
		case TaskConstant.GET_INIT:
			MResult<SysInfo> baseResult = (MResult<SysInfo>) result;
			// Takes the first SysInfo, so the reply must hold at least one object. The installed
			// version falls back to "2.0.0" if it cannot be read. BaseUtil.isNeedUpDate compares
			// that version with the server's Android version to choose between the upgrade prompt
			// and the up-to-date toast.
			SysInfo info = baseResult.getObjects().get(0);
			String lv = info.getAndroid_version();
			String lvn = "2.0.0";
			try {
				lvn = XtomBaseUtil.getAppVersionName(ac);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if(BaseUtil.isNeedUpDate(lvn, lv)){
				up();
			}else{
				XtomToastUtil.showShortToast(ac , "当前已经是最新版本了哦！");
			}
			break;
		}
	}
	
	/**
	 * Lazily creates the UpGrade helper on the first call and shows its alert on each call.
	 */
	public void up(){
		if(ug == null) {
			ug = new UpGrade(ac);
		}
		ug.alert();
	}
	
	/**
	 * Runs BaseUtil.exit on the activity, stores the mobile under "name" and sets "isStarted" to
	 * "false" in shared preferences, then opens the login screen.
	 */
	private void exit(){
		BaseUtil.exit(ac);
		XtomSharedPreferencesUtil.save(ac, "name", getUser().getMobile());
		XtomSharedPreferencesUtil.save(ac, "isStarted", "false");
		Intent it = new Intent(ac,LoginReplaceActivity.class);
		startActivity(it);
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,	BaseResult result) {
		switch (netTask.getId()) {
		// A failed logout still exits locally, and a failed update check shows a failure toast.
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac , "检查更新失败");
			break;
		}
		
	}
	
	@Override
	protected void noNetWork(int taskID) {
		// Handled the same way as a server failure, then passed to the base class.
		switch (taskID) {
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac , "检查更新失败");
			break;
		}
		super.noNetWork(taskID);
	}
	
	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac , "检查更新失败");
			break;
		}
	}
}
