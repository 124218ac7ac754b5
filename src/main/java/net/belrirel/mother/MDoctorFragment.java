/*
 * Shows a paged list of doctors filtered by three drop-down tabs (area, department, sort order),
 * and builds the area tab from a chain of area requests. onCreate sends the first doctor page and
 * the top-level area request at the same time. The first non-empty area reply builds the three
 * panels, wires their listeners and then requests every area's sub-list; these are collected into
 * children until all have answered. Each filter change or pull-to-refresh requests page 0 again,
 * and load-more requests the next page. Replies to both kinds of request arrive in
 * callBackForServerSuccess, which tells them apart by task id and by the refresh/load description.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseFragment;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MDoctorAdapter;
import net.belrirel.mother.model.entity.AreaTypeInfo;
import net.belrirel.mother.view.ExpandTabView;
import net.belrirel.mother.view.ViewLeft;
import net.belrirel.mother.view.ViewMiddle;
import net.belrirel.mother.view.ViewRight;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MDoctorFragment extends BaseFragment {

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private XtomListView lv;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private MDoctorAdapter adapter;
	/**
	 * Stays 0 until the first non-empty area reply has built the top-level list; after that, every
	 * area reply is treated as one area's sub-list.
	 */
	private int flag_left = 0;// 流程不一样
	private ArrayList<AreaTypeInfo> areas = new ArrayList<AreaTypeInfo>();
	/**
	 * Sub-lists keyed by pos at the time each reply arrives; index 0 holds a single entry with the
	 * user's own city, matching the extra first entry added to areas.
	 */
	private SparseArray<ArrayList<AreaTypeInfo>> children = new SparseArray<ArrayList<AreaTypeInfo>>();
	/**
	 * Counts area replies handled so far, starting with the top-level one; when it reaches
	 * areas.size(), every sub-list request has answered.
	 */
	private int pos = 0;
	/**
	 * Starts as the user's city and is replaced by the area panel's choice; it is sent with every
	 * doctor request.
	 */
	private String cityname;// 自己切换城市的话，网络请求参数变动
	private String deptname="不限科室";
	/**
	 * Sent as keytype; viewRight's listener sets it to 0 for the nearby choice and to 1 for any
	 * other choice.
	 */
	private String keytype="0";//按附近
	private ArrayList<User> users = new ArrayList<User>();
	private String id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frg_search_doc);
		super.onCreate(savedInstanceState);
		cityname=SysCache.getUser().getCityname();
		// The doctor list and the area tree load independently, so either reply can arrive first;
		// the list handler does not need the panels to exist.
		getDoctorList("0", SysCache.getUser().getCityname(), deptname, keytype, "刷新");
		getCityList("0");
	}

	/**
	 * Called only from the first area reply, after areas is filled, because ViewLeft is built from
	 * that list.
	 */
	private void initView() {
		viewMiddle = new ViewMiddle(getActivity(), "0");
		viewLeft = new ViewLeft(getActivity(), areas);
		viewRight = new ViewRight(getActivity(), "0");
	}

	/**
	 * Closes any open drop-down panel whenever the fragment is hidden or shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (expandTabView != null) {
			expandTabView.onPressBack();
		}
	}

	/**
	 * The order of mViewArray fixes tab indexes 0, 1 and 2, which getPositon and setTitle rely on;
	 * the initial tab texts are then replaced by the user's city and each panel's own show text.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("济南市");
		mTextArray.add("不限疾病");
		mTextArray.add("按附近");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(
				SysCache.getUser().getCityname(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	/**
	 * Each listener closes the panel, updates its tab title, stores the new filter and requests
	 * page 0 again as a refresh, so count is reset and the list is replaced.
	 */
	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
				deptname=showText;
				getDoctorList("0", cityname, deptname, keytype, "刷新");
			}
		});
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText);
				cityname=showText;
				getDoctorList("0", cityname, deptname, keytype, "刷新");
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
				// Example: choosing the nearby entry gives keytype 0; choosing any other entry
				// gives 1.
				if("按附近".equals(showText)){
					keytype="0";
				}else{
					keytype="1";
				}
				getDoctorList("0", cityname, deptname, keytype, "刷新");
			}
		});
	}

	/**
	 * Requests the sub-areas of the area with the given keyid (0 for the top level); the reply is
	 * parsed into AreaTypeInfo items and handled as an area result in callBackForServerSuccess.
	 */
	private void getCityList(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyid", id);
		RequestInformation information = RequestInformation.GET_GROUPTYPE_AREA;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<AreaTypeInfo>(jsonObject) {
					@Override
					public AreaTypeInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new AreaTypeInfo(jsonObject);
					}
				};
			}

		});
	}

	/** 加载更多的页码：每次请求第0页(刷新、换筛选条件)时归零 */
	private int count;

	/**
	 * current_page is sent as given. description travels with the task, so the reply and failure
	 * handlers know whether to replace or append; page 0 resets count, so a later load-more starts
	 * again at page 1.
	 */
	private void getDoctorList(String current_page, String cityname,
			String deptname, String keytype,String description) {
		if ("0".equals(current_page))
			count = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("deptname", deptname);
		params.put("cityname", cityname);
		params.put("keytype", keytype);
		params.put("lng", getUser().getLng());
		params.put("lat", getUser().getLat());
		params.put("current_page", current_page);
		log_w("doctor-->params"+params.toString());
		RequestInformation information = RequestInformation.GET_DOCTOR_LIST;
		log_w("doctor-->information"+information.toString());

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("doctor-->"+jsonObject);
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

	/**
	 * Closes the open panel and sets the tab title only when the view is one of the three panels
	 * and the title changed, then toasts the choice.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(getActivity(), showText, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Matches by reference, not equals; returns -1 for a view that is not in mViewArray, which
	 * onRefresh treats as no tab.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.M_AREA:
			MResult<AreaTypeInfo> areaResult = (MResult<AreaTypeInfo>) result;
			ArrayList<AreaTypeInfo> arr = areaResult.getObjects();
			if (arr != null && arr.size() != 0) {
				// Top-level reply: areas gets an extra first entry for the current location, so
				// areas.size() is one more than the reply size, and the sub-list at index 0 is
				// just the user's city.
				if (flag_left == 0) {// 省份
					areas.add(new AreaTypeInfo("0", "0", "当前定位", "0"));
					areas.addAll(arr);
					initView();
					initVaule();
					initListener();
					// Cached so the hospital tab can reuse the tree without fetching it again.
					SysCache.setAreas(areas);
					ArrayList<AreaTypeInfo> child = new ArrayList<AreaTypeInfo>();
					child.add(new AreaTypeInfo("0", "0", SysCache.getUser()
							.getCityname(), "0"));
					children.put(pos++, child);
					// Sends one request per real area, skipping index 0. Example: 3 areas in the
					// reply make areas.size() 4; pos is 1 here, and the three replies take it to
					// 4.
					getSecondData();
					flag_left = 1;
				} else {// 城市
					// Stored at the next free index in arrival order, not by area id.
					children.put(pos++, arr);// 读到第几个位置
				}
			} else if (flag_left == 1) {
				pos++;
			}
			// Every area reply, empty or not, advances pos, so this becomes true once all have
			// arrived.
			if (pos == areas.size()) {// 方法有延迟性
				// Cached for the hospital tab, which reuses the tree only when both the cached
				// areas and the cached children are non-empty.
				SysCache.setChildren(children);
				viewLeft.setAreas_children(children);
			}
			break;
		case TaskConstant.GET_DOCTOR_LIST:
			MResult<User> base = (MResult<User>)result;
			ArrayList<User> users = base.getObjects();
			// A refresh replaces the list. A full page (at least the system page size) enables
			// load-more and a short one disables it; for example, a page size of 10 with 10
			// doctors returned keeps load-more on.
			if("刷新".equals(netTask.getDescription())){
			layout.refreshSuccess();
			this.users.clear();
			this.users.addAll(users);
			if(users.size()>=SysCache.getSysInfo().getSys_pagesize()){
				layout.setLoadmoreable(true);
			}else{
				layout.setLoadmoreable(false);
			}
			}
			// Load-more appends and advances count only for a non-empty page, so a failed page is
			// requested again by the same number next time; an empty page also turns load-more
			// off.
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				if(users.size()>0){
					count++;
					this.users.addAll(users);
				}else{
					layout.setLoadmoreable(false);
				}
				
			}
			// The adapter is built once, on the first list reply, around the field this.users
			// rather than the local users; later replies change that list and notify the adapter.
			if(adapter==null){
				adapter = new MDoctorAdapter(getActivity(), this.users,lv,"0");
				adapter.setEmptyString("暂无数据");
				lv.setAdapter(adapter);
			}else{
				adapter.setEmptyString("暂无数据");
				adapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}

	private void getSecondData() {
		for (int i = 1; i < areas.size(); i++) {
			getCityList(areas.get(i).getId());
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		// Only doctor-list tasks reset the layout, and area failures are ignored; any task not
		// tagged as a load is finished as a refresh.
		if (netTask.getId() == TaskConstant.GET_DOCTOR_LIST) {
			if ("加载".equals(netTask.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
		}
	}

	@Override
	protected void callBackForGetDataFailed(int failedType, XtomNetTask netTask) {
		// Transport failures and the no-network case both reuse the server-failure path, so the
		// refresh or load-more indicator is stopped; result is null, which callBackForServerFailed
		// does not read.
		super.callBackForGetDataFailed(failedType, netTask);
		callBackForServerFailed(netTask, null);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		super.noNetWork(task);
		callBackForServerFailed(task, null);
	}

	@Override
	protected void findView() {
		expandTabView = (ExpandTabView) rootView.findViewById(R.id.expandtab_view);
		lv = (XtomListView) rootView.findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getDoctorList("0", cityname,
						deptname, keytype, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Asks for the page after count; count itself changes only in the success handler.
				getDoctorList("" + (count + 1), cityname,
						deptname, keytype, "加载");
			}
		});
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Runs after any doctor-list reply, success or failure, and swaps the initial progress bar
		// for the list.
		switch (netTask.getId()) {
		case TaskConstant.GET_DOCTOR_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
