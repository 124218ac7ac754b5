/*
 * Shows a paged list of recommended applications with pull-to-refresh and load-more. getAppList
 * builds each request from the shared currentPage and tags it with its description string. Every
 * server callback branches on that tag: a refresh replaces the contents of appList, and a
 * load-more appends to them. The same appList instance is handed to the adapter, so the callbacks
 * change it in place and then notify. When a request fails, a load-more rolls currentPage back,
 * while a refresh only installs an adapter showing a failure message if none exists yet.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.ApplicationAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ApplicationInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * -应用推荐
 */
public class ApplicationRecomendedActivity  extends BaseActivity{
	private Button left;
	private Button right;
	private TextView title;
	private XtomListView listView;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	
	/**
	 * Single backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the current rows.
	 */
	private ArrayList<ApplicationInfo> appList=new ArrayList<ApplicationInfo>();
	/**
	 * Zero-based page index sent as current_page; it is reset to 0 on refresh and incremented on
	 * load-more.
	 */
	private Integer currentPage=0;
	/**
	 * Created on the first result, whether success or failure, and reused afterwards.
	 */
	private ApplicationAdapter adapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_application);
		super.onCreate(savedInstanceState);
		// The first load uses the refresh tag, so its result replaces the list and decides whether
		// load-more is enabled.
		getAppList("刷新");
	}
	/**
	 * descString becomes the task description, which the callbacks compare to choose the refresh
	 * or load-more branch; any other value would match neither branch.
	 */
	private void getAppList(String descString){
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("token", getUser_2().getToken());
		hashMap.put("current_page", currentPage.toString());
		RequestInformation information = RequestInformation.GET_APP_LIST;
		XtomNetTask netTask=new XtomNetTask(
				information.getTaskID(), information.getUrlPath(), hashMap,descString) {
			@Override
			public Object parse(JSONObject resultJSONObject)throws DataParseException {
				// Each element of the response is parsed into an ApplicationInfo; the success
				// callback casts the result back to MResult<ApplicationInfo>.
				return new MResult<ApplicationInfo>(resultJSONObject) {
					@Override
					public ApplicationInfo parse(JSONObject jsonObject)throws DataParseException {
						return new ApplicationInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(netTask);

	}
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		left=(Button) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView) findViewById(R.id.text_title);
		listView=(XtomListView) findViewById(R.id.listview);
		layout=(RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText("应用推荐");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				currentPage=0;
				getAppList("刷新");
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is incremented before the request and is rolled back on failure, so
				// a failed load-more retries that page next time.
				currentPage++;
				getAppList("加载");
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult baseResult) {
		switch (taskID) {
		case TaskConstant.GET_APP_LIST:
			MResult<ApplicationInfo> mResult=( MResult<ApplicationInfo>) baseResult;
			ArrayList<ApplicationInfo> objects=mResult.getObjects();
			if ("刷新".equals( netTask.getDescription() )) {
				layout.refreshSuccess();
				appList.clear();
				appList.addAll(objects);
				// Load-more stays enabled only when a full page came back: with a page size of 10,
				// 10 items keeps it on and 7 switches it off.
				if (objects.size()>=SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				}else {
					layout.setLoadmoreable(false);
				}	
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page marks the end: further load-more is disabled and a toast is shown,
				// while currentPage stays on that empty page.
				if (objects.size()>0) {
					appList.addAll(objects);
				}else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(this, "已经到最后啦");
				}
			}
			// The empty message is set on both paths, so an adapter first created by failed()
			// stops carrying the failure text once data arrives.
			if (adapter==null) {
				adapter=new ApplicationAdapter(mContext,appList,listView);
				adapter.setEmptyString("抱歉 没有\n应用推荐信息");
				listView.setAdapter(adapter);
			}else {
				adapter.setEmptyString("抱歉 没有\n应用推荐信息");
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseResult) {
		

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult baseResult) {
		// Branches on the task's own ID rather than on the taskID argument.
		switch (netTask.getId()) {
		case TaskConstant.GET_APP_LIST:
			if ("刷新".equals( netTask.getDescription() )) {
				layout.refreshFailed();
				failed();
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
				currentPage--;
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Acts only when no adapter exists, so a refresh that fails after earlier data leaves the old
	 * rows and their adapter untouched.
	 */
	private void failed() {
		if (adapter==null) {
			adapter=new ApplicationAdapter(mContext,appList,listView);
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);
		}
		
	}
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseResult) {
		
	}

	/**
	 * Handles a failed fetch exactly as a server-reported failure is handled.
	 */
	@Override
	protected void callBackForGetDataFailed(int netFlag, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_APP_LIST:
			if ("刷新".equals( netTask.getDescription() )) {
				layout.refreshFailed();
				failed();
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
				currentPage--;
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_APP_LIST:
			if ("刷新".equals( netTask.getDescription() )) {
				layout.refreshFailed();
				failed();
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
				currentPage--;
			}
			break;

		default:
			break;
		}
		// The base class handling runs only after the local paging state has been rolled back.
		super.noNetWork(netTask);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		}
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_APP_LIST:
			// Hides the initial progress bar and reveals the list once an app-list request has
			// returned.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}

}
