/*
 * Shows the posts of the person whose id arrives as the client_id extra, as a paged
 * pull-to-refresh list whose feed can be switched from a drop-down under the title. getBlogs sends
 * a GET_BLOG_LIST request with the current keytype, client_id and current_page. The reply returns
 * through callBackForServerSuccess, where the task's description decides whether blogs is replaced
 * or appended. The checkable title toggles a dialog whose radio buttons reset paging, set keytype
 * and refetch; any radio click also closes the dialog, which unchecks the title. The
 * server-failure, network and fetch-failure paths all funnel into the same page rollback and
 * failed().
 */
package net.belrirel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.BlogAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class BlogByAuthorActivity extends BaseActivity {
	private Button left, right;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private CheckBox mtitle;
	private BlogAdapter mAdapter;
	private ListView mListView;
	private Dialog mDialog;
	private int position;
	private ArrayList<Blog> blogs = new ArrayList<Blog>();// 帖子列表
	private int current_page = 0;
	/**
	 * Sent as the keytype parameter. The dialog sets it to "1", "2" or "3", and the first two
	 * radio buttons both choose "1".
	 */
	private String keytype = "1";// 个人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blogbyauthor);
		super.onCreate(savedInstanceState);
		Tag = BlogByAuthorActivity.class.getSimpleName();
		getBlogs("刷新");
	}

	/**
	 * The description is read back in the success and failure callbacks, and only the two strings
	 * used in this class are recognised there.
	 */
	private void getBlogs(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_BLOG_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Blog>(jsonObject) {

					@Override
					public Blog parse(JSONObject jsonObject) throws DataParseException {
						return new Blog(jsonObject);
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
		mtitle = (CheckBox) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);

	}

	/**
	 * Builds the dialog on the first call and reuses it afterwards. Every call flips it between
	 * shown and cancelled, so a second title tap closes it.
	 */
	private void showDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.dialog);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.title)).getBitmap();
			params.alpha = 1.0f;// 透明度
			// Pushes the top-anchored dialog down by the title drawable's height less 10 pixels; a
			// 96-pixel-high bitmap, for example, gives y = 86.
			params.y = mBitmap.getHeight() - 10; // 距离顶端距离

			dialogWindow.setAttributes(params);
			mDialog.setContentView(R.layout.dialog_blogbyauthor);
			// Any way of closing, whether a radio click or a touch outside, unchecks the title, so
			// its checked state follows whether the dialog is open.
			mDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mtitle.setChecked(false);
				}
			});
			setDialog();
		}
		if (mDialog.isShowing()) {
			mDialog.cancel();
		} else {

			mDialog.show();
		}
	}

	private void setDialog() {
		RadioGroup mGroup = (RadioGroup) mDialog.findViewById(R.id.radiogroup);
		// Each choice restarts at page 0 with its keytype and refreshes. Choosing the button that
		// is already checked fires no change, so that click only closes the dialog.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_0:
					current_page = 0;
					keytype = "1";
					getBlogs("刷新");
					break;
				case R.id.radiobutton_1:
					current_page = 0;
					keytype = "1";
					getBlogs("刷新");
					break;
				case R.id.radiobutton_2:
					current_page = 0;
					keytype = "2";
					getBlogs("刷新");
					break;
				case R.id.radiobutton_3:
					current_page = 0;
					keytype = "3";
					getBlogs("刷新");
					break;
				}
			}
		});
		setDialogCancel(R.id.radiobutton_0);
		setDialogCancel(R.id.radiobutton_1);
		setDialogCancel(R.id.radiobutton_2);
		setDialogCancel(R.id.radiobutton_3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK reply to request code 0 stores the returned position and reloads the list
		// under the refresh description.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				position = data.getIntExtra("position", 0);
				log_i("position=" + position);
				getBlogs("刷新");
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Makes a click on the given radio button close the dialog, so picking a feed dismisses the
	 * drop-down.
	 */
	private void setDialogCancel(int id) {
		RadioButton mbt = (RadioButton) mDialog.findViewById(id);
		mbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}

	private String client_id;
	private boolean isMe;

	@Override
	protected void getExras() {
		// 没有的(必传)
		client_id = mIntent.getStringExtra("client_id");
		isMe = (client_id.equals(getUser_2().getId())) ? true : false;
	}

	@Override
	protected void setListener() {
		if (isMe) {
			mtitle.setText("我的帖子");
		} else {
			mtitle.setText("TA的帖子");
		}
		// On one's own posts, a title tap first flags a home page to reload, the mother page when
		// the user's clienttype is "1" and the doctor page otherwise, and then toggles the dialog.
		mtitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMe) {

					if ("1".equals(getUser_2().getClienttype())) {
						MMotherHomePageActivity.isNeedFresh = true;
					} else {
						MDoctorHomePageActivity.isNeedFresh = true;
					}
				}
				showDialog();
			}
		});
		left.setText(R.string.back);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setVisibility(View.GONE);
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getBlogs("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load-more increments the page before the request; a failed request rolls the
				// counter back.
				current_page++;
				getBlogs("加载更多");
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			MResult<Blog> mResult = (MResult<Blog>) result;
			ArrayList<Blog> infors = mResult.getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				blogs.clear();
				blogs.addAll(infors);
				// A refresh that returns at least the system page size allows load-more. With a
				// page size of 20, 20 posts enable it and 12 disable it.
				if (blogs.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载更多".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page ends paging and shows the toast. Non-empty pages are appended and
				// are redrawn by the adapter branch below.
				if (infors.size() > 0) {
					blogs.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}

			// Created on the first reply or by failed(). Setting the empty text again on each
			// reply replaces failed()'s error text.
			if (mAdapter == null) {
				mAdapter = new BlogAdapter(mContext, blogs, mListView, "BlogByAuthorActivity");
				mAdapter.setEmptyString("抱歉 \n您没有发表帖子");
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setEmptyString("抱歉 \n您没有发表帖子");
				mAdapter.notifyDataSetChanged();
			}
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			// Server errors and lack of network both end the refresh or load-more animation and fall
			// back to a failure message if no list exists yet.
			if ("加载更多".equals(netTask.getDescription())) {
				// Lowering current_page undoes load-more's increment, so a failed request for page
				// 3 leaves the counter at 2.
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
		case TaskConstant.GET_BLOG_LIST:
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

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// The base class handles the failure first, then noNetWork is reused so a failed fetch
		// rolls back paging the same way as a missing network.
		super.callBackForGetDataFailed(type, netTask);
		noNetWork(netTask);
	}

	/**
	 * Gives the list an adapter with an error text as its empty message only if none exists yet,
	 * so posts that already loaded stay.
	 */
	private void failed() {
		if (mAdapter == null) {
			mAdapter = new BlogAdapter(mContext, blogs, mListView, "BlogByAuthorActivity");
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Swaps the first-load progress bar for the list once a list request has returned.
	 */
	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

}
