/*
 * Lists the users a given user follows, or that user's fans, with refresh and page-by-page
 * loading. onCreate sends the first GET_CLIENT_LIST request. Refresh and load-more resend it with
 * current_page reset or raised by one. The task description ("刷新" or "加载") decides in the success
 * callback whether users is replaced or extended. Server, data and network failures all go through
 * failed, which rolls a failed load-more back by one page.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.ContactsAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 某用户(keyid)的关注(keytype 1)或粉丝(keytype 2)列表
 */
public class ContactsActivity extends BaseActivity {
	private Button left;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ContactsAdapter adapter;
	/**
	 * Shared with ContactsAdapter and changed in place, so notifyDataSetChanged is enough to
	 * redraw.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private String keytype;
	private String keyid;
	/**
	 * Zero-based page number sent with each request.
	 */
	private int current_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts);
		super.onCreate(savedInstanceState);
		// This request reads keytype and keyid, so it must run only after getExras has filled
		// them.
		getUserList("刷新");
	}

	private void getUserList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("current_page", String.valueOf(current_page));
		params.put("clienttype", "0");
		RequestInformation information = RequestInformation.GET_CLIENT_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						return new User(jsonObject);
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
		keyid = mIntent.getStringExtra("keyid");
		// 未传keyid时（查看自己主页）为当前用户
		if (isNull(keyid))
			keyid = getUser_2().getId();
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		// Any keytype other than "1", including a missing one, gets the second title and the
		// second empty text.
		title.setText("1".equals(keytype) ? "关注" : "粉丝");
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
				getUserList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				current_page++;
				getUserList("加载");
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		// Other task ids are ignored; the only request this screen sends is the list request.
		if (taskID != TaskConstant.GET_CLIENT_LIST)
			return;
		ArrayList<User> list = ((MResult<User>) result).getObjects();
		// On refresh the list is replaced, and load-more stays on only for a full page: with a
		// page size of 20, 20 users keep it on and 12 turn it off. On load-more, an empty page
		// switches it off.
		if ("刷新".equals(netTask.getDescription())) {
			layout.refreshSuccess();
			users.clear();
			users.addAll(list);
			layout.setLoadmoreable(list.size() >= SysCache.getSysInfo().getSys_pagesize());
		} else {
			layout.loadmoreSuccess();
			if (list.size() > 0) {
				users.addAll(list);
			} else {
				layout.setLoadmoreable(false);
				XtomToastUtil.showShortToast(mContext, "已经到最后啦");
			}
		}
		showList("1".equals(keytype) ? "没有关注" : "没有粉丝");
	}

	private void showList(String empty) {
		if (adapter == null) {
			// The adapter also gets the list view; it is built once and afterwards only refreshed.
			adapter = new ContactsAdapter(mContext, users, mListView);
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
		// The message is shown for every task, but the paging state is changed only for the list
		// request.
		if (taskID == TaskConstant.GET_CLIENT_LIST)
			failed(netTask);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Data and no-network failures share the same rollback before the base class handles them.
		if (netTask.getId() == TaskConstant.GET_CLIENT_LIST)
			failed(netTask);
		super.callBackForGetDataFailed(type, netTask);
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		if (netTask.getId() == TaskConstant.GET_CLIENT_LIST)
			failed(netTask);
		super.noNetWork(netTask);
	}

	/**
	 * A failed load-more undoes its page increment, for example 2 back to 1, so the retry asks for
	 * the same page. A failed refresh keeps the old rows and shows the error text as the empty
	 * text.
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
		// The spinner gives way to the list once a list answer has come back.
		if (taskID == TaskConstant.GET_CLIENT_LIST) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
	}
}
