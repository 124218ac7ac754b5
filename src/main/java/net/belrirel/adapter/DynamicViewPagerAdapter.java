/*
 * Builds the ViewPager pages, each a pull-to-refresh list of activity entries for one client type,
 * loaded page by page from the server. instantiateItem inflates a page and gives it its own
 * XtomNetWorker, with an OnTaskExecuteListener bound to that page's views and an OnStartListener
 * that holds the page counter. setPrimaryItem starts the first refresh only when a page first
 * becomes current. Each request carries a refresh or load-more description string, and the
 * listener callbacks branch on it to replace or extend the list, toggle load-more, or step the
 * counter back after a failed load-more.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.GuanzhuDyActivity;
import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.DynamicInfor;
import net.belrirel.model.entity.NewBlogInfor;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class DynamicViewPagerAdapter extends PagerAdapter {
	/**
	 * One Params per page; its size is the page count, and its entries are mutated when pages are
	 * first shown.
	 */
	private ArrayList<Params> paramsList;
	private GuanzhuDyActivity ac;

	public DynamicViewPagerAdapter(Context mContext, ArrayList<Params> paramsList) {
		// The context must be a GuanzhuDyActivity, otherwise this cast throws ClassCastException.
		this.ac = (GuanzhuDyActivity) mContext;
		this.paramsList = paramsList;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// Only the first time a page becomes current does it load, so swiping back to it keeps the
		// data already shown.
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
			// Calling the listener directly starts the load without the user pulling; this relies
			// on instantiateItem having installed an OnStartListener.
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuse assumes children were added in page order, so child index equals page position.
		View view = container.getChildAt(position);
		if (view == null) {
			view = LayoutInflater.from(ac).inflate(R.layout.pageritem_rllistview_progress, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			// One worker per page, so each page's results reach only that page's listener and
			// views.
			XtomNetWorker netWorker = new XtomNetWorker(ac);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker));
			container.addView(view);
		}
		return view;
	}

	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		/**
		 * Zero-based page index sent to the server: reset to 0 by refresh, raised by one before
		 * each load-more.
		 */
		private Integer current_page;
		private XtomNetWorker netWorker;
		private Params params;

		private OnStartListener(Params params, XtomNetWorker netWorker) {
			current_page = 0;
			this.params = params;
			this.netWorker = netWorker;

		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			// The description doubles as a tag that the callbacks compare by exact string, so it
			// must match the literals checked there.
			getDynamicList("刷新");
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Raised before the request; if it fails, restorePage lowers it again, e.g. 2 becomes
			// 3, then after a failure goes back to 2.
			current_page++;
			getDynamicList("加载");
		}

		private void getDynamicList(String description) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// Needs a cached user; its token goes with every page request.
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("clienttype", params.clienttype);
			paramsMap.put("current_page", current_page.toString());
			RequestInformation information = RequestInformation.GET_DYNAMIC_LIST;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap, description) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					this.log_w("guanzhu-->" + SysCache.getUser().getNickname() + jsonObject);
					// The response is wrapped in an MResult given a parser that turns a JSONObject
					// into a DynamicInfor.
					return new MResult<DynamicInfor>(jsonObject) {
						@Override
						public DynamicInfor parse(JSONObject jsonObject) throws DataParseException {
							return new DynamicInfor(jsonObject);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}
	}

	private class OnTaskExecuteListener extends NetTaskExecuteListener {
		private NewBlogAdapter blog_adapter;
		private DynamicReplaceAdapter adapter;
		/**
		 * Backing list handed to the adapter and changed in place, so notifyDataSetChanged shows
		 * new data without a new adapter.
		 */
		private ArrayList<DynamicInfor> users;
		private ArrayList<NewBlogInfor> infors;
		private ProgressBar progressBar;
		private XtomRefreshLoadmoreLayout layout;
		private ListView listView;
		private Params params;

		private OnTaskExecuteListener(View v, Params params) {
			users = new ArrayList<DynamicInfor>();
			infors = new ArrayList<NewBlogInfor>();
			layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (ListView) layout.findViewById(R.id.listview);
			this.params = params;
		}

		/**
		 * The empty-list message depends on clienttype "2" or "1"; any other value gives null.
		 */
		private String getEmptyString() {
			if("2".equals(params.clienttype)){
				return "目前没有\n关注医生动态哦";
			}
			if("1".equals(params.clienttype)){
				return "目前没有\n关注妈咪动态哦";
			}
			return null;
		}
		
		private void failed() {
			// Only when no adapter exists yet, i.e. a refresh failed before any success, is an
			// adapter created with the error message as its empty text.
			if (adapter == null) {
				adapter = new DynamicReplaceAdapter(ac, this.users, "0");
				adapter.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter);
			}
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			// Runs after success or failure alike, replacing the loading spinner with the list.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		private void restorePage() {
			// Reaches the page's counter through the layout, which works because instantiateItem
			// set this page's OnStartListener on it.
			OnStartListener l = (OnStartListener) ((RefreshLoadmoreLayout) layout).getOnStartListener();
			l.current_page--;
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType) {
			switch (task.getId()) {
			case TaskConstant.GET_DYNAMIC_LIST:
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreFailed();
					restorePage();
				}
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			switch (task.getId()) {
			case TaskConstant.GET_DYNAMIC_LIST:
				MResult<DynamicInfor> cResult = (MResult<DynamicInfor>) result;
				ArrayList<DynamicInfor> users = cResult.getObjects();
				if ("刷新".equals(task.getDescription())) {
					layout.refreshSuccess();
					this.users.clear();
					this.users.addAll(users);
					// A full page means more may exist: with a page size of 20, 20 results enable
					// load-more and 15 disable it.
					if (users.size() >= SysCache.getSysInfo().getSys_pagesize()) {
						layout.setLoadmoreable(true);
					} else {
						layout.setLoadmoreable(false);
					}
				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreSuccess();
					// An empty load-more result marks the end: load-more is turned off and a toast
					// is shown.
					if (users.size() > 0) {
						this.users.addAll(users);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(ac, "已经到最后啦");
					}
				}
				// remember the request time of the newest entry
				if (users != null && users.size()>0) {
					// Takes the first item of this batch only, so each successful request with
					// results overwrites the saved value.
					String mDy_time =users.get(0).getRequest_time();
					XtomSharedPreferencesUtil.save(ac, "request_time", mDy_time);
				}

				// The first success creates the adapter on this.users; later successes only
				// refresh the empty text and notify.
				if (adapter == null) {
					adapter = new DynamicReplaceAdapter(ac, this.users, params.clienttype);
					adapter.setEmptyString(getEmptyString());
					listView.setAdapter(adapter);
				} else {
					adapter.setEmptyString(getEmptyString());
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			switch (task.getId()) {
			case TaskConstant.GET_DYNAMIC_LIST:
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreFailed();
					restorePage();
				}
			default:
				break;
			}
		}
	}

	/**
	 * Per-page settings: the client type sent with requests and whether the page still awaits its
	 * first automatic refresh.
	 */
	public static class Params extends XtomObject {
		String clienttype;
		boolean isFirstSetPrimary;

		public Params(String clienttype) {
			super();
			this.isFirstSetPrimary = true;
			this.clienttype = clienttype;
		}
	}

}
