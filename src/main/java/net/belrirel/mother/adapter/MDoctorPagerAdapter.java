/*
 * A ViewPager adapter that builds one page per Params entry, each page a refreshable list with its
 * own network worker. instantiateItem inflates a page and links three objects: an XtomNetWorker,
 * an OnStartListener that sends the requests, and an OnTaskExecuteListener that fills the list
 * when results arrive. setPrimaryItem starts the first load once per page. Near pages first get a
 * location (or a fixed fallback point), send it to the server, then refresh. Other pages refresh
 * at once, and their keytype picks a department, disease or hospital request. Shared state is the
 * cached user in SysCache: the location callback writes its lat/lng, and the near and
 * save-position requests read them.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.adapter.GroupTypeCityAdapter;
import net.belrirel.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.GroupType_Hospital;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorActivity;
import net.belrirel.mother.model.entity.GroupType_Disease;
import net.belrirel.mother.model.entity.HospitalInfo;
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

/**
 * 获取医生组件
 */
public class MDoctorPagerAdapter extends PagerAdapter {

	/**
	 * The list is kept by reference. Its size sets the page count, and setPrimaryItem changes each
	 * entry's isFirstSetPrimary flag.
	 */
	public MDoctorPagerAdapter(MDoctorActivity mActivity, ArrayList<Params> paramsList) {
		this.mActivity = mActivity;
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages rather than an exception.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is its own view, because instantiateItem returns the inflated
		// view.
		return arg0 == arg1;
	}

	/**
	 * Nothing is removed here, so views added by instantiateItem stay children of the container.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// The flag makes the first load happen only the first time a page becomes primary; later
		// calls go straight to super.
		if (params.isFirstSetPrimary) {
			if (params.isNear) {
				// The location listener gets this page's layout so that, when a fix or the
				// fallback arrives, it can reach the OnStartListener that instantiateItem
				// attached.
				XtomLocation xtomLocation = new XtomLocation(mActivity);
				View view = (View) object;
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
				xtomLocation.setOnLocationListener(new onLocationListener(layout));
				xtomLocation.getLoaction();
			} else {
				View view = (View) object;
				RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
				// Non-near pages call their start listener directly, which assumes instantiateItem
				// has already wired this position.
				layout.getOnStartListener().onStartRefresh(layout);
			}
			// The flag is cleared at once, before any location result, so paging back to the page
			// during a slow fix does not start a second request.
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡

		// If the container already has a child at this index, that child is returned as is; a page
		// is inflated and wired only when none exists.
		View view = container.getChildAt(position);
		if (view == null) {
			LayoutInflater mInflater = LayoutInflater.from(mActivity);
			// Positions 0 and 1 use one layout and later positions use the "progress2" layout.
			if (position > 1) {
				view = mInflater.inflate(R.layout.pageritem_rllistview_progress2, null);
			} else {
				view = mInflater.inflate(R.layout.pageritem_rllistview_progress, null);
			}
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			// Each page gets its own worker, so a page's results reach only that page's listener.
			XtomNetWorker netWorker = new XtomNetWorker(mActivity);
			OnTaskExecuteListener onTaskExecuteListener = new OnTaskExecuteListener(view, params);
			netWorker.setOnTaskExecuteListener(onTaskExecuteListener);
			XtomRefreshLoadmoreLayout.OnStartListener onStartListener = new OnStartListener(params, netWorker);
			layout.setOnStartListener(onStartListener);
			// Only near pages fetch further pages; other lists come in one request, so load-more
			// is turned off.
			if (!params.isNear)
				layout.setLoadmoreable(false);
			container.addView(view);
		}
		return view;
	}

	/**
	 * Location callbacks for one near page; the layout is the route back to that page's request
	 * logic.
	 */
	private class onLocationListener implements XtomLocation.onLocationListener {

		private RefreshLoadmoreLayout layout;

