/*
 * Shows one level of a category tree loaded from the server and lets the user walk down it. The
 * list for the parent id keyid is fetched in getIllnessList, appended to diseaseTypes on success
 * and shown through one adapter built over that same list. Tapping an item with children opens
 * another instance of this activity for it. Tapping a leaf acts on flag, and with flag "2" the
 * chosen name and id travel back up through every nested instance via onActivityResult.
 */
package net.belrirel.mother;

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

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SearchTopicByGroupActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.mother.model.entity.GroupType_Disease;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelectIllinessActivity extends BaseActivity {
	private Button left,right;
    private TextView title;
    private GroupTypeDiseaseAdapter adapter;
    private RefreshLoadmoreLayout refreshLoadmoreLayout;
    private ListView listView;
    /**
     * Shared with the adapter, which is built over this same list, so appended items appear after
     * notifyDataSetChanged and row positions index straight into it.
     */
    private ArrayList<GroupType_Disease>diseaseTypes=new ArrayList<GroupType_Disease>();
    private ProgressBar progressBar;
    private String keyid;
    private String grouptype_name;
    private String flag;//跳转类型 0症状已问医 1医院预约挂号 2选择分类
    private String titlename;
    private String grouptype_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selecttopicbyemotion);
		super.onCreate(savedInstanceState);
		// Sent last because the request reads keyid, which only getExras assigns.
		getIllnessList();
	}
	/**
	 * Posts keyid and the cached user's token; parse wraps the reply in an MResult that builds one
	 * GroupType_Disease per JSON object, and the callbacks below pick the outcome out by task ID.
	 */
	private void getIllnessList() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyid", keyid);
		params.put("token", SysCache.getUser().getToken());
		final RequestInformation information = RequestInformation.GET_GROUP_DISEASE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject response) throws DataParseException {
				log_w("地区列表-url-》"+information.getUrlPath());
				log_w("地区列表--》"+response);
				return new MResult<GroupType_Disease>(response) {

					@Override
					public GroupType_Disease parse(JSONObject response) throws DataParseException {
						return new GroupType_Disease(response);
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
		// When isNull judges the extra empty, keyid falls back to "0", so the request always
		// carries a keyid value.
		keyid=isNull(mIntent.getStringExtra("keyid")) ? "0":mIntent.getStringExtra("keyid");
		grouptype_name=mIntent.getStringExtra("grouptype_name");
		flag=mIntent.getStringExtra("flag");
		grouptype_id=mIntent.getStringExtra("grouptype_id");
		log_i("grouptype_name="+grouptype_name);
	}
	@Override
	protected void findView() {
        left= (Button) findViewById(R.id.button_title_left);
        right= (Button) findViewById(R.id.button_title_right);
        title= (TextView) findViewById(R.id.text_title);
        listView= (ListView) findViewById(R.id.listview);
        refreshLoadmoreLayout= (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar= (ProgressBar) findViewById(R.id.progressbar);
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
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
				getIllnessList();
			}		
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {}
		});
		// Only pull-to-refresh is used here; load-more is switched off.
		refreshLoadmoreLayout.setLoadmoreable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupType_Disease disease=diseaseTypes.get(position);
				// An isfinal of "0" marks an item with children: a new picker opens with the
				// item's id as keyid, flag is carried down, grouptype_id only for flag "0", and
				// request code 1 lets a deeper choice come back through onActivityResult.
				if ("0".equals(disease.getIsfinal())) {
					Intent it = new Intent(mContext,SelectIllinessActivity.class);
					it.putExtra("keyid", disease.getId());
					it.putExtra("titlename", disease.getName());
					it.putExtra("flag", flag);
					if ("0".equals(flag)) {
						it.putExtra("grouptype_id", grouptype_id);
					}
					it.putExtra("grouptype_name", disease.getName());
					startActivityForResult(it, 1);
				}else {
					// A leaf acts by flag: "0" opens topic search with keytype "9", "1" opens the
					// doctor list with keytype "22", "2" returns the item; any other flag does
					// nothing.
					if ("0".equals(flag)) {
						Intent it = new Intent(mContext,SearchTopicByGroupActivity.class);
						it.putExtra("titlename", disease.getName());
						it.putExtra("group_name", disease.getName());
						it.putExtra("grouptype_id", grouptype_id);
						it.putExtra("keytype", "9");
						startActivity(it);
					} else if ("1".equals(flag)) {
						Intent it=new Intent(mContext, MDoctorByHospital.class);
						it.putExtra("dept_name", disease.getName());
						it.putExtra("keytype", "22");
						mContext.startActivity(it);
					} else if ("2".equals(flag)) {
						setResultAndFinish(disease);
					}
					
				}
				
			}
		});
	}
	/**
	 * The result goes into mIntent, the intent this activity was started with, and is sent back
	 * with type "1".
	 */
	private void setResultAndFinish(GroupType_Disease disease) {
		mIntent.putExtra("name", disease.getName());
		mIntent.putExtra("id", disease.getId());
		mIntent.putExtra("type","1");
		setResult(RESULT_OK, mIntent);
		finish();		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relays a choice from a nested picker: name and id are copied up and this level finishes
		// too. Example: top, child, leaf with flag "2"; the leaf returns, the child copies and
		// finishes, then the top does the same, so the whole chain closes.
		if (resultCode == RESULT_OK) {
			mIntent.putExtra("name", data.getStringExtra("name"));
			mIntent.putExtra("id", data.getStringExtra("id"));
			mIntent.putExtra("type","1");
			setResult(RESULT_OK, mIntent);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void callBeforeDataBack(int TaskID) {}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_GROUP_DISEASE:
			progressBar.setVisibility(View.GONE);
			refreshLoadmoreLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskId, BaseResult result) {
		switch (taskId) {
		case TaskConstant.GET_GROUP_DISEASE:
			refreshLoadmoreLayout.refreshSuccess();
			MResult<GroupType_Disease> base_disease = (MResult<GroupType_Disease>) result;
			log_w("地区列表-result-》"+result);
			diseaseTypes.addAll(base_disease.getObjects());
			if (adapter==null) {
				adapter=new GroupTypeDiseaseAdapter(mContext, diseaseTypes);
				adapter.setEmptyString("没有分类数据");
				listView.setAdapter(adapter);
			}else {
				adapter.setEmptyString("没有分类数据");
				adapter.notifyDataSetChanged();
			}
			refreshLoadmoreLayout.setRefreshable(false);
			break;
		}
	}

	private void failed() {
		refreshLoadmoreLayout.refreshFailed();
		// An adapter is made only if none exists, which means no success has come in and the list
		// is still empty, so the failure text becomes its empty text; a failure after data arrived
		// keeps the list and its text.
		if (adapter == null) {                            
			adapter=new GroupTypeDiseaseAdapter(mContext, diseaseTypes);
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void callBackForServerFailed(int taskId, BaseResult result) {
		// This, callBackForGetDataFailed and noNetWork all end in failed() for the list request;
		// other tasks are ignored.
		switch (taskId) {
		case TaskConstant.GET_GROUP_DISEASE:
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskId) {
		switch (taskId) {
		case TaskConstant.GET_GROUP_DISEASE:
			failed();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void noNetWork(int taskId) {
		switch (taskId) {
		case TaskConstant.GET_GROUP_DISEASE:
			failed();
			break;
		default:
			break;
		}
		super.noNetWork(taskId);
	}

}
