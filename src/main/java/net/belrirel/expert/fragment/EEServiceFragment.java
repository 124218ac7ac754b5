/*
 * Builds the service-settings screen: a toggle for the account's service status, a pull-to-refresh
 * layout, and buttons that open related activities. Creation fires two requests. One fetches
 * homepage data, and its parsed User is kept in the user field; the other reads the current
 * status. The status reply sets the toggle, or shows a prompt dialog when the server returns "2".
 * Flipping the toggle or answering the dialog posts "1" or "0" through getSwitchStatus1, and each
 * successful post re-reads the status so the toggle follows the server. A pull-to-refresh reruns
 * both reads.
 */
package net.belrirel.expert.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EApplyTrackListActivity;
import net.belrirel.expert.EDoctorSignDetailActivity;
import net.belrirel.expert.ESelectWorkTimeActivity;
import net.belrirel.expert.EServiceHallActivity;
import net.belrirel.expert.entity.EDoctorStatus;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * @ClassName: EEServiceFragment
 * @Description: 服务设置
 */
public class EEServiceFragment extends EBaseFragment {
	private Button btn_left, btn_right;
	private TextView tv_title;
	private RefreshLoadmoreLayout layout_re;
	private LinearLayout e_layout10,e_layout11;
	/**
	 * Shared instance handed out by getInstance: it is created on the first call and reused
	 * afterwards, so its fields persist between uses.
	 */
	static EEServiceFragment fragment = null;
	private Activity ac;
	private Button mztime;
	private Button onlineservice;
	private ToggleButton toogleButton;
	/**
	 * Set as a side effect of parsing the homepage reply and null until then; while it is null the
	 * mztime button opens nothing.
	 */
	private User user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and content view are set before super.onCreate, and both requests read the
		// token from SysCache.getUser(), so a user must already be cached when this fragment is
		// created.
		ac = getActivity();
		setContentView(R.layout.ee_fragment_service);
		getInfor();
		super.onCreate(savedInstanceState);
		getSwitchStatus();
	}
	public static EEServiceFragment getInstance() {
		if (fragment == null) {
			fragment = new EEServiceFragment();
		}
		return fragment;
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			// The refresh layout is made visible only once the homepage task has come back; other
			// task ids change nothing here.
			layout_re.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {

	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			// 首页信息
			layout_re.refreshSuccess();
			break;
		case TaskConstant.GET_DOCTOR_STATUS:
			// 状态获取
			@SuppressWarnings("rawtypes")
			MResult baseResult = (MResult) result;
			// get(0) requires the status reply to carry at least one parsed object; any further
			// objects are ignored.
			EDoctorStatus eDoctorStatus = (EDoctorStatus) baseResult.getObjects().get(0);
			if (eDoctorStatus.getStatus()!= null ) {
				// Status "2" leaves the toggle untouched and asks the user through the dialog to
				// choose on or off; "1" checks and "0" unchecks it, and any other value or null
				// changes nothing.
				if("2".equals(eDoctorStatus.getStatus())){
					log_w("status-status->"+eDoctorStatus.getStatus());
					Dialog dialog = getDialog();
					dialog.show();
				}
				if ("1".equals(eDoctorStatus.getStatus())) {
					// When this changes the toggle's state its change listener fires and posts the
					// same status back, and the follow-up read then finds the toggle already
					// matching. Example: toggle off, server says "1", setChecked(true) posts "1",
					// the re-read returns "1", and this second setChecked(true) fires nothing.
					toogleButton.setChecked(true);
				} else if ("0".equals(eDoctorStatus.getStatus())) {
					toogleButton.setChecked(false);
				}
			}
			break;
		case TaskConstant.GET_DOCTOR_STATUS1:
			if (result != null) {
				// Re-reads the status after any non-null update reply, so the toggle shows what
				// the server stored.
				getSwitchStatus();
				log_w("status-status`111->"+result);
			}

		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void findView() {
		btn_left = (Button) rootView.findViewById(R.id.button_title_left);
		btn_right = (Button) rootView.findViewById(R.id.button_title_right);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
		layout_re = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		e_layout10 = (LinearLayout) rootView.findViewById(R.id.e_layout10);
		e_layout11 = (LinearLayout) rootView.findViewById(R.id.e_layout11);
		onlineservice = (Button) rootView.findViewById(R.id.e_onlineservice);
		mztime = (Button) rootView.findViewById(R.id.e_onlinetime);
		toogleButton =(ToggleButton) rootView.findViewById(R.id.togglebutton);

	}

	@Override
	protected void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// The title text and the hidden right button are set here; the left button's click handler
		// does nothing.
		tv_title.setText("服务设置");
		btn_right.setVisibility(View.GONE);
		layout_re.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getInfor();
				getSwitchStatus();

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}
		});
		// Load-more is disabled, so only the pull-to-refresh path is used.
		layout_re.setLoadmoreable(false);
		e_layout10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					MobclickAgent.onEvent(ac, "24");
					Intent intent = new Intent(ac,EServiceHallActivity.class);
					ac.startActivity(intent);
			}
		});
		//线上服务
		onlineservice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac, EDoctorSignDetailActivity.class);// 专家签约记录
				ac.startActivity(it);
			}
		});
		//按钮点击检测
		toogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Maps the toggle to the wire value: checked sends "1", unchecked sends "0".
				if (isChecked) {
					getSwitchStatus1("1");
				} else {
					getSwitchStatus1("0");
				}
			}
		});
		//线下服务
		mztime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The analytics event is logged and the intent built before the null check, so a
				// click before the homepage reply is parsed is still counted but opens nothing.
				MobclickAgent.onEvent(ac, "center_status");
				Intent intent = new Intent(ac, ESelectWorkTimeActivity.class);
				if (user == null) {
					return;
				}
				// Passes the cached user's id and doctorserv value plus a fixed flag "1" to the
				// work-time screen.
				intent.putExtra("client_id", user.getId());
				intent.putExtra("doctorserv", user.getDoctorserv());
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});
		e_layout11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac, EApplyTrackListActivity.class);//预约记录
		        ac.startActivity(it);
			}
		});

	}
	// 信息接口
	private void getInfor() {
		// Requests homepage data for the signed-in user: keytype "1" with the user's own id as
		// keyid.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", SysCache.getUser().getId());

		RequestInformation t = RequestInformation.GET_HOMEPAGE;
		String path = t.getUrlPath();
		int taskId = t.getTaskID();

		getDataFromServer(new XtomNetTask(taskId, path, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject obj) throws DataParseException {
						User user=	new User(obj);
						// Storing the parsed User on the fragment is what lets the mztime button
						// launch its screen.
						EEServiceFragment.this.user = user;
						return user;
					}
				};
			}
		});
	}
	// 状态获取
	private void getSwitchStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		RequestInformation t = RequestInformation.GET_DOCTOR_STATUS;
		String path = t.getUrlPath();
		int taskId = t.getTaskID();
		// Only the URL and the parameter names are logged, not the token value.
		log_w("status-url->" + path);
		log_w("status-params->" + params.keySet());
		getDataFromServer(new XtomNetTask(taskId, path, params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("status-jsonObject->" + jsonObject);
				return new MResult<EDoctorStatus>(jsonObject) {

					@Override
					public EDoctorStatus parse(JSONObject obj) throws DataParseException {
						// Each object in the reply becomes an EDoctorStatus;
						// callBackForServerSuccess reads only the first.
						return new EDoctorStatus(obj);

					}
				};
			}
		});
	}

	// 开关状态修改
	@SuppressWarnings("rawtypes")
	public void getSwitchStatus1(String status) {
		// Posts the new status with keytype "0"; every caller in this class passes "1" or "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "0");
		params.put("status", status);
		RequestInformation t = RequestInformation.GET_DOCTOR_STATUS1;
		
		String path = t.getUrlPath();
		int taskId = t.getTaskID();
		getDataFromServer(new XtomNetTask(taskId, path, params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// The reply is parsed as a plain BaseResult, which is all the success callback
				// needs for its non-null check.
				return new BaseResult(jsonObject);
			}
		});
	}
	/**
	 * Builds a new dialog on each call. OK posts "1" and Cancle posts "0", and either answer leads
	 * to a status re-read once the update reply succeeds.
	 */
	public Dialog getDialog() {
		return new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("开启你的服务状态，与本地孕婴患者进行在线交流").setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSwitchStatus1("1");
			}
		}).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSwitchStatus1("0");
			}
		}).create();
	}

}
