/*
 * Lets the user pick a hospital from a list that the server returns for the district given in the
 * intent, then acts on the pick according to the "flag" extra. getHospitalList sends the request,
 * and the network task parses the reply into an MResult of GroupType_Hospital items. The base
 * activity's callbacks then fill groups_hospital, or show a failure text, and the tap listener
 * reads that same list. Pull-to-refresh works only until the first successful load.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.GroupTypeHospitalAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.GroupType_Hospital;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 选择医院界面
 *
 */
public class SelectTopicByHospitalActivity extends BaseActivity{

	private Button left,right;
	private TextView title;
	private ListView listView;
	private GroupTypeHospitalAdapter adapter_hospital;
	private RefreshLoadmoreLayout layout;
	/**
	 * The adapter is built over this same list instance, so it is cleared and refilled in place
	 * and not replaced; notifyDataSetChanged makes the new rows show.
	 */
	private ArrayList<GroupType_Hospital> groups_hospital = new ArrayList<GroupType_Hospital>();
	private String group_name,groupttype_id,district_id,flag;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. getHospitalList reads district_id, which only
		// getExras assigns, so the request has to follow the reading of the extras.
		setContentView(R.layout.activity_selecttopicbyhospital);
		super.onCreate(savedInstanceState);
		getHospitalList();
	}
	
	
	/**
	 * 医院列表接口
	 */
	private void getHospitalList(){
		// Sends the district id as "keyid" together with the cached user's token. Each JSON item
		// in the reply becomes a GroupType_Hospital, and the parsed MResult comes back through
		// callBackForServerSuccess.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyid", district_id);
		params.put("token", SysCache.getUser().getToken());
		RequestInformation information = RequestInformation.GET_GROUPTYPE_HOSPITAL1;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("医院列表--》"+jsonObject);
				return new MResult<GroupType_Hospital>(jsonObject){

					@Override
					public GroupType_Hospital parse(JSONObject jsonObject)
							throws DataParseException {
						return new GroupType_Hospital(jsonObject);
					}
				};
			}
		});
	}
	
	
	
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}
	
	@Override
	protected void getExras() {
		district_id = mIntent.getStringExtra("district_id");
		groupttype_id = mIntent.getStringExtra("grouptype_id");
		group_name = mIntent.getStringExtra("grouptype_name");
		flag = mIntent.getStringExtra("flag");
		log_i("group_name="+group_name);
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		listView = (ListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText("选择医院");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTopicByHospitalActivity.this.finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		// Pull-to-refresh sends the same request again. Load-more does nothing, and is switched
		// off below, because the whole list comes back in one reply.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getHospitalList();
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {}
		});
		layout.setLoadmoreable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no hospitals loaded, any tap is ignored, so get(position) is never called
				// on an empty list.
				if(groups_hospital.size()!=0){
					// Flag "1" opens the topic search for this hospital, passing the hospital name
					// as both group and title with keytype "9".
					if("1".equals(flag)){
						GroupType_Hospital hospital = groups_hospital.get(position);
						Intent it = new Intent(mContext,SearchTopicByGroupActivity.class); 
						it.putExtra("grouptype_id", groupttype_id);
						it.putExtra("group_name", hospital.getName());
						it.putExtra("titlename", hospital.getName());
						it.putExtra("keytype", "9");
						startActivity(it);
					}else if("2".equals(flag)){
						GroupType_Hospital hospital = groups_hospital.get(position);
					}else if("3".equals(flag)){
						// Flag "3" opens the doctor list for this hospital with keytype "8" and
						// isback "0". The hospital name fills all three name extras.
						GroupType_Hospital hospital = groups_hospital.get(position);
						Intent it = new Intent(mContext,MDoctorByHospital.class);
						it.putExtra("hospital_name", hospital.getName());
						it.putExtra("dept_name", hospital.getName());
						it.putExtra("title", hospital.getName());
						it.putExtra("keytype", "8");
						it.putExtra("isback", "0");
						startActivity(it);
					}
					else{
						// With any other flag, or none, the screen works as a picker. It puts the
						// chosen name and id into mIntent, returns it as RESULT_OK and closes.
						GroupType_Hospital hospital = groups_hospital.get(position);
						mIntent.putExtra("name", hospital.getName());
						mIntent.putExtra("id", hospital.getId());
						setResult(RESULT_OK,mIntent);
						finish();
					}
						
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_GROUPTYPE_HOSPITAL:
			// Swaps the loading spinner for the list layout once the data for this task is back.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_HOSPITAL:
			layout.refreshSuccess();
			MResult<GroupType_Hospital> base_hospital2 = (MResult<GroupType_Hospital>) result;
			// Clearing before adding makes a refresh replace the list instead of appending
			// duplicates.
			groups_hospital.clear();
			groups_hospital.addAll(base_hospital2.getObjects());
			if(adapter_hospital==null){
				adapter_hospital = new GroupTypeHospitalAdapter(mContext, groups_hospital);
				// The empty text shows when the server returns zero hospitals.
				adapter_hospital.setEmptyString("没有医院信息");
				listView.setAdapter(adapter_hospital);
			}
			else{
				adapter_hospital.setEmptyString("没有医院信息");
				adapter_hospital.notifyDataSetChanged();
			}
			// After one success, pull-to-refresh is turned off, so later refreshes only happen
			// while earlier attempts have failed.
			layout.setRefreshable(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_HOSPITAL:
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_HOSPITAL:
			failed();
			break;
		default:
			break;
		} 
	} 
	
	/**
	 * Ends the refresh animation. If nothing has loaded yet, it attaches an adapter over the empty
	 * list so the failure text shows. An adapter that already exists keeps its current text and
	 * rows.
	 */
	private void failed(){
		layout.refreshFailed();
		if(adapter_hospital==null){
			adapter_hospital = new GroupTypeHospitalAdapter(mContext, groups_hospital);
			adapter_hospital.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter_hospital);
		}
	}
	
	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_HOSPITAL:
			failed();
			break;
		default:
			break;
		}
		// The base class still gets its own no-network handling after the local failure display.
		super.noNetWork(taskID);
	}
}
