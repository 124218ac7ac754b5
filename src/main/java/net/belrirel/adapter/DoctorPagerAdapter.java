/*
 * Supplies one pager page per Params entry, each page a pull-to-refresh doctor list loaded from
 * the server. instantiateItem inflates a page and gives it its own XtomNetWorker. The worker
 * reports to an OnTaskExecuteListener, which fills the list, while the layout gets an
 * OnStartListener, which builds requests and keeps the page counter. setPrimaryItem starts the
 * first load once per page, when it becomes visible; near pages first get a location, store it on
 * the cached user and the server, then refresh. The task descriptions "刷新" and "加载" tell the
 * listener whether a response is a refresh or a load-more.
 */
package net.belrirel.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseFragment;
import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MDoctorAdapter;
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

public class DoctorPagerAdapter extends PagerAdapter
{
	/**
	 * One Params per page; the pager position indexes it, and its size is the page count, or 0
	 * when null.
	 */
	private ArrayList<Params>	paramsList;
	private Activity			mActivity;
	private BaseFragment		mFragment;

	public DoctorPagerAdapter(BaseFragment mFragment, ArrayList<Params> paramsList)
	{
		this.mFragment = mFragment;
		// Captured once at construction, so the fragment must already be attached or getActivity
		// returns null here.
		this.mActivity = mFragment.getActivity();
		this.paramsList = paramsList;
	}

