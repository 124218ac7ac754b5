/*
 * Home screen that loads the user's profile into a list adapter and keeps an activity count in
 * sync with chat updates. The profile request runs on create and on pull-to-refresh. The first
 * success builds the adapter; later ones update it and force a count request. Count requests are
 * otherwise limited to one per three minutes via SysCache.dynamicTime. Each count result redraws
 * the list and passes a message total to the hosting ESidebarActivity after a one-second delay. A
 * failed first load still builds the adapter from the cached user.
 */
package net.belrirel.expert.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.chat.ChatFresh;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.ESidebarActivity;
import net.belrirel.expert.adapter.EFirstPageNewAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.DynamicCount;
import net.belrirel.model.entity.User;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * @category 专家首页
 */
public class EFirstpageFragment extends EBaseFragment implements
		ChatFresh.ChatFreshListener {

	private ListView listView;
	private EFirstPageNewAdapter adapter;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private DynamicCount dycount;
	private ESidebarActivity mActivity;
	/**
	 * Starts as the cached user so failed() can show something before the server replies.
	 */
	private User user = SysCache.getUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_fragment_firstpage);
		// The host is cast to ESidebarActivity, so this fragment must be placed in that activity.
		mActivity = (ESidebarActivity) getActivity();
		super.onCreate(savedInstanceState);
		getInfor();
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	private void getInfor() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", SysCache.getUser().getToken());
		map.put("keytype", "1");
		map.put("keyid", SysCache.getUser().getId());
		RequestInformation requestInfo = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(),
				requestInfo.getUrlPath(), map) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}

	private void getDynamicCount(boolean isChat) {
		long nowtime = System.currentTimeMillis();
		long del = nowtime - SysCache.dynamicTime;
		// isChat bypasses the three-minute (180000 ms) limit; e.g. a resume two minutes after the
		// last request sends nothing.
		if (isChat || del >= 3 * 60 * 1000) {
			// 获取动态次数
			String request_time = XtomSharedPreferencesUtil.get(mActivity,
					"request_time");
			if (isNull(request_time)) {
				// With no stored request_time the server is sent a zero timestamp.
				request_time = "0000-00-00 00:00:00";
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", SysCache.getUser().getToken());
			map.put("request_time", request_time);
			final RequestInformation requestInformation = RequestInformation.GET_DYNAMIC_COUNT;
			getDataFromServer(new XtomNetTask(
					requestInformation.getTaskID(), requestInformation
							.getUrlPath(), map) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<DynamicCount>(jsonObject) {

						@Override
						public DynamicCount parse(JSONObject jsonObject)
								throws DataParseException {
							return new DynamicCount(jsonObject);
						}
					};
				}
			});
			// The timestamp is updated when the request is sent, not when it succeeds, so a failed
			// request still starts a new three-minute wait.
			SysCache.dynamicTime = nowtime;
		}
	}

	@Override
	protected void setListener() {
		setTitle("首页");
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getInfor();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}
		});
		// Only refresh is used; load-more is turned off.
		layout.setLoadmoreable(false);
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {

		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;

		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			MResult<User> base = (MResult<User>) result;
			user = base.getObjects().get(0);
			// A null adapter means this is the first successful load; a later one is a refresh,
			// which also requests a fresh count.
			if (adapter == null) {
				adapter = new EFirstPageNewAdapter(getActivity(), user);
				listView.setAdapter(adapter);
			} else {
				adapter.setUser(user);
				getDynamicCount(true);
			}

			break;
		case TaskConstant.GET_DYNAMIC_COUNT:
			layout.refreshSuccess();
			MResult<DynamicCount> result3 = (MResult<DynamicCount>) result;
			dycount = result3.getObjects().get(0);
			String count = dycount.getDynamic_count();
			if (adapter != null) {
				adapter.setDycount(count);
				// chatFresh redraws the list and schedules the message-count update.
				chatFresh();
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_DYNAMIC_COUNT:
			layout.refreshFailed();
			break;
		case TaskConstant.GET_HOMEPAGE:
			failed();
			break;

		}
	}

	private void failed() {
		layout.refreshFailed();
		// Builds the adapter from the cached user so the list is not left without an adapter after
		// a failed first load.
		if (adapter == null) {
			adapter = new EFirstPageNewAdapter(getActivity(), user);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		if (netTask.getId() == TaskConstant.GET_HOMEPAGE) {
			failed();
		} else if (netTask.getId() == TaskConstant.GET_DYNAMIC_COUNT) {
			layout.refreshFailed();
		}
	}

	@Override
	protected void callBackForGetDataFailed(int stateCode, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_DYNAMIC_COUNT:
			layout.refreshFailed();
			break;
		
		case TaskConstant.GET_HOMEPAGE:
			failed();
			break;
		
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(int stateCode, int taskId) {
		// Failures of the count request are silenced here; other tasks keep the base handling.
		switch (taskId) {
		case TaskConstant.GET_DYNAMIC_COUNT:
			
			break;
		default:
			super.callBackForGetDataFailed(stateCode, taskId);
		}
	}

	@Override
	public void onResume() {
		// Redraws before registering for chat updates; the listener is removed in both onStop and
		// onDestroy.
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
		// Passes false, so the three-minute limit applies to this request.
		getDynamicCount(false);
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
	}

	@Override
	public void chatFresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			setMessCount();
		}
	}
	
	private void setMessCount(){
		layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reads the adapter's count one second after the redraw and passes it to the host
				// activity.
				mActivity.setMessCount(adapter.getFirCount());
			}
		}, 1000);
	}

}