		private onLocationListener(RefreshLoadmoreLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onStartLocation() {

		}

		@Override
		public void onLocationFailed() {
			// On failure the fixed XtomLocation.JiNan pair is stored as the user's position and
			// then treated as a successful fix, so the near list still loads.
			SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
			SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
			// The pair is passed as (lng, lat), with JiNan[1] as lng and JiNan[0] as lat, matching
			// the setLng/setLat calls above.
			onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
		}

		@Override
		public void onLoactionSuccess(Double lng, Double lat) {
			// Closes any process dialog before the position is stored.
			XtomProcessDialog.cancel();
			SysCache.getUser().setLat(String.valueOf(lat));
			SysCache.getUser().setLng(String.valueOf(lng));
			// The cast relies on instantiateItem having set this adapter's OnStartListener on the
			// layout.
			OnStartListener onStartListener = (OnStartListener) layout.getOnStartListener();
			// savePosition is queued before the refresh on the same worker, and both read the
			// lat/lng just written to SysCache.
			onStartListener.savePosition();
			onStartListener.onStartRefresh(layout);
		}

	}

	/**
	 * Sends the requests for one page and holds its paging state.
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		private Params params;
		private XtomNetWorker netWorker;
		/**
		 * Zero-based page index sent with near requests.
		 */
		private Integer current_page = 0;

		private OnStartListener(Params params, XtomNetWorker netWorker) {
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Refresh goes back to page 0, so its result replaces the list instead of appending.
			current_page = 0;
			if (params.isNear) {
				getDoctorByDistance("刷新");
			} else {
				// keytype "2" loads departments, "3" diseases and "4" hospitals; any other keytype
				// on a non-near page sends nothing.
				if ("2".equals(params.keytype)) {
					getDeptList();
				}
				if ("3".equals(params.keytype)) {
					getDiseaseList();
				}
				if ("4".equals(params.keytype)) {
					getHospitalList();
				}

			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The page number is raised before the request is sent and lowered again when the
			// request fails.
			current_page++;
			// On non-near pages the index is raised but nothing is sent; load-more is turned off
			// for those layouts anyway.
			if (params.isNear) {
				getDoctorByDistance("加载");
			}
		}

		private void getDeptList() {
			HashMap<String, String> params = new HashMap<String, String>();
			// Departments are always requested with keyid "0", not the adapter's keyid field.
			params.put("keyid", "0");
			RequestInformation requestInformation = RequestInformation.E_GET_DR_DEPT;
			XtomNetTask task = new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jo) throws DataParseException {
					return new MResult<GroupType_Disease>(jo) {

						@Override
						public GroupType_Disease parse(JSONObject jo) throws DataParseException {
							return new GroupType_Disease(jo);
						}
					};
				}

			};
			netWorker.executeTask(task);
		}

