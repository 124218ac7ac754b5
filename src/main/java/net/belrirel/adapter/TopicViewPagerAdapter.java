/*
 * Builds a swipeable set of topic list pages, one for each Params entry, and loads each page's
 * data through its own network worker. instantiateItem inflates a page and pairs an
 * OnStartListener, which picks the request and tracks the page counter, with an
 * OnTaskExecuteListener, which turns each response into list contents and adapters. The first time
 * a page becomes the primary item it starts a refresh. Pages flagged as nearby first wait for a
 * location fix, or use fixed fallback coordinates, and save that position before refreshing. The
 * keytype "6" list chains into a keytype "7" request, and both results feed one combined adapter.
 */
package net.belrirel.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.GroupType;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.adapter.MTopicSearchAdapter;
import net.belrirel.util.XtomLocation;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Pages are never removed from the container, because destroyItem is empty, so each page keeps its
 * worker, listeners and loaded lists for the life of the container.
 */
public class TopicViewPagerAdapter extends PagerAdapter {

	private BaseSetFragment mFragment;
	private Activity mActivity;
	/**
	 * Page count and per-page settings come from this list, and a null list gives zero pages.
	 */
	private ArrayList<Params> paramsList;

	public TopicViewPagerAdapter(BaseSetFragment f, ArrayList<Params> paramsList) {
		this.mFragment = f;
		this.mActivity = f.getActivity();
		this.paramsList = paramsList;
	}

	/**
	 * Request settings for one page; position chooses the request type and adapter when the page
	 * is not a nearby page.
	 */
	public static class Params extends XtomObject {
		String keyid, listtype, keytype;
		int position;
		boolean isNear;
		/**
		 * Cleared on the first setPrimaryItem call, so the initial load runs once per page, not on
		 * every swipe back.
		 */
		boolean isFirstSetPrimary = true;

		public Params(boolean isNear, String keytype, String keyid, String listtype, int position) {
			this.isNear = isNear;
			this.keytype = keytype;
			this.keyid = keyid;
			this.listtype = listtype;
			this.position = position;
		}
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

	}
	
	/**
	 * Casting object to View relies on instantiateItem returning the inflated page view itself.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		if (params.isFirstSetPrimary) {
			if(params.isNear){
				// A nearby page fetches no data until the location callback fires, since the
				// request needs the coordinates stored on the user.
				XtomLocation location=new XtomLocation(mActivity);
				View view = (View) object;
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
				location.setOnLocationListener(new onLocationListener(layout));
				location.getLoaction();
			}else{
				View view = (View) object;
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
				// A non-nearby page triggers its first load by calling the start listener
				// directly, as if the user had pulled to refresh.
				layout.getOnStartListener().onStartRefresh(layout);
			}
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {//在这里为列表设置网络请求的监听
		// A child already at this index is returned as is, without being re-inflated or rewired,
		// which works because destroyItem leaves pages attached.
		View rl = container.getChildAt(position);
		if (rl == null) {
			rl = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.pageritem_rllistview_progress, null);
			
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) rl.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			XtomNetWorker netWorker = new XtomNetWorker(mActivity);
			
			// The task listener receives the whole page view so it can reach the list, the
			// progress bar and the refresh layout.
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(rl,params));
			
			// Every later refresh or load-more on this page goes through this listener and the
			// worker created just above.
			layout.setOnStartListener(new OnStartListener(params,netWorker));
			
			container.addView(rl);
		}
		return rl;
	}
	
	/**
	 * Bridges a location result to the page's refresh layout; on failure or success, the start
	 * listener that instantiateItem attached to that layout is driven.
	 */
	private class onLocationListener implements XtomLocation.onLocationListener {
		
		private RefreshLoadmoreLayout layout;
		
		private onLocationListener(RefreshLoadmoreLayout layout) {
			this.layout=layout;
		}
		
		@Override
		public void onStartLocation() {
		}
		
