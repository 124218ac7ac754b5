/*
 * Shows a doctor's service records as a pull-to-refresh list with paged load-more. Loading has two
 * steps: getInfo fetches a summary for doctor_id, and only when that succeeds is the first page of
 * records requested with the REFRESH tag. A pull refresh repeats both steps, while load-more
 * requests only the next page with the LOADMORE tag. The tag travels as the task description, so
 * the success and failure callbacks can tell a refresh from a load-more. Records and summary feed
 * one adapter bound to serviceList, which failures also create so the list can show its
 * empty-state message.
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
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.EServiceJiLuAdapter;
import net.belrirel.expert.entity.ServiceJiLuAuthorInfo;
import net.belrirel.expert.entity.ServiceJiLuInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class EServiceForMotherActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	private ListView mListView;
	private RefreshLoadmoreLayout layout;
	/**
	 * Task descriptions that mark a records request as a first page or a further page.
	 */
	private static final String REFRESH = "refresh", LOADMORE = "loadmore";
	private ArrayList<ServiceJiLuInfo> serviceList = new ArrayList<ServiceJiLuInfo>();
	private EServiceJiLuAdapter adapter;
	private ServiceJiLuAuthorInfo service;
	private String doctor_id;
	/**
	 * index_id holds the id of the last loaded record, or "0" after a refresh.
	 */
	private String index_id = "0", index_type = "1";
	private ProgressBar progressBar;
	/**
	 * True when the shown doctor is the signed-in user; passed to the adapter and checked when
	 * leaving through the title button.
	 */
	private boolean isSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_serviceformother);
		super.onCreate(savedInstanceState);

		getInfo();
	}

	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The summary request carries the user's token and the doctor whose records are listed.
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		RequestInformation information = RequestInformation.GET_PACKDETAIL_COUNT;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<ServiceJiLuAuthorInfo>(jsonObject) {

					@Override
					public ServiceJiLuAuthorInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new ServiceJiLuAuthorInfo(jsonObject);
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
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

	}

	@Override
	protected void getExras() {
		doctor_id = mIntent.getStringExtra("doctor_id");
		// doctor_id must be present in the starting intent, since equals is called on it.
		isSelf = doctor_id.equals(getUser_2().getId());
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelf) {
					// Viewing one's own records flags the doctor home page for a reload when
					// leaving through this button.
					MDoctorHomePageActivity.isNeedFresh = true;
				}
				finish();
			}
		});
		title.setText("服务记录");
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			// Page counter held by this listener, not by the activity; it sets current_page for
			// load-more requests.
			int count = 0;

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				index_id = "0";
				// a refresh reloads from page 0, so paging starts over
				count = 0;
				// Refresh goes through the summary request again; the records list follows from
				// its success callback.
				getInfo();

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

				// Needs a non-empty serviceList; this code turns load-more on only when a refresh
				// returned at least a full page.
				index_id = serviceList.get(serviceList.size() - 1).getId();
				// Pages run 1, 2, ... after the first page "0"; after a refresh the next load-more
				// sends "1" again.
				count++;
				getInfoList(index_id, index_type, null, null, LOADMORE,
						String.valueOf(count));

			}
		});
	}

	private void getInfoList(String index_id, String index_type,
			String index_name, String index_value, String description,
			String current_page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		params.put("keytype", "5");
		// current_page is the only paging value sent, and keytype is fixed at "5".
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_REPLY_LIST1;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				return new MResult<ServiceJiLuInfo>(jsonObject) {

					@Override
					public ServiceJiLuInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new ServiceJiLuInfo(jsonObject);
					}

				};
			}

		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_PACKDETAIL_COUNT:
			// The progress bar covers the first load; once the summary request ends, the list
			// layout takes its place.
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
		case TaskConstant.GET_PACKDETAIL_COUNT:
			MResult<ServiceJiLuAuthorInfo> info = (MResult<ServiceJiLuAuthorInfo>) result;
			switch (info.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Takes the first summary object and only then asks for records page "0", so the
				// summary is ready before the adapter is built.
				service = info.getObjects().get(0);
				getInfoList(index_id, index_type, null, null, REFRESH, "0");

				break;
			case ServiceConstant.STATUS_FAILED:
				// A failed summary ends the refresh and still sets up the adapter so the
				// empty-state message appears.
				layout.refreshFailed();
				failed();
				break;
			}
			break;
		case TaskConstant.GET_REPLY_LIST1:

			MResult<ServiceJiLuInfo> info1 = (MResult<ServiceJiLuInfo>) result;
			// Records results are used without a status check.
			ArrayList<ServiceJiLuInfo> infors = info1.getObjects();
			if (REFRESH.equals(netTask.getDescription())) {
				layout.refreshSuccess();

				serviceList.clear();
				serviceList.addAll(infors);

				// A full first page means more may exist: with a page size of 10, 10 records
				// enable load-more and 7 disable it.
				if (serviceList.size() >= SysCache.getSysInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);

				}
			}
			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page marks the end: load-more is switched off and a toast tells the
				// user.
				if (infors.size() > 0) {
					serviceList.addAll(infors);
				} else {

					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created once and bound to serviceList. Later updates change that same
			// list, hand it the summary the refresh brought and call notifyDataSetChanged.
			if (adapter == null) {
				adapter = new EServiceJiLuAdapter(mContext, serviceList,
						service, mListView, isSelf);
				adapter.setEmptyString("抱歉 \n获取数据失败啦");
				mListView.setAdapter(adapter);
			} else {
				adapter.setService(service);
				adapter.setEmptyString("抱歉 \n获取数据失败啦");
				adapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
		// Passes the result on to the base class after the list is updated.
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	private void failed() {
		// Creates the adapter over whatever serviceList holds, so a first failure shows the
		// empty-state text; an existing adapter and its list are left as they are.
		if (adapter == null) {
			adapter = new EServiceJiLuAdapter(mContext, serviceList, service,
					mListView, isSelf);
			adapter.setEmptyString("抱歉 \n获取数据失败啦");
			mListView.setAdapter(adapter);
		}

	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {

		// Failures are routed by task id, ending whichever indicator the failed request started.
		switch (netTask.getId()) {
		case TaskConstant.GET_PACKDETAIL_COUNT:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_REPLY_LIST1:
			// A failed load-more ends the load-more indicator, a failed refresh the refresh one.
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
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void noNetWork(XtomNetTask task) {

		// A missing network is handled the same way as a failed request.
		switch (task.getId()) {
		case TaskConstant.GET_PACKDETAIL_COUNT:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_REPLY_LIST1:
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
}
