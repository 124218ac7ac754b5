/*
 * Shows a paged list of topics with pull-to-refresh and load-more. Each request carries the tag
 * "刷新" or "加载" as its task description, and the success and failure callbacks branch on that tag.
 * A refresh replaces the list, while a load-more appends to it. The adapter is created on the
 * first result or the first refresh failure, and is only notified after that. No-network and
 * get-data failures are routed into the server-failure handler with a null result.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.adapter.TopicReplaceAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 热门专题列表
 */
public class MHotTopicFragment extends BaseSetFragment {
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private ProgressBar progressBar;
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private TopicReplaceAdapter adapter;
	// Page counter shared by refresh and load-more: a refresh resets it to 0, each
	// load-more asks for the next page, and a failed load-more steps it back.
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_hfragment_hottopic);
		super.onCreate(savedInstanceState);
		// The first load is a refresh of page 0, so it replaces the list and decides whether
		// load-more is allowed.
		getTopicList(0, "刷新");
	}

	private void getTopicList(int current_page, String description) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", SysCache.getUser().getToken());
		paramsMap.put("keytype", "10");
		paramsMap.put("keyid", "1");
		paramsMap.put("current_page", "0");
		paramsMap.put("listtype", "1");
		// This later put replaces the "0" above, so the page sent is always the argument.
		paramsMap.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_TOPIC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject) throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
			case TaskConstant.GET_TOPIC_LIST:
			case TaskConstant.GET_TOPIC_NEAR:
				MResult<Topic> cResult = (MResult<Topic>) result;
				ArrayList<Topic> topicList = cResult.getObjects();
				if ("刷新".equals(netTask.getDescription())) {
					layout.refreshSuccess();
					topics.clear();
					topics.addAll(topicList);
					// A full page means more may follow. With a page size of 20, 20 topics enable
					// load-more and 12 disable it.
					if (topicList.size() >= SysCache.getSysInfo().getSys_pagesize()) {
						layout.setLoadmoreable(true);
					} else {
						layout.setLoadmoreable(false);
					}
				}
				if ("加载".equals(netTask.getDescription())) {
					layout.loadmoreSuccess();
					// An empty page ends paging: load-more is turned off and the user is told the
					// end is reached.
					if (topicList.size() > 0) {
						topics.addAll(topicList);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
					}
				}
				// The adapter is built once from the topics list; after that the list is changed
				// in place and the adapter is notified.
				if (adapter == null) {
					adapter = new TopicReplaceAdapter(this, topics, mListView, null);
					adapter.setEmptyString("没有符合条件的专题");
					mListView.setAdapter(adapter);
				} else {
					adapter.setEmptyString("没有符合条件的专题");
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
		// result may be null here when reached from the get-data or no-network handlers; this
		// branch does not read it.
		switch (netTask.getId()) {
			case TaskConstant.GET_GROUPTYPE:
			case TaskConstant.GET_TOPIC_LIST:
			case TaskConstant.GET_TOPIC_NEAR:
				if ("刷新".equals(netTask.getDescription())) {
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(netTask.getDescription())) {
					// Steps the page counter back so the next load-more asks for the same page
					// again.
					count--;
					layout.loadmoreFailed();
				}
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int failedType, XtomNetTask netTask) {
		// Network-level failures reuse the server-failure handling, so the refresh or load-more
		// animation is still ended.
		super.callBackForGetDataFailed(failedType, netTask);
		callBackForServerFailed(netTask, null);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		super.noNetWork(task);
		callBackForServerFailed(task, null);
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.hott_refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.hott_progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.hott_listview);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				count = 0;
				getTopicList(count, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				count++;
				getTopicList(count, "加载");
			}
		});
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
			case TaskConstant.GET_TOPIC_LIST:
				// Only the list request swaps the progress bar for the list, whether it succeeded
				// or failed.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Gives the list an adapter with a failure message only if none exists yet. After an earlier
	 * success, the old topics stay shown.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new TopicReplaceAdapter(this, topics, mListView, null);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

}
