/*
 * Shows one level of a category tree fetched from the server and lets the user walk down it. The
 * request sends the user's token and the current node id ("0" when none is given), and the items
 * are appended to groups_disease and shown through one adapter. Tapping a node whose isfinal is
 * "0" opens another instance of this screen for that node. That child's RESULT_OK is copied into
 * this screen's intent and passed up, so a pick several levels deep returns to the first caller in
 * one chain. Tapping a final node opens a topic search when flag is "1" and otherwise returns the
 * node as the result, and page visits are reported through MobclickAgent in onResume and onPause.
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.model.entity.GroupType_Disease;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelectTopicByEmotionActivity extends BaseActivity{
	/**
	 * id is the node whose children are listed; grouptype_id and flag are passed unchanged to
	 * every child screen.
	 */
	private String id,titlename,grouptype_name,grouptype_id,flag;
	private GroupTypeDiseaseAdapter adapter;
	private Button left, right;
	private TextView title;
	private ListView listView;
	
	private RefreshLoadmoreLayout refreshLoadmoreLayout;
	private ProgressBar progressBar;
	/**
	 * Items shown by the adapter; responses are appended to this list, never swapped for a new
	 * one.
	 */
	private ArrayList<GroupType_Disease> groups_disease = new ArrayList<GroupType_Disease>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selecttopicbyemotion);
		super.onCreate(savedInstanceState);
		getIllnessList();
	}
	
	private void getIllnessList(){
		HashMap<String, String> params = new HashMap<String, String>();
		// Needs a user from getUser_2, whose token goes with the request.
		params.put("token", getUser_2().getToken());
		params.put("keyid", id);
		RequestInformation requestInformation = RequestInformation.GET_GROUPTYPE_EMOTION;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<GroupType_Disease>(jsonObject) {

					@Override
					public GroupType_Disease parse(JSONObject jsoBase) throws DataParseException {
						return new GroupType_Disease(jsoBase);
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
		titlename = mIntent.getStringExtra("titlename");
		// A missing id, as judged by isNull, becomes "0".
		id = isNull(mIntent.getStringExtra("id")) ? "0" : mIntent.getStringExtra("id");
		grouptype_name = mIntent.getStringExtra("grouptype_name");
		grouptype_id = mIntent.getStringExtra("grouptype_id");
		flag = mIntent.getStringExtra("flag");
		log_i("grouptype_name="+grouptype_name);
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		listView = (ListView) findViewById(R.id.listview);
		refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText(titlename);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		refreshLoadmoreLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getIllnessList();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		refreshLoadmoreLayout.setLoadmoreable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes groups_disease directly, because this list has no header rows.
				GroupType_Disease type = groups_disease.get(position);
				// A non-final node opens this same screen one level down, titled with the node's
				// name; request code 1 brings the pick back through onActivityResult.
				if("0".equals(type.getIsfinal())){
					Intent it = new Intent(mContext, SelectTopicByEmotionActivity.class);
					it.putExtra("id", type.getId());
					it.putExtra("titlename", type.getName());
					it.putExtra("grouptype_name", type.getName());
					it.putExtra("grouptype_id", grouptype_id);
					it.putExtra("flag", flag);
					startActivityForResult(it, 1);
				}else{
					// flag "1" means browsing: a final node opens the topic search for that group
					// with keytype "9", and this screen stays open with no result set.
					if("1".equals(flag)){
						Intent it = new Intent(mContext,SearchTopicByGroupActivity.class);
						it.putExtra("titlename", type.getName());
						it.putExtra("group_name",type.getName());
						it.putExtra("grouptype_id",grouptype_id );
						it.putExtra("keytype", "9");
						startActivity(it);
					}else{
						setResultAndFinish(type);
					}
				}
			}
		});
	}
	
	/**
	 * Returns the tapped node's name and id with type "1" to the caller as RESULT_OK, using the
	 * intent this screen was started with.
	 */
	private void setResultAndFinish(GroupType_Disease type){
		mIntent.putExtra("name", type.getName());
		  mIntent.putExtra("id", type.getId());
		  mIntent.putExtra("type", "1");
		  setResult(RESULT_OK, mIntent);
		  finish();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child's RESULT_OK is copied and passed up, closing this level too; any other result
		// leaves this level open.
		if(resultCode == RESULT_OK){
			mIntent.putExtra("name", data.getStringExtra("name"));
			mIntent.putExtra("id", data.getStringExtra("id"));
			mIntent.putExtra("type", "1");
			setResult(RESULT_OK, mIntent);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_EMOTION:
			refreshLoadmoreLayout.refreshSuccess();
			@SuppressWarnings("unchecked")
			MResult<GroupType_Disease> base_disease = (MResult<GroupType_Disease>)result;
			// Appends rather than replaces; refresh is turned off after this first success a few
			// lines below.
			groups_disease.addAll(base_disease.getObjects());
			if(adapter == null){
				adapter = new GroupTypeDiseaseAdapter(mContext, groups_disease);
				adapter.setEmptyString("没有分类数据");
				listView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("没有分类数据");
				adapter.notifyDataSetChanged();
			}
			refreshLoadmoreLayout.setRefreshable(false);
			break;
		}
	}
	
	/**
	 * Binds an adapter with the failure message only when none exists; a list already shown stays
	 * as it is.
	 */
	private void failed(){
		refreshLoadmoreLayout.refreshFailed();
		if(adapter == null){
			adapter = new GroupTypeDiseaseAdapter(mContext, groups_disease);
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_EMOTION:
			failed();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_EMOTION:
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_EMOTION:
			failed();
			break;
		}
		super.noNetWork(taskID);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_GROUPTYPE_EMOTION:
			// Runs after either outcome, swapping the progress bar for the list.
			progressBar.setVisibility(View.GONE);
			refreshLoadmoreLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls are paired by the same name across onResume and onPause.
		MobclickAgent.onPageStart("SelectTopicByEmotionActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectTopicByEmotionActivity");
		MobclickAgent.onPause(this);
	}
}
