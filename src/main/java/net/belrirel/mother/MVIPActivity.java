/*
 * Shows the user's membership state as either a panel with start and end dates or an
 * open-membership panel. The open-membership panel launches MOpenVipActivity. The state is first
 * drawn from intent extras in setListener, then redrawn when the GET_VIP request started in
 * onCreate succeeds. It is redrawn again when the open screen returns RESULT_OK with new dates.
 * Pull-to-refresh repeats the request, and the refresh indicator is ended in callAfterDataBack for
 * that task.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.model.entity.MVIP;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MVIPActivity extends BaseActivity {

	
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	private LinearLayout ll_openvip;
	private LinearLayout ll_vip;
	
	
	private TextView tv_starttime;
	private TextView tv_endtime;
	
	/**
	 * Filled from intent extras, then overwritten by server or returned values. The date fields
	 * are stored back already cut to ten characters once shown.
	 */
	private String membership = null;
	private String member_start = null;
	private String member_end = null;
	
	private RefreshLoadmoreLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vip);
		super.onCreate(savedInstanceState);
		Tag = MVIPActivity.class.getSimpleName();
		getVip();
	}

	@Override
	protected void findView() {
		ll_vip = (LinearLayout)findViewById(R.id.ll_vip);
		ll_openvip = (LinearLayout)findViewById(R.id.ll_openvip);
		tv_endtime = (TextView)findViewById(R.id.tv_endtime);
		tv_starttime = (TextView)findViewById(R.id.tv_starttime);

		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}
	@Override
	protected void getExras() {
		membership = mIntent.getStringExtra("membership");
		member_start = mIntent.getStringExtra("member_start");
		member_end = mIntent.getStringExtra("member_end");
	}

	@Override
	protected void setListener() {
		btn_left.setText("我");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("会员简介");
		btn_right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getVip();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		layout.setLoadmoreable(false);
		// Without a membership extra, neither panel's visibility is changed here, so the layout
		// defaults stay until the server answers.
		if(membership!=null){
			if("1".equals(membership)){
				ll_openvip.setVisibility(View.INVISIBLE);
				ll_vip.setVisibility(View.VISIBLE);
				// substring(0, 10) keeps the first ten characters of each date. With membership
				// "1", both date extras must be non-null and at least ten characters long, or this
				// throws.
				member_end = member_end.substring(0,10);
				tv_endtime.setText(member_end);
				member_start = member_start.substring(0, 10);
				tv_starttime.setText(member_start);		
			}else{
				ll_openvip.setVisibility(View.VISIBLE);
				ll_vip.setVisibility(View.INVISIBLE);
			}
		
		}
		
		
		ll_openvip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(),MOpenVipActivity.class);
				// Request code 0 is the one onActivityResult matches to read the new dates.
				mContext.startActivityForResult(it, 0);
			}
		});
	
	}
	
	
	private void getVip() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		RequestInformation information = RequestInformation.GET_VIP;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				
				log_w("vip--jsonObject>" +jsonObject);
				return new MResult<MVIP>(jsonObject) {
					@Override
					public MVIP parse(JSONObject jsonObject)
							throws DataParseException {
						return new MVIP(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}
	
	/**
	 * Last parsed membership record. A null object list leaves it holding whatever value it
	 * already had.
	 */
	MVIP vip = null;
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_VIP:
			MResult<MVIP> base = (MResult<MVIP>) result;
			log_w("vip--->" +result.getStatus());
			log_w("vip-getObject-->" + base.getObjects());
			if(base.getObjects()!=null){
				vip = base.getObjects().get(0);
			}
		  
			// Only membership "1" shows the dates panel, and any other value shows the open panel.
			if("1".equals(vip.getMembership())){
				ll_openvip.setVisibility(View.INVISIBLE);
				ll_vip.setVisibility(View.VISIBLE);
				member_end = vip.getMember_end();
				member_end = member_end.substring(0,10);
				tv_endtime.setText(member_end);
				member_start = vip.getMember_start();
				member_start = member_start.substring(0,10);
				tv_starttime.setText(member_start);		
			}else{
				ll_openvip.setVisibility(View.VISIBLE);
				ll_vip.setVisibility(View.INVISIBLE);
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_VIP:
			// Ends the pull-to-refresh animation for this task when the request completes.
			layout.refreshSuccess();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and for request code 0 the returned dates replace the stored
		// ones.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 0:
				member_start = data.getStringExtra("member_start");
				member_end = data.getStringExtra("member_end");
				break;
			default:
				break;
			}
			// If either date is missing, the panels are left as they were. With another request
			// code the stored values are reused, and values already cut to ten characters stay the
			// same when cut again.
			if(member_start==null||member_end==null){
				
			}else{
				ll_openvip.setVisibility(View.INVISIBLE);
				ll_vip.setVisibility(View.VISIBLE);
				member_end = member_end.substring(0,10);
				tv_endtime.setText(member_end);
				member_start = member_start.substring(0, 10);
				tv_starttime.setText(member_start);	
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