		@Override
		public void onLocationFailed() {
			// On failure, index 0 of JiNan is stored as latitude and index 1 as longitude, then
			// the success path runs with those values.
			SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
			SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
			// onLoactionSuccess takes longitude first, so index 1 is passed before index 0.
			onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
			
		}
		
		@Override
		public void onLoactionSuccess(Double lng, Double lat) {
			XtomProcessDialog.cancel();
			SysCache.getUser().setLat(String.valueOf(lat));
			SysCache.getUser().setLng(String.valueOf(lng));
		
			// The cast holds because instantiateItem always installs this adapter's
			// OnStartListener on the layout.
			OnStartListener listener = (OnStartListener) layout.getOnStartListener();
			// The position save and the refresh are both queued on the same worker, and the
			// refresh reads the coordinates just written to the user.
			listener.savePosition();
			listener.onStartRefresh(layout);
		}
	}
	
	/**
	 * Holds one page's paging state: current_page begins at zero, and a failed load-more steps it
	 * back, so the retry asks for the same page.
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Integer current_page = 0;
		private Params params;
		private XtomNetWorker netWorker;

		private OnStartListener(Params params, XtomNetWorker netWorker) {
			this.params = params;
			this.netWorker = netWorker;
		}

		/**
		 * Nearby takes precedence, then position 1 loads group types, and any other page loads a
		 * topic list.
		 */
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			if (params.isNear) {
				getTopicByDistance("刷新");
			} else if (params.position == 1) {
				getTopicGroup("刷新");
			} else {
				getTopicList("刷新");
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Example: after a refresh the counter is 0, a load-more sends 1, and if that fails
			// the task listener decrements it back to 0, so the next load-more sends 1 again.
			current_page++;
			if (params.isNear) {
				getTopicByDistance("加载");
			} else if (params.position == 1) {
				getTopicGroup("加载");
			} else {
				getTopicList("加载");
			}
		}
		
