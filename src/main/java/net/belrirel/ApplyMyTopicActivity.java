/*
 * Shows join requests for topics in two tabs, chosen by keytype, with pull-to-refresh and
 * page-by-page loading. Checking a radio button resets the list, the adapter and the page, then
 * sends a fresh GET_JOIN_LIST request. Refresh and load-more send the same request, and the task
 * description tells the two apart. Results land in callBackForServerSuccess, which drops answers
 * for a tab no longer shown, then merges them into topicList and hands that to showList. Server,
 * data and network failures of the list request all go through failed, which rolls back the page
 * counter when a load-more fails.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.ApplyTopicAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ApplyTopicInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专题申请：keytype 1 别人申请加入我的专题（可同意/拒绝，即ApplyTopicAdapter的"2"），2 我申请加入的专题（其"1"）
 */
public class ApplyMyTopicActivity extends BaseActivity {
	private Button left;
	private TextView title;
	private RadioGroup group;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ListView mListView;
	private ApplyTopicAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<ApplyTopicInfo> topicList = new ArrayList<ApplyTopicInfo>();
	/**
	 * Holds "1" or "2" after getExras; it is rewritten on every tab change and sent with each
	 * request.
	 */
	private String keytype;
	/**
	 * Zero-based page sent to the server; refresh sets it to 0, and load-more adds 1 before
	 * sending.
	 */
	private int current_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_applymytopic);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds one list request from the current token, keytype and page. The description ("刷新" or
	 * "加载") travels with the task and later tells the callbacks whether to replace or append.
	 */
	private void getJoinList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_JOIN_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<ApplyTopicInfo>(jsonObject) {
					@Override
					public ApplyTopicInfo parse(JSONObject jsonObject) throws DataParseException {
						return new ApplyTopicInfo(jsonObject);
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
		keytype = mIntent.getStringExtra("keytype");
		// Anything other than "2", including a missing extra, becomes "1".
		if (!"2".equals(keytype))
			keytype = "1";
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		group = (RadioGroup) findViewById(R.id.radiogroup1);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("专题申请");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getJoinList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				current_page++;
				getJoinList("加载");
			}
		});
		// 选中即按对应keytype重新加载（首次由此发出请求）
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				// radiobutton_02 maps to keytype "1" and the other button to "2", matching the
				// button checked at the end of setListener. For example, a missing extra gives
				// "1", radiobutton_02 is checked, and this line sets "1" again.
				keytype = checkedId == R.id.radiobutton_02 ? "1" : "2";
				topicList.clear();
				// Dropping the adapter makes showList build a new one, because the adapter's mode
				// depends on keytype.
				adapter = null;
				mListView.setAdapter(null);
				progressBar.setVisibility(View.VISIBLE);
				current_page = 0;
				getJoinList("刷新");
			}
		});
		((RadioButton) findViewById("1".equals(keytype) ? R.id.radiobutton_02
				: R.id.radiobutton_01)).setChecked(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_JOIN_LIST:
			// 切换页签后，旧页签的迟到结果丢弃
			if (!keytype.equals(netTask.getParams().get("keytype")))
				return;
			ArrayList<ApplyTopicInfo> infors = ((MResult<ApplyTopicInfo>) result).getObjects();
			// A refresh replaces the list and allows load-more only when a full page came back:
			// with a page size of 10, 10 items keep it on and 7 turn it off. A load-more appends,
			// and an empty page switches load-more off.
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				topicList.clear();
				topicList.addAll(infors);
				layout.setLoadmoreable(infors.size() >= SysCache.getSysInfo().getSys_pagesize());
			} else {
				layout.loadmoreSuccess();
				if (infors.size() > 0) {
					topicList.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The empty text follows the tab; keytype "2" is the user's own applications.
			showList("2".equals(keytype) ? "您还没有申请加入专题" : "还没有人申请加入您的专题");
			break;
		case TaskConstant.CHECK_JOIN:
			// 审核结果以服务器为准，重新加载
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// Paging restarts at 0 because a "刷新" result replaces the whole list instead of
			// appending to it.
			current_page = 0;
			getJoinList("刷新");
			break;
		}
	}

	private void showList(String empty) {
		// The adapter is created once per tab; later calls only swap the empty text and notify.
		if (adapter == null) {
			adapter = new ApplyTopicAdapter(mContext, topicList, "1".equals(keytype) ? "2" : "1");
			adapter.setEmptyString(empty);
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString(empty);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
		// The server message is shown for every task, but the paging UI is touched only for the
		// list request.
		if (taskID == TaskConstant.GET_JOIN_LIST)
			failed(netTask);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Data and no-network failures share the same rollback before the base class runs its own
		// handling.
		if (netTask.getId() == TaskConstant.GET_JOIN_LIST)
			failed(netTask);
		super.callBackForGetDataFailed(type, netTask);
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		if (netTask.getId() == TaskConstant.GET_JOIN_LIST)
			failed(netTask);
		super.noNetWork(netTask);
	}

	/**
	 * Undoes the page increment of a failed load-more; for example, page 3 goes back to 2, so the
	 * next attempt asks for 3 again. A failed refresh keeps the old rows and shows the error text
	 * as the empty text.
	 */
	private void failed(XtomNetTask netTask) {
		if ("加载".equals(netTask.getDescription())) {
			current_page--;
			layout.loadmoreFailed();
		} else {
			layout.refreshFailed();
			showList("获取数据失败啦");
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Once a list answer has come back, the spinner gives way to the list.
		if (taskID == TaskConstant.GET_JOIN_LIST) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
	}
}
