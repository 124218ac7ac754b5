/*
 * Shows a paged list of hospitals under the same three-tab filter bar as the doctor tab, with its
 * own list request and adapter. On creation it requests the first hospital page. If the area tree
 * and its sub-lists are already cached, it builds the panels from the cache; otherwise it fetches
 * the tree through the same chain of area requests, collecting each area's sub-list until every
 * one has answered. Pull-to-refresh and each filter change reload page 0, while load-more
 * increments count before requesting and rolls it back on failure. All replies are handled in
 * callBackForServerSuccess by task id and by the refresh/load description.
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
import net.belrirel.mother.adapter.GroupHospitalAdapter;
import net.belrirel.mother.model.entity.AreaTypeInfo;
import net.belrirel.mother.model.entity.Hospital_SelDoc;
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

public class MHospitalFragment extends BaseFragment {

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private XtomListView lv;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private GroupHospitalAdapter adapter_hospital;
	/**
	 * Stays 0 until the first non-empty area reply builds the top-level list; after that, each
	 * area reply is one area's sub-list.
	 */
	private int flag_left = 0;// 流程不一样
	private ArrayList<AreaTypeInfo> areas = new ArrayList<AreaTypeInfo>();
	private SparseArray<ArrayList<AreaTypeInfo>> children = new SparseArray<ArrayList<AreaTypeInfo>>();
	/**
	 * Area replies handled so far; it equals areas.size() once every sub-list request has
	 * answered.
	 */
	private int pos = 0;
	private String cityname;// 自己切换城市的话，网络请求参数变动
	/**
	 * degree and hotscore are sent unchanged on every hospital request.
	 */
	private String degree = "无";
	private String hotscore = "0";
	private ArrayList<Hospital_SelDoc> hospitalList = new ArrayList<Hospital_SelDoc>();
	private String id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frg_search_doc);
		super.onCreate(savedInstanceState);
		cityname=SysCache.getUser().getCityname();
		getHospitalList("0", SysCache.getUser().getCityname(), degree, hotscore, "刷新");
		// The cache is reused only when both areas and children are non-empty, which the doctor
		// tab provides once its own tree has fully loaded; otherwise the tree is fetched here and
		// kept only in this fragment.
		if(SysCache.getAreas().size()==0||SysCache.getChildren().size()==0){
			getCityList("0");
		}else{
			areas.addAll(SysCache.getAreas());
			initView();
			initVaule();
			initListener();
			log_w("Child-->"+SysCache.getChildren().size());
			// The panels are built before the children are set, in the same order as the fetch
			// path.
			viewLeft.setAreas_children(SysCache.getChildren());
			}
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
	 * ViewLeft is built from areas, so areas must be filled first; the middle and right panels get
	 * 1 where the doctor tab passes 0.
	 */
	private void initView() {
		viewMiddle = new ViewMiddle(getActivity(), "1");
		viewLeft = new ViewLeft(getActivity(), areas);
		viewRight = new ViewRight(getActivity(), "1");
	}

	/**
	 * The order of mViewArray fixes tab indexes 0 to 2 for getPositon and setTitle; the initial
	 * texts are then replaced by the user's city and each panel's show text.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("济南市");
		mTextArray.add("不限等级");
		mTextArray.add("按热度");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(
				SysCache.getUser().getCityname(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	/**
	 * The middle and right listeners request page 0 again with the current degree and hotscore;
	 * only the area listener changes a request field, cityname.
	 */
	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
				getHospitalList("0", cityname, degree, hotscore, "刷新");
			}
		});
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText);
				cityname=showText;
				getHospitalList("0", cityname, degree, hotscore, "刷新");
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
				getHospitalList("0", cityname, degree, hotscore, "刷新");
			}
		});
	}

	/**
	 * Fetches the area tree (GET_GROUPTYPE_AREA, task 230), exactly like getCityList in the
	 * doctor tab.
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
	 * "刷新" replaces hospitalList and "加载" appends to it. The result handler branches on the
	 * description string.
	 */
	private void getHospitalList(String current_page, String cityname,
			String degree, String hotscore,String description) {
		// Page 0 resets count, so a refresh or filter change restarts load-more from page 1.
		if ("0".equals(current_page))
			count = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("degree", degree);
		params.put("cityname", cityname);
		params.put("hotscore", hotscore);
		params.put("current_page", current_page);

		RequestInformation information = RequestInformation.GET_HOSPITAL_LIST;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params,description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Hospital_SelDoc>(jsonObject) {
					@Override
					public Hospital_SelDoc parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("hospital-->"+jsonObject);
						return new Hospital_SelDoc(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Closes the open panel, retitles the matching tab only if the view is one of the panels and
	 * the text changed, then toasts the choice.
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
	 * Matches by reference; returns -1 when the view is not one of the panels.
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
				// Top-level reply: an extra current-location entry goes first, so areas.size() is
				// the reply size plus one, and the sub-list at index 0 holds only the user's city.
				if (flag_left == 0) {// 省份
					areas.add(new AreaTypeInfo("0", "0", "当前定位", "0"));
					areas.addAll(arr);
					initView();
					initVaule();
					initListener();
					ArrayList<AreaTypeInfo> child = new ArrayList<AreaTypeInfo>();
					child.add(new AreaTypeInfo("0", "0", SysCache.getUser()
							.getCityname(), "0"));
					children.put(pos++, child);
					// Sends one request per real area, starting at index 1. Example: 5 areas in
					// the reply make areas.size() 6; pos is 1 here, and the five replies bring it
					// to 6.
					getSecondData();
					flag_left = 1;
				} else {// 城市
					// Placed at the next free index in arrival order.
					children.put(pos++, arr);// 读到第几个位置
				}
			} else if (flag_left == 1) {
				pos++;
			}
			// Setting children only happens once every area has answered.
			if (pos == areas.size()) {// 方法有延迟性
				// Unlike the doctor tab, this fragment does not write the finished tree to
				// SysCache.
				viewLeft.setAreas_children(children);
			}
			break;
		case TaskConstant.GET_HOSPITAL_LIST:
			MResult<Hospital_SelDoc> hospitalResult = (MResult<Hospital_SelDoc>) result;
			ArrayList<Hospital_SelDoc> hospitals = hospitalResult.getObjects();
			layout.setRefreshable(false);
			// A refresh replaces the list, and a page of at least the system page size keeps
			// load-more on; for example, a page size of 10 with 7 hospitals returned turns it off.
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				hospitalList.clear();
				hospitalList.addAll(hospitals);
				if (hospitals.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			// Load-more appends a non-empty page and turns load-more off on an empty one; count
			// was already advanced when the request was sent.
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				if (hospitals.size() > 0) {
					hospitalList.addAll(hospitals);
				} else {
					layout.setLoadmoreable(false);
				}

			}
			// The adapter is created once and wraps hospitalList itself. Later pages only mutate
			// hospitalList and notify the adapter.
			if (adapter_hospital == null) {
				adapter_hospital = new GroupHospitalAdapter(getActivity(),
						hospitalList);
				adapter_hospital.setEmptyString("没有医院信息");
				lv.setAdapter(adapter_hospital);
			} else {
				adapter_hospital.setEmptyString("没有医院信息");

				adapter_hospital.notifyDataSetChanged();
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
		// Only hospital-list failures change the layout. A failed load-more undoes the ++count
		// done in onStartLoadmore, so the same page is requested next time; for example, count 2
		// sends page 3, and on failure count returns to 2.
		if (netTask.getId() == TaskConstant.GET_HOSPITAL_LIST) {
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshFailed();
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
				count--;
			}
		}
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
				getHospitalList("0", cityname, degree, hotscore, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Pre-increment, so count holds the page just requested; for example, after a
				// refresh count is 0, so the first load asks for page 1.
				getHospitalList("" + (++count), cityname, degree, hotscore, "加载");
			}
		});
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// After any hospital-list reply, success or failure, the progress bar gives way to the
		// list.
		switch (netTask.getId()) {
		case TaskConstant.GET_HOSPITAL_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