		//获取附近专题的请求
		private void getTopicByDistance(String description) {
			// Coordinates come from the cached user, set by the location listener before the first
			// refresh.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("lng", SysCache.getUser().getLng());
			paramsMap.put("lat", SysCache.getUser().getLat());
			paramsMap.put("current_page", current_page.toString());
			RequestInformation information = RequestInformation.GET_TOPIC_NEAR;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap,
					description) {
				@Override
				public Object parse(JSONObject jsonObj) throws DataParseException {
					return new MResult<Topic>(jsonObj) {
						@Override
						public Topic parse(JSONObject jsonObject) throws DataParseException {
							return new Topic(jsonObject);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}

		//获取专题列表的请求
		private void getTopicList(String description) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			// keyid is taken from the current user's id, not from params.keyid.
			paramsMap.put("keyid", SysCache.getUser().getId());
			paramsMap.put("current_page", current_page.toString());
			// keytype "6" adds listtype "1", keytype "7" adds listtype "2", and any other keytype
			// sends no listtype.
			if ("6".equals(params.keytype)) {
				paramsMap.put("listtype", "1");
			}
			if ("7".equals(params.keytype)) {
				paramsMap.put("listtype", "2");
			}

			RequestInformation information = RequestInformation.GET_TOPIC_LIST;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap,
					description) {
				@Override
				public Object parse(JSONObject jsonObj) throws DataParseException {
					return new MResult<Topic>(jsonObj) {
						@Override
						public Topic parse(JSONObject jsonObject) throws DataParseException {
							return new Topic(jsonObject);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}
		
		//发掘专题的请求
		private void getTopicGroup(String description) {
			// Unlike the other requests, this one sends no current_page.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("appfrom", ServiceConstant.APPFROM);
			RequestInformation information = RequestInformation.GET_GROUPTYPE;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap,
					description) {
				@Override
				public Object parse(JSONObject jsonObj) throws DataParseException {
					return new MResult<GroupType>(jsonObj) {
						@Override
						public GroupType parse(JSONObject jsonObject) throws DataParseException {
							return new GroupType(jsonObject);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}

		/**
		 * Sends the cached coordinates with no description, so the refresh and load-more branches
		 * of the task listener do not match it.
		 */
		public void savePosition() {			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("lng", SysCache.getUser().getLng());
			params.put("lat", SysCache.getUser().getLat());

			RequestInformation information = RequestInformation.SAVE_POSITION;
			// The three-argument constructor is used here, unlike the page requests, which pass a
			// refresh or load-more description.
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObj) throws DataParseException {
					return new BaseResult(jsonObj);
				}
			};
			netWorker.executeTask(task);
		}
	}

	/**
	 * Keeps one page's accumulated results; the list fields persist across requests, so a refresh
	 * clears and refills them, and a load-more appends.
	 */
	private class OnTaskExecuteListener extends NetTaskExecuteListener{
		private ArrayList<Topic> topics = new ArrayList<Topic>();
		private ArrayList<Topic> topic_mine = new ArrayList<Topic>();
		private ArrayList<GroupType> groups = new ArrayList<>();
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private ProgressBar progressBar;
		private TopicReplaceAdapter adapter;
		private MTopicSearchAdapter adapter_all;
		private TopicMineAdapter adapter_mine;
		private Params params;
		
		private OnTaskExecuteListener(View rl,Params params) {
			this.layout = (XtomRefreshLoadmoreLayout) rl.findViewById(R.id.refreshLoadmoreLayout);
			this.listView = (XtomListView) layout.findViewById(R.id.listview);
			this.progressBar = (ProgressBar) rl.findViewById(R.id.progressbar);
			this.params=params;
		}
		
		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
			
		}

		/**
		 * Runs after every task, so the progress bar is hidden and the list shown whether the
		 * request succeeded or failed.
		 */
		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType) {
			switch (task.getId()) {
			case TaskConstant.GET_TOPIC_LIST:
			case TaskConstant.GET_GROUPTYPE:
			case TaskConstant.GET_TOPIC_NEAR:
				// Only a failed refresh installs a fallback adapter. A failed load-more closes the
				// load-more indicator and steps current_page back.
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(task.getDescription())) {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			switch (task.getId()) {
			case TaskConstant.GET_TOPIC_LIST: {
				MResult<Topic> myResult = (MResult<Topic>) result;
				ArrayList<Topic> mytopics = myResult.getObjects();
				if ("刷新".equals(task.getDescription())) {
					// For keytype "6" the refresh indicator is not closed here; it stays open
					// until the chained keytype "7" response arrives.
					if ("7".equals(params.keytype))layout.refreshSuccess();
					if ("6".equals(params.keytype)) {
						topic_mine.clear();
						topic_mine.addAll(mytopics);
					} else {
						topics.clear();
						topics.addAll(mytopics);
					}
					// Load-more is enabled only when a full page came back, for example 20 items
					// against a page size of 20, while 12 items disable it.
					if (mytopics.size() >= SysCache.getSysInfo().getSys_pagesize())
						layout.setLoadmoreable(true);
					else
						layout.setLoadmoreable(false);
				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreSuccess();
					if (mytopics.size() > 0) {
						topics.addAll(mytopics);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}
				//keytype为6的列表获取到以后，转而去请求keytype为7的列表
				if("6".equals(params.keytype)){
					// Switching keytype and refreshing resets current_page to 0 and requests the
					// second list through the same worker.
					params.keytype="7";
					layout.getOnStartListener().onStartRefresh(layout);
				}else{
					// Any keytype other than "6" ends up here, resetting keytype to "6" so the
					// next refresh starts the chain again, and the combined adapter shows both
					// lists.
					params.keytype="6";
					if (adapter_mine == null) {
						adapter_mine = new TopicMineAdapter(mActivity, topic_mine, topics, listView,null);
						adapter_mine.setEmptyString("您没有专题");
						listView.setAdapter(adapter_mine);
					} else {
						adapter_mine.setEmptyString("您没有专题");
						adapter_mine.notifyDataSetChanged();
					}
				}
			}
				break;
			// Group types are shown with a different adapter, built on the fragment rather than
			// the activity.
			case TaskConstant.GET_GROUPTYPE: {
				MResult<GroupType> tResult = (MResult<GroupType>) result;
				ArrayList<GroupType> types = tResult.getObjects();
				if ("刷新".equals(task.getDescription())) {
					layout.refreshSuccess();
					groups.clear();
					groups.addAll(types);
					if (types.size() >= SysCache.getSysInfo().getSys_pagesize()) {
						layout.setLoadmoreable(true);
					} else {						
						layout.setLoadmoreable(false);
					}
				}
				if ("加载".equals(task.getDescription()))
				{
					layout.loadmoreSuccess();
					if (types.size() > 0) {						
						groups.addAll(types);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}
				// The adapter is created once and bound to the lists kept in this listener, so
				// later responses only mutate those lists and notify it.
				if (adapter_all == null){
					adapter_all = new MTopicSearchAdapter(mFragment, groups, listView);
					adapter_all.setEmptyString("专题类型为空");
					listView.setAdapter(adapter_all);
				}
				else{	
					adapter_all.setEmptyString("专题类型为空");
					adapter_all.notifyDataSetChanged();
				}
			}
				break;
			case TaskConstant.GET_TOPIC_NEAR: {
				MResult<Topic> neResult = (MResult<Topic>) result;
				ArrayList<Topic> neartopics = neResult.getObjects();
				if ("刷新".equals(task.getDescription())) {
					layout.refreshSuccess();
					topics.clear();
					topics.addAll(neartopics);
					if (neartopics.size() >= SysCache.getSysInfo().getSys_pagesize())
						layout.setLoadmoreable(true);
					else
						layout.setLoadmoreable(false);
				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreSuccess();
					if (neartopics.size() > 0) {
						topics.addAll(neartopics);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}
				// The last constructor argument is an empty string for nearby pages and null
				// otherwise.
				if (adapter == null) {
					adapter = new TopicReplaceAdapter(mFragment, topics, listView,params.isNear?"":null);
					adapter.setEmptyString("没有符合条件的专题");
					listView.setAdapter(adapter);
				} else {	
					adapter.setEmptyString("没有符合条件的专题");
					adapter.notifyDataSetChanged();
				}
			}
				break;
			}
		}
		
		/**
		 * Handles server errors like network failures: a refresh installs the failure text, and a
		 * load-more rolls back the page counter.
		 */
		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			switch (task.getId()) {
			case TaskConstant.GET_TOPIC_LIST:
			case TaskConstant.GET_GROUPTYPE:
			case TaskConstant.GET_TOPIC_NEAR:
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(task.getDescription())) {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			}
		}
		
		//刷新失败时，若列表还没有适配器，则设置适配器并显示失败提示
		private void failed() {
			// An adapter is installed only if none exists yet, so data shown after an earlier
			// success stays visible and keeps its own empty text.
			if (params.position==1) {
				if (adapter_all == null) {
					adapter_all = new MTopicSearchAdapter(mFragment,groups, listView);
					adapter_all.setEmptyString("获取数据失败啦");
					listView.setAdapter(adapter_all);
				}
			}else if(params.position==0){
				if(adapter_mine==null){
					adapter_mine=new TopicMineAdapter(mActivity, topic_mine, topics, listView, null);
					adapter_mine.setEmptyString("获取数据失败啦");
					listView.setAdapter(adapter_mine);
				}
			}else {
				if (adapter == null) {
					adapter = new TopicReplaceAdapter(mFragment, topics, listView,params.isNear?"":null);
					adapter.setEmptyString("获取数据失败啦");
					listView.setAdapter(adapter);
				}
			}
		}

	}
}
