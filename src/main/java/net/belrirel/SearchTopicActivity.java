/*
 * Searches topics by a typed keyword and shows them in a paged list with pull-to-refresh and
 * load-more. Every request is built in getTopics, which tags it with the description "刷新" for a
 * first page or "加载" for a following page. The success, failure, request-error and no-network
 * callbacks all branch on that tag. The topics list is shared with an adapter created on first
 * use, so changing the list and notifying the adapter updates the view. current_page advances only
 * after a load-more page comes back.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.TopicAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchTopicActivity extends BaseActivity {

	private String keytype;
	/**
	 * The search keyword is set only when the search button is pressed, so requests made before
	 * that send it unset.
	 */
	private String keyid;
	private String grouptype_id;
	private String group_name;

	private Button left, ensure;
	private ImageButton clear;
	private Button right;
	private TextView title;
	private EditText mEditText;

	private XtomListView listView;
	private TopicAdapter adapter;
	private RefreshLoadmoreLayout layout;

	/**
	 * Index of the last page received; 0 is the first page.
	 */
	private int current_page = 0;
	private ArrayList<Topic> topics = new ArrayList<Topic>();

	/**
	 * True only for a request started from the search button, so only that request shows the
	 * progress dialog.
	 */
	private boolean isShowProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchtopic);
		super.onCreate(savedInstanceState);
		// Asks for the soft keyboard to be visible when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Builds a GET_TOPIC_LIST request for the given page with listtype fixed at "2". The
	 * description is stored on the task and read back in the callbacks to tell refresh from
	 * load-more.
	 */
	private void getTopics(int current_page, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("listtype", "2");
		params.put("grouptype_id", grouptype_id);
		params.put("group_name", group_name);
		params.put("current_page", String.valueOf(current_page));

		RequestInformation info = RequestInformation.GET_TOPIC_LIST;
		XtomNetTask netTask = new XtomNetTask(info.getTaskID(),
				info.getUrlPath(), params, description) {

			@Override
			public Object parse(JSONObject src) throws DataParseException {
				// Each object in the response list becomes a Topic, so the success callback
				// receives an MResult<Topic>.
				return new MResult<Topic>(src) {
					@Override
					public Topic parse(JSONObject jso)
							throws DataParseException {
						return new Topic(jso);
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
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mEditText = (EditText) findViewById(R.id.edittext);
		clear = (ImageButton) findViewById(R.id.button);
		ensure = (Button) findViewById(R.id.m_button_0);

		listView = (XtomListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);

	}

	@Override
	protected void getExras() {
		grouptype_id = mIntent.getStringExtra("grouptype_id");
		group_name = mIntent.getStringExtra("grouptype_name");
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		title.setText("搜索专题");

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);

		// 列表的操作监听器
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// 刷新，从序列的第一页开始加载数据
				current_page = 0;
				getTopics(current_page, "刷新");

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The next page is requested. The page index advances only when that page loads.
				getTopics(current_page + 1, "加载");
			}
		});

		
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the text field; the stored keyword and the topics already shown are
				// kept.
				mEditText.setText(null);
			}
		});
		
		ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = mEditText.getText().toString();
				// A search runs only when isNull rejects the key. It restarts at page 0 and shows
				// the progress dialog.
				if (!isNull(key)) {
					keyid = key;
					current_page = 0;
					isShowProgress=true;
					getTopics(0, "刷新");
				}
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_LIST: {
			// The cast holds because getTopics always parses GET_TOPIC_LIST responses into
			// MResult<Topic>.
			MResult<Topic> cResult = (MResult<Topic>) result;
			ArrayList<Topic> tops = cResult.getObjects();

			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();

				topics.clear();
				topics.addAll(tops);
				// A full page means more may follow: with a page size of 10, 10 results enable
				// load-more and 7 disable it.
				if (tops.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					// 设置加载更多的状态
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}

			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// The page advances even when it comes back empty, so current_page counts pages
				// answered, not pages that held data.
				current_page++;
				if (tops.size() > 0) {
					topics.addAll(tops);
				} else {
					// An empty page marks the end of the results.
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(this, "已经到最后啦");
				}
			}

			// The adapter is made on the first answer and keeps the same topics list, so later
			// changes need only notifyDataSetChanged.
			if (adapter == null) {
				adapter = new TopicAdapter(mContext, topics, listView, "SearchTopicActivity");
				adapter.setEmptyString("抱歉 没有\n符合条件的专题");
				listView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉 没有\n符合条件的专题");
				adapter.notifyDataSetChanged();
			}
			break;
		}
		}
	}

	/**
	 * Sets up an adapter with a failure message only when none exists yet; an existing adapter
	 * keeps its list and its empty text.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new TopicAdapter(mContext, topics, listView, "SearchTopicActivity");
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult result) {

		switch (taskID) {
		case TaskConstant.GET_TOPIC_LIST:
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshFailed();
				failed();
			}

			if ("加载".equals(netTask.getDescription())) {
				// current_page is left unchanged, so the next load-more asks for the same page
				// again.
				layout.loadmoreFailed();
			}
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {

		// Handled the same way as a server failure, then the task is passed on to the base
		// implementation.
		switch (netTask.getId()) {
		case TaskConstant.GET_TOPIC_LIST:
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshFailed();
				failed();
			}

			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
			}
			break;

		}
		super.noNetWork(netTask);
	}

	/**
	 * 后台数据获取失败，如请求异常
	 */
	@Override
	protected void callBackForGetDataFailed(int ErrorType, XtomNetTask netTask) {

		// Request errors end the refresh or load-more state in the same way as a server failure.
		switch (netTask.getId()) {
		case TaskConstant.GET_TOPIC_LIST:
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshFailed();
				failed();
			}

			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
			}
			break;

		}
	}

	/**
	 * Topic results are handled in the overloads that also receive the task, because its
	 * description is needed; these two stay empty.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_LIST:
			if (isShowProgress) {
				XtomProcessDialog.show(mContext, null);
			}
			// The flag is cleared after every topic request starts, so pull-refresh and load-more
			// run without the dialog.
			isShowProgress = false;
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {

		case TaskConstant.GET_TOPIC_LIST:
			// Cancel runs even when no dialog was shown. The list layout is made visible once any
			// topic request ends, whatever its outcome.
			XtomProcessDialog.cancel();
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics page timing, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("SearchTopicActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchTopicActivity");
		MobclickAgent.onPause(this);
	}

}