		private void getDiseaseList() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			// keyid is the adapter-wide field; it stays "0" because this class never reassigns it.
			params.put("keyid", keyid);
			RequestInformation requestInformation = RequestInformation.GET_GROUP_DISEASE;
			XtomNetTask task = new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jo) throws DataParseException {
					log_w("jibing-->" + jo);
					return new MResult<GroupType_Disease>(jo) {

						@Override
						public GroupType_Disease parse(JSONObject jo) throws DataParseException {
							return new GroupType_Disease(jo);
						}
					};
				}

			};
			netWorker.executeTask(task);
		}

		private void getHospitalList() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("keyid", keyid);
			// keytype is sent as a fixed "2" whatever the page's own keytype is.
			params.put("keytype", "2");
			params.put("token", SysCache.getUser().getToken());
			RequestInformation requestInformation = RequestInformation.GET_CASCADE_HOSPITAL;
			XtomNetTask task = new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jo) throws DataParseException {
					log_w("医院列表--》" + jo);
					return new MResult<HospitalInfo>(jo) {

						@Override
						public HospitalInfo parse(JSONObject jo) throws DataParseException {
							return new HospitalInfo(jo);
						}
					};
				}

			};
			netWorker.executeTask(task);
		}

		/**
		 * The description marks the task as a refresh ("刷新") or a load-more ("加载"), and the result
		 * handlers branch on it to replace or append.
		 */
		private void getDoctorByDistance(String description) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", SysCache.getUser().getToken());
			paramsMap.put("keytype", params.keytype);
			paramsMap.put("lng", SysCache.getUser().getLng());
			paramsMap.put("lat", SysCache.getUser().getLat());
			// For example, after a refresh and two successful load-mores this sends "2".
			paramsMap.put("current_page", current_page.toString());
			RequestInformation requestInformation = RequestInformation.GET_CLIENT_NEAR;
			XtomNetTask task = new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), paramsMap, description) {

				@Override
				public Object parse(JSONObject jo) throws DataParseException {
					log_w("near-->" + jo);
					return new MResult<User>(jo) {

						@Override
						public User parse(JSONObject jo) throws DataParseException {
							return new User(jo);
						}
					};
				}

			};
			netWorker.executeTask(task);
		}

		/**
		 * Sends the coordinates cached in SysCache. No result case handles this task id, so apart
		 * from onPostExecute's visibility change the page is unaffected.
		 */
		public void savePosition() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("lng", SysCache.getUser().getLng());
			params.put("lat", SysCache.getUser().getLat());
			RequestInformation requestInformation = RequestInformation.SAVE_POSITION;
			XtomNetTask task = new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jo) throws DataParseException {
					return new BaseResult(jo);
				}
			};
			netWorker.executeTask(task);
		}

	}

	/**
	 * Receives results for one page. Each list's adapter is created on the first result and only
	 * notified after that.
	 */
	private class OnTaskExecuteListener extends NetTaskExecuteListener {

		private ListView listView;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;

		private Params params;

		private TextView content;
		private String[] str;

		private OnTaskExecuteListener(View v, Params params) {
			// The list view is looked up inside the refresh layout, not in the page root.
			layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (ListView) layout.findViewById(R.id.listview);

			this.params = params;
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {

		}

		/**
		 * Near results build up here across load-mores; a refresh clears it first.
		 */
		private ArrayList<User> users = new ArrayList<User>();
		private MDoctorAdapter adapter;

		private MDepartListAdapter adapter_dept; // 科室列表适配器
		private ArrayList<GroupType_Disease> deptList = new ArrayList<GroupType_Disease>(); // 科室集合

		private GroupTypeDiseaseAdapter adapter_disease; // 疾病列表适配器
		private ArrayList<GroupType_Disease> groups_disease = new ArrayList<GroupType_Disease>(); // 疾病集合
		private ArrayList<GroupType_Disease> diseases = new ArrayList<GroupType_Disease>(); // 疾病集合

		private LinearLayout linearlayout;

		private GroupHospitalAdapter adapter_hospital;
		private ArrayList<HospitalInfo> hospitalList = new ArrayList<HospitalInfo>(); // 医院集合
		private GroupTypeCityAdapter adapter_city;
		private ArrayList<GroupType_Hospital> citys = new ArrayList<GroupType_Hospital>(); // 医院集合

		private String getEmptyString() {
			// A near page has its own empty message; otherwise keytype "2", "3" or "4" picks one,
			// and any other keytype gives null.
			return params.isNear ? "您附近\n没有医生哦" : "2".equals(params.keytype) ? "您还没有\n关注医生哦" : "3".equals(params.keytype) ? "您还没有\n医生粉丝哦": "4".equals(params.keytype) ? "您还没有\n医生好友哦" : null;
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			// Runs after every task, including savePosition and failures, so the progress bar goes
			// away and the list shows whatever happened.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType) {
			switch (task.getId()) {
			// Task id 54 is the near-doctor request; it and the department list (215) have failure
			// handling. Failures of the other lists leave the list unchanged.
			case TaskConstant.GET_CLIENT_NEAR: // 附近医生

				// A failed refresh shows the failure text only if no adapter exists yet; otherwise
				// the earlier list stays on screen.
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();

					failed();
				}

				// Undoing the increment means the next load-more asks for the same page again:
				// page 2 fails, the index drops to 1, and the next load-more sends 2 again.
				if ("加载".equals(task.getDescription())) {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			case TaskConstant.E_GET_DR_DEPT: // 获取科室
				layout.refreshFailed();
				break;
			}
		}

		private void failed() {
			// Failure and success share the users list, so a later successful refresh reuses this
			// adapter and only swaps its empty text.
			if (adapter == null) {
				adapter = new MDoctorAdapter(mActivity, users, listView, null);
				adapter.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter);
			}

		}

		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object baseResult) {
			switch (task.getId()) {
			case TaskConstant.GET_CLIENT_NEAR: // 附近医生

				MResult<User> cResult = (MResult<User>) baseResult;
				// This local list shadows the field; this.users is the accumulated list the
				// adapter shows.
				ArrayList<User> users = cResult.getObjects();
				if ("刷新".equals(task.getDescription())) {
					layout.refreshSuccess();
					this.users.clear();
					this.users.addAll(users);

					// A full page suggests more data: with a page size of 10, 10 results turn
					// load-more on and 7 turn it off.
					if (users.size() >= SysCache.getSysInfo().getSys_pagesize())
						layout.setLoadmoreable(true);
					else
						layout.setLoadmoreable(false);
				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreSuccess();
					// An empty load-more page turns off further loading and shows an "end of list"
					// toast.
					if (users.size() > 0) {
						this.users.addAll(users);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
					}
				}

				if (adapter == null) {
					// Only near pages send this request, so in practice the fourth argument is "".
					adapter = new MDoctorAdapter(mActivity, this.users, listView, params.isNear ? "" : null);
					adapter.setEmptyString(getEmptyString());
					listView.setAdapter(adapter);
				} else {
					// The empty text is set again on each result before the list is redrawn.
					adapter.setEmptyString(getEmptyString());
					adapter.notifyDataSetChanged();
				}

				break;
			case TaskConstant.E_GET_DR_DEPT: // 获取科室
				// The department list is replaced in place, so an existing adapter only needs
				// notifying.
				layout.refreshSuccess();
				MResult<GroupType_Disease> deptResult = (MResult<GroupType_Disease>) baseResult;
				ArrayList<GroupType_Disease> depts = deptResult.getObjects();
				deptList.clear();
				deptList.addAll(depts);
				if (adapter_dept == null) {
					adapter_dept = new MDepartListAdapter(mActivity, deptList, "0");
					listView.setAdapter(adapter_dept);
				} else {
					adapter_dept.notifyDataSetChanged();
				}
				break;
			case TaskConstant.GET_GROUP_DISEASE: // 获取疾病

				MResult<GroupType_Disease> diseaseResult = (MResult<GroupType_Disease>) baseResult;
				ArrayList<GroupType_Disease> diseases = diseaseResult.getObjects();
				groups_disease.clear();
				groups_disease.addAll(diseases);
				if (adapter_disease == null) {
					adapter_disease = new GroupTypeDiseaseAdapter(mActivity, groups_disease, "0");
					adapter_disease.setEmptyString("抱歉\n该分类为空");
					listView.setAdapter(adapter_disease);
				} else {
					adapter_disease.setEmptyString("抱歉\n该分类为空");
					adapter_disease.notifyDataSetChanged();
				}
				// After the disease list loads, pull-to-refresh is turned off, so this page loads
				// only once.
				layout.setRefreshable(false);

				break;
			case TaskConstant.GET_CASCADE_HOSPITAL: // 获取医院列表

				MResult<HospitalInfo> hospitalResult = (MResult<HospitalInfo>) baseResult;
				ArrayList<HospitalInfo> hospitals = hospitalResult.getObjects();
				hospitalList.clear();
				hospitalList.addAll(hospitals);
				if (adapter_hospital == null) {
					adapter_hospital = new GroupHospitalAdapter(mActivity, hospitalList);
					adapter_hospital.setEmptyString("没有医院信息");
					listView.setAdapter(adapter_hospital);
				} else {
					adapter_hospital.setEmptyString("没有医院信息");
					adapter_hospital.notifyDataSetChanged();
				}
				// The hospital page likewise loads once and then turns refreshing off.
				layout.setRefreshable(false);

				break;
			}
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			// Handles failures the same way as onExecuteFailed: the near list and the department
			// list react, other tasks are ignored.
			switch (task.getId()) {
			case TaskConstant.GET_CLIENT_NEAR: // 附近医生
				if ("刷新".equals(task.getDescription())) {
					layout.refreshFailed();

					failed();
				}

				if ("加载".equals(task.getDescription())) {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			case TaskConstant.E_GET_DR_DEPT: // 获取科室
				layout.refreshFailed();
				break;
			}
		}

	}

	/**
	 * Describes one page: whether it is the near list, which keytype it loads, and whether its
	 * first load is still pending.
	 */
	public static class Params extends XtomObject {
		boolean isNear;
		String keytype;
		/**
		 * Stays true until setPrimaryItem first runs for the page.
		 */
		boolean isFirstSetPrimary = true;

		public Params(boolean isNear, String keytype) {
			this.isNear = isNear;
			this.keytype = keytype;
		}

	}

	private ArrayList<Params> paramsList;
	/**
	 * Shared by the disease and hospital requests of every page.
	 */
	private String keyid = "0";
	private Activity mActivity;

}
