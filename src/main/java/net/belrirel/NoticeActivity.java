/*
 * Shows the system notices of one keytype and can clear them all. Paging is by cursor instead of
 * page number. index_id is "0" for a refresh and the id of the last shown notice for a load-more,
 * so each GET_NOTICE_LIST request carries the last id seen. Success results replace or extend
 * noticeList according to the task description. A confirmed clear sends CLEAR_NOTICE and empties
 * the list locally. Server, data and network failures of the list request all go through failed.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.SystemNoticeReplaceAdatper;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.model.entity.NoticeInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 系统消息列表（keytype 1），可清空
 */
public class NoticeActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ListView mListView;
	private SystemNoticeReplaceAdatper adapter;
	/**
	 * Shared with the adapter and changed in place; load-more reads its last element to build the
	 * cursor.
	 */
	private ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	private String keytype;
	/**
	 * Cursor sent as index_id: "0" on refresh, otherwise the id of the last loaded notice.
	 */
	private String index_id = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
		getNoticeList("刷新");
	}

	private void getNoticeList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("index_id", index_id);
		params.put("index_type", "1");
		RequestInformation information = RequestInformation.GET_NOTICE_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<NoticeInfo>(jsonObject) {
					@Override
					public NoticeInfo parse(JSONObject jsonObject) throws DataParseException {
						return new NoticeInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Asks the server to clear every notice of this keytype; the local list is emptied only after
	 * success.
	 */
	private void clearNotice() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		RequestInformation information = RequestInformation.CLEAR_NOTICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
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
		if (isNull(keytype))
			keytype = "1";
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
		title.setText("系统消息");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("清空");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing needs a confirm, and the cancel button does nothing.
				new AlertDialog.Builder(mContext).setMessage("确定要清空所有信息吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearNotice();
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				index_id = "0";
				getNoticeList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The next page is keyed by the last loaded notice; for example, if the last row
				// has id 41, "41" is sent.
				index_id = noticeList.get(noticeList.size() - 1).getId();
				getNoticeList("加载");
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_NOTICE_LIST:
			ArrayList<NoticeInfo> infors = ((MResult<NoticeInfo>) result).getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(infors);
				// A refresh keeps load-more on only for a full page: with a page size of 10, 10
				// notices keep it on and 6 turn it off.
				layout.setLoadmoreable(infors.size() >= SysCache.getSysInfo().getSys_pagesize());
			} else {
				layout.loadmoreSuccess();
				if (infors.size() > 0) {
					noticeList.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			showList("您目前没有系统消息");
			break;
		case TaskConstant.CLEAR_NOTICE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// The list is emptied locally instead of being fetched again. Load-more is turned off
			// because there is no last id left to page from.
			noticeList.clear();
			layout.setLoadmoreable(false);
			showList("您目前没有系统消息");
			break;
		}
	}

	private void showList(String empty) {
		if (adapter == null) {
			// The adapter receives the user's token as well as the list.
			adapter = new SystemNoticeReplaceAdatper(mContext, noticeList, getUser_2().getToken());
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
		// The server message is shown for every task, but the paging UI is changed only for the
		// list request.
		if (taskID == TaskConstant.GET_NOTICE_LIST)
			failed(netTask);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Data and no-network failures share the same handling before the base class runs its own.
		if (netTask.getId() == TaskConstant.GET_NOTICE_LIST)
			failed(netTask);
		super.callBackForGetDataFailed(type, netTask);
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		if (netTask.getId() == TaskConstant.GET_NOTICE_LIST)
			failed(netTask);
		super.noNetWork(netTask);
	}

	private void failed(XtomNetTask netTask) {
		// A failed load-more needs no rollback, because index_id is worked out from the list again
		// on the next try. A failed refresh keeps the old rows and shows the error text.
		if ("加载".equals(netTask.getDescription())) {
			layout.loadmoreFailed();
		} else {
			layout.refreshFailed();
			showList("获取数据失败啦");
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Only clearing shows a blocking dialog; list loads use the spinner and the refresh
		// layout.
		if (taskID == TaskConstant.CLEAR_NOTICE)
			XtomProcessDialog.show(mContext, "正在删除信息");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// List answers reveal the list, and clear answers close the dialog opened before the
		// request.
		switch (taskID) {
		case TaskConstant.GET_NOTICE_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.CLEAR_NOTICE:
			XtomProcessDialog.cancel();
			break;
		}
	}
}
