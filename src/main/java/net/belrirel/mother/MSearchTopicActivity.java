/*
 * Lists doctor topics filtered by three dropdown tabs (area, specialty and sort order) and pages
 * them with pull-to-refresh and load-more. onCreate requests page 0 for "不限地区" along with the
 * top-level area list. The first non-empty area response builds the three filter views, adds a
 * "当前定位" entry with a fixed child list, and requests the children of each other area. Later area
 * responses fill children until every area is accounted for, and then the tree goes to the left
 * view. Each request carries "刷新" or "加载" as its description, and the success handler reads it
 * back to decide whether to replace the list or append to it.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.adapter.TopicSearchAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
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

/**   
 * 孕妈端
 */
public class MSearchTopicActivity extends BaseActivity implements
		View.OnClickListener {
	private Button button_title_left, button_title_right;
	private TextView tv_title;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private RefreshLoadmoreLayout layout;
	private XtomListView lv;
	private TopicSearchAdapter adapter;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * 0 until the first non-empty area response builds the filter views; after that, each area
	 * response is treated as one area's child list.
	 */
	private int flag_left = 0;
	private String flag_middle = "1";
	private ArrayList<AreaTypeInfo> areas = new ArrayList<AreaTypeInfo>();
	/**
	 * Child area lists keyed by pos in the order responses arrive; key 0 is the fixed list for the
	 * "当前定位" entry.
	 */
	private SparseArray<ArrayList<AreaTypeInfo>> children = new SparseArray<ArrayList<AreaTypeInfo>>();
	/**
	 * Counts area entries handled. Example: 3 areas returned gives areas a size of 4 with "当前定位",
	 * setup moves pos to 1, and the three child responses (empty or not) bring it to 4, which
	 * completes the tree.
	 */
	private int pos = 0;
	private ProgressBar progressBar;
	/**
	 * keyid starts at "1", the value the sort tab maps "按附近" to; keytype is set in getExras from
	 * the title.
	 */
	private String keytype,keyid="1",cityname;
	private ArrayList<Topic> topics = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frg_search_topic);
		super.onCreate(savedInstanceState);
		cityname = "不限地区";
		getDoctorTopicList("0",cityname,keytype, keyid, "刷新");
		getCityList("0");
	}

	private String title;

	@Override
	protected void findView() {
		button_title_left = (Button) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		lv = (XtomListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		tv_title.setText(title);
		button_title_left.setOnClickListener(this);
		button_title_right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				count = 0;
				getDoctorTopicList("0", cityname, keytype, keyid, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				count++;
				getDoctorTopicList(String.valueOf(count), cityname,keytype, keyid, "加载");
			}
		});
	}

	@Override
	protected void getExras() {
		// "儿科专家" selects keytype "1" and middle-view flag "2"; any other title, including null,
		// selects "2" and "3".
		title = getIntent().getStringExtra("title");
		if ("儿科专家".equals(title)) {
			keytype = "1";
			flag_middle = "2";
		} else {
			keytype = "2";
			flag_middle = "3";
		}
	}

	/**
	 * Runs only after the area list arrives, because ViewLeft is built on the areas list.
	 */
	private void initView() {
		viewMiddle = new ViewMiddle(this, flag_middle);
		viewLeft = new ViewLeft(this, areas);
		viewRight = new ViewRight(this, "2");
	}

	/**
	 * The order added here fixes tab positions 0, 1 and 2, which getPositon and setTitle rely on.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("不限地区");
		mTextArray.add("儿科");
		mTextArray.add("按附近");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("不限地区", 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	private void initListener() {
		// "儿科" maps to keytype "1" and any other text to "2"; the list then restarts from page 0.
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
				if("儿科".equals(showText)){
					keytype = "1";
				}else{
					keytype = "2";
				}
				getDoctorTopicList("0", cityname, keytype, keyid, "刷新");
			}
		});
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText);
				// The selected area text is sent as cityname on every later request, including
				// load-more.
				cityname = showText;
				getDoctorTopicList("0", cityname, keytype, keyid, "刷新");
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
				// Sort text maps to keyid: "按附近" 1, "按热度" 2, "按医生等级" 3, anything else 4.
				if("按附近".equals(showText)){
					keyid = "1";
				}else if("按热度".equals(showText)){
					keyid = "2";
				}else if("按医生等级".equals(showText)){
					keyid = "3";
				}else{
					keyid = "4";
				}
				getDoctorTopicList("0", cityname, keytype, keyid, "刷新");
			}
		});
	}

	/**
	 * Closes the open dropdown, updates the tab title only when the view is one of the three tabs
	 * and its text changed, then shows the choice in a toast.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(mContext, showText, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Matches by reference and returns -1 for a view that is not a tab.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	// 获取地区
	private void getCityList(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyid", id);
		RequestInformation information = RequestInformation.GET_GROUPTYPE_AREA;
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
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

	private void getDoctorTopicList(String current_page,String cityname, String keytype,
			String keyid, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("cityname",cityname);
		params.put("keytype",keytype);
		params.put("keyid",keyid);
		params.put("lng", getUser_2().getLng());
		params.put("lat", getUser_2().getLat());
		params.put("current_page", current_page);
		
		// token 不写入日志
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		// Only the copy loses the token, so the request sent with params still carries it.
		logParams.remove("token");
		log_w("topic-->params"+logParams.toString());
		RequestInformation information = RequestInformation.GET_DOC_TOPIC_LIST;
		// description travels with the task and returns through getDescription in the success
		// handler.
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("topic-->"+jsonObject);
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject)
							throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_DOC_TOPIC_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask task,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_AREA:
			MResult<AreaTypeInfo> areaResult = (MResult<AreaTypeInfo>) result;
			ArrayList<AreaTypeInfo> arr = areaResult.getObjects();
			// An empty response before setup leaves flag_left at 0, so a later non-empty response
			// can still build the views.
			if (arr != null && arr.size() != 0) {
				if (flag_left == 0) {
					// Puts a "当前定位" placeholder at index 0, ahead of the server areas.
					areas.add(new AreaTypeInfo("0", "0", "当前定位", "0"));
					areas.addAll(arr);
					initView();
					initVaule();
					initListener();
					SysCache.setAreas(areas);
					ArrayList<AreaTypeInfo> child = new ArrayList<AreaTypeInfo>();
					child.add(new AreaTypeInfo("0", "0", "不限地区", "0"));
					// The children of "当前定位" are "不限地区" and the cached user's city name.
					child.add(new AreaTypeInfo("0", "0", SysCache.getUser().getCityname(), "0"));
					children.put(pos++, child);
					getSecondData();//获取其他二级地区
					flag_left = 1;
				} else {
					children.put(pos++, arr);
				}
			} else if (flag_left == 1) {
				pos++;
			}
			// Publishes the tree only once every area has an entry or a counted empty reply.
			if (pos == areas.size()) {
				SysCache.setChildren(children);
				viewLeft.setAreas_children(children);
			}
			break;
		case TaskConstant.GET_DOC_TOPIC_LIST:
			MResult<Topic> base = (MResult<Topic>) result;
			// This local shadows the field; this.topics is the list the adapter shows.
			ArrayList<Topic> topics = base.getObjects();
			if("刷新".equals(task.getDescription())){
				layout.refreshSuccess();
				// A successful refresh resets count, so the next load-more asks for page 1.
				count = 0;
				this.topics.clear();
				this.topics.addAll(topics);
				// A full page means more may follow. Example: with a page size of 10, 10 results
				// enable load-more and 7 disable it.
				if(topics.size() >= SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			
			if("加载".equals(task.getDescription())){
				layout.loadmoreSuccess();
				// An empty page turns load-more off; a non-empty one is appended.
				if(topics.size()>0){
					this.topics.addAll(topics);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			// The adapter is created once over this.topics, and later responses only change that
			// list and notify.
			if(adapter == null){
				adapter = new TopicSearchAdapter(mContext,this.topics,lv);
				adapter.setEmptyString("暂无数据");
				lv.setAdapter(adapter);
			}else{
				adapter.setEmptyString("暂无数据");
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	/**
	 * Starts at 1 to skip the local "当前定位" entry, and sends one request per server area without
	 * waiting for earlier replies.
	 */
	private void getSecondData(){
		for (int i = 1; i < areas.size(); i++) {
			getCityList(areas.get(i).getId());
		}
	}
	/**
	 * Page index of the latest load-more; incremented before each load-more request.
	 */
	int count = 0;

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}
}
