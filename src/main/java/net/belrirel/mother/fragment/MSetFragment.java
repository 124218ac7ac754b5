/*
 * Settings screen for a logged-in user. It shows the login name, an auto-login switch kept in
 * shared preferences under "automaticlogin", and the installed version, and it opens the password,
 * blacklist and feedback screens. It clears the image cache or the chat records on a worker
 * thread, and a handler on the calling thread dismisses the progress dialog when the work is done.
 * Logout and the update check are sent through getDataFromServer as XtomNetTasks, and the callback
 * methods below route on the task id. Logout ends in exit() whether the server succeeds or fails,
 * and also when the network is missing.
 */
package net.belrirel.mother.fragment;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.ActiveTimeListener;
import net.belrirel.BaseSetFragment;
import net.belrirel.BlackListActivity;
import net.belrirel.ChangeLoginPwdActivity;
import net.belrirel.FeedbackActivity;
import net.belrirel.LoginReplaceActivity;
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
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SysInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.util.BaseUtil;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class MSetFragment extends BaseSetFragment
{
	private Button btn_qchc_ltzx, btn_qchc, btn_hmd, btn_yjfk, btn_exit, btn_set_return;
	private RelativeLayout layout_jcgx;
	private LinearLayout layout_password;
	private TextView text_login, text_version;
	private ToggleButton toggleButton;
	/**
	 * ac and activity refer to the same host; the cast makes onCreate throw ClassCastException
	 * unless the host is a BothMainActivity.
	 */
	private Activity ac;
	private BothMainActivity activity;
	/**
	 * Snapshot taken once in onCreate; the logout token and the password-change extras come from
	 * it, while setListener and exit call getUser() again.
	 */
	private User user;
	/**
	 * Created on the first up() call and reused for later update prompts.
	 */
	private UpGrade ug;

	public void onCreate(Bundle savedInstanceState)
	{
		// The fields and the content view are set before super.onCreate runs.
		ac = getActivity();
		activity = (BothMainActivity) getActivity();
		user = getUser();
		setContentView(R.layout.m_fragment_set);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView()
	{
		text_login = (TextView) rootView.findViewById(R.id.e_loginname);
		layout_password = (LinearLayout) rootView.findViewById(R.id.e_password);
		toggleButton = (ToggleButton) rootView.findViewById(R.id.togglebutton);
		layout_jcgx = (RelativeLayout) rootView.findViewById(R.id.e_jcgx);
		text_version = (TextView) rootView.findViewById(R.id.e_textview_jcgx);
		btn_yjfk = (Button) rootView.findViewById(R.id.e_yjfk);
		btn_qchc_ltzx = (Button) rootView.findViewById(R.id.e_qchc_ltzx);
		btn_qchc = (Button) rootView.findViewById(R.id.e_qchc);
		btn_hmd = (Button) rootView.findViewById(R.id.e_hmd);
		btn_exit = (Button) rootView.findViewById(R.id.button_exit);
		btn_set_return = (Button) rootView.findViewById(R.id.btn_set_return);
	}

	@Override
	protected void setListener()
	{
		setTitle("设置");
		if (getUser().getMobile().contains("#"))
		{
			String email = getUser().getMobile().replace("#", "@");
			text_login.setText(email);
		}
		else
		{
			text_login.setText(getUser().getMobile());
		}
		log_i("XtomSharedPreferencesUtil.get(ac, automaticlogin)-" + XtomSharedPreferencesUtil.get(ac, "automaticlogin"));
		// Only the exact value "on" turns the switch on; a missing key or any other value leaves
		// it off.
		if ("on".equals(XtomSharedPreferencesUtil.get(ac, "automaticlogin")))
		{
			toggleButton.setChecked(true);
		}
		else
		{
			toggleButton.setChecked(false);
		}

		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				log_i("onCheckedChanged" + XtomSharedPreferencesUtil.get(ac, "automaticlogin"));
				// Each change writes "on" or "off" right away, so the next visit reads the latest
				// choice.
				if (isChecked)
				{
					XtomSharedPreferencesUtil.save(ac, "automaticlogin", "on");
				}
				else
				{
					XtomSharedPreferencesUtil.save(ac, "automaticlogin", "off");
				}
			}
		});

		// 退出
		btn_exit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Confirmation dialog; only the positive button reaches logout().
				Builder builder = new Builder(ac);
				View view = LayoutInflater.from(ac).inflate(R.layout.e_dialog_item, null);
				builder.setView(view);
				((TextView) view.findViewById(R.id.e_textview)).setText("确定退出当前登录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logout();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		// 修改密码
		layout_password.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(ac, ChangeLoginPwdActivity.class);
				// The current token and password come from the snapshot taken in onCreate; keytype
				// "1" is passed as is.
				it.putExtra("token", user.getToken());
				it.putExtra("password", user.getPassword());
				it.putExtra("keytype", "1");
				it.putExtra("title", "修改登录密码");
				ac.startActivity(it);
			}
		});

		// 检查更新
		try
		{
			// If the package lookup fails, the label falls back to a fixed version text.
			String lvn = XtomBaseUtil.getAppVersionName(ac);
			text_version.setText("当前版本 ：" + lvn);
		}
		catch (NameNotFoundException e)
		{
			text_version.setText("当前版本 ：2.0.0");
		}
		// 黑名单
		btn_hmd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(ac, BlackListActivity.class);
				ac.startActivity(it);
			}
		});
		layout_jcgx.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Starts the GET_INIT request; the result is handled in callBackForServerSuccess.
				getInit();
			}
		});
		// 意见反馈
		btn_yjfk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(ac, "set_option");
				Intent it = new Intent(ac, FeedbackActivity.class);
				ac.startActivity(it);
			}
		});
		// 清除缓存
		btn_qchc.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The image cache is cleared with no confirmation, whereas the chat wipe first
				// goes through showDialog().
				clear(1);
			}
		});
		// 清除咨询信息
		btn_qchc_ltzx.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});
		btn_set_return.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(activity, "center");
				activity.toogleFragment(MCenterFragment.class);
			}
		});
	}

	private void logout()
	{
		((ActiveTimeListener) ac).saveTime();
		PushManager.stopWork(getActivity().getApplicationContext());
		Utils.setBind(getActivity().getApplicationContext(), false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());

		RequestInformation information = RequestInformation.LOGIN_OUT;
		// LOGIN_OUT's task id routes the callbacks; the body is only wrapped in a BaseResult.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				return new BaseResult(jsonObject);
			}
		});
	}

	protected void showDialog()
	{
		Builder builder = new Builder(ac);
		View view = LayoutInflater.from(ac).inflate(R.layout.e_dialog_item, null);
		TextView textview = (TextView) view.findViewById(R.id.e_textview);
		textview.setText("确定要彻底删除所有聊天、咨询记录吗？");
		textview.setTextColor(ac.getResources().getColor(R.color.white));
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clear(2);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * A static nested handler that holds just the Activity, not the fragment; handleMessage
	 * ignores the message content.
	 */
	private static class ClearHandler extends Handler
	{
		Activity ac;

		public ClearHandler(Activity ac)
		{
			this.ac = ac;
		}

		@Override
		public void handleMessage(Message msg)
		{
			XtomProcessDialog.cancel();
			XtomToastUtil.showShortToast(ac, "清除完成。");
			super.handleMessage(msg);
		}

	}

	private void clear(final int i)
	{
		// The handler is built on the clicking thread, the UI thread here, so handleMessage runs
		// there and can touch the dialog and the toast.
		final Handler handler = new ClearHandler(ac);
		// The dialog is shown before the thread starts and is cancelled only by ClearHandler.
		XtomProcessDialog.show(ac, null);
		final ChatDBClient chatDBClient = ChatDBClient.get(ac);
		final FirPagDBClient firPagDBClient = FirPagDBClient.get(ac);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 1 deletes the image cache and 2 clears the chat database and the talk records.
				// Any other value clears nothing but still ends with the "done" toast.
				switch (i)
				{
				case 1:
					XtomImageCache.get(ac).deleteCache();
					break;
				case 2:
					chatDBClient.clear();
					firPagDBClient.clearTalk();
					break;
				default:
					break;
				}
				// The message is sent after every branch, so the dialog is always dismissed once
				// the work returns.
				Message message = handler.obtainMessage();
				handler.sendMessage(message);
			}
		}).start();
	}

	private void getInit()
	{
		final HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the Wi-Fi MAC address, the installed version name, APPFROM and
		// device type "2".
		WifiManager wifi = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		params.put("mac", info.getMacAddress());
		// This default of "1.0" is kept only when the version lookup throws.
		String lastloginversion = "1.0";
		try
		{
			lastloginversion = XtomBaseUtil.getAppVersionName(ac);
		}
		catch (NameNotFoundException e)
		{
		}
		params.put("version", lastloginversion);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");

		RequestInformation information = RequestInformation.GET_INIT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				// Each object in the response is parsed into a SysInfo.
				return new MResult<SysInfo>(jsonObject) {
					@Override
					public SysInfo parse(JSONObject jsonObject) throws DataParseException
					{
						return new SysInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask)
	{
		// Shows a progress dialog whose text depends on the task; callAfterDataBack cancels it for
		// the same two ids.
		switch (netTask.getId())
		{
		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.show(getActivity(), "正在退出登录");
			break;
		case TaskConstant.GET_INIT:
			XtomProcessDialog.show(getActivity(), "正在检查更新");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask)
	{
		switch (netTask.getId())
		{
		case TaskConstant.LOGIN_OUT:
		case TaskConstant.GET_INIT:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result)
	{
		switch (netTask.getId())
		{
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			@SuppressWarnings("unchecked")
			MResult<SysInfo> baseResult = (MResult<SysInfo>) result;
			// The response must hold at least one SysInfo, because an empty list makes get(0)
			// throw.
			SysInfo info = baseResult.getObjects().get(0);
			// The server info is cached globally before the versions are compared.
			SysCache.setSysInfo(info);
			String lv = info.getAndroid_version();
			String lvn = "2.0.0";
			try
			{
				lvn = XtomBaseUtil.getAppVersionName(ac);
			}
			catch (NameNotFoundException e)
			{
			}
			// The installed version (lvn, falling back to "2.0.0") is compared with the server's
			// Android version (lv); a true result opens the upgrade prompt, and false shows the
			// up-to-date toast.
			if (BaseUtil.isNeedUpDate(lvn, lv))
			{
				up();
			}
			else
			{
				XtomToastUtil.showShortToast(ac, "当前已经是最新版本了哦！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one UpGrade per fragment so that repeated checks share a single instance.
	 */
	public void up()
	{
		if (ug == null)
		{
			ug = new UpGrade(ac);
		}
		ug.alert();
	}

	private void exit()
	{
		// Runs BaseUtil.exit first, then stores the account under "name" and sets "isStarted" to
		// "false", and finally opens the login screen.
		BaseUtil.exit(ac);
		XtomSharedPreferencesUtil.save(ac, "name", getUser().getMobile());
		XtomSharedPreferencesUtil.save(ac, "isStarted", "false");
		Intent it = new Intent(ac, LoginReplaceActivity.class);
		startActivity(it);
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result)
	{
		switch (netTask.getId())
		{
		// A server-side failure still logs out locally, the same as success.
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac, "检查更新失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID)
	{
		switch (taskID)
		{
		// Logout proceeds locally without a network; the base handling in super.noNetWork runs
		// after the per-task branch.
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac, "检查更新失败");
			break;
		default:
			break;
		}
		super.noNetWork(taskID);
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID)
	{
		switch (taskID)
		{
		// When fetching data fails, the result matches noNetWork: logout still exits, and the
		// update check shows the failure toast.
		case TaskConstant.LOGIN_OUT:
			exit();
			break;
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac, "检查更新失败");
			break;
		default:
			break;
		}
	}
}
