/*
 * Loads a paged list of users from the GET_CLIENT_LIST request and shows them through
 * MDoctorAdapter. The request parameters depend on the keytype intent extra. Page 0 is fetched as
 * soon as the screen is created, and again on each pull-to-refresh; load-more requests the page
 * after current_page. The task description, "刷新" for refresh or "加载" for load-more, is how the
 * callbacks tell the two apart: a refresh replaces the shared users list and a load-more appends
 * to it. On a failed refresh, an error message is shown only if no adapter exists yet.
 */
package net.belrirel.mother;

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
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MDoctorAdapter;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 根据 医院名字 科室名字 请求 本医院的医生 列表
 */
public class MDoctorByHospital extends BaseActivity {

	private String hospital_name;
	private String dept_name;
	private String keytype;
	private Button left, right;
	private TextView title;
	private ArrayList<User> users = new ArrayList<User>();
	private RefreshLoadmoreLayout layout;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Index of the last page successfully loaded; it is reset to 0 on refresh and incremented only
	 * when a load-more returns rows.
	 */
	private int current_page;
	private MDoctorAdapter adapter;
	private String titleName;
	private String isback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.m_activity_doctorbyhospital);
		super.onCreate(savedInstanceState);
		// getDoctorList reads keytype, so it runs only after super.onCreate.
		getDoctorList(0, "刷新");
	}

	/**
	 * Only keytype "8" omits the token. The keyid value depends on keytype: "23" sends the
	 * hospital plus the dept, "22" and "29" send the dept name, "17" and "26" send "1", and "8"
	 * sends the hospital name. Any other keytype sends no keyid. The parameter current_page hides
	 * the field of the same name.
	 */
	private void getDoctorList(final int current_page, String description) {
		HashMap<String, String> params = new HashMap<String, String>();

		if (!"8".equals(keytype)) {
			params.put("token", getUser_2().getToken());
		}

		params.put("keytype", keytype);

		if ("23".equals(keytype)) {

			params.put("keyid", hospital_name);
			params.put("dept", dept_name);
		}

		if ("22".equals(keytype)) {

			params.put("keyid", dept_name);
		}

		if ("17".equals(keytype)) {

			params.put("keyid", "1");
		}

		if ("26".equals(keytype)) {

			params.put("keyid", "1");
		}

		if ("29".equals(keytype)) {

			params.put("keyid", dept_name);
		}

		if ("8".equals(keytype)) {
			// keyid 为 医院名字
			params.put("keyid", hospital_name);
		}

		params.put("current_page", String.valueOf(current_page));
		params.put("clienttype", "2");

		RequestInformation information = RequestInformation.GET_CLIENT_LIST;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@SuppressWarnings("unchecked")
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("doctor-->" + jsonObject);
				
				// Wraps the response in an MResult whose list items are each built as a User from
				// their JSON object.
				return new MResult<User>(jsonObject){
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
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
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

	}

	@Override
	protected void getExras() {

		hospital_name = mIntent.getStringExtra("hospital_name");
		dept_name = mIntent.getStringExtra("dept_name");
		keytype = mIntent.getStringExtra("keytype");
		titleName = mIntent.getStringExtra("title");
		isback = mIntent.getStringExtra("isback");
		log_i("----------------keytype = " + keytype);
	}

	@Override
	protected void setListener() {

		// Only keytype "8" titles the screen with the title extra; every other keytype uses the
		// department name.
		if ("8".equals(keytype)) {
			title.setText(titleName);
		} else {
			title.setText(dept_name);
		}

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setVisibility(View.INVISIBLE);

		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resets the counter before requesting, so that load-more continues from page 1
				// after a refresh.
				current_page = 0;
				getDoctorList(current_page, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page number advances only once the next page has loaded, so a retry after a
				// failed load asks for the same page again.
				getDoctorList(current_page + 1, "加载");
			}
		});

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_CLIENT_LIST:
			// Runs after every GET_CLIENT_LIST reply, whether it succeeded or failed, swapping the
			// progress bar for the list.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}


	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult netBaseResult) {

		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
		{
			
			@SuppressWarnings("unchecked")
			MResult<User> base = (MResult<User>) netBaseResult;
			// This local list hides the users field, which is written through this.users.
			ArrayList<User> users = base.getObjects();

			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				this.users.clear();
				this.users.addAll(users);
				// A full page means more may exist. For example, with a page size of 20, a refresh
				// returning 20 rows enables load-more, and one returning 19 rows disables it.
				if (users.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}

			}

			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page ends paging and tells the user that the end of the list has been
				// reached; the page counter does not move.
				if (users.size() > 0) {
					current_page++;
					this.users.addAll(users);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(this, "已经到最后啦");
				}
			}

			// The adapter is created once, with the same users list object, plus keytype and
			// isback; later replies only mutate that list and notify.
			if (adapter == null) {
				adapter = new MDoctorAdapter(mContext, this.users, listView,
						null, keytype, isback);
				adapter.setEmptyString(getEmptyString());
				listView.setAdapter(adapter);

			} else {
				adapter.setEmptyString(getEmptyString());
				adapter.notifyDataSetChanged();
			}
			break;
		}

		}

	}

	private String getEmptyString() {
		return "抱歉 没有\n符合条件的医生";
	}

	@Override
	protected void callBackForServerSuccess(int taskID,
			BaseResult netBaseResult) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult netBaseResult) {

		switch (netTask.getId()) {

		case TaskConstant.GET_CLIENT_LIST:
			// A failed refresh leaves any previously loaded list in place; a failed load-more only
			// resets the footer, and current_page is unchanged.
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

	/***
	 * 加载 消息失败 显示的界面
	 */
	private void failed() {
		// Creates an adapter only when none exists yet, so the failure message appears only if
		// nothing has loaded. This adapter is built without keytype or isback.
		if (adapter == null) {
			adapter = new MDoctorAdapter(mContext, users, listView, null);
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);

		}

	}

	@Override
	protected void callBackForServerFailed(int taskID,
			BaseResult netBaseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(int errorType, XtomNetTask netTask) {
		switch (netTask.getId()) {

		case TaskConstant.GET_CLIENT_LIST:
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

    @Override
    protected void noNetWork(XtomNetTask netTask) {
        switch (netTask.getId()) {

        case TaskConstant.GET_CLIENT_LIST:
            if ("刷新".equals(netTask.getDescription())) {
                layout.refreshFailed();
                failed();
            }

            if ("加载".equals(netTask.getDescription())) {
                layout.loadmoreFailed();
            }
            break;
            
    }

        // The superclass handler still runs after the layout has been reset.
        super.noNetWork(netTask);
    }
}