	@Override
	public int getCount()
	{
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Params params = paramsList.get(position);
		// The flag limits the automatic first load to the first time a page becomes primary;
		// swiping back later does not reload it.
		if (params.isFirstSetPrimary)
		{
			if (params.isNear)
			{
				// Near pages need coordinates before querying; onLocationListener stores them,
				// saves them and then calls onStartRefresh itself.
				XtomLocation location = new XtomLocation(mActivity);
				View mViewLocation = (View) object;
				RefreshLoadmoreLayout first = (RefreshLoadmoreLayout) 
						mViewLocation.findViewById(R.id.refreshLoadmoreLayout);
				location.setOnLocationListener(new onLocationListener(first));
				location.getLoaction();

			}
			else
			{
				View v = (View) object;
				RefreshLoadmoreLayout first = (RefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
				// Calls the listener the same way a user pull does, which also resets current_page
				// to 0.
				first.getOnStartListener().onStartRefresh(first);
			}
			// Cleared as soon as the request is started, whether or not the first load later
			// succeeds.
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// A child already at this index is returned as is; only when there is none is a page
		// inflated and wired to its own worker and listeners.
		View v = container.getChildAt(position);
		if (v == null)
		{
			v = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.pageritem_rllistview_progress, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			// A worker and listener pair per page keeps each response confined to that page's list
			// and data.
			XtomNetWorker netWorker = new XtomNetWorker(mActivity);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(v, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker));
			container.addView(v);
		}
		return v;
	}

	/**
	 * Holds per-page paging state: current_page starts at 0, is reset to 0 by refresh and
	 * incremented by load-more, and the failure callbacks decrement it again.
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener
	{
		private XtomNetWorker	netWorker;
		private Params			params;
		private Integer			current_page	= 0;

		private OnStartListener(Params params, XtomNetWorker netWorker)
		{
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v)
		{
			current_page = 0;
			if (params.isNear)
			{
				// The description becomes the task description, which the task listener compares
				// to choose between replacing and appending.
				getDoctorByDistance("刷新");
			}
			else
			{
				getDoctorList("刷新");
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v)
		{
			// Incremented before the request: after a refresh of page 0, the first load-more asks
			// for page 1; if it fails, the counter drops back to 0, so the next attempt asks for
			// page 1 again.
			current_page += 1;
			if (params.isNear)
			{
				getDoctorByDistance("加载");
			}
			else
			{
				getDoctorList("加载");
			}
		}

		// 刷新，加载
		// 根据距离
		private void getDoctorByDistance(String description)
		{
			// Sends the cached user's lng and lat, so these must already be set; the location flow
			// in setPrimaryItem sets them first.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			paramsMap.put("lng", SysCache.getUser().getLng());
			paramsMap.put("lat", SysCache.getUser().getLat());
			paramsMap.put("current_page", current_page.toString());
			RequestInformation information = RequestInformation.GET_CLIENT_NEAR;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap,
					description)
			{

				@Override
				public Object parse(JSONObject json) throws DataParseException
				{
					// The response becomes an MResult whose items are each built with new
					// User(json); onServerSuccess casts it back to MResult<User>.
					return new MResult<User>(json)
					{
						@Override
						public User parse(JSONObject json) throws DataParseException
						{
							return new User(json);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}

		// 刷新，加载
		// 1为"关注医生";2为"医生粉丝";3为"医生好友";
		private void getDoctorList(String description)
		{
			// Unlike the near query, this sends keyid and clienttype and no coordinates.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			paramsMap.put("keyid", params.keyid);
			paramsMap.put("current_page", current_page.toString());
			paramsMap.put("clienttype", params.clienttype);
			RequestInformation information = RequestInformation.GET_CLIENT_LIST;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap,
					description)
			{

				@Override
				public Object parse(JSONObject json) throws DataParseException
				{
					return new MResult<User>(json)
					{
						@Override
						public User parse(JSONObject json) throws DataParseException
						{
							return new User(json);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}

		// 保存位置
		public void savePosition()
		{
			// Reports the cached coordinates on the page's worker; its task id has no case in the
			// listener's switches, so only onPostExecute reacts to it.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("lng", SysCache.getUser().getLng());
			params.put("lat", SysCache.getUser().getLat());
			RequestInformation information = RequestInformation.SAVE_POSITION;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
			{
				@Override
				public Object parse(JSONObject json) throws DataParseException
				{
					return new BaseResult(json);
				}
			};
			netWorker.executeTask(task);
		}
	}

	/**
	 * Owns one page's list data: users gathers items across pages, and the list adapter is created
	 * on the first response.
	 */
	private class OnTaskExecuteListener extends NetTaskExecuteListener
	{
		private XtomRefreshLoadmoreLayout	layout;
		private ProgressBar					progressBar;
		private ListView					listView;
		private MDoctorAdapter				adapter;
		private ArrayList<User>				users	= new ArrayList<User>();
		private Params						params;

		private OnTaskExecuteListener(View v, Params params)
		{
			layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (ListView) layout.findViewById(R.id.listview);
			this.params = params;
		}

		private String getEmptyString()
		{
			// Near pages get one message; otherwise keytype "1", "2" or "3" picks a message, and
			// any other keytype gives null.
			return params.isNear ? "您附近\n没有医生哦" : "1".equals(params.keytype) ? "您还没有\n关注医生哦"
					: "2".equals(params.keytype) ? "您还没有\n医生粉丝哦" : "3".equals(params.keytype) ? "您还没有\n医生好友哦" : null;
		}
		
		private void failed()
		{
			// Installs an adapter with a failure message only if none exists yet; once a list is
			// shown, a failed refresh leaves the old items in place.
			if (adapter == null)
			{
				adapter = new MDoctorAdapter(mFragment.getActivity(), users, listView, null);
				adapter.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter);
			}
		}

		@Override
		public void onPreExecute(XtomNetWorker arg0, XtomNetTask arg1)
		{
		}

		@Override
		public void onPostExecute(XtomNetWorker arg0, XtomNetTask arg1)
		{
			// Runs after every task on this worker, hiding the spinner and showing the list
			// whether the task succeeded or failed.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker arg0, XtomNetTask task, int arg2)
		{
			switch (task.getId())
			{
			case TaskConstant.GET_CLIENT_LIST:
			case TaskConstant.GET_CLIENT_NEAR:
				if ("刷新".equals(task.getDescription()))
				{
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(task.getDescription()))
				{
					// After the failure is shown, the page counter is rolled back through the
					// layout's start listener so the next load-more asks for the same page again.
					layout.loadmoreFailed();
					((OnStartListener) ((RefreshLoadmoreLayout) layout).getOnStartListener()).current_page -= 1;
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(XtomNetWorker arg0, XtomNetTask task, Object baseResult)
		{
			switch (task.getId())
			{
			case TaskConstant.GET_CLIENT_LIST:
			case TaskConstant.GET_CLIENT_NEAR:
				@SuppressWarnings("unchecked")
				MResult<User> cResult = (MResult<User>) baseResult;
				ArrayList<User> users = cResult.getObjects();
				if ("刷新".equals(task.getDescription()))
				{
					layout.refreshSuccess();
					// The list is cleared and refilled rather than replaced because the adapter
					// holds this same list object.
					this.users.clear();
					this.users.addAll(users);
					// A full page suggests more may exist: with a page size of 10, 10 items enable
					// load-more and 7 disable it.
					if (users.size() >= SysCache.getSysInfo().getSys_pagesize())
					{
						layout.setLoadmoreable(true);
					}
					else
					{
						layout.setLoadmoreable(false);
					}
				}
				if ("加载".equals(task.getDescription()))
				{
					layout.loadmoreSuccess();
					// An empty page ends paging with a toast; a short but non-empty page leaves
					// load-more on, so the end shows up on the next, empty response.
					if (users.size() > 0)
					{
						this.users.addAll(users);
					}
					else
					{
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}
				if (adapter == null)
				{
					// Built on the first success around this.users, so later changes need only
					// notifyDataSetChanged; near pages pass "" as the last argument, others null.
					adapter = new MDoctorAdapter(mFragment.getActivity(), this.users, listView,
							params.isNear ? "" : null);
					adapter.setEmptyString(getEmptyString());
					listView.setAdapter(adapter);
				} else
				{
					adapter.setEmptyString(getEmptyString());
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onServerFailed(XtomNetWorker arg0, XtomNetTask task, Object baseResult)
		{
			switch (task.getId())
			{
			case TaskConstant.GET_CLIENT_LIST:
			case TaskConstant.GET_CLIENT_NEAR:
				// Handled the same way as onExecuteFailed: a failed refresh shows the failure
				// state, and a failed load-more rolls back the page counter.
				if ("刷新".equals(task.getDescription()))
				{
					layout.refreshFailed();
					failed();
				}
				if ("加载".equals(task.getDescription()))
				{
					layout.loadmoreFailed();
					((OnStartListener) ((RefreshLoadmoreLayout) layout).getOnStartListener()).current_page -= 1;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Connects the location result to the first load of a near page, through the layout's
	 * OnStartListener.
	 */
	private class onLocationListener implements XtomLocation.onLocationListener
	{
		private RefreshLoadmoreLayout layout;
		private onLocationListener(RefreshLoadmoreLayout layout)
		{
			this.layout = layout;
		}
		@Override
		public void onStartLocation()
		{
		}

		@Override
		public void onLocationFailed()
		{
			// 如果定位失败，为用户设置济南为默认的位置
			SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
			// JiNan[0] is stored as lat and JiNan[1] as lng; the call below passes them in (lng,
			// lat) order, so the failure path takes the same save-and-refresh route as a real fix.
			SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
			// 保存定位在服务器
			onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
		}

		@Override
		public void onLoactionSuccess(Double lng, Double lat)
		{
			// Closes any progress dialog before the cached user's coordinates are updated.
			XtomProcessDialog.cancel();
			SysCache.getUser().setLat(String.valueOf(lat));
			SysCache.getUser().setLng(String.valueOf(lng));
			// 保存定位在服务器
			OnStartListener listener = (OnStartListener) layout.getOnStartListener();
			// Both requests go through the same worker, with the position save issued before the
			// list query.
			listener.savePosition();
			listener.onStartRefresh(layout);
		}
	}

	/**
	 * Settings for a single page; isFirstSetPrimary starts true, and the fields are
	 * package-private and read directly by the adapter.
	 */
	public static class Params extends XtomObject
	{
		boolean	isNear, isFirstSetPrimary = true;
		String	keytype, keyid, clienttype;

		public Params(boolean isNear, String keytype, String keyid, String clienttype)
		{
			this.isNear = isNear;
			this.keytype = keytype;
			this.keyid = keyid;
			this.clienttype = clienttype;
		}
	}
}
