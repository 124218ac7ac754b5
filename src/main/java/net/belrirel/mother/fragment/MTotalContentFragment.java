/*
 * Shows a mixed feed of dynamic items with pull-to-refresh and load-more, plus an online doctor
 * count and a doctor list that go to the same adapter. onCreate starts three server requests, and
 * each response comes back through callBackForServerSuccess, which switches on the task id. A
 * load-more result gets a generated timestamp for each item, counting back from when the response
 * arrived; its attention items are merged in by their own time, and the result is appended to the
 * feed. A refresh result is put in front of the existing items. totalDynamics, times and flags are
 * kept the same length and index-aligned for MDynamicAdapter, which is created by the first list
 * or refresh response, or by a list failure. getParams turns numeric fields of received items into
 * the cursor ids sent with later requests.
 */
package net.belrirel.mother.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.MResultFirPge;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MDynamicAdapter;
import net.belrirel.mother.model.entity.DoctorCount;
import net.belrirel.mother.model.entity.MTotalDynamic;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MTotalContentFragment extends BaseSetFragment {
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private MDynamicAdapter adapter;
	private XtomListView mListView;
	/**
	 * Accumulates every doctor page received; the whole list is handed to the adapter again after
	 * each page.
	 */
	private ArrayList<User> users=new ArrayList<User>();
	/**
	 * Feed shown by the adapter; times and flags hold one entry per item at the same index.
	 */
	private ArrayList<MTotalDynamic> totalDynamics = new ArrayList<MTotalDynamic>();
	private ArrayList<Integer> flags = new ArrayList<Integer>();
	private String zxysCount;
	/**
	 * Static, so shared by every instance of this fragment; it holds the server's refresh_time
	 * from the latest list or refresh response and is sent back with both requests.
	 */
	public static String refresh_time="0";
	/**
	 * Static; the moment the latest load-more succeeded, used as the reference time for generated
	 * timestamps.
	 */
	public static String refresh_time1="0";
	/**
	 * Equals 1 until the first load-more succeeds, which is the only time the placeholder item is
	 * inserted; it then grows by one per load and is passed to the adapter.
	 */
	private int flag = 1;
	String recommond_blogid="0";
	String recommond_doctorid="0";
	String hot_doctorid="0";
	String hot_blogid="0";
	private TextView tv_refresh;
	ArrayList<String> times = new ArrayList<String>();
	/**
	 * Load-more page counter; onCreate already requests page 0, so the first load-more asks for
	 * page 1.
	 */
	int count = 0;
	/**
	 * Running maxima and minimum that are never reset, so the cursor ids built from them only move
	 * forward across loads.
	 */
	int max0 =0,max1 = 0,max2 = 0,min =Integer.MAX_VALUE;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Creation time of the fragment, sent unchanged as client_time with every list request.
	 */
	private String firsttime = "";
	/**
	 * Static counter of timestamps handed out; it keeps growing across loads and across fragment
	 * instances, so offsets from getTime keep widening.
	 */
	private static int pos = 0;
	/**
	 * Index of the last feed item after a load-more, sent as "position".
	 */
	private int position = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_onlinedoctor);
		super.onCreate(savedInstanceState);
		Date date = new Date(System.currentTimeMillis());
		firsttime = sdf1.format(date); 
		// The three requests run in parallel and can finish in any order; the count and doctor
		// results are kept in fields so whichever arrives before the adapter exists is passed to
		// its constructor.
		getDoctorCount(0,"刷新");
		getDoctorHori(0,"刷新");
		getDynamicList(0);
	}
	/**
	 * 在线医生总数
	 * */
	@SuppressWarnings("unchecked")
	public void getDoctorCount(int current_page, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "30");
		params.put("keyid", "1");
		params.put("clienttype", "2");
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.M_GET_ONLINENUMBER;
		// The description string is passed to the net task; the list and refresh requests omit it.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<DoctorCount>(jsonObject) {
					@Override
					public DoctorCount parse(JSONObject jsonObject)throws DataParseException {
						return new DoctorCount(jsonObject);
					}
				};
			}
		});
	}
	/**
	 * 在线医生-横向列表
	 * */
	@SuppressWarnings("unchecked")
	public void getDoctorHori(int current_page, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "32");
		params.put("keyid", "1");
		params.put("clienttype", "1");
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.M_GET_ONLINEDOCTOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}
	/**
	 * 下拉刷新*/
	@SuppressWarnings("unchecked")
	public void getRefershList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("refresh_time", refresh_time);
		params.put("recommond_blogid", recommond_blogid);
		params.put("hot_blogid", hot_blogid);
		RequestInformation information = RequestInformation.M_GET_REFRESHLIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResultFirPge<MTotalDynamic>(jsonObject) {
					@Override
					public MTotalDynamic parse(JSONObject jsonObject)throws DataParseException {
						return new MTotalDynamic(jsonObject);
					}
				};
			}
		});
	}
	/**
	 * 动态
	 * */
	@SuppressWarnings("unchecked")
	public void getDynamicList(int current_page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("current_page", String.valueOf(current_page));
		params.put("refresh_time", refresh_time);
		params.put("recommond_doctorid", recommond_doctorid);
		params.put("recommond_blogid", recommond_blogid);
		params.put("hot_blogid", hot_blogid);
		params.put("hot_doctorid", hot_doctorid);
		params.put("client_time", firsttime);
		// position together with the four cursor ids lets the server continue after what is
		// already shown.
		params.put("position", String.valueOf(position));
		RequestInformation information = RequestInformation.M_GET_DYNAMICLIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("dynamic-jsonObject->"+jsonObject);
				return new MResultFirPge<MTotalDynamic>(jsonObject) {
					@Override
					public MTotalDynamic parse(JSONObject jsonObject)throws DataParseException {
						return new MTotalDynamic(jsonObject);
					}
				};
			}
		});
	}


	@SuppressLint("InflateParams")
	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
		tv_refresh = (TextView)rootView.findViewById(R.id.tv_refresh);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				log_w("刷新监听");
				getRefershList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				log_w("加载的监听事件");
				// Incremented before the call, so the pages requested run 1, 2, 3 after the
				// initial page 0.
				count++;
				getDynamicList(count);
			}
		});
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,	BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.M_DYNAMICLIST:
			MResultFirPge<MTotalDynamic> base2 = (MResultFirPge<MTotalDynamic>) result;
			ArrayList<MTotalDynamic> dynamics = base2.getObjects();
			ArrayList<MTotalDynamic> attentions = base2.getObjects_att();
			// refresh_time1 is taken locally when the response arrives; it is not a server value.
			refresh_time = base2.getRefresh_time();
			Date date1 = new Date(System.currentTimeMillis());
			refresh_time1 = sdf1.format(date1); 
			if(flag == 1){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("typeid", "5");
					jsonObject.put("keytype", "3");
					jsonObject.put("contentid", "1");
					jsonObject.put("img", "img");
					jsonObject.put("field0", "");
					jsonObject.put("field1", "");
					jsonObject.put("field2", "");
					jsonObject.put("field3", "");
					jsonObject.put("field4","");
					jsonObject.put("field5","");
					MTotalDynamic dynamic = new MTotalDynamic(jsonObject);
					// nextInt(size+1) picks an index from 0 to size inclusive, so the placeholder
					// can also land last; on an empty page it goes at index 0.
					int x = new Random().nextInt(dynamics.size()+1);
					dynamics.add(x, dynamic);
				} catch (DataParseException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			flag++;
			ArrayList<String> list = new ArrayList<String>();
			int j = 0;
			for (j = 0; j < dynamics.size(); j++) {
				// One timestamp per item, each counted back from refresh_time1 by getTime(pos);
				// e.g. with pos at 0, 1, 2 the items get 1, 10 and 20 minutes before that time, so
				// the list is in descending order.
				int a = getTime(pos);
				pos ++;
				list = getPreTime(refresh_time1,a,list);
			}
			//求max值和min值
			getParams(dynamics);
			// getParams has already run on the page alone; attention items hold a date in field5,
			// which compare_time parses as a timestamp and parseInt could not read.
			if(attentions!=null&&attentions.size()!=0){
				//将attentions中的对象按照时间插入到dynamics中，并修改参数值
				list = compare_time(attentions,list,dynamics);
			}
			//每条动态对应的flags
			ArrayList<Integer> flagss1 = new ArrayList<Integer>();
			// Sized after the merge, so flags gains exactly one entry per item appended to
			// totalDynamics.
			for (j = 0; j < dynamics.size(); j++) {
				flagss1.add(0);
			}
			if(flagss1.size()>0){
				flags.addAll(flagss1);
			}
			log_w("list--flags-"+flagss1.size()+"--dynamics-->"+dynamics.size());
			layout.loadmoreSuccess(); 
			if(dynamics.size()>0){
				totalDynamics.addAll(dynamics);
				// Only a non-empty page moves position; an empty page turns load-more off instead.
				position = totalDynamics.size()-1;
			}else{
				layout.setLoadmoreable(false);
				XtomToastUtil.showShortToast(getActivity(), "已经到最后了");
			}
			if(list.size()>0){
				times.addAll(list);
			}
			if (adapter == null) {
				adapter = new MDynamicAdapter(this, flags, totalDynamics,mListView,times,flag,users,zxysCount,"load");
				adapter.setEmptyString("抱歉 目前\n没有数据");
				mListView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉  目前\n没有数据");
				adapter.setFlag(flag);
				adapter.setFlag1("load");
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_ONLINE_NUMBER:
			MResult<DoctorCount> base = (MResult<DoctorCount>) result;
			ArrayList<DoctorCount> counts = base.getObjects();
			// Assumes the response holds at least one DoctorCount.
			zxysCount = counts.get(0).getZxysCount();
			if(adapter != null){
				adapter.setZxysCount(zxysCount);
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_ONLINE_DOCTOR:
			MResult<User> base1 = (MResult<User>) result;
			ArrayList<User> user = base1.getObjects();
			users.addAll(user);
			if(adapter != null){
				adapter.setUsers(users);
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_GET_REFRESHLIST: {
			tv_refresh.setVisibility(View.VISIBLE);
			MResultFirPge<MTotalDynamic> base3 = (MResultFirPge<MTotalDynamic>) result;
			ArrayList<MTotalDynamic> dynamicss = base3.getObjects();
			ArrayList<MTotalDynamic> atts = base3.getObjects_att();
			refresh_time = base3.getRefresh_time();
			ArrayList<Integer> flagss = new ArrayList<Integer>();
			int i = 0;
			// One zero flag per new dynamic and attention, since both kinds are inserted into the
			// feed.
			for (i = 0; i < dynamicss.size()+atts.size(); i++) {
				flagss.add(0);
			}
			// Inserting at 0, 1, 2 puts the n new flags in front of the existing ones, in the same
			// order as the items placed below.
			for (i = 0; i < flagss.size(); i++) {
				flags.add(i,flagss.get(i));
			}
			layout.refreshSuccess();
			if(dynamicss.size()>0||atts.size()>0){
				tv_refresh.setText("为你更新了"+(dynamicss.size()+atts.size())+"条数据");
			}else{
				tv_refresh.setText("没有更多内容");
			}
			
			ArrayList<String> list1 = new ArrayList<String>();
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date date = new Date(System.currentTimeMillis());
			String currentTime = sdf.format(date);
			// Every new item gets the same stamp, one minute before now; e.g. at 10:00:00 each
			// shows 09:59:00, and list1.get(i) reads the entry just appended.
			for (i = 0; i < dynamicss.size(); i++) {
				totalDynamics.add(i, dynamicss.get(i));
				list1 = getPreTime(currentTime,1,list1);
				times.add(i,list1.get(i));
			}
			// i continues from dynamicss.size(), so attention items go right after the new
			// dynamics and ahead of older items, using their own field5 as the time.
			for (j = 0; j < atts.size(); j++) {
				totalDynamics.add(i, atts.get(j));
				times.add(i,atts.get(j).getField5()); 
				i++;
			}
			layout.setRefreshable(true);
			// After the adapter is updated, getParams refreshes the cursor ids from the new
			// dynamics only; attention items are left out.
			if (adapter == null) {
				adapter = new MDynamicAdapter(this, flags, totalDynamics,mListView,times,flag,users,zxysCount,"refresh");
				adapter.setEmptyString("抱歉 目前\n没有数据");
				mListView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉  目前\n没有数据");
				adapter.setFlag1("refresh");
				adapter.setFlag(flag);
				adapter.setTimes(times);
				adapter.notifyDataSetChanged();
			}
			//求max值和min值
			getParams(dynamicss);
			break;
		}
		}

	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {

	}

	/**
	 * The existing comment below covers the per-task handling; noNetWork also routes here.
	 */
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		// The list and refresh requests reset the layout; only the list request creates the empty
		// adapter on failure; the other requests fail silently.
		case TaskConstant.M_DYNAMICLIST:
			layout.loadmoreFailed();
			failed();
			break;
		case TaskConstant.M_GET_REFRESHLIST:
			layout.refreshFailed();
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		// Runs before super so the layout is reset and the empty adapter exists before the base
		// class reacts.
		callBackForGetDataFailed(-4, netTask);
		super.noNetWork(netTask);
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	/**
	 * Creates the adapter with an empty mode string so the empty message can show; it does nothing
	 * once an adapter exists.
	 */
	private void failed(){
		if (adapter == null) {
			adapter = new MDynamicAdapter(this, flags, totalDynamics,mListView,times,flag,users,zxysCount,"");
			adapter.setEmptyString("抱歉 目前\n没有数据");
			mListView.setAdapter(adapter);
		}
	}
	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		log_w("aaa-->callAfterDataBack");
		switch (netTask.getId()) {
		case TaskConstant.M_DYNAMICLIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.M_GET_REFRESHLIST:
			// Hides the "updated N items" banner 800 ms after the refresh request completes.
			handler.sendEmptyMessageDelayed(0, 800);
			break;
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage can touch views there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				tv_refresh.setVisibility(View.GONE);
			}
		};
	};
	/**
	 * 获取请求的的Max和Min值
	 * */
	public void getParams(ArrayList<MTotalDynamic> list){
		// a is not reset per item; an item with empty field5, such as the placeholder, reuses the
		// value of the item before it.
		int a = 0;
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getField5().length()!=0){
				a = Integer.parseInt(list.get(i).getField5());
			}
			// Typeid/keytype pairs pick the cursor: 3/1 feeds max0, 2/1 max1, 3/2 max2, and 2/2
			// the minimum.
			if("3".equals(list.get(i).getTypeid()) && "1".equals(list.get(i).getKeytype())){
				if(max0<a){
					max0 = a;
				}
			}else if("2".equals(list.get(i).getTypeid()) && "1".equals(list.get(i).getKeytype())){
				if(max1<a){
					max1 = a;
				}
			}else if("3".equals(list.get(i).getTypeid()) && "2".equals(list.get(i).getKeytype())){
				if(max2<a){
					max2 = a;
				}
			}else if("2".equals(list.get(i).getTypeid()) && "2".equals(list.get(i).getKeytype())){
				// min starts at Integer.MAX_VALUE, so hot_blogid is sent as that value until an
				// item of typeid 2 with keytype 2 arrives.
				if(a<min){
					min = a;
				}
			}
		}
		log_w("进入加载-dynamics-》max0->"+max0+"max1-->"+max1+"max2->"+max2+"min->"+min);
		// Built from the running values, so each id reflects all pages seen so far, not only this
		// list.
		recommond_doctorid  = max0+"";
		recommond_blogid = max1+"";
		hot_doctorid = max2+"";
		hot_blogid = min+"";
	}
	/**
	 * 获取每个位置的加减时间
	 * */
	private  int getTime(int pos){
		// Minutes to subtract for the pos-th timestamp: 0 gives 1, 1 to 5 give pos*10 (10 to 50),
		// and from 6 it is 60*((pos-1)/5), so 6 to 10 give 60 and 11 to 15 give 120.
		int minites=1;
		if(pos == 0){
			minites = 1;
		}else if(pos<6){
			minites=pos*10;
		}else{
			minites = 60*((pos-1)/5);
		}
		return minites;
	}
	/**
	 * 获取参考时间之前的时间
	 * */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> getPreTime(String time,int a,ArrayList<String> list1) { 
		// Parses time, subtracts a minutes and appends the result to the list it was given,
		// returning that same list; e.g. 10:00:00 with a=30 appends 09:30:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = null;
		try {
			date = sdf.parse(time); 
			long mm = date.getTime() - a*60*1000;  
			date.setTime(mm); 
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		String myDate = sdf.format(date);  
		log_w("time-date->"+myDate);
		list1.add(myDate);
		return list1;
	}
	/**
	 * 获取参考时间的下一个时间
	 * */
	@SuppressLint("SimpleDateFormat")
	private String getNextTime(String time,int a) { 
		// Same as getPreTime but adds a minutes and returns the string without touching any list.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = null;
		try {
			date = sdf.parse(time); 
			long mm = date.getTime() + a*60*1000;  
			date.setTime(mm); 
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		String myDate = sdf.format(date);  
		log_w("time-date->"+myDate);
		return myDate;
	}
	/**
	 * 将关注的动态按时间插入到时间列表和动态列表中
	 * @param list_att
	 * @param list0
	 * @param dynamics
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<String> compare_time(ArrayList<MTotalDynamic> list_att,ArrayList<String> list0,ArrayList<MTotalDynamic> dynamics){
		// list0 and dynamics must be index-aligned and list0 in descending order. Each attention
		// is placed before the first entry older than it; e.g. list0 [10:59, 10:50, 10:40] with an
		// attention at 10:55 puts it at index 1. An attention not newer than any entry, or one
		// whose field5 fails to parse, is left out.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		for (int i = 0; i < list_att.size(); i++) {
			try {
				Date date1 = sdf.parse(list_att.get(i).getField5());
				for (int j = 0; j < list0.size(); j++) {
					Date date2 = sdf.parse(list0.get(j));
					if(date1.getTime()>date2.getTime()){
						String time = sdf.format(date1);
						list0.add(j,time);
						dynamics.add(j, list_att.get(i));
						// Counts the inserted item so later generated timestamps keep stepping
						// from the full number of items placed.
						pos ++;
						break;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list0;
	}

}
