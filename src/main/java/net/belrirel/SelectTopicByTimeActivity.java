/*
 * Lets the user drill down through nested time groups from the server until reaching a final
 * entry. A non-final entry opens another instance of this screen for its children, and a final
 * entry either opens the topic search or returns a name and id. Each level returns its result to
 * the one above it, adding its own title in front, so the first caller gets the full path. The
 * level is chosen by the keytype and keyid extras. The list loads once, and refresh is turned off
 * after a success.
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

import net.belrirel.adapter.GroupTypeTimeAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.GroupType_Time;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 选择时间界面
 *
 */
public class SelectTopicByTimeActivity extends BaseActivity{

	private Button left,right;
	private TextView title;
	private ListView listView;
	private ArrayList<GroupType_Time> group_time = new ArrayList<GroupType_Time>(); 
	private GroupTypeTimeAdapter adapter_time;
	private String keyid;
	private String keytype;
	private String grouptype_name;
	/**
	 * Nesting depth. It starts at 0 and each child screen gets count+1.
	 */
	private int count = 0;
	/**
	 * backname is the label built for the chosen entry and returned up the chain. The pass_ values
	 * are the caller's group extras, copied unchanged into each child.
	 */
	private String backname,pass_name,pass_id,pass_flag;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout refreshLoadmoreLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchtopicbytime);
		super.onCreate(savedInstanceState);
		// Two incoming titles pick a fixed keytype and change the shown title: "同孕期" becomes
		// keytype "1" titled "预产期", and "同龄宝宝" becomes "2" titled "宝宝生日". Any other title keeps
		// the keytype from the intent.
		if("同孕期".equals(grouptype_name)){
			keytype="1";
			grouptype_name="预产期";
		}else if("同龄宝宝".equals(grouptype_name)){
			keytype="2";
			grouptype_name="宝宝生日";
		}
		getGroupTime();
	}
	
	/**
	 * 获取分组时间接口
	 */
	private void getGroupTime(){
		HashMap<String, String> params = new HashMap<String, String>();
		// Requests the children of keyid under keytype with the user's token, and parses each JSON
		// item into a GroupType_Hospital-like GroupType_Time entry.
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		RequestInformation information = RequestInformation.GET_GROUPTYPE_TIME;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<GroupType_Time>(jsonObject){

					@Override
					public GroupType_Time parse(JSONObject jsonObject)
							throws DataParseException {
						return new GroupType_Time(jsonObject);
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
		grouptype_name = mIntent.getStringExtra("titlename");
		// Missing keyid or keytype falls back to "0".
		keyid = isNull(mIntent.getStringExtra("keyid"))?"0":mIntent.getStringExtra("keyid");
		keytype=isNull(mIntent.getStringExtra("keytype"))?"0":mIntent.getStringExtra("keytype");
		count = mIntent.getIntExtra("count", 0);
		pass_name = mIntent.getStringExtra("grouptype_name");
		pass_id = mIntent.getStringExtra("grouptype_id");
		pass_flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		listView = (ListView) findViewById(R.id.listview);
		refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText(grouptype_name);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTopicByTimeActivity.this.finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		refreshLoadmoreLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getGroupTime();
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {}
		});
		refreshLoadmoreLayout.setLoadmoreable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupType_Time time = group_time.get(position);
				// Drops the last character of the name and zero-pads a single remaining character.
				// With title "T", the name "5x" gives "T-05" and "12x" gives "T-12".
				String str = time.getName().substring(0, time.getName().length()-1);
				if(str.length()==1){
					backname=grouptype_name+"-0"+str;
				}else{
					backname=grouptype_name+"-"+str;
				}
				// isfinal "0" means the entry has children. The child screen is opened for a
				// result with the entry's name as its title and its id as keyid.
				if("0".equals(time.getIsfinal())){
					Intent it = new Intent(mContext,SelectTopicByTimeActivity.class);
					it.putExtra("titlename", time.getName()); 
					it.putExtra("keytype", keytype);
					it.putExtra("keyid", time.getId());
					it.putExtra("count", (count+1));
					it.putExtra("grouptype_name", pass_name);
					it.putExtra("grouptype_id", pass_id);
					it.putExtra("flag", pass_flag);
					startActivityForResult(it, 1);
				}else{
					// At a final entry with flag "1", the same padded label opens the topic search
					// with keytype "9" and is not returned.
					if("1".equals(pass_flag)){
						Intent it = new Intent(mContext,SearchTopicByGroupActivity.class);
						String name = time.getName().substring(0, time.getName().length()-1);
						if(name.length()==1){
							name="0"+name;
						}
						it.putExtra("titlename", grouptype_name+"-"+name);
						it.putExtra("group_name", grouptype_name+"-"+name);
						it.putExtra("grouptype_id", pass_id);
						it.putExtra("keytype", "9");
						startActivity(it);
					}else{
						setResultAndFinish(time);
					}
				}
			}
		});

	}
	
	
	/**
	 * Returns mIntent, which still carries the extras this screen was opened with, together with
	 * the built label, the id and type "1".
	 */
	private void setResultAndFinish(GroupType_Time time){
		mIntent.putExtra("name", backname);
		mIntent.putExtra("id", time.getId());
		mIntent.putExtra("type", "1");
		setResult(RESULT_OK, mIntent);
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// A child's label gets this level's title added in front with no separator. If child
			// "A" returns "A-05" to a parent titled "预产期", the parent passes up "预产期A-05" and also
			// closes, so the whole chain unwinds.
			backname = grouptype_name+data.getStringExtra("name");
			data.putExtra("name", backname);
			data.putExtra("id", data.getStringExtra("id"));
			data.putExtra("type", "1");
			setResult(RESULT_OK, data);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_TIME:
			progressBar.setVisibility(View.GONE);
			refreshLoadmoreLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_TIME:
			refreshLoadmoreLayout.refreshSuccess();
			MResult<GroupType_Time> base_time = (MResult<GroupType_Time>) result;
			// Adds without clearing. Refresh is disabled after the first success, so the list is
			// filled at most once.
			group_time.addAll(base_time.getObjects());
			if(adapter_time==null){
				adapter_time = new GroupTypeTimeAdapter(mContext, group_time);
				adapter_time.setEmptyString("没有时间数据");
				listView.setAdapter(adapter_time);
			}
			else{
				adapter_time.setEmptyString("没有时间数据");
				adapter_time.notifyDataSetChanged();
			}
			refreshLoadmoreLayout.setRefreshable(false);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_TIME:
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_TIME:
			failed();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_TIME:
			failed();
			break;

		default:
			break;
		}
		super.noNetWork(taskID);
	}
	
	
	/**
	 * Stops the refresh. The first failure attaches an adapter over the empty list so the failure
	 * text is visible, and pull-to-refresh stays enabled for another try.
	 */
	private void failed(){
		refreshLoadmoreLayout.refreshFailed();
		if(adapter_time==null){
			adapter_time = new GroupTypeTimeAdapter(mContext, group_time);
			adapter_time.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter_time);
		}
	}

}
