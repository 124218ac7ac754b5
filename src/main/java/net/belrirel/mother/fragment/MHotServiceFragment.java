/*
 * Shows a paged list of hot services that the user can refresh or extend by loading more. Each
 * request sends the user's token and a page number, and is tagged with a description marking it as
 * a refresh or a load-more. The response callbacks read that tag back to choose their branch. A
 * refresh replaces the shared list, and a load-more appends to it. One adapter is built lazily
 * over that list and later updates only notify it, while failures roll back the page counter and
 * reset the layout's spinners.
 */
package net.belrirel.mother.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MHotServiceAdapter;
import net.belrirel.mother.model.entity.MHotService;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MHotServiceFragment extends BaseSetFragment{

	private ArrayList<MHotService> hotServices=new ArrayList<MHotService>();
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private MHotServiceAdapter adapter;
	// Page counter shared by refresh and load-more; refresh resets it to 0.
	private int count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_onlinedoctor);
		super.onCreate(savedInstanceState);
		// The first load asks for page 0 under the refresh tag, so its success replaces the list
		// and decides whether load-more is available.
		getHotServiceList(0, "刷新");
	}

	@Override
	protected void findView() {
		layout=(RefreshLoadmoreLayout)rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressbar);
		mListView=(XtomListView)rootView.findViewById(R.id.listview);
	}
	/**
	 * The description travels with the task and comes back through getDescription() in the
	 * callbacks, which is the only way they tell a refresh from a load-more.
	 */
	private void getHotServiceList(int current_page,String description){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information=RequestInformation.M_GET_HOTSERVICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params,description) {
			
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// Each object in the response is parsed by the anonymous MResult into an
				// MHotService.
				return new MResult<MHotService>(jsonObject) {

					@Override
					public MHotService parse(JSONObject jsonObject)
							throws DataParseException {
						return new MHotService(jsonObject);
					}
				};
			}
		});
	}
	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				count = 0;
				getHotServiceList(count, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Incremented before the request; a failed load-more rolls it back so the next
				// attempt retries the same page.
				count++;
				getHotServiceList(count, "加载");

			}
		});
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,BaseResult result) {
				switch (netTask.getId()) {
				case TaskConstant.M_GET_HOT_SERVICE:
					MResult<MHotService> base = (MResult<MHotService>) result;
					ArrayList<MHotService> hots = base.getObjects();
					// For example, with a system page size of 10, a first page of 10 items enables
					// load-more and a first page of 7 disables it.
					if("刷新".equals(netTask.getDescription())){
						layout.refreshSuccess();
						hotServices.clear();
						hotServices.addAll(hots);
						// Load-more is enabled when the first page is full.
						if(hotServices.size() >= SysCache.getSysInfo().getSys_pagesize()){
							layout.setLoadmoreable(true);
						}else{
							layout.setLoadmoreable(false);
						}
					}
					if("加载".equals(netTask.getDescription())){
						layout.loadmoreSuccess();
						// An empty load-more page disables load-more and shows a toast, but leaves
						// count at the page it just requested.
						if (hots.size() > 0) {
							hotServices.addAll(hots);
						} else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(getActivity(), "已经到最后了");
						}
					}
					// The adapter holds the same hotServices list object, so after the clear and
					// addAll above only notifyDataSetChanged is needed.
					if (adapter == null) {
						adapter = new MHotServiceAdapter(this,hotServices,mListView);
						adapter.setEmptyString("抱歉 目前\n没有医生在线");
						mListView.setAdapter(adapter);
					} else {
						adapter.setEmptyString("抱歉  目前\n没有医生在线");
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
			
	}

	@Override
	protected void callBackForGetDataFailed(int type,
			XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_HOT_SERVICE:
			// Load-more failures stop the load-more spinner and roll back the page counter.
			if ("加载".equals(netTask.getDescription())) {
				count--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			// This runs for both branches, but it only installs a failure message when no adapter
			// exists yet, so lists that have already loaded keep their rows.
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		// A missing network goes through the same failure handling, with type -4, before the base
		// class handles it.
		callBackForGetDataFailed(-4, netTask);
		super.noNetWork(netTask);
	}
		private void failed()
		{
			if (adapter == null) {
				adapter = new MHotServiceAdapter(this,hotServices,mListView);
				adapter.setEmptyString("获取数据失败啦");
				mListView.setAdapter(adapter);
			}
		}
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		
		
	}


	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch(netTask.getId())
		{
		case TaskConstant.M_GET_HOT_SERVICE:
			// When this task's request returns, the progress bar is hidden and the list layout is
			// shown.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
