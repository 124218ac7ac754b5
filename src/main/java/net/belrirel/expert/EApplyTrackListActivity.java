/*
 * Shows a paged list of track entries from the server, with pull-to-refresh and load-more, and
 * opens ETrackDetailActivity for a tapped row. count holds the zero-based page: refresh resets it
 * to 0, load-more increments it, and a failed load-more decrements it again. Each request carries
 * a description, "刷新" for refresh and "加载" for load-more. The callbacks read it back to decide
 * whether to replace or append to lists and which layout state to end. The static isNeedFresh flag
 * makes onResume fetch page 0 again, and a successful load clears it.
 */
package net.belrirel.expert;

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
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.ETrackListAdapter;
import net.belrirel.expert.entity.ETrackListInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
*专家端申请跟踪列表
* 
*/
public class EApplyTrackListActivity extends BaseActivity{
	/**
	 * Public and static, so it can be set from outside this screen. When true, the next onResume
	 * reloads the first page.
	 */
	public static boolean isNeedFresh=false;
	private TextView title;
	private Button left,right;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ListView listView;
	private ETrackListAdapter adapter;
	/**
	 * The adapter is given this same list, so it is cleared and appended in place rather than
	 * replaced.
	 */
	private ArrayList<ETrackListInfo> lists=new ArrayList<ETrackListInfo>();
	private int count=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_eapplytracklist);
		super.onCreate(savedInstanceState);
		// Loads page 0 as a refresh. The list stays hidden behind the progress bar until
		// callAfterDataBack.
		getTrackList(count, "刷新");
	}
	/**
	 * The description is stored on the task and read back through getDescription in the callbacks,
	 * which makes it the only thing that tells refresh from load-more.
	 */
	private void getTrackList(int current_page,String description){
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("current_page", String.valueOf(current_page));
		getDataFromServer(new XtomNetTask(RequestInformation.E_GET_DR_TRACK_LIST .getTaskID(), RequestInformation.E_GET_DR_TRACK_LIST.getUrlPath(),params,description){

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// MResult is subclassed so that each object in the reply is parsed into an
				// ETrackListInfo.
				return new MResult<ETrackListInfo>(jsonObject){
					@Override
					public ETrackListInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new ETrackListInfo(jsonObject);
					}
				};
			}
			
		});
	}
	protected void onResume() {
		// onResume also runs right after onCreate, so if the flag is already set at start, page 0
		// is requested twice.
		if(isNeedFresh){
			count=0;
			getTrackList(count, "刷新");
		}
		super.onResume();
	};
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}
	@Override
	protected void findView() {
		left =(Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout=(RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
		listView=(ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("诊后跟踪");
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		right.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Stops get(position) from being called on an empty list.
				if(lists==null||lists.size()==0){ 
					return;
				}
				Intent it=new Intent(mContext,ETrackDetailActivity.class);
				it.putExtra("track_id", lists.get(position).getId());
				it.putExtra("client_id", lists.get(position).getClient_id());
				startActivity(it);
			}
			});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener(){

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh always restarts from page 0.
				count=0;
				getTrackList(count, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// count is advanced before the reply arrives, so a failure has to move it back.
				count++;
				getTrackList(count, "加载");
			}
			
		});
	}
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.E_GET_DR_TRACK_LIST:
			MResult<ETrackListInfo> base=(MResult<ETrackListInfo>)result;
			ArrayList<ETrackListInfo> infors=base.getObjects();
				// A refresh replaces the contents. Load-more is enabled only for a full page: with
				// a page size of 10, a 10-row reply enables it and a 7-row reply disables it.
				if("刷新".equals(netTask.getDescription())){
					layout.refreshSuccess();
					lists.clear();
					lists.addAll(infors);
					if(lists.size()>=SysCache.getSysInfo().getSys_pagesize()){
						layout.setLoadmoreable(true);
					}
					else{
						layout.setLoadmoreable(false);
					}
				}
				if("加载".equals(netTask.getDescription())){
					layout.loadmoreSuccess();
					// An empty load-more reply ends paging and tells the user there is nothing
					// more.
					if(infors.size()>0){
						lists.addAll(infors);
						adapter.notifyDataSetChanged();
					}
					else{
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦~");
					}
				}
				// The adapter is created on the first reply or failure, not in onCreate, and is
				// given the empty-list text each time.
				if(adapter==null){
					adapter=new ETrackListAdapter(mContext, lists);
					adapter.setEmptyString("抱歉  目前\n没有妈咪向您申请");
					listView.setAdapter(adapter);
				}else{
					adapter.setEmptyString("抱歉  目前\n没有妈咪向您申请");
					adapter.notifyDataSetChanged();
				}
				isNeedFresh=false;
				break;
		default:
			break;
		}
		super.callBackForServerFailed(taskID, netTask, result);
	}
	/**
	 * Creates the adapter with a failure text only if none exists yet. Rows already loaded are
	 * kept.
	 */
	private void failed(){
		if(adapter==null){
			adapter=new ETrackListAdapter(mContext, lists);
			adapter.setEmptyString("数据加载失败啦");
			listView.setAdapter(adapter);
		}
	}
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.E_GET_DR_TRACK_LIST:
			// A failed load-more moves count back, so the next attempt asks for the same page. For
			// example, if page 2 fails, count returns to 1 and the next load-more requests 2
			// again.
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreFailed();
				count--;
			}else
				layout.refreshFailed();
			failed();
		default:
			break;
		}
	};
	@Override
	protected void noNetWork(XtomNetTask task) {
		// Same handling as a data failure: end whichever layout state is pending and show the
		// failure text if there is no adapter yet.
		switch (task.getId()) {
		case TaskConstant.E_GET_DR_TRACK_LIST:
			if("加载".equals(task.getDescription())){
				layout.loadmoreFailed();
				count--;
			}else
				layout.refreshFailed();
			failed();
		default:
			break;
		}
	}
	/**
	 * Left empty. This task's replies are handled by the overloads that also receive the
	 * XtomNetTask.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}

	protected void callBackForServerFailed(int taskID, BaseResult result) {
	};
	@Override
	protected void callBeforeDataBack(int taskID) {
	}
	@Override
	protected void callAfterDataBack(int taskID) {
		// After any reply, the progress bar is hidden and the list is shown.
		switch (taskID) {
		case TaskConstant.E_GET_DR_TRACK_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
