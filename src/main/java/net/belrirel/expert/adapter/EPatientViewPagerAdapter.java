/*
 * Shows patient lists in a view pager, one page per Params entry, and each page loads its list in
 * pages from the GET_PATIENT_LIST request. instantiateItem inflates a page and gives it its own
 * XtomNetWorker, an OnStartListener that sends requests and an OnTaskExecuteListener that takes
 * the results. setPrimaryItem starts the first refresh the first time a page becomes current. Each
 * request carries the description "刷新" or "加载", which tells the result handlers whether to replace
 * the rows or append to them. The page's current_page counter is shared by the two listeners, and
 * the failure handlers roll it back when a load fails.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.PatientInfor;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专家端：患者列表的适配器
 * 
 */
public class EPatientViewPagerAdapter extends PagerAdapter {

	/***
	 * 请求URL所需参数
	 */
	public static class Params extends XtomObject {
		String doctor_id;
		String statustype;
		/**
		 * Cleared after the page's first automatic refresh in setPrimaryItem, so swiping back to
		 * the page later does not reload it by itself.
		 */
		boolean isFirstSetPrimary = true;

		public Params(String doctor_id, String statustype) {
			super();
			this.doctor_id = doctor_id;
			this.statustype = statustype;
		}
	}

	/**
	 * One entry per page; getCount returns its size, or 0 when it is null.
	 */
	private ArrayList<Params> paramsList;
	private Context mContext;

	public EPatientViewPagerAdapter(Context mContext,
			ArrayList<Params> mTypeList) {
		this.mContext = mContext;
		this.paramsList = mTypeList;
	}

	@Override
	public int getCount() {
		return (paramsList == null ? 0 : paramsList.size());
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Leaves the page's view attached to the container, so instantiateItem can find it again with
	 * getChildAt instead of inflating it anew.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {

		Params params = paramsList.get(position);
		if (params.isFirstSetPrimary) {
			// The object is the View returned by instantiateItem, so it can be searched for the
			// refresh layout.
			View view = (View) object;

			// 寻找到刷新布局
			RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);

			// Calls the OnStartListener installed in instantiateItem, so that method must already
			// have run for this position; this requests page 0 as a refresh.
			refreshLoadmoreLayout.getOnStartListener().onStartRefresh(
					refreshLoadmoreLayout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// 寻找是否有保存视图
		View view = container.getChildAt(position);

		// 如果已有视图就无需重新创建
		if (view == null) {
			// Reached only when no child sits at this index; the new view is added to the
			// container so a later call with the same index finds it.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.pageritem_rllistview_progress, null);
			// 寻找到刷新布局
			RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);

			// Each page gets its own worker and listener pair, so the results of one page's
			// requests update only that page's views and rows.
			XtomNetWorker netWorker = new XtomNetWorker(mContext);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view,
					params));

			refreshLoadmoreLayout.setOnStartListener(new OnStartListener(
					params, netWorker));
			container.addView(view);

		}
		return view;
	}

	private class OnStartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {

		private XtomNetWorker netWorker;
		private Params param;
		/**
		 * Zero-based page index sent as current_page. Refresh resets it, load-more raises it
		 * before sending, and a failed load lowers it again from OnTaskExecuteListener.
		 */
		private Integer current_page = 0;

		private OnStartListener(Params param, XtomNetWorker netWorker) {
			this.param = param;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
			current_page = 0;
			getPatientList("刷新");

		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
			current_page++;
			getPatientList("加载");
		}

		/***
		 * 获取患者列表
		 */
		private void getPatientList(String description) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("doctor_id", param.doctor_id);
			params.put("statustype", param.statustype);
			params.put("current_page", current_page.toString());

			final RequestInformation information = RequestInformation.GET_PATIENT_LIST;
			// The description is the mode flag that the result handlers compare with "刷新" and
			// "加载".
			XtomNetTask task = new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params, description) {

				@Override
				public Object parse(JSONObject jsonData)
						throws DataParseException {
					// Each item of the response is turned into a PatientInfor by the nested parse.
					return new MResult<PatientInfor>(jsonData) {

						@Override
						public PatientInfor parse(JSONObject jsonData)
								throws DataParseException {
							return new PatientInfor(jsonData);
						}
					};
				}

			};
			netWorker.executeTask(task);
		}

	}

	private class OnTaskExecuteListener extends NetTaskExecuteListener {

		private PatientListAdapter adapter;
		private XtomRefreshLoadmoreLayout layout;
		private ListView listView;
		private ProgressBar progressBar;
		/**
		 * Rows shown by the list adapter. A refresh replaces its contents and a load-more appends
		 * to it, so the adapter keeps reading the same list object.
		 */
		private ArrayList<PatientInfor> users = new ArrayList<PatientInfor>();
		private Params params;

		private OnTaskExecuteListener(View view, Params params) {

			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			this.params = params;
			listView = (ListView) layout.findViewById(R.id.listview);
		}

		/**
		 * statustype "2" gives a no-patients-in-service text and "3" a no-finished-patients text;
		 * any other value gives null.
		 */
		private String getEmptyString() {
			String emptyString = null;
			if ("2".equals(params.statustype)) {
				emptyString = "抱歉 没有\n服务中的患者";
			}
			if ("3".equals(params.statustype)) {
				emptyString = "抱歉 没有\n服务结束的患者";

			}
			return emptyString;
		}
		
		/**
		 * Installs an adapter only if none exists yet, showing the failure text over the
		 * still-empty rows; once an adapter exists, the rows shown stay as they are.
		 */
		private void failed() {
			if (adapter == null) {
				adapter = new PatientListAdapter(mContext, users, listView);
				adapter.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter);
			}
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {

		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			// Swaps the progress bar for the list layout once a task finishes.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task,
				int errorType) {
			switch (task.getId()) {
			case TaskConstant.GET_PATIENT_LIST:
				if ("刷新".equals(task.getDescription())) {
					failed();
					layout.refreshFailed();
				}
				// Undoes the increment made by onStartLoadmore, so the next load-more asks for the
				// same page again.
				if ("加载".equals(task.getDescription())) {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			}
		}

		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object netJsonData) {

			switch (task.getId()) {

			case TaskConstant.GET_PATIENT_LIST:

				@SuppressWarnings("unchecked")
				MResult<PatientInfor> result = (MResult<PatientInfor>) netJsonData;
				ArrayList<PatientInfor> mothers = result.getObjects();

				if ("刷新".equals(task.getDescription())) {
					layout.refreshSuccess();

					users.clear();
					users.addAll(mothers);

					// A full page means more may follow. With a page size of 10, a result of 10
					// rows enables load-more and a result of 7 disables it.
					if (mothers.size() >= SysCache.getSysInfo()
							.getSys_pagesize()) {

						layout.setLoadmoreable(true);
					} else {
						layout.setLoadmoreable(false);
					}

				}
				if ("加载".equals(task.getDescription())) {
					layout.loadmoreSuccess();
					// An empty load-more page ends paging and tells the user the end has been
					// reached.
					if (mothers.size() > 0) {
						users.addAll(mothers);

					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}

				// The first success creates the adapter; later successes reset the empty text and
				// redraw over the same rows list.
				if (adapter == null) {

					adapter = new PatientListAdapter(mContext, users, listView);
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
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task,
				Object netJsonData) {
			switch (task.getId()) {
			case TaskConstant.GET_PATIENT_LIST:
				if ("刷新".equals(task.getDescription())) {
					failed();

					layout.refreshFailed();
				}
				// Same rollback of current_page as in onExecuteFailed.
				if ("加载".equals(task.getDescription())) {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			}
		}

	}

}
