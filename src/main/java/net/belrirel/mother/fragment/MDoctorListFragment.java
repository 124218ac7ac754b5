/*
 * Shows one doctor list built from three sources: doctors the mother has signed with, doctors from
 * the notice list, and doctors recommended for her city. onCreate fires the three requests at
 * once. Each reply appends to its own list, and these same list instances are handed to a single
 * MDoctorListAdapter. Whichever reply arrives first creates the adapter, and later replies only
 * pass their list and refresh it. A second path buys a service: getServieInfo stores the doctor's
 * details and sends a save request, and on a success status startChat opens a chat with that
 * doctor.
 */
package net.belrirel.mother.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseFragment;
import net.belrirel.CaptureActivity;
import net.belrirel.R;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MSearchDoctorActivity;
import net.belrirel.mother.adapter.MDoctorListAdapter;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 签约医生列表fragment
 */
public class MDoctorListFragment extends BaseFragment {

	private RefreshLoadmoreLayout layout;
	private ProgressBar progress;
	private XtomListView lv;// 签约医生列表
	private TextView tv_title;
	private ImageButton btn_left;
	private ImageButton btn_right;
	private MDoctorListAdapter adapter;
	/**
	 * The three lists are shared with the adapter; replies append to them and are never cleared
	 * here, so the adapter shows them once notified.
	 */
	private ArrayList<MotherServiceDetailInfo> infos = new ArrayList<MotherServiceDetailInfo>();
	private ArrayList<User> notices = new ArrayList<User>();
	private ArrayList<User> recommends = new ArrayList<User>();
	/**
	 * Comma-separated doctor info saved by getServieInfo; startChat reads field 0 as the client id
	 * and field 2 as the nickname.
	 */
	private String client_infor;
	private String toAvatar;
	/**
	 * Set while the purchase reply is parsed and again from the first returned object in the
	 * success callback.
	 */
	private String packdetail_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frg_doctor_list);
		super.onCreate(savedInstanceState);
		// The three requests are independent and may answer in any order, which is why every reply
		// handler can be the one that creates the adapter.
		getServiceInfor();
		getNoticeDoc();
		getRecommendDoc();
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// The first list reply to arrive hides the spinner and reveals the list; later replies
		// repeat this harmlessly.
		switch(netTask.getId()){
		case TaskConstant.M_GET_SIGNDOC_LIST:
			progress.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.M_GET_NOTICEDOC_LIST:
			progress.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.M_GET_RECOMMEND_LIST:
			progress.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,BaseResult result) {
		switch(netTask.getId()){
		case TaskConstant.M_GET_SIGNDOC_LIST:
			MResult<MotherServiceDetailInfo> base = (MResult<MotherServiceDetailInfo>)result;
			ArrayList<MotherServiceDetailInfo> arrs = base.getObjects();
			if(arrs.size() > 0){
				infos.addAll(arrs);
			}
			// The adapter is built with all three lists, even ones still empty, so it exists as
			// soon as any list has answered.
			if(adapter == null){
				adapter = new MDoctorListAdapter(this,infos,notices,recommends,lv);
				lv.setAdapter(adapter);
			}else{
				adapter.setList_sign(infos);
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_GET_NOTICEDOC_LIST:
			MResult<User> cResult = (MResult<User>)result;
			ArrayList<User> users = cResult.getObjects();
			if(users.size() > 0){
				notices.addAll(users);
			}
			if(adapter == null){
				adapter = new MDoctorListAdapter(this,infos,notices,recommends,lv);
				lv.setAdapter(adapter);
			}else{
				adapter.setList_notice(notices);;
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_GET_RECOMMEND_LIST:
			MResult<User> dResult = (MResult<User>)result;
			ArrayList<User> docs = dResult.getObjects();
			if(docs.size() > 0){
				recommends.addAll(docs);
			}
			if(adapter == null){
				adapter = new MDoctorListAdapter(this,infos,notices,recommends,lv);
				lv.setAdapter(adapter);
			}else{
				adapter.setList_recomment(recommends);;
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_SAVE_SERVICE_DETAIL:
			MResult<MotherBuyServiceInfo> base2 = (MResult<MotherBuyServiceInfo>)result;
			// A failed status shows the server's message; a success starts the chat; any other
			// status does nothing.
			switch(base2.getStatus()){
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(getActivity(), base2.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				ArrayList<MotherBuyServiceInfo> arr1s = base2.getObjects();
				MotherBuyServiceInfo info = arr1s.get(0);
				packdetail_id = info.getPackdetail_id();
				startChat(packdetail_id);
				break;
			}
			break;
		}
	}
	
	public void startChat(String packdetail_id){
			// Does nothing unless getServieInfo stored doctor info first. The stored string needs
			// at least three comma-separated fields: for "a,b,c", client_id is "a" and tonickname
			// is "c".
			if(client_infor != null){
				String [] aa = client_infor.split(",");
				Intent it1 = new Intent(getActivity(),ChatActivity.class);
				it1.putExtra("client_id", aa[0]);
				it1.putExtra("chatservice_type", "1");
				it1.putExtra("packdetail_id", packdetail_id);
				it1.putExtra("tonickname", aa[2]);
				it1.putExtra("toAvatar", toAvatar);
				it1.putExtra("flag", "1");
				startActivity(it1);
			}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		lv = (XtomListView) rootView.findViewById(R.id.lv_sign);
		progress = (ProgressBar) rootView.findViewById(R.id.progressbar);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
		btn_left = (ImageButton) rootView.findViewById(R.id.button_title_left);
		btn_right = (ImageButton) rootView.findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		tv_title.setText("医生");
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "center_capture");
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
			}

		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MSearchDoctorActivity.class);
				startActivity(it);
			}
		});

	}

	private void getNoticeDoc(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getUser().getToken());
		String url = RequestInformation.M_GET_NOTICEDOC_LIST.getUrlPath();
		int code = RequestInformation.M_GET_NOTICEDOC_LIST.getTaskID();
		getDataFromServer(new XtomNetTask(code, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}
	/**
	 * 获取推荐医生
	 */
	private void getRecommendDoc(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getUser().getToken());
		String name = getUser().getDistrict_name();
		// Keeps the part after the first comma: "A,B" gives "B". With no comma, indexOf returns
		// -1, so substring(0) keeps the whole name.
		name = name.substring(name.indexOf(",")+1);
		params.put("cityname",name);
		String url = RequestInformation.M_GET_RECOMMEND_LIST.getUrlPath();
		int code = RequestInformation.M_GET_RECOMMEND_LIST.getTaskID();
		getDataFromServer(new XtomNetTask(code, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("recommand-->"+jsonObject);
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}

	private void getServiceInfor(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token",getUser().getToken());
		String url = RequestInformation.M_GET_SIGNDOC_LIST.getUrlPath();
		int code = RequestInformation.M_GET_SIGNDOC_LIST.getTaskID();
		getDataFromServer(new XtomNetTask(code, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(jsonObject) {
					@Override
					public MotherServiceDetailInfo parse(JSONObject jsonObject)throws DataParseException {
						return new MotherServiceDetailInfo(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * 购买服务信息
	 * @param packpay_id 服务ID
	 * @param client_info 逗号分隔的医生信息
	 */
	public void getServieInfo(String packpay_id,String client_info,String toAvatar){
		// Stored before the request because startChat reads them when the reply arrives; a second
		// call before that reply overwrites them.
		this.client_infor = client_info;
		this.toAvatar = toAvatar;
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("packpay_id", packpay_id);
		// Sends the cached user's contact number as tempmobile together with the chosen service
		// package id.
		params.put("tempmobile", SysCache.getUser().getLinkmobile());
		String url = RequestInformation.M_SAVE_SERVICE_DETAIL.getUrlPath();
		int code = RequestInformation.M_SAVE_SERVICE_DETAIL.getTaskID();
		getDataFromServer(new XtomNetTask(code, url, params) {
			@Override
			public Object parse(JSONObject jsonObject)throws DataParseException {
				return new MResult<MotherBuyServiceInfo>(jsonObject) {
					@Override
					public MotherBuyServiceInfo parse(JSONObject jsonObject)throws DataParseException {
						// Sets the fragment's packdetail_id during parsing, then builds a second
						// object from the same JSON as the returned result.
						MotherBuyServiceInfo info = new MotherBuyServiceInfo(jsonObject);
						packdetail_id = info.getPackdetail_id();
						return new MotherBuyServiceInfo(jsonObject);
					}
				};
			}
		});
	}

}
