/*
 * Shows the doctor's service settings: an on/off switch for the service, a button for working
 * hours and a button for sign-up details. On create and on every pull-to-refresh it requests the
 * home page data, which fills the user field, and the current service status. That status sets the
 * switch or, when it is "2", opens a dialog asking to turn the service on. Flipping the switch or
 * answering the dialog posts a new status through getSwitchStatus1. Both a success and a failure
 * of that post fetch the status again, so the switch follows what the server holds.
 */
package net.belrirel.expert;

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

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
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

public class EEServiceActivity extends BaseActivity {

	private Button btn_left, btn_right;
	private TextView tv_title;
	private RefreshLoadmoreLayout layout_re;
	private LinearLayout e_layout10,e_layout11;
	private Button onlineservice,mztime;
	/**
	 * Stays null until the GET_HOMEPAGE reply is parsed, and until then the working-hours button
	 * does nothing.
	 */
	private User user;
	private ToggleButton toogleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ee_fragment_service);
		super.onCreate(savedInstanceState);
		// The two requests are independent, and the callbacks below tell their replies apart by
		// task id.
		getInfor();
		getSwitchStatus();

	}

	@Override
	protected void findView() {
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		layout_re = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		e_layout10 = (LinearLayout) findViewById(R.id.e_layout10);
		e_layout11 = (LinearLayout) findViewById(R.id.e_layout11);
		onlineservice=(Button) findViewById(R.id.e_onlineservice);
		mztime = (Button) findViewById(R.id.e_onlinetime);
		toogleButton = (ToggleButton) findViewById(R.id.togglebutton);
	}

	@Override
	protected void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_title.setText("服务设置");
		btn_right.setVisibility(View.GONE);

		layout_re.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getInfor();
				// Refresh repeats both startup requests, but only the GET_HOMEPAGE reply ends the
				// refresh animation, through refreshSuccess or refreshFailed.
				getSwitchStatus();

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Load-more is switched off, which is why onStartLoadmore is left empty.
		layout_re.setLoadmoreable(false);
		
		mztime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 在友盟分析网页上的名字 
				MobclickAgent.onEvent(mContext,"center_status");
				// The analytics event is logged on every tap, even when user is still null and the
				// tap then returns without opening the next screen.
				Intent intent = new Intent(mContext, ESelectWorkTimeActivity.class);
				if (user == null) {
					return;
				}
				// The doctor's id and service info come from the home page reply that filled user.
				intent.putExtra("client_id", user.getId());
				intent.putExtra("doctorserv", user.getDoctorserv());
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
			
		});
		
		toogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 提交服务开关状态
				if (isChecked) {

					// This listener also fires when callBackForServerSuccess calls setChecked and
					// the state actually changes, so a fetched status that differs from the switch
					// is posted back once. The follow-up fetch then sets the same state, no change
					// occurs, and the chain stops.
					getSwitchStatus1("1"); 

				} else {
					
					getSwitchStatus1("0"); 
				}
				
			}
		});
		
		onlineservice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, EDoctorSignDetailActivity.class);
				mContext.startActivity(it);
			}
		});

	}

	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		// SysCache.getUser must hold a logged-in user, since its token and id are read directly.
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", SysCache.getUser().getId());
		RequestInformation informationPing = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(informationPing.getTaskID(),
				informationPing.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {

				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						// Besides returning the parsed User, parse keeps it in the user field,
						// which is how the working-hours button gets the doctor's id.
						user = new User(jsonObject);
						return user;
					}
				};
			}
		});
	}

	private void getSwitchStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		RequestInformation information = RequestInformation.GET_DOCTOR_STATUS;
		// Only the URL and the parameter names are logged, not the token value.
		log_w("status-url->"+information.getUrlPath());
		log_w("status-params->"+params.keySet());
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("status-jsonObject->"+jsonObject);
				return new MResult<EDoctorStatus>(jsonObject) {
					@Override
					public EDoctorStatus parse(JSONObject jsonObject)
							throws DataParseException {

						return 	new EDoctorStatus(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * status is "1" for on and "0" for off. The reply is only checked for being non-null before
	 * the status is fetched again.
	 */
	public void getSwitchStatus1(final String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "0");
		params.put("status", status);
		RequestInformation information = RequestInformation.GET_DOCTOR_STATUS1;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {

				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			layout_re.refreshSuccess();
			break;
		case TaskConstant.GET_DOCTOR_STATUS:
			MResult<EDoctorStatus> base = (MResult<EDoctorStatus>) result;
			// Only the first parsed object is used, so the reply must contain at least one; get(0)
			// throws on an empty list.
			EDoctorStatus status=base.getObjects().get(0);   	
	    	if(status.getStatus()!=null){
	    		// Status "2" builds and shows a fresh dialog on each fetch and leaves the switch
	    		// untouched; only "1" and "0" move the switch.
	    		if("2".equals(status.getStatus())){
	    			log_w("status-status->"+status.getStatus());
	    			Dialog dialog=getDialog();
					dialog.show();
	    		}
	    		if("1".equals((status.getStatus()))){
	    			toogleButton.setChecked(true);
    			}else if("0".equals(status.getStatus())){
	    			toogleButton.setChecked(false);
    			}
	           }
			break;
		case TaskConstant.GET_DOCTOR_STATUS1:
			if(result!=null){
				// Any non-null result triggers a new status fetch, so the switch ends up showing
				// what the server stored rather than what was tapped.
				getSwitchStatus(); 
				log_w("status-status`111->"+result);
			}
			break;
		}

	}

	//提示框
	public Dialog  getDialog(){
		// OK posts "1" and Cancel posts "0", and the status fetch that follows shows the dialog
		// again only if the server still reports "2".
		return new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("开启你的服务状态，与本地孕婴患者进行在线交流")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSwitchStatus1("1"); 
					}
				})

				.setNegativeButton("Cancle",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getSwitchStatus1("0"); 
							}
						}).create();
	 
	}
	
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			layout_re.refreshFailed();
			break;
		case TaskConstant.GET_DOCTOR_STATUS1:
			// The status is fetched again so the switch shows the server's value.
			getSwitchStatus();
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_HOMEPAGE:
			// The refresh layout is made visible when the home page request starts.
			layout_re.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

}
