/*
 * Supplies ViewPager pages, one per Params entry, each a pull-to-refresh list of User records
 * fetched from the server page by page. instantiateItem builds a page once, giving it its own
 * XtomNetWorker, whose results go to an OnTaskExecuteListener, and an OnStartListener that builds
 * the requests. The first time a page becomes primary, setPrimaryItem starts its first load. A
 * "near" page first gets a location, stores it on the cached user, saves it to the server and then
 * queries by distance; any other page queries its list directly. The task description strings "刷新"
 * (refresh) and "加载" (load-more) tell the two request kinds apart. OnStartListener.current_page is
 * shared between request building and failure handling.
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

import net.belrirel.BaseSetFragment;
import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MMotherReplaceAdapter;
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

public class MotherPagerAdapter extends PagerAdapter
{
	private Activity mActivity;
	private BaseSetFragment mFragment;
	/**
	 * Per-page settings: isNear picks the distance query over the list query, keytype, keyid and
	 * clienttype go into the request, and isFirstSetPrimary guards the one-time initial load.
	 */
	public static class Params extends XtomObject
	{
		boolean isNear;
		String keytype;
		String keyid;
		String clienttype;
		boolean isFirstSetPrimary = true;

		public Params(boolean isNear, String keytype, String keyid, String clienttype)
		{
			super();
			this.isNear = isNear;
			this.keytype = keytype;
			this.keyid = keyid;
			this.clienttype = clienttype;
		}
	}

	private ArrayList<Params> paramsList;

	public MotherPagerAdapter(BaseSetFragment mFragment, ArrayList<Params> paramsList)
	{
		super();
		this.mFragment = mFragment;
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
		// Each page object is the page view itself, because instantiateItem returns the view.
		return arg0 == arg1;
	}

	/**
	 * Left empty, so pages stay in the container once added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object)
	{

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Params params = paramsList.get(position);
		// A page starts loading only the first time it becomes primary; the flag is cleared
		// afterwards, so swiping back to it does not reload it.
		if (params.isFirstSetPrimary)
		{
			if (params.isNear)
			{
				XtomLocation location = new XtomLocation(mActivity);
				// object is the page view that instantiateItem returned.
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
				location.setOnLocationListener(new onLocationListener(layout));
				location.getLoaction();
			} else
			{
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
				// A non-near page calls its refresh listener directly, which follows the same path
				// as a user pull.
				layout.getOnStartListener().onStartRefresh(layout);
			}
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Finishes the location step for a near page before its first query.
	 */
	private class onLocationListener implements XtomLocation.onLocationListener
	{
		private RefreshLoadmoreLayout layout;

		private onLocationListener(RefreshLoadmoreLayout layout)
		{
			super();
			this.layout = layout;
		}

		@Override
		public void onStartLocation()
		{

		}

		@Override
		public void onLocationFailed()
		{
			// On failure, the XtomLocation.JiNan pair is used instead, index 0 as latitude and
			// index 1 as longitude, and the success path runs so the page still loads.
			SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
			SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
			onLoactionSuccess(XtomLocation.JiNan[1],XtomLocation.JiNan[0]);
		}

		@Override
		public void onLoactionSuccess(Double lng, Double lat)
		{
			XtomProcessDialog.cancel();
			SysCache.getUser().setLat(String.valueOf(lat));
			SysCache.getUser().setLng(String.valueOf(lng));
			// The cast holds because instantiateItem installs this adapter's OnStartListener. The
			// position is saved first, then the distance refresh is queued on the same worker.
			OnStartListener listener = (OnStartListener) layout.getOnStartListener();
			listener.savePosition();
			listener.onStartRefresh(layout);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Looks up the container child at this index; a page is inflated, wired and added only
		// when that index has no view.
		View view = container.getChildAt(position);
		if (view == null)
		{
			view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.pageritem_rllistview_progress, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			// Each page gets its own worker and listener, so results update only that page's
			// views.
			XtomNetWorker netWorker = new XtomNetWorker(mActivity);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker));
			container.addView(view);
		}
		return view;
	}

	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener
	{
		private Params params;
		private XtomNetWorker netWorker;
		/**
		 * Zero-based page number: a refresh resets it to 0, a load-more increments it before the
		 * request, and a failed load-more steps it back.
		 */
		private Integer current_page = 0;

		private OnStartListener(Params params, XtomNetWorker netWorker)
		{
			super();
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v)
		{
			current_page = 0;
			if (params.isNear)
			{
				// The description string travels with the task so the result handler can tell a
				// refresh from a load-more.
				getMotherByDistance("刷新");
			} else
			{
				getMotherList("刷新");
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v)
		{
			current_page++;
			if (params.isNear)
			{
				getMotherByDistance("加载");
			} else
			{
				getMotherList("加载");
			}
		}

		private void getMotherByDistance(String description)
		{
			// The coordinates come from the cached user, set by onLoactionSuccess before this is
			// first called.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			paramsMap.put("lng", SysCache.getUser().getLng());
			paramsMap.put("lat", SysCache.getUser().getLat());
			paramsMap.put("current_page", current_page.toString());
			RequestInformation information = RequestInformation.GET_CLIENT_NEAR;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap, description)
			{
				@Override
				public Object parse(JSONObject result) throws DataParseException
				{
					// The response is parsed into an MResult whose entries are built as User
					// objects.
					return new MResult<User>(result)
					{
						@Override
						public User parse(JSONObject result) throws DataParseException
						{
							return new User(result);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}

		private void getMotherList(String description)
		{
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			paramsMap.put("keyid", params.keyid);
			paramsMap.put("current_page", current_page.toString());
			paramsMap.put("clienttype", params.clienttype);
			RequestInformation information = RequestInformation.GET_CLIENT_LIST;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap, description)
			{
				@Override
				public Object parse(JSONObject result) throws DataParseException
				{
					return new MResult<User>(result)
					{
						@Override
						public User parse(JSONObject result) throws DataParseException
						{
							return new User(result);
						}
					};
				}
			};
			netWorker.executeTask(task);
		}

		public void savePosition()
		{
			// Sends the cached coordinates; the reply is parsed as a BaseResult with no
			// description attached.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("lng", SysCache.getUser().getLng());
			params.put("lat", SysCache.getUser().getLat());
			RequestInformation information = RequestInformation.SAVE_POSITION;
			XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
			{
				@Override
				public Object parse(JSONObject result) throws DataParseException
				{
					return new BaseResult(result);
				}
			};
			netWorker.executeTask(task);
		}
	}

	private class OnTaskExecuteListener extends NetTaskExecuteListener
	{
		private ProgressBar progressBar;
		private XtomRefreshLoadmoreLayout layout;
		private ListView listView;
		private MMotherReplaceAdapter adapter;
		/**
		 * Accumulated rows: a refresh replaces the contents and a load-more appends to them. The
		 * same instance is given to MMotherReplaceAdapter, so notifyDataSetChanged sees the
		 * changes.
		 */
		private ArrayList<User> users = new ArrayList<User>();
		private Params params;

		private OnTaskExecuteListener(View view, Params params)
		{
			super();
			this.layout = (XtomRefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			this.listView = (ListView) layout.findViewById(R.id.listview);
			this.params = params;
		}

		private String getEmptyString()
		{
			// The empty-list text depends on isNear first, then on keytype "1", "2" or "3"; any
			// other keytype gives null.
			return params.isNear ? "您附近\n没有妈咪哦" : "1".equals(params.keytype) ? "您还没有\n关注妈咪哦" : "2".equals(params.keytype) ? "您还没有\n妈咪粉丝哦" : "3".equals(params.keytype) ? "您还没有\n妈咪好友哦" : null;
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task)
		{

		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task)
		{
			// Every finished task hides the initial spinner and shows the list layout.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result)
		{
			switch (task.getId())
			{
				case TaskConstant.GET_CLIENT_LIST:
				case TaskConstant.GET_CLIENT_NEAR:
					MResult<User> cResult = (MResult<User>) result;
					ArrayList<User> users = cResult.getObjects();
					if ("刷新".equals(task.getDescription()))
					{
						layout.refreshSuccess();
						this.users.clear();
						this.users.addAll(users);
						// A full page enables load-more. For example, with a page size of 20, 20
						// results allow more loading, but 12 results do not.
						if (users.size() >= SysCache.getSysInfo().getSys_pagesize())
						{
							layout.setLoadmoreable(true);
						} else
						{
							layout.setLoadmoreable(false);
						}
					}
					if ("加载".equals(task.getDescription()))
					{
						layout.loadmoreSuccess();
						// An empty load-more result turns further loading off and shows a toast
						// saying the end has been reached.
						if (users.size() > 0)
						{
							this.users.addAll(users);
						} else
						{
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
						}
					}
					// The adapter is created on the first success; later results only update the
					// empty text and notify the adapter.
					if (adapter == null)
					{
						// Near pages pass "" as the last argument and other pages pass null.
						adapter = new MMotherReplaceAdapter(mFragment, this.users, listView, params.isNear ? "" : null);
						adapter.setEmptyString(getEmptyString());
						listView.setAdapter(adapter);
					} else
					{
						adapter.setEmptyString(getEmptyString());
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}

		private void failed(){
			// Acts only when no adapter exists yet, so a list already on screen stays as it is and
			// only the first failure shows the failure text.
			if (adapter == null)
			{
				adapter = new MMotherReplaceAdapter(mFragment, users, listView, params.isNear ? "" : null);
				adapter.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter);
			}
		}
		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result)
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
						// A failed load-more resets the footer and steps current_page back, so
						// the next attempt asks for the same page again.
						layout.loadmoreFailed();
						((OnStartListener) ((RefreshLoadmoreLayout) layout).getOnStartListener()).current_page--;
					}
					break;
			}
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType)
		{
			// Network-level failures get the same refresh and load-more handling as server
			// failures.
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
						layout.loadmoreFailed();
						((OnStartListener) ((RefreshLoadmoreLayout) layout).getOnStartListener()).current_page--;
					}
					break;
			}
		}
	}

}
