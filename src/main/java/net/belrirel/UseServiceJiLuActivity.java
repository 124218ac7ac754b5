/*
 * Shows the paged usage records of one purchased service (packpay_id), with pull-to-refresh and
 * load-more. Each request carries index_id: "0" for the first page, or the id of the last loaded
 * record for the next page. It also carries a description of refresh or loadmore, which the
 * success callback reads to either replace or extend serviceList. One adapter, created on the
 * first result, is kept over that same list and redrawn with notifyDataSetChanged. Network and
 * data failures end the layout's running refresh or load-more, and show an error text only if no
 * adapter exists yet.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.UseServiceJiLuAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.UseServiceInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Title: UseServiceJiLuActivity
 * 
 * Description:使用服务记录
 * 
 */
public class UseServiceJiLuActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;
	private ListView mListView;
	private RefreshLoadmoreLayout layout;
	private ArrayList<UseServiceInfo> serviceList = new ArrayList<UseServiceInfo>();
	/**
	 * Paging cursor: "0" asks for the first page; otherwise it holds the id of the last record
	 * already shown.
	 */
	private String index_id = "0";
	/**
	 * 服务ID
	 */
	private String packpay_id;
	/**
	 * 服务类型
	 */
	private String packtype;
	/**
	 * 妈妈昵称
	 */
	private String nickname;

	/**
	 * These strings travel as the task description and tell the callbacks whether to replace or
	 * append.
	 */
	private static final String REFRESH = "refresh";
	private static final String LOADMORE = "loadmore";

	private UseServiceJiLuAdapter adapter;

	private int position;

	private String replytype;
	/**
	 * 妈妈ID
	 */
	private String mother_id;
	/**
	 * 是否是本人
	 */
	private boolean isSelf;

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_servicejilu);
		super.onCreate(savedInstanceState);

		// packpay_id is set only in getExras, so that must have run during super.onCreate for this
		// request to carry it.
		getInfo(packpay_id, "1", null, null, REFRESH);

	}

	private void getInfo(String packpay_id, String index_type,
			String index_name, String index_value, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packpay_id", packpay_id);
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		// Optional filters are left out of the request when isNull reports them empty; every
		// caller in this class passes null for both and "1" as index_type.
		if (!isNull(index_name))
			params.put("index_name", index_name);
		if (!isNull(index_value))
			params.put("index_value", index_value);

		RequestInformation i = RequestInformation.M_GET_PACKDETAIL_LIST;

		XtomNetTask task = new XtomNetTask(i.getTaskID(), i.getUrlPath(),
				params, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<UseServiceInfo>(jsonObject) {

					@Override
					public UseServiceInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new UseServiceInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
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
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		packpay_id = mIntent.getStringExtra("packpay_id");
		packtype = mIntent.getStringExtra("packtype");
		nickname = mIntent.getStringExtra("nickname");
		mother_id = mIntent.getStringExtra("mother_id");

		// mother_id must be present in the intent, or equals throws; isSelf is true when the
		// record owner is the logged-in user.
		isSelf = mother_id.equals(getUser_2().getId());
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		title.setText("使用记录");

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {

				// Resetting the cursor first makes the refresh fetch the first page again.
				index_id = "0";
				getInfo(packpay_id, "1", null, null, REFRESH);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Uses the last record's id as the cursor; the list must be non-empty here, or
				// get(-1) throws.
				index_id = serviceList.get(serviceList.size() - 1).getId();
				getInfo(packpay_id, "1", null, null, LOADMORE);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// A result for this request code stores the returned position and replytype and
			// reloads the first page.
			if (requestCode == R.id.e_textview4) {
				position = data.getIntExtra("position", 0);
				replytype = data.getStringExtra("replytype");
				log_i("position=" + position + "replytype=" + replytype);

				index_id = "0";
				getInfo(packpay_id, "1", null, null, REFRESH);

				// Runs before the re-fetch returns, so it only redraws the current list; the
				// adapter must already exist.
				adapter.notifyDataSetChanged();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

		switch (TaskID) {
		case TaskConstant.M_GET_PACKDETAIL_LIST:
			// After each list request returns, the loading bar gives way to the list layout.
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
		case TaskConstant.M_GET_PACKDETAIL_LIST:

			MResult<UseServiceInfo> baseResult = (MResult<UseServiceInfo>) result;
			ArrayList<UseServiceInfo> infors = baseResult.getObjects();

			if (REFRESH.equals(netTask.getDescription())) {
				layout.refreshSuccess();
				serviceList.clear();
				serviceList.addAll(infors);

				// Load-more is enabled only when the first page comes back full: with a page size
				// of 20, 20 records enable it and 12 disable it.
				if (serviceList.size() >= SysCache.getSysInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}

			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreSuccess();

				// A non-empty page is appended even if it is shorter than the page size. Load-more
				// stays on until a page comes back empty, which disables it and shows an
				// end-of-list toast.
				if (infors.size() > 0) {
					serviceList.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}

			}

			// The adapter holds serviceList itself, so later clear and addAll calls show up after
			// notifyDataSetChanged without building a new adapter.
			if (adapter == null) {
				adapter = new UseServiceJiLuAdapter(mContext, serviceList,
						packtype, getUser_2().getClienttype(), nickname, isSelf);
				adapter.setEmptyString("抱歉 \n目前没有使用记录");
				mListView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉 \n目前没有使用记录");
				adapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	private void failed() {
		// The error empty text is set only when no adapter exists yet; after a successful load, a
		// failure leaves the shown records as they are.
		if (adapter == null) {
			adapter = new UseServiceJiLuAdapter(mContext, serviceList,
					packtype, getUser_2().getClienttype(), nickname, isSelf);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}

	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {

		switch (netTask.getId()) {
		case TaskConstant.M_GET_PACKDETAIL_LIST:
			// Ends whichever animation matches the failed task, so the layout does not stay in its
			// loading state.
			if (LOADMORE.equals(netTask.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.M_GET_PACKDETAIL_LIST:
			// With no network, the handling is the same as in callBackForGetDataFailed.
			if (LOADMORE.equals(task.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
			failed();
			break;

		default:
			break;
		}
	}
}
