/*
 * Fragment that lists doctors with refresh and load-more, fed by one of two requests chosen by the
 * tag argument: the hot-expert request when tag is hotExperts, otherwise the client-list request.
 * Both requests share the page counter count, the user list and the 刷新/加载 description tags. count
 * is raised before a load-more request and lowered again when that request fails to get data or
 * finds no network. Separately, getServiceInfo fetches one doctor's service list and hands it to
 * the adapter through upServicelist. The adapter is created on the first client-list response or
 * failure and reused after that.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MOnlineDoctorAdapter;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MOnlineDoctorListFragment extends BaseSetFragment {

	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private ProgressBar progressBar;
	
	/**
	 * Rows shown by the adapter; cleared and refilled on refresh, appended to on load-more.
	 */
	private ArrayList<User> user = new ArrayList<User>();
	private MOnlineDoctorAdapter adapter;
	/**
	 * Last service list fetched; null until the first reply, then cleared in place whenever
	 * another doctor is queried.
	 */
	private ArrayList<EExpertServiceInfo> serviceList;
	
	/**
	 * Read from the fragment arguments in onCreate; decides which of the two list requests every
	 * refresh and load-more uses.
	 */
	private String tag;
	/**
	 * Page last requested; it is raised before a load-more request, not after the reply.
	 */
	private int count = 0;
	
	@Override
	public void onCreate(Bundle arg0) {
		
		setContentView(R.layout.activity_onlinedoctor);
		super.onCreate(arg0);

		// The arguments must be set; a missing tag reads as null and falls through to the general
		// doctor list.
		tag = getArguments().getString("tag");
		if("hotExperts".equals(tag)){
			getHotDoctorList(0, "刷新");
		}else {
			getDoctorList(0, "刷新");
		}
		
	}
	
	/**
	 * Hot-expert page request; apart from the request information, it differs from getDoctorList
	 * only in keytype. Each item is parsed as a User.
	 */
	private void getHotDoctorList(int current_page,String description){
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", getUser().getToken());
		params.put("keytype", "31");
		params.put("keyid", "1");
		params.put("clienttype","1");
		params.put("current_page",String.valueOf(current_page));

		RequestInformation information = RequestInformation.M_GET_HOTEXPERT;

		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					public User parse(JSONObject jsonRoot) throws DataParseException {
						return new User(jsonRoot);
					}
				};
			}
		});
	}
	
	private void getDoctorList(int current_page,String description){

		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", getUser().getToken());
		params.put("keytype", "25");
		params.put("keyid", "1");
		params.put("clienttype","1");
		params.put("current_page",String.valueOf(current_page));

		RequestInformation information = RequestInformation.GET_CLIENT_LIST;

		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					public User parse(JSONObject jsonRoot) throws DataParseException {
						return new User(jsonRoot);
					}
				};
			}
		});
	}
	
	/**
	 * Doctor whose services were last requested; the E_GET_SHOW_LIST callback passes it to the
	 * adapter together with the list.
	 */
	private String doctor_id;
	/**
	 * Requests the service list for one doctor. This task carries no description, so the callbacks
	 * can tell it apart only by its task ID.
	 */
	public void getServiceInfo(String client_id) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", getUser().getToken());
		params.put("doctor_id", client_id);
		params.put("index_id", "0");
		params.put("index_type", "1");
		
		doctor_id = client_id;
		
		// The old list is emptied before the new request goes out; the reply then replaces the
		// reference.
		if(serviceList != null){
			serviceList.clear();
		}
		
		RequestInformation information = RequestInformation.E_GET_SHOW_LIST;
		
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params){
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<EExpertServiceInfo>(jsonObject){
					@Override
					public EExpertServiceInfo parse(JSONObject jsonRoot) throws DataParseException {
						return new EExpertServiceInfo(jsonRoot);
					}
				};
			}
		});
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				count = 0;
				if("hotExperts".equals(tag)){
					getHotDoctorList(count,"刷新");
				}else {
					getDoctorList(count,"刷新");
				}
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request; the failure callbacks take it back down.
				count++;
				if("hotExperts".equals(tag)){
					getHotDoctorList(count,"加载");
				}else {
					getDoctorList(count,"加载");
				}	
			}
		});
	}
	
	
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_CLIENT_LIST:{
			MResult<User> base = (MResult<User>) result;
			ArrayList<User> infors = base.getObjects();
			
			// Refresh: the new page replaces all rows.
			if("刷新".equals(netTask.getDescription())){

				layout.refreshSuccess();
				user.clear();
				user.addAll(infors);

				// This uses ">=", like MMotherListActivity. A page of exactly the
				// page size therefore keeps load-more on.
				if(user.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);// 设置可加载
				}else{
					layout.setLoadmoreable(false);// 设置不可加载
				}
			}
			// An empty load-more page ends paging and shows a toast; count keeps the number of
			// that empty page until the next refresh resets it.
			if("加载".equals(netTask.getDescription())){
				
				layout.loadmoreSuccess();
				if(infors.size()>0)
				user.addAll(infors);
				else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}
			// The empty-list text here is fixed, not built from a title.
			if(adapter == null){
				adapter = new MOnlineDoctorAdapter(this, user,mListView);
				adapter.setEmptyString("抱歉  目前\n没有医生在线");
				mListView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("抱歉  目前\n没有医生在线");
				adapter.notifyDataSetChanged();
			}
			
		}
			break;
		// upServicelist is called with no null check, so the adapter must already exist when this
		// reply arrives.
		case TaskConstant.E_GET_SHOW_LIST:{
			MResult<EExpertServiceInfo> baseResult = (MResult<EExpertServiceInfo>) result;

			serviceList = baseResult.getObjects();
			adapter.upServicelist(doctor_id,serviceList);
		}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		// Refresh and load-more failures are told apart by the task description.
		case TaskConstant.GET_CLIENT_LIST: {
			// Only a load-more failure lowers count, matching the increase in onStartLoadmore.
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreFailed();
				count--;
			}else{
				layout.refreshFailed();
			}
			failed();
		}break;
		// A failed service-list fetch also resets the refresh state and, if no adapter exists yet,
		// shows the failure text.
		case TaskConstant.E_GET_SHOW_LIST: {
			layout.refreshFailed();
			failed();
		}break;
		default:
			break;
		}
	}
	@Override
	protected void noNetWork(XtomNetTask task){
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST: {
			if("加载".equals(task.getDescription())){
				layout.loadmoreFailed();
				count--;
			}else{
				layout.refreshFailed();
			}
			failed();
		}break;
		case TaskConstant.E_GET_SHOW_LIST: {
			layout.refreshFailed();
			failed();
		}break;
		default:
			break;
		}
	}
	/**
	 * Creates an adapter showing the failure text only when none exists; a list already shown
	 * keeps its rows.
	 */
	private void failed(){
		if(adapter == null){
			adapter = new MOnlineDoctorAdapter(this, this.user,mListView);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}
	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {

	}
	
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		netTask.getId();
	}
	
	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Only the doctor-list task reveals the list; a service-list reply leaves the progress bar
		// and layout as they are.
		switch (netTask.getId()) {
		case TaskConstant.GET_CLIENT_LIST: {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
			break;

		default:
			break;
		}
	}
}
