/*
 * Shows the signed-in user's block list as a paged, pull-to-refresh list whose rows can be opened
 * or, in edit mode, removed. getMember sends a GET_CLIENT_LIST request with keytype "4", the
 * user's own id and current_page. The framework callbacks then route the parsed MResult of User
 * back by task id. A "刷新" (refresh) description replaces the contents of blackers, "加载更多" (load
 * more) appends to it, and the failure handlers roll the page counter back. Replies to
 * REMOVE_FRIEND shrink the same list and show or hide the title-bar button.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.BlackListAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class BlackListActivity extends BaseActivity {

	private Button left, right;
	private TextView title;
	/**
	 * Zero-based page index sent with each list request. Refresh resets it to 0, and load-more
	 * raises it before sending, so a failed load-more must lower it again.
	 */
	private int current_page = 0;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ListView mListView;
	private BlackListAdapter mAdapter;
	/**
	 * Rows handed to the adapter. The list starts empty, is refilled or appended to by list
	 * replies, and shrinks on removal replies.
	 */
	private ArrayList<User> blackers = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blacklist);
		super.onCreate(savedInstanceState);
		getMember("刷新");
	}

	/**
	 * The description string travels on the task and is read back in the callbacks to tell a
	 * refresh from a load-more. With any other string, the success callback neither replaces nor
	 * appends rows.
	 */
	private void getMember(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "4");
		params.put("keyid", getUser_2().getId());
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_CLIENT_LIST;
		// The task's parse wraps the JSON reply in an MResult and builds each item with the User
		// JSON constructor.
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
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText(R.string.blacklist);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText(R.string.jiechu);
		if (blackers == null) {
			right.setVisibility(View.INVISIBLE);
		} else {
			right.setVisibility(View.VISIBLE);
		}
		// Toggles an edit mode kept in this listener's own isEditing flag. The first click
		// switches the label to ok and asks the adapter to show its remove buttons; the next click
		// restores the label and hides them. Clicks are ignored until the first reply has created
		// the adapter.
		right.setOnClickListener(new OnClickListener() {
			private boolean isEditing = false;

			@Override
			public void onClick(View v) {
				if (mAdapter == null)
					return;
				if (isEditing) {
					right.setText(R.string.jiechu);
					mAdapter.hideRemoveButton();
				} else {
					right.setText(R.string.ok);
					mAdapter.showRemoveButton();
				}
				isEditing = !isEditing;

			}
		});
		// Set at setup, before any data has arrived; a row opens its user once the list holds one.
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (blackers.size() == 0) // the empty list's placeholder row
						return;
					User mUser = (User) v.getTag();

					// Routing checks clienttype first, so a user with clienttype "1" opens
					// MMotherHomePageActivity even if its id is "1". Only a user with another
					// client type and id "1" reaches DoctorHomePage_24hActivity, and every other
					// user opens MDoctorHomePageActivity.
					Intent it;
					// clienttype==1==个人，其他为医院自带专家
					if ("1".equals(mUser.getClienttype())) {
						it = new Intent(mContext, MMotherHomePageActivity.class);
					} else if ("1".equals(mUser.getId())) {// 24小时主页
						it = new Intent(mContext, DoctorHomePage_24hActivity.class);
					} else {
						it = new Intent(mContext, MDoctorHomePageActivity.class);
					}
					// Every target receives the row's id as client_id and keytype "1".
					it.putExtra("client_id", mUser.getId());
					it.putExtra("keytype", "1");// 个人
					mContext.startActivity(it);
				}
			});

		// Refresh restarts at page 0. Load-more moves to the next page before requesting it, and
		// the failure handlers undo that step.
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getMember("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				current_page++;
				getMember("加载更多");
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			MResult<User> mResult = (MResult<User>) result;
			ArrayList<User> infors = mResult.getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				blackers.clear();
				blackers.addAll(infors);
				// More pages are offered only when a refresh filled a whole page. With a system
				// page size of 10, 10 rows enable load-more and 7 disable it.
				if (blackers.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载更多".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty load-more page means the end was reached, so load-more is switched off
				// and the toast is shown. The page counter stays advanced.
				if (infors.size() > 0) {
					blackers.addAll(infors);
					mAdapter.notifyDataSetChanged();
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}

			// The adapter is made on the first reply, or earlier by failed(). Setting the empty
			// text again here replaces failed()'s error message once a reply arrives.
			if (mAdapter == null) {

				mAdapter = new BlackListAdapter(mContext, blackers, mListView);
				mAdapter.setEmptyString("抱歉 \n目前您没有黑名单");
				mListView.setAdapter(mAdapter);

			} else {
				mAdapter.setEmptyString("抱歉 \n目前您没有黑名单");
				mAdapter.notifyDataSetChanged();
			}
			// The unblock button is hidden while the list is empty, since there is nothing to
			// remove.
			if (blackers == null || blackers.size() == 0) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			break;
		case TaskConstant.REMOVE_FRIEND:// 移除黑名单
			// Drops whatever user the adapter holds in its user field and redraws. This runs
			// before the status is read, and either status only toasts the server's message.
			blackers.remove(mAdapter.user);
			mAdapter.notifyDataSetChanged();
			if (blackers.size() == 0) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			}
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Task failures and noNetWork share this handling. A failed load-more lowers current_page
		// back, for example from 2 to 1, and either kind of request ends its animation.
		switch (netTask.getId()) {
		case TaskConstant.GET_CLIENT_LIST:

			if ("加载更多".equals(netTask.getDescription())) {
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
		case TaskConstant.GET_CLIENT_LIST:
			if ("加载更多".equals(task.getDescription())) {
				current_page--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;

		}
	}

	/**
	 * Builds an adapter with an error message as its empty text only when none exists yet. A list
	 * that already loaded keeps its rows and adapter.
	 */
	private void failed() {
		if (mAdapter == null) {
			mAdapter = new BlackListAdapter(mContext, blackers, mListView);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * A progress dialog covers only removal requests; list requests show the progress bar instead.
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.REMOVE_FRIEND:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	/**
	 * After a list request the first-load progress bar is swapped for the list, and after a
	 * removal the dialog is closed.
	 */
	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.REMOVE_FRIEND:
			XtomProcessDialog.cancel();
			break;
		}
	}

}
