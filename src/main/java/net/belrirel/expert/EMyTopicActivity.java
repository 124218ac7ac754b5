/*
 * Shows the user's topics in two lists: the ones they created and the ones they joined. A refresh
 * first requests created topics (keytype 6) and, once that succeeds, chains a request for joined
 * topics (keytype 7), so the refresh indicator finishes only after the second reply. Load more
 * pages only the joined list, appending to it. Both requests share GET_TOPIC_LIST and are told
 * apart in the callbacks by their description ("刷新" refresh, "加载" load) and their keytype
 * parameter. Failures on load roll back the page counter so the same page is asked for again.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.adapter.TopicMineAdapter;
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
 * 专家专题
 * 
 */
public class EMyTopicActivity extends BaseActivity {

	// ************************************************** 定义变量

	private Button left;
	private Button right;
	private TextView title;
	private XtomListView mListView;
	private TopicMineAdapter mAdapter;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;

	/**
	 * Page index sent with both requests; reset to 0 on every refresh and raised by one on each
	 * load more.
	 */
	private int current_page = 0;

	/**
	 * topics holds joined topics and grows with load more; topic_mine holds created topics and is
	 * only replaced on refresh. Both are passed to one adapter and mutated in place.
	 */
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private ArrayList<Topic> topic_mine = new ArrayList<Topic>();

	// ************************************************* Activity生命周期开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_mytopic);

		super.onCreate(savedInstanceState);
		getCreatTopics("刷新");
	}

	/**
	 * 我创建的专题
	 * 
	 * @param Description
	 *            "刷新" 或 "加载"，返回时据此区分
	 */
	private void getCreatTopics(String Description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// keytype is what the success callback checks to decide which list a refresh reply fills;
		// listtype 1 asks for created topics.
		params.put("keytype", "6");
		params.put("keyid", getUser_2().getId());
		params.put("listtype", "1"); // 1 创建的 2参与的
		params.put("current_page", String.valueOf(current_page));

		RequestInformation information = RequestInformation.GET_TOPIC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params, Description) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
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

	/**
	 * 参与的专题
	 */
	private void getJoinTopics(String Description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// Joined topics use keytype 7 and listtype 2.
		params.put("keytype", "7"); // 6 ,我创建的 7我参与的
		params.put("keyid", getUser_2().getId());
		params.put("listtype", "2");
		params.put("current_page", String.valueOf(current_page));

		RequestInformation information = RequestInformation.GET_TOPIC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params, Description) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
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
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	// 完成findView
	@Override
	protected void findView() {

		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);

	}

	// 完成getExras
	@Override
	protected void getExras() {
	}

	// 完成setListener
	@Override
	protected void setListener() {
		title.setText("我的专题");

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh starts from page 0 with the created list; the joined list is fetched
				// after it succeeds.
				current_page = 0;
				getCreatTopics("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Only the joined list is paged, so load more calls getJoinTopics with the next
				// page.
				current_page++;
				getJoinTopics("加载");
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// A RESULT_OK answer for request 1 reloads both lists from the first page.
				current_page = 0;
				getCreatTopics("刷新");
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ************************************************* 网络连接相关

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_TOPIC_LIST:
			// Runs after every topic list reply, success or failure, swapping the progress bar for
			// the list.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(
			int taskID, XtomNetTask task, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_LIST:
			MResult<Topic> cResult = (MResult<Topic>) result;
			ArrayList<Topic> topicList = cResult.getObjects();

			if ("刷新".equals(task.getDescription())) {
				// In a refresh, the created reply (6) does not end the refresh; only the joined
				// reply (7) calls refreshSuccess.
				String keytype = task.getParams().get("keytype");
				if ("7".equals(keytype)) {
					layout.refreshSuccess();
				}
				if ("6".equals(keytype)) {
					topic_mine.clear();
					topic_mine.addAll(topicList);
				} else {
					topics.clear();
					topics.addAll(topicList);
				}

				// A full page means more may follow. With a page size of 20, a created reply of 3
				// first disables load more, then a joined reply of 20 enables it, since the joined
				// reply comes last.
				if (topicList.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
				if ("6".equals(keytype)) {// 创建专题获取成功 调用参与专题
					// Chains the second half of the refresh; the current page is still 0 here.
					getJoinTopics("刷新");
				}
			}
			if ("加载".equals(task.getDescription())) {
				layout.loadmoreSuccess();
				// Load more stays enabled after a short page and is only turned off when a page
				// comes back empty, e.g. 20, then 5, then 0 with the last-page toast.
				if (topicList.size() > 0) {
					topics.addAll(topicList);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(this, "已经到最后啦");
				}

			}
			if (mAdapter == null) {
				mAdapter = new TopicMineAdapter(this, topic_mine, topics,
						mListView, "");
				mAdapter.setEmptyString("您没有专题");
				mListView.setAdapter(mAdapter);
			} else {

				// Resets the empty text in case failed() had set the failure message on an earlier
				// attempt.
				mAdapter.setEmptyString("您没有专题");
				mAdapter.notifyDataSetChanged();
			}
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(
			int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_LIST:
			if ("加载".equals(netTask.getDescription())) {
				// Undo the increment from onStartLoadmore so the next load asks for the same page.
				current_page--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}

	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_TOPIC_LIST:
			if ("加载".equals(task.getDescription())) {
				current_page--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		super.callBackForGetDataFailed(type, netTask);
		// A failed fetch is handled the same way as having no network.
		noNetWork(netTask);
	}

	private void failed() {
		// Only builds the adapter when none exists, so earlier lists stay on screen and keep their
		// empty text.
		if (mAdapter == null) {
			mAdapter = new TopicMineAdapter(this, topic_mine, topics,
					mListView, "");
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
