/*
 * Builds the pages of a ViewPager, each a pull-to-refresh list of User entries fetched from the
 * server: either mothers near the user's location or a list for keytype "24". instantiateItem
 * inflates a page once and gives it its own XtomNetWorker, whose OnTaskExecuteListener updates
 * that page's views. It also attaches an OnStartListener that issues requests, and both share one
 * Params. The first time a page becomes primary, setPrimaryItem starts its load. Near pages first
 * obtain a location, store it on the cached user and report it with savePosition before
 * refreshing. destroyItem does nothing, so pages stay attached once built.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.util.XtomLocation;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MMotherPagerAdapter extends PagerAdapter {

	private ArrayList<Params> paramsList;
	private Context context;
	private Activity mActivity;

	public MMotherPagerAdapter(Context context, ArrayList<Params> paramsList) {
		this.context = context;
		// The context must be an Activity; the cast throws ClassCastException otherwise.
		mActivity = (Activity) context;
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by the View itself, since instantiateItem returns the view.
		return arg0 == arg1;
	}

	/**
	 * Leaves the page attached, so instantiateItem later finds it again through getChildAt instead
	 * of rebuilding it.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// isFirstSetPrimary limits the initial load to once per page, though setPrimaryItem is
		// called repeatedly.
		if (params.isFirstSetPrimary) {
			if (params.isNear) {// 附近妈咪
				// Near pages wait for a location fix; the location listener then saves the
				// position and refreshes.
				XtomLocation location = new XtomLocation(mActivity);
				View view = (View) object;
				RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
						.findViewById(R.id.refreshLoadmoreLayout);
				location.setOnLocationListener(new onLocationListener(
						refreshLoadmoreLayout));
				location.getLoaction();
			} else {
				View view = (View) object;
				RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
						.findViewById(R.id.refreshLoadmoreLayout);
				// Starts the same refresh a pull gesture would, through the listener set in
				// instantiateItem.
				refreshLoadmoreLayout.getOnStartListener().onStartRefresh(
						refreshLoadmoreLayout);
			}
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuses the child at this index when present; only a missing page is inflated and wired.
		View view = container.getChildAt(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress1, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			// Each page gets its own worker, so task callbacks reach only this page's listener.
			XtomNetWorker netWorker = new XtomNetWorker(mActivity);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view,
					params));
			layout.setOnStartListener(new OnStartListener(params, netWorker));
			container.addView(view);
		}
		return view;
	}

	/**
	 * Per-page request settings, shared by the page's OnStartListener and OnTaskExecuteListener.
	 */
	public static class Params extends XtomObject {
		String topicid;// 专题id
		boolean isNear;// 是否是附近妈咪
		String flag;
		String token;
		String keytype;
		String clienttype;

		boolean isFirstSetPrimary = true;// 是否是第一次显示

		public Params(boolean isNear, String keytype, String topicid,
				String clienttype) {
			this.flag = "0";
			// Captures the token at construction; the request methods read the token from SysCache
			// again when they send.
			this.token = SysCache.getUser().getToken();
			this.isNear = isNear;
			this.keytype = keytype;
			this.clienttype = clienttype;
			this.topicid = topicid;
		}

	}

	private class onLocationListener implements XtomLocation.onLocationListener {
		private RefreshLoadmoreLayout layout;

		private onLocationListener(RefreshLoadmoreLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onStartLocation() {
		}

		@Override
		public void onLoactionSuccess(Double lng, Double lat) {
			XtomProcessDialog.cancel();
			SysCache.getUser().setLat(String.valueOf(lat));
			SysCache.getUser().setLng(String.valueOf(lng));
			OnStartListener listener = (OnStartListener) layout
					.getOnStartListener();
			listener.savePosition();
			listener.onStartRefresh(layout);
		}

		@Override
		public void onLocationFailed() {
			// On failure the coordinates in XtomLocation.JiNan are used, index 0 as latitude and
			// index 1 as longitude, and the success path runs as usual.
			SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
			SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
			this.onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
		}

	}

	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		private boolean isNull(String string) {
			return string == null || "".equals(string)
					|| "null".equals(string) || "无".equals(string);
		}

		/**
		 * Zero-based page index sent as current_page. Refresh resets it, load-more raises it, and
		 * rollbackPage in OnTaskExecuteListener lowers it after a failed load-more.
		 */
		private Integer current_page = 0;// 页码
		private Params params;
		private XtomNetWorker netWorker;

		private OnStartListener(Params params, XtomNetWorker netWorker) {
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A refresh restarts from page 0. Pages that are neither near nor keytype "24" send no
			// refresh request, though load-more still calls getMotherList for them.
			current_page = 0;
			if (params.isNear) {
				getMotherByDistance("刷新");
			} else if ("24".equals(params.keytype)) {
				getMotherList("刷新");
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The page number is increased before the request and is rolled back if the
			// request fails.
			current_page += 1;
			if (params.isNear) {
				getMotherByDistance("加载");
			} else {
				getMotherList("加载");
			}
		}

		/**
		 * The description is how the task listener tells a refresh ("刷新") from a load-more ("加载")
		 * when the result arrives. Coordinates come from the cached user set by the location
		 * listener.
		 */
		private void getMotherByDistance(String description) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("topicid", this.params.topicid);
			params.put("lng", SysCache.getUser().getLng());
			params.put("lat", SysCache.getUser().getLat());
			params.put("current_page", current_page.toString());
			System.out.println("near-->params" + params.toString());
			RequestInformation information = RequestInformation.GET_MOTHER_NEAR;
			XtomNetTask mTask = new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params, description) {

				@Override
				public Object parse(JSONObject jobj) throws DataParseException {
					return new MResult<User>(jobj) {

						@Override
						public User parse(JSONObject object)
								throws DataParseException {
							return new User(object);
						}
					};
				}
			};
			netWorker.executeTask(mTask);
		}

		/**
		 * Same request shape as getMotherByDistance without coordinates, sent to
		 * GET_MOTHER_SAMESTATUS.
		 */
		private void getMotherList(String description) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("topicid", this.params.topicid);
			params.put("current_page", current_page.toString());
			RequestInformation information = RequestInformation.GET_MOTHER_SAMESTATUS;
			XtomNetTask mTask = new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params, description) {
				@Override
				public Object parse(JSONObject jobj) throws DataParseException {
					return new MResult<User>(jobj) {

						@Override
						public User parse(JSONObject object)
								throws DataParseException {
							return new User(object);
						}
					};
				}
			};
			netWorker.executeTask(mTask);
		}

		/**
		 * Reports the cached coordinates to the server; the reply is parsed only as a BaseResult.
		 */
		public void savePosition() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("lng", SysCache.getUser().getLng());
			params.put("lat", SysCache.getUser().getLat());

			RequestInformation informatione = RequestInformation.SAVE_POSITION;
			XtomNetTask task = new XtomNetTask(informatione.getTaskID(),
					informatione.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jobj) throws DataParseException {
					return new BaseResult(jobj);
				}
			};
			netWorker.executeTask(task);
		}

	}

	/**
	 * Receives results from one page's worker and updates that page's header, list and refresh
	 * state.
	 */
	private class OnTaskExecuteListener extends
			NetTaskExecuteListener {

		private XtomRefreshLoadmoreLayout layout;// 刷新或加载控件
		private ProgressBar progressBar;// 加载控件
		private LinearLayout headline;// 标题
		private TextView textView;// 标题
		private ImageView e_plus, renzheng;
		private ImageView ic_24hdoctor;
		private TextView e_deptandlevel;
		private ListView listView;// listview控件
		private Params params;// 参数

		private MMotherReplaceAdapter adapter;// listview适配器
		/**
		 * The list handed to the adapter; refresh clears and refills this same instance so the
		 * adapter keeps seeing current data.
		 */
		private ArrayList<User> users = new ArrayList<User>();
		private User doctor, myInfor;

		private OnTaskExecuteListener(View v, Params params) {
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			headline = (LinearLayout) v.findViewById(R.id.layout);
			textView = (TextView) headline.findViewById(R.id.textview);

			e_plus = (ImageView) headline.findViewById(R.id.m_imageview_0);
			renzheng = (ImageView) headline.findViewById(R.id.m_imageview_1);
			ic_24hdoctor = (ImageView) headline.findViewById(R.id.m_imageview_2);
			e_deptandlevel = (TextView) headline.findViewById(R.id.m_textview_0);

			listView = (ListView) layout.findViewById(R.id.listview);// listview为layout的子控件
			this.params = params;
		}

		private void init() {
			if ("24".equals(params.keytype)) {
				textView.setText(SysCache.getUser().getSectionname());
				e_plus.setVisibility(View.GONE);
				renzheng.setVisibility(View.GONE);
				ic_24hdoctor.setVisibility(View.GONE);
				e_deptandlevel.setVisibility(View.GONE);
			}
		}

		/**
		 * Text the adapter shows when the list is empty; null for pages that are neither near nor
		 * keytype "24".
		 */
		private String getEmptyString() {
			if (params.isNear) {
				return "您附近\n没有妈咪哦";
			} else if ("24".equals(params.keytype)) {
				return "您还没有\n同状态的妈咪哦";
			}
			return null;
		}

		/**
		 * On a failed refresh with no adapter yet, installs one over the empty list showing a
		 * failure message; an existing adapter is left as it is.
		 */
		private void failed() {
			if (adapter == null) {
				adapter = new MMotherReplaceAdapter(
						MMotherPagerAdapter.this.context, users, listView,
						params.isNear ? "" : null);
				adapter.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter);
			}
		}

		/**
		 * Reaches the page's OnStartListener through the layout to undo the increment made in
		 * onStartLoadmore.
		 */
		private void rollbackPage() {
			OnStartListener listener = (OnStartListener) ((RefreshLoadmoreLayout) layout)
					.getOnStartListener();
			listener.current_page -= 1;
		}

		private void maneagedata() {
			textView.setVisibility(View.GONE);
			e_plus.setVisibility(View.GONE);
			e_plus.setVisibility(View.GONE);
			renzheng.setVisibility(View.GONE);
			ic_24hdoctor.setVisibility(View.GONE);
			e_deptandlevel.setVisibility(View.GONE);
		}

		@Override
		public void onPreExecute(XtomNetWorker netWork, XtomNetTask task) {
		}

		@Override
		public void onPostExecute(XtomNetWorker netWork, XtomNetTask task) {
			// Each finished task hides the spinner and the header and shows the list; non-near
			// pages also drop the layout's padding.
			progressBar.setVisibility(View.GONE);
			if (params.isNear) {
				headline.setVisibility(View.INVISIBLE);
				layout.setVisibility(View.VISIBLE);
			} else {
				headline.setVisibility(View.INVISIBLE);
				layout.setVisibility(View.VISIBLE);
				layout.setPadding(0, 0, 0, 0);
			}
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWork, XtomNetTask task,
				int resultCode) {
			// A failed refresh also installs the failure adapter. A failed load-more steps the
			// page back, so the next attempt asks for the same page.
			switch (task.getId()) {
			case TaskConstant.GET_MOTHER_NEAR:
			case TaskConstant.GET_MOTHER_SAMESTATUS:
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();
					this.failed();
				}
				if ("加载".equals(task.getDescription())) {
					rollbackPage();
					layout.loadmoreFailed();
				}
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(XtomNetWorker netWork, XtomNetTask task,
				Object result) {
			switch (task.getId()) {
			case TaskConstant.GET_MOTHER_NEAR:
			case TaskConstant.GET_MOTHER_SAMESTATUS:
				MResult<User> cResult = (MResult<User>) result;
				ArrayList<User> users = cResult.getObjects();
				// Refresh replaces the data. Load-more stays enabled only when at least 3 users
				// came back, so a page of 2 users disables it.
				if ("刷新".equals(task.getDescription())) {
					layout.refreshSuccess();
					this.users.clear();
					this.users.addAll(users);
					if (users.size() >= 3) {
						layout.setLoadmoreable(true);
					} else {
						layout.setLoadmoreable(false);
					}
				}
				// Load-more appends, and an empty page disables further loading and shows a toast.
				// notifyDataSetChanged here relies on the adapter made by an earlier successful
				// refresh.
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreSuccess();
					if (users.size() > 0) {
						this.users.addAll(users);
						adapter.notifyDataSetChanged();
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(
								MMotherPagerAdapter.this.mActivity, "已经到最后啦");
					}
				}
				// The adapter is created over this.users on the first success and updated with a
				// fresh empty-list text afterwards; init then adjusts the header for keytype "24".
				if (params.isNear || "24".equals(params.keytype)) {// 附近妈咪或者keytype为24

					if (adapter == null) {
						adapter = new MMotherReplaceAdapter(
								MMotherPagerAdapter.this.context, this.users,
								listView, params.isNear ? "" : null);
						adapter.setEmptyString(getEmptyString());
						listView.setAdapter(adapter);
					} else {
						adapter.setEmptyString(getEmptyString());
						adapter.notifyDataSetChanged();
					}
					init();
				}
				break;
			}
		}

		@Override
		public void onServerFailed(XtomNetWorker netWork, XtomNetTask task,
				Object result) {
			// Server-reported failures get the same handling as failed executions, with GET_INFOR
			// also accepted.
			switch (task.getId()) {
			case TaskConstant.GET_INFOR:
			case TaskConstant.GET_MOTHER_NEAR:
			case TaskConstant.GET_MOTHER_SAMESTATUS:
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();
					this.failed();
				}
				if ("加载".equals(task.getDescription())) {
					rollbackPage();
					layout.loadmoreFailed();
				}
				break;
			}
		}
	}
}
