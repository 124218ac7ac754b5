/*
 * Shows the expert service hall: a header with the number of patients taken and a list of
 * problems, each fetched by its own server request. getPatientNum and getProblem both send the
 * user token with clienttype 2. Both results come back through callBackForServerSuccess, which
 * switches on the task id. The patient count is captured into the patientNum field while parsing
 * and then read in the callback. The problem list lives in the problems field, which the adapter
 * also holds, so a reload refills that list and notifies the adapter.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.EPatientAdapter;
import net.belrirel.expert.entity.EPatientNum;
import net.belrirel.expert.entity.EProblemInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class EServiceHallActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_patient_num;
	private ImageView iv_refresh;
	private ListView listview;
	private View headView;
	private Button btn_left,btn_right;
	private EPatientNum patientNum;
	private EPatientAdapter adapter=null;
	/**
	 * Shared with the adapter; the callback refills this same list instead of replacing it, so the
	 * adapter keeps seeing the current data.
	 */
	private ArrayList<EProblemInfo> problems=new ArrayList<EProblemInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because findView looks its views up by id in it; both requests
		// then start at creation.
		setContentView(R.layout.e_activity_servicehall);
		super.onCreate(savedInstanceState);
		getPatientNum();
		getProblem();
	}

	@Override
	protected void findView() {
		// The patient count and the refresh icon sit in a header view inflated on its own and
		// added above the list rows, not in the activity layout.
		headView=LayoutInflater.from(mContext).inflate(R.layout.e_service_hall_item1, null);
		tv_patient_num=(TextView) headView.findViewById(R.id.tv_patient_num);
		iv_refresh=(ImageView) headView.findViewById(R.id.iv_refersh);
		btn_left=(Button) findViewById(R.id.button_title_left);
		btn_right=(Button) findViewById(R.id.button_title_right);
		tv_title=(TextView) findViewById(R.id.text_title);
		listview=(ListView) findViewById(R.id.listview);
		listview.addHeaderView(headView);
	}

	@Override
	protected void setListener() {
		tv_title.setText("24小时专家团");
		adapter=new EPatientAdapter(mContext, problems);
		listview.setAdapter(adapter);
		// Refresh reloads only the problem list; the patient count is fetched once, at creation.
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getProblem();
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 查询接诊用户数量
	 */
	private void getPatientNum(){
		log_w("接诊患者-->"+"哈哈哈");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("clienttype", "2");
		final RequestInformation information = RequestInformation.GET_PATIENT_NUM;
		XtomNetTask netTask = new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				log_w("接诊患者-->"+obj);
				return new MResult<EPatientNum>(obj){

					@Override
					public EPatientNum parse(JSONObject jResult)
							throws DataParseException {
						// Stored in a field as a side effect of parsing, because the success
						// callback reads the count from patientNum and not from the result object.
						patientNum=new EPatientNum(jResult);
						return patientNum;
					}
					
				};
			}
		};
		getDataFromServer( netTask);
	}
	
	
	/**
	 * 接诊患者-问题
	 */
	private void getProblem(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("clienttype", "2");
		final RequestInformation information = RequestInformation.GET_PROBLEM;
		XtomNetTask netTask = new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				log_w("接诊患者-问题->"+obj);
				return new MResult<EProblemInfo>(obj){

					@Override
					public EProblemInfo parse(JSONObject jResult)
							throws DataParseException {
						return new EProblemInfo(jResult);
					}
					
				};
			}
		};
		getDataFromServer( netTask);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_PATIENT_NUM:
			log_w("接诊患者-->"+result);
			tv_patient_num.setText(patientNum.getNums());
			break;
		case TaskConstant.GET_PROBLEM:
			// The cast matches what getProblem's task builds, an MResult of EProblemInfo. Statuses
			// other than failed and success fall through with no action.
			MResult<EProblemInfo> result1= (MResult<EProblemInfo>) result;
			ArrayList<EProblemInfo> problems1=result1.getObjects();
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// An empty reply keeps the previous problems; a non-empty one replaces them all,
				// e.g. 3 old items and 5 new give 5.
				if (problems1.size() != 0) {
					problems.clear();
					problems.addAll(problems1);
				}
				// setListener creates the adapter, so this branch runs only if it is still null;
				// it then builds one with a text for an empty list.
				if (adapter == null) {
					adapter = new EPatientAdapter(mContext, problems);
					adapter.setEmptyString("获取数据失败");
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

}
