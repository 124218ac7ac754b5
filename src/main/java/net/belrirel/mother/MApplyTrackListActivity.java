/*
 * Shows a paged list of the user's track applications from M_GET_TRACK_LIST, with pull-to-refresh
 * and load-more. Each request carries a page number and a description tag: "刷新" for a fresh first
 * page, or "加载" for the next page. The callbacks read that tag to decide whether to replace the
 * shared lists or append to it, and then refresh the adapter that displays it. count is raised
 * before a load-more and lowered again if that request fails, so it keeps pointing at the last
 * page that loaded. Tapping a row with status "1" opens the doctor-service screen; any other row
 * opens the track detail for its id.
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
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MTrackListAdapter;
import net.belrirel.mother.model.entity.MTrackListInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MApplyTrackListActivity extends BaseActivity {
	
	private Button left, right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private MTrackListAdapter adapter;
	private ListView mListView;
	
	/**
	 * Handed to the adapter by reference, so callbacks change this list in place and then only
	 * notify the adapter.
	 */
	private ArrayList<MTrackListInfo> lists = new ArrayList<MTrackListInfo>();
	/**
	 * Zero-based index of the page most recently requested.
	 */
	private int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mapplytracklist);
		super.onCreate(savedInstanceState);
		
		// The first load asks for page 0 with the refresh tag, so its result replaces the list
		// rather than being appended.
		getTrackList(count, "刷新");
		
	}
	
	/**
	 * 获取跟踪列表
	 */
	private void getTrackList(int current_page, String des){
		// Sends the token and page number; des becomes the task description that the callbacks
		// read back to tell a refresh from a load-more. Each JSON object in the response list is
		// parsed into one MTrackListInfo.
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("current_page", String.valueOf(current_page));
		RequestInformation info = RequestInformation.M_GET_TRACK_LIST ;
		getDataFromServer(new XtomNetTask(info.getTaskID(), info.getUrlPath(), params, des) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MTrackListInfo>(jsonObject) {
					@Override
					public MTrackListInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MTrackListInfo(jsonObject);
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
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("诊后跟踪");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes lists directly, because the adapter displays that same list.
				if("1".equals(lists.get(position).getStatus())){
					//状态为1时跳转到“我的医生服务”页面
					Intent it = new Intent(mContext , MServiceActivity.class);
					it.putExtra("client_id", SysCache.getUser().getId());
					it.putExtra("titile", "我的医生服务");
					startActivity(it);	
				}else {
					Intent it = new Intent(mContext , MTrackDetailActivity.class);
					it.putExtra("track_id", lists.get(position).getId());
					startActivity(it);
				}
				
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh always restarts at page 0.
				count = 0;
				getTrackList(count, "刷新");
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Starting from count 0 after the first page, this requests page 1.
				count++;
				getTrackList(count, "加载");
			}
		});
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_GET_TRACK_LIST:
			MResult<MTrackListInfo> base = (MResult<MTrackListInfo>) result;
			ArrayList<MTrackListInfo> infors = base.getObjects();
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				lists.clear();
				lists.addAll(infors);
				// Load-more is offered only when the first page is full: with a page size of 10,
				// ten rows enable it and nine disable it.
				if(lists.size() >= SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else {
					layout.setLoadmoreable(false);
				}
			}
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// Only an empty page ends paging; a short but non-empty page leaves load-more on,
				// so one more request is needed to reach the end.
				if(infors.size() > 0){
					lists.addAll(infors);
				}else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦~");
				}
			}
			// The adapter is built on the first success; later responses only notify it, since it
			// already holds lists.
			if(adapter==null){
				adapter = new MTrackListAdapter(mContext, lists);
				adapter.setEmptyString("抱歉 目前\n没有任何申请记录");
				mListView.setAdapter(adapter);
			}else {
				adapter.setEmptyString("抱歉 目前\n没有任何申请记录");
				adapter.notifyDataSetChanged();
			}
			break;
		}
		super.callBackForServerFailed(taskID, netTask, result);
	}
	
	/**
	 * Sets the failure text only when no adapter exists yet; once a list has been shown, a failure
	 * leaves the current adapter and its text unchanged.
	 */
	private void failed() {
		if(adapter == null){
			adapter = new MTrackListAdapter(mContext, lists);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
		
	}
	
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TRACK_LIST:
			if("加载".equals(netTask.getDescription())){
				// Undoes the increment made in onStartLoadmore, so the next load-more asks for the
				// same page again.
				count--;
				layout.loadmoreFailed();
			}else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}
	
	
	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.M_GET_TRACK_LIST:
			if("加载".equals(task.getDescription())){
				// Applies the same page rollback when there is no network.
				count--;
				layout.loadmoreFailed();
			}else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}
	
	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_GET_TRACK_LIST:
			// Replaces the initial progress bar with the list once the track-list request comes
			// back.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	

}
