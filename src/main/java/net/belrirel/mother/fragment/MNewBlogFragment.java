/*
 * Shows a paged list of the latest blog posts with pull-to-refresh and load-more. A request is
 * tagged "刷新" or "加载", and the success handler uses that tag to either replace the shared list or
 * append to it. The same tag decides how a failure rolls back the page counter and which layout
 * state it reports. The list adapter is created lazily by whichever comes first, a success or a
 * failure, and later only notified. The first request starts from onCreate for page 0.
 */
package net.belrirel.mother.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.adapter.NewBlogAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.NewBlogInfor;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 最新博文
 */
public class MNewBlogFragment extends BaseSetFragment {
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private NewBlogAdapter blog_adapter;
	/**
	 * The adapter is given this same list, so refresh and load-more change it in place and then
	 * notify instead of replacing it.
	 */
	private ArrayList<NewBlogInfor> infors = new ArrayList<NewBlogInfor>();
	private ProgressBar progressBar;
	// Page counter: a refresh resets it to 0, a load-more adds one and a failed one takes it back.
	private int count = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_onlinedoctor);
		super.onCreate(savedInstanceState);
		// Issued after super.onCreate; the progress bar stays visible until callAfterDataBack
		// hides it for this task.
		getNewBlog(0,"刷新");
	}
	
	/**
	 * The description, "刷新" or "加载", tags the task. The success callback uses it to decide between
	 * replacing and appending.
	 */
	private void getNewBlog(int current_page,String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_NEW_BLOG_LIST;
		getDataFromServer(new XtomNetTask(
				information.getTaskID(),
				information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// Each JSON item in the response becomes one NewBlogInfor, and the success handler
				// reads them back through getObjects.
				return new MResult<NewBlogInfor>(jsonObject) {
					@Override
					public NewBlogInfor parse(JSONObject jsonObject)
							throws DataParseException {
						
						return new NewBlogInfor(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		// 下拉刷新与上拉加载更多
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh always asks for page 0 and resets the counter, so a later load-more
				// continues from page 1.
				count = 0;
				getNewBlog(count,"刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				count++;
				getNewBlog(count,"加载");
			}
		});
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Runs for both success and failure, so the spinner is swapped for the list either way.
		switch (netTask.getId()) {
		case TaskConstant.GET_NEW_BLOG_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_NEW_BLOG_LIST:
			MResult<NewBlogInfor> blog_result = (MResult<NewBlogInfor>) result;
			ArrayList<NewBlogInfor> info = blog_result.getObjects();
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				infors.clear();
				infors.addAll(info);
				// Load-more is offered only when the first page came back full. With a system page
				// size of 20, 20 items enable it and 12 disable it.
				if(info.size() >= SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty page marks the end: nothing is appended, load-more is switched off and
				// the user is told there is no more.
				if(info.size()> 0){
					infors.addAll(info);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}
			// The empty-list text is reset on every success, replacing the failure text that
			// failed() may have set first.
			if(blog_adapter == null){
				blog_adapter = new NewBlogAdapter(getActivity(), infors);
				blog_adapter.setEmptyString("抱歉 目前\n 没有新的专题");
				mListView.setAdapter(blog_adapter);
			}else{
				blog_adapter.setEmptyString("抱歉 目前\n 没有新的专题");
				blog_adapter.notifyDataSetChanged();
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(int flag, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_NEW_BLOG_LIST:
			// A failed load-more takes the counter back, so after page 2 fails the next load-more
			// asks for page 2 again. A failed refresh leaves it at 0.
			if("加载".equals(netTask.getDescription())){
				count--;
				layout.loadmoreFailed();
			}else{
				layout.refreshFailed();
			}
			// Gives the list an adapter with a failure message only if none exists yet; an
			// existing list keeps its items.
			failed();
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		// Treated as a failed fetch with flag -4, so the counter rollback and layout state happen
		// before the base handling.
		callBackForGetDataFailed(-4, netTask);
		super.noNetWork(netTask);
	}
	
	private void failed(){
		if(blog_adapter == null){
			blog_adapter = new NewBlogAdapter(getActivity(), infors);
			blog_adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(blog_adapter);
		}
	}

}
