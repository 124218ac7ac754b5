/*
 * Supplies the pages of a ViewPager, each a pull-to-refresh list filled from the server for one
 * Params entry. instantiateItem builds each page once, giving its RefreshLoadmoreLayout an
 * OnStartListener that sends list requests through a per-page XtomNetWorker, and an
 * OnTaskExecuteListener that handles the results for that same page. setPrimaryItem starts a
 * page's first refresh the first time it becomes current, so pages load lazily. The listeners
 * share state through the layout: the result listener reads the start listener back to roll back
 * its page counter or start a follow-up refresh, and tells refresh from load-more by the task's
 * description string.
 */
package net.belrirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.model.entity.User;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class LianXiViewPagerAdapter extends PagerAdapter{
	
	private Activity mActivity;
	/**
	 * Indexed by page position in getCount, setPrimaryItem and instantiateItem, so entries must
	 * stay in page order.
	 */
	private ArrayList<Params> paramsList;
	
	public static class Params extends XtomObject{
		
		String keytype;   //keytype    1：关注  2：粉丝   3：好友  6：我的专题 7：全部自己专题
		int position;  //页码
		
		/**
		 * Cleared after the first automatic refresh in setPrimaryItem, so returning to the page
		 * later does not reload it.
		 */
		boolean isFirstSetPrimary = true; //是否是第一次设置为当前页

		public Params(String keytype, int position) {
			super();
			this.keytype = keytype;
			this.position = position;
		}
	}
	
	public LianXiViewPagerAdapter(Context mContext,ArrayList<Params> items) {
		super();
		// Throws ClassCastException unless the context is an Activity, which is then used for
		// inflating, net workers and toasts.
		this.mActivity = (Activity)mContext;
		this.paramsList = items;
	}

	@Override
	public int getCount() {
		return paramsList==null?0:paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the object instantiateItem returns, so identity comparison is
		// enough.
		return view==object;
	}
	
	/**
	 * Pages are never removed from the container, so every inflated view and its listeners stay
	 * alive and instantiateItem can find them again by index.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		
		Params params = paramsList.get(position);
		if(params.isFirstSetPrimary){
			// Calling onStartRefresh directly follows the same path as a user pull: the page
			// counter resets to 0 and a refresh request is sent.
			RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout)((View)object).findViewById(R.id.refreshLoadmoreLayout);
			refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
			params.isFirstSetPrimary = false;
		}
		
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// The child at index position is taken as this page's view, which relies on pages being
		// added in position order; a page is built only when no child is there, so each gets one
		// net worker and one listener pair.
		View view = container.getChildAt(position);
		if(view==null){
			view = LayoutInflater.from(mActivity).inflate(R.layout.pageritem_rllistview_progress, null);
			
			RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout)view.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			
			XtomNetWorker netWorker = new XtomNetWorker(mActivity);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view,params));
			refreshLoadmoreLayout.setOnStartListener(new OnStartListener(params, netWorker));
			
			container.addView(view);
		}
		
		return view;
	}
	
	/**
	 * 网络加载事件监听器
	 *
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener{

		private Params params;
		/**
		 * Zero-based page index sent to the server; refresh resets it to 0, load-more increments
		 * it first, and a failed load-more in onServerFailed decrements it again so the same page
		 * is requested next time.
		 */
		private Integer current_page = 0;
		
		private XtomNetWorker netWorker;
		
		private OnStartListener(Params params,XtomNetWorker netWorker) {
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			current_page = 0;
			// The description doubles as the refresh or load marker, and the result listener
			// compares task descriptions against these exact strings.
			getUserList("刷新");
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			current_page++;
			getUserList("加载");
		}
		
		private void getUserList(String description){
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// Needs a cached user; its token and id are sent, so the lists are fetched for that
			// user.
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			paramsMap.put("keyid", SysCache.getUser().getId());
			paramsMap.put("current_page", current_page.toString());
			paramsMap.put("clienttype", "0");
			
			// Every request from this listener uses GET_CLIENT_LIST; only keytype from Params and
			// current_page vary between requests.
			RequestInformation information = RequestInformation.GET_CLIENT_LIST;
			XtomNetTask task = new XtomNetTask(
					information.getTaskID(), 
					information.getUrlPath(), 
					paramsMap, 
					description) {
				// Wraps the response in an MResult whose entries are each built as a User.
				@Override
				public Object parse(JSONObject response) throws DataParseException {
					return new MResult<User>(response){

						@Override
						public User parse(JSONObject json) throws DataParseException {
							return new User(json);
						}
						
					};
				}
			};
			
			netWorker.executeTask(task);
		}
	}
	
	private class OnTaskExecuteListener extends NetTaskExecuteListener{
		
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		private Params params;
		
		/**
		 * These lists back the adapters below and are cleared and refilled in place, so
		 * notifyDataSetChanged shows the new contents.
		 */
		private ArrayList<Topic> topics = new ArrayList<>();
		private ArrayList<Topic> topic_mine = new ArrayList<>();
		private ArrayList<User> users = new ArrayList<User>();
		
		private TopicMineAdapter adapter_mine;
		private ContactsAdapter adapter;

		private OnTaskExecuteListener(View pageritem,Params params) {
			super();
			this.layout = (XtomRefreshLoadmoreLayout)pageritem.findViewById(R.id.refreshLoadmoreLayout);
			this.progressBar = (ProgressBar)pageritem.findViewById(R.id.progressbar);
			this.listView = (XtomListView)layout.findViewById(R.id.listview);
			this.params = params;
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {

		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			// Hides the initial spinner and shows the list after every finished task, success or
			// failure.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task,
				int failedType) {
			// A network failure ends the refresh or load-more as a refused request does.
			onServerFailed(netWorker, task, null);
		}

		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
			
			switch (task.getId()) {
			case TaskConstant.GET_CLIENT_LIST://获得联系人列表
				MResult<User> cResult = (MResult<User>)result;
				ArrayList<User> users = cResult.getObjects();
				
				if("刷新".equals(task.getDescription())){
					layout.refreshSuccess();
					this.users.clear();
					this.users.addAll(users);
					
					// With a page size of 20, a refresh returning 20 users enables load-more,
					// while 15 disables it because a short page is taken as the last.
					if(users.size()>=SysCache.getSysInfo().getSys_pagesize())
					layout.setLoadmoreable(true);
					else
					layout.setLoadmoreable(false);
				}
				if("加载".equals(task.getDescription())){
					layout.loadmoreSuccess();
					// Only an empty load-more page ends paging; a nonempty page is appended and
					// load-more stays on.
					if(users.size()>0){
						this.users.addAll(users);
					}
					else{
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}
				
				// Created on the first result and reused afterwards, since it shares this.users.
				if(adapter==null){
					adapter = new ContactsAdapter(mActivity, this.users, listView);
					adapter.setEmptyString(getEmptyString());
					listView.setAdapter(adapter);
				}
				else{
					adapter.setEmptyString(getEmptyString());
					adapter.notifyDataSetChanged();
				}
				
				break;
				
			case TaskConstant.GET_TOPIC_LIST://更新我的专题数据
				MResult<Topic> mResult = (MResult<Topic>)result;
				ArrayList<Topic> data = mResult.getObjects();
				
				if("刷新".equals(task.getDescription())){
					
					// Only the keytype 7 refresh ends the refresh animation; a keytype 6 refresh
					// is followed by a second request below.
					if("7".equals(params.keytype))
					layout.refreshSuccess();
					
					if("6".equals(params.keytype)){//我的专题
						this.topic_mine.clear();
						this.topic_mine.addAll(data);
					}
					else{//全部专题
						this.topics.clear();
						this.topics.addAll(data);
					}
					
					if(data.size()>=SysCache.getSysInfo().getSys_pagesize())
					layout.setLoadmoreable(true);
					else
					layout.setLoadmoreable(false);
				}
				if("加载".equals(task.getDescription())){
					layout.loadmoreSuccess();
					if(data.size()>0){
						this.topics.addAll(data);
					}
					else{
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}
				
				// A keytype 6 result fills topic_mine, flips keytype to 7 and starts another
				// refresh; that result fills topics, ends the refresh, flips keytype back to 6 and
				// binds TopicMineAdapter with both lists.
				if("6".equals(params.keytype)){
					params.keytype = "7";
					layout.getOnStartListener().onStartRefresh(layout);
				}
				else{
					params.keytype = "6";
					
					if(adapter_mine==null){
						adapter_mine = new TopicMineAdapter(mActivity, topic_mine,topics, listView, null);
						adapter_mine.setEmptyString("您没有专题");
						listView.setAdapter(adapter_mine);
					}
					else{
						adapter_mine.setEmptyString("您没有专题");
						adapter_mine.notifyDataSetChanged();
					}
				}
				
				break;
			}
			
		}
		
		/**
		 * Returns null for any keytype other than 1, 2 or 3.
		 */
		private String getEmptyString(){
			String description = null;
			if("1".equals(params.keytype))
			description = "您没有关注";
			else if("2".equals(params.keytype))
			description = "您没有粉丝";
			else if("3".equals(params.keytype))
			description = "您没有好友";
			return description;
		}
		
		
		/**
		 * Acts only on page 0: binds a topic adapter with a failure message if none exists,
		 * otherwise binds a contacts adapter if none exists; other pages keep their list as it
		 * was.
		 */
		private void failed(){
			if(params.position==0){
				if(adapter_mine==null){
					adapter_mine = new TopicMineAdapter(mActivity, topic_mine,topics, listView, null);
					adapter_mine.setEmptyString("获取数据失败啦");
					listView.setAdapter(adapter_mine);
				}
				else if(adapter==null){
					adapter = new ContactsAdapter(mActivity, this.users, listView);
					adapter.setEmptyString(getEmptyString());
					listView.setAdapter(adapter);
				}
			}
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {

			switch (task.getId()) {
			case TaskConstant.GET_CLIENT_LIST:
			case TaskConstant.GET_TOPIC_LIST:
				
				if("刷新".equals(task.getDescription())){
					layout.refreshFailed();
					failed();
				}
				// A failed load-more undoes the increment from onStartLoadmore; the cast holds
				// because instantiateItem installs an OnStartListener on this layout.
				if("加载".equals(task.getDescription())){
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				
				break;
			}
		}
	}
}
