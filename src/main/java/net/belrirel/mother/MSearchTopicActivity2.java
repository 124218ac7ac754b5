/*
 * Lists mother topics for one category with refresh and load-more, with the filter tab bar hidden.
 * The category comes from the title extra: "生活杂谈" selects keytype "1" and anything else selects
 * "2". Each request tags its task "刷新" or "加载", and the success handler uses that tag to replace
 * or append. Server failures, failed fetches and lost network all go through the three-argument
 * failure handler, which ends the matching refresh or load-more animation and steps the page
 * counter back after a failed load-more.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.adapter.TopicSearchAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.view.ExpandTabView;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**   
 * 孕妈端话题列表（生活杂谈等）
 */
public class MSearchTopicActivity2 extends BaseActivity  {
	private Button button_title_left, button_title_right;
	private TextView tv_title;
	private ExpandTabView expandTabView;
	private RefreshLoadmoreLayout layout;
	private XtomListView lv;
	private TopicSearchAdapter adapter;
	private ProgressBar progressBar;
	private String keytype = "";
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	// The page counter. Refresh resets it to 0, each load-more asks for the next page and a failed
	// one steps it back.
	private int count = 0;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frg_search_topic);
		super.onCreate(savedInstanceState);
		// The first load goes through the same "刷新" path as a pull-to-refresh, so its result
		// replaces the list.
		getMotherTopicList("0", keytype, "刷新");
	}

	private String title;

	@Override
	protected void findView() {
		button_title_left = (Button) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		lv = (XtomListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		title = getIntent().getStringExtra("title");
		if ("生活杂谈".equals(title)) {
			keytype = "1";
		} else {
			keytype = "2";
		}
	}
	@Override
	protected void setListener() {
		// This screen has no filters, so the tab bar is hidden.
		expandTabView.setVisibility(View.GONE);
		tv_title.setText(title);
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting count here lets the next load-more after a refresh ask for page 1.
				count = 0;
				getMotherTopicList("0", keytype, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				count ++;
				getMotherTopicList(String.valueOf(count), keytype, "加载");
			}
		});
	}

	
	/**
	 * Sends only the token, keytype and page; description is carried on the task and does not go
	 * to the server.
	 */
	private void getMotherTopicList(String current_page,
			String keytype, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype",keytype);
		params.put("current_page", current_page);
		RequestInformation information = RequestInformation.GET_MOT_TOPIC_LIST;
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("topic-->"+jsonObject);
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject)
							throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask task,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_MOT_TOPIC_LIST:
			MResult<Topic> base = (MResult<Topic>) result;
			ArrayList<Topic> topics = base.getObjects();
			if("刷新".equals(task.getDescription())){
				layout.refreshSuccess();
				this.topics.clear();
				this.topics.addAll(topics);
				// Example: with a page size of 10, a first page of 10 enables load-more and 4
				// disables it.
				if(topics.size() >= SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			
			if("加载".equals(task.getDescription())){
				layout.loadmoreSuccess();
				// An empty page disables load-more, because nothing follows.
				if(topics.size()>0){
					this.topics.addAll(topics);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			// The adapter is bound once to this.topics, so later pages only need
			// notifyDataSetChanged.
			if(adapter == null){
				adapter = new TopicSearchAdapter(mContext,this.topics,lv);
				adapter.setEmptyString("暂无数据");
				lv.setAdapter(adapter);
			}else{
				adapter.setEmptyString("暂无数据");
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		// Example: count is 2 and the request for page 3 fails, so count returns to 2 and the next
		// load-more asks for page 3 again. Any other description, including the first load, ends
		// the refresh.
		if (taskID == TaskConstant.GET_MOT_TOPIC_LIST) {
			if ("加载".equals(netTask.getDescription())) {
				count--;
				layout.loadmoreFailed();
			} else
				layout.refreshFailed();
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		super.callBackForGetDataFailed(type, netTask);
		// A failed fetch has no server result, so null is passed; the handler reads only the task
		// ID and description.
		callBackForServerFailed(netTask.getId(), netTask, null);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		super.noNetWork(task);
		// Routes a lost connection through the same recovery so the spinner animation does not
		// hang.
		callBackForServerFailed(task.getId(), task, null);
	}
	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Hides the progress bar and reveals the list before the topic result is handled.
		switch (TaskID) {
		case TaskConstant.GET_MOT_TOPIC_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	protected void callAfterDataBack(int TaskID) {
	}
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}
}
