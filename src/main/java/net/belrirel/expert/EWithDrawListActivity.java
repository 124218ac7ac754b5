/*
 * Lists the user's withdrawal records as pages, with pull-to-refresh and load-more. Requests use
 * index_id as a cursor: "0" asks for the first page, and a load-more sends the id of the last
 * record held. Each task carries a REFRESH or LOADMORE description, and the success and failure
 * callbacks read it back to tell which gesture to finish and whether to replace or extend
 * withdrawlist. A single adapter wraps withdrawlist, so it shows changes to that list after
 * notifyDataSetChanged.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.View;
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
import net.belrirel.expert.adapter.EWithDrawListAdapter;
import net.belrirel.expert.entity.EWithDrawInfo;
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
 * 提现列表
 * 
 */
public class EWithDrawListActivity extends BaseActivity {

	private Button left, right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ListView mListView;
	private EWithDrawListAdapter adapter;
	private ArrayList<EWithDrawInfo> withdrawlist = new ArrayList<EWithDrawInfo>();
	/**
	 * Paging cursor sent as index_id, reset to "0" on refresh and moved to the last loaded id on
	 * load-more.
	 */
	private String index_id = "0";
	private final static String REFRESH = "refresh";
	private final static String LOADMORE = "loadmore";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_withdrawlist);
		super.onCreate(savedInstanceState);
		// The first page loads as soon as the screen is created, tagged as a refresh.
		getInfo(null, null, REFRESH);
	}

	/**
	 * index_name and index_value are sent only when non-empty, and every call here passes null, so
	 * only token, index_id and the fixed index_type "1" go out.
	 */
	private void getInfo(String index_name, String index_value,
			String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("index_id", index_id);
		params.put("index_type", "1");
		if (!isNull(index_name)) {
			params.put("index_name", index_name);
		}
		if (!isNull(index_value)) {
			params.put("index_value", index_value);
		}
		RequestInformation information = RequestInformation.GET_WITHDRAW_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<EWithDrawInfo>(jsonObject) {

					@Override
					public EWithDrawInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new EWithDrawInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return false;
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
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.e_listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title.setText("提现记录");
		right.setVisibility(View.INVISIBLE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				index_id = "0";
				getInfo(null, null, REFRESH);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Needs at least one loaded record, and load-more is only enabled after a first
				// page that filled a whole page.
				index_id = withdrawlist.get(withdrawlist.size() - 1).getId();
				getInfo(null, null, LOADMORE);

			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	/**
	 * Runs after every reply for this task, so the spinner is replaced by the list whether the
	 * request worked or not.
	 */
	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_WITHDRAW_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_WITHDRAW_LIST:
			MResult<EWithDrawInfo> baseResult = (MResult<EWithDrawInfo>) result;
			ArrayList<EWithDrawInfo> infors = baseResult.getObjects();
			if (REFRESH.equals(netTask.getDescription())) {
				layout.refreshSuccess();
				withdrawlist.clear();
				withdrawlist.addAll(infors);
				// With a page size of 10, a first page of 10 records turns load-more on and a page
				// of 7 turns it off.
				if (withdrawlist.size() >= SysCache.getSysInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// A short but non-empty page keeps load-more on, so the next load-more gets an
				// empty page and only then switches it off with the end-of-list toast.
				if (infors.size() > 0) {
					withdrawlist.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created once over withdrawlist itself; after that only the empty text
			// is reset, replacing any failure text set by failed(), and the list view is told to
			// redraw.
			if (adapter == null) {
				adapter = new EWithDrawListAdapter(mContext, withdrawlist);
				adapter.setEmptyString("抱歉 目前\n没有提现记录");
				mListView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉 目前\n没有提现记录");
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Both a failed request and having no network end the refresh or load-more and, if no
		// adapter exists yet, show an empty list with a failure message.
		switch (netTask.getId()) {
		case TaskConstant.GET_WITHDRAW_LIST:
			// Any description other than LOADMORE, including the initial load, is finished as a
			// refresh.
			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_WITHDRAW_LIST:
			if (LOADMORE.equals(task.getDescription())) {
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		default:
			break;
		}
	}

	/**
	 * Only acts when no adapter exists yet; once records have been shown, a later failure leaves
	 * them on screen.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new EWithDrawListAdapter(mContext, withdrawlist);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}
}
