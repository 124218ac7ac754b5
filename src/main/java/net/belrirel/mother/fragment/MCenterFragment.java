/*
 * Shows the signed-in mother's personal center: avatar, nickname, balance, health summary,
 * post/reply/favorite counts and membership status, plus rows that open related screens. onCreate
 * fires two server requests, profile info and VIP status, and pull-to-refresh fires both again.
 * Replies come back through the base fragment's callbacks, matched by task id. A profile success
 * fills the views through managedata and ends the refresh. Any profile failure (server, data or no
 * network) goes through failed(), which uses the cached user instead. The VIP reply is kept in the
 * vip field, which the membership button reads before opening the membership screen.
 */
package net.belrirel.mother.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.BaseSetFragment;
import net.belrirel.HealthRecordsActivity;
import net.belrirel.expert.EErweimaActivity;
import net.belrirel.R;
import net.belrirel.SetActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.BlogSortListActivity;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MAccountActivity;
import net.belrirel.mother.MMotherInfoActivity;
import net.belrirel.mother.MVIPActivity;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.mother.model.entity.MVIP;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 个人中心fragment
 */
public class MCenterFragment extends BaseSetFragment implements View.OnClickListener{
	private RefreshLoadmoreLayout layout1;
	private LinearLayout layout;
	private ImageView avatar;
	private TextView name;
	private LinearLayout layout_account;
	private LinearLayout layout_blog;
	private LinearLayout layout_reply;
	private LinearLayout layout_collect;
	private LinearLayout layout_qrcode;
	private LinearLayout layout_set;
	private TextView text_yue;
	private LinearLayout ll_health;
	/**
	 * Host activity, cast in onCreate; a host of any other type makes that cast throw
	 * ClassCastException. managedata uses its imageWorker to load the avatar.
	 */
	private BothMainActivity activity;
	private LinearLayout btn_vip;
	private TextView tv_vip = null;
	
	private TextView tv_health;
	private TextView tv_blog_num;
	private TextView tv_reply_num;
	private TextView tv_collect_num;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else so the click listeners and managedata, which use activity,
		// always see the host.
		activity = (BothMainActivity) getActivity();
		setContentView(R.layout.m_fragment_center);
		super.onCreate(savedInstanceState);
		// Both requests are in flight together and may answer in either order; only the profile
		// request shows a progress dialog.
		getInfor();
		getVip();
	}
	
	@Override
	protected void findView() {
		layout1 = (RefreshLoadmoreLayout)rootView.findViewById(R.id.refreshLoadmoreLayout);
		layout = (LinearLayout)rootView.findViewById(R.id.m_layout_01);
		avatar = (ImageView)rootView.findViewById(R.id.avatar1);
		name = (TextView)rootView.findViewById(R.id.name1);
		layout_account = (LinearLayout)rootView.findViewById(R.id.m_layout_1);
		layout_blog = (LinearLayout)rootView.findViewById(R.id.m_layout_2);
		layout_reply = (LinearLayout)rootView.findViewById(R.id.m_layout_3);
		layout_collect = (LinearLayout)rootView.findViewById(R.id.m_layout_4);
		layout_qrcode = (LinearLayout)rootView.findViewById(R.id.m_layout_5);
		layout_set = (LinearLayout)rootView.findViewById(R.id.m_layout_6);
		text_yue = (TextView)rootView.findViewById(R.id.m_textview_yue);
		ll_health = (LinearLayout)rootView.findViewById(R.id.ll_health);
		btn_vip = (LinearLayout)rootView.findViewById(R.id.btn_vip);
		tv_vip = (TextView)rootView.findViewById(R.id.tv_vip);
		tv_health = (TextView)rootView.findViewById(R.id.tv_health);
		tv_blog_num = (TextView)rootView.findViewById(R.id.tv_blog_num);
		tv_reply_num = (TextView)rootView.findViewById(R.id.tv_reply_num);
		tv_collect_num = (TextView)rootView.findViewById(R.id.tv_cllect_num);
	}

	@Override
	protected void setListener() {
		setTitle("个人中心");
		// Pull-to-refresh reissues both requests, but only the profile reply ends the refresh
		// state (refreshSuccess or refreshFailed); the VIP reply never touches it.
		layout1.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getInfor();
				getVip();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				
			}
		});
		// Load-more is switched off, which is why onStartLoadmore is left empty.
		layout1.setLoadmoreable(false);
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,MMotherInfoActivity.class);
				// Opens the user's own info screen: the id comes from the cached user, and keytype
				// "1" matches what getInfor sends.
				intent.putExtra("client_id", SysCache.getUser().getId());
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
			
		});
		layout_account.setOnClickListener(this);
		ll_health.setOnClickListener(this);
		layout_blog.setOnClickListener(this);
		layout_reply.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_qrcode.setOnClickListener(this);
		layout_set.setOnClickListener(this);
		btn_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log_w("vip-->"+vip);
				// Taps before the VIP reply arrives, or after a reply with no objects, do nothing
				// because vip is still null.
				if(vip != null){
					Intent it = new Intent(getActivity(), MVIPActivity.class);
					it.putExtra("membership", vip.getMembership());
					it.putExtra("member_start", vip.getMember_start());
					it.putExtra("member_end", vip.getMember_end());
					getActivity().startActivity(it);
				}

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Routes clicks from the rows that share this listener. Posts, replies and favorites all
		// open BlogSortListActivity, differing only in title and flag ("2", "3", "4"), and are
		// started through the host activity rather than the fragment.
		switch(v.getId()){
		case R.id.m_layout_1:
			MobclickAgent.onEvent(activity, "center_account");
			Intent intent = new Intent(activity,MAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.m_layout_2:
			Intent it = new Intent(activity,BlogSortListActivity.class);
			it.putExtra("title", "我的帖子");
			it.putExtra("flag", "2");
			activity.startActivity(it);
			break;
		case R.id.m_layout_3:
			Intent it2 = new Intent(activity,BlogSortListActivity.class);
			it2.putExtra("title", "我的回复");
			it2.putExtra("flag", "3");
			activity.startActivity(it2);
			break;
		case R.id.m_layout_4:
			Intent it3 = new Intent(activity,BlogSortListActivity.class);
			it3.putExtra("title", "我的收藏");
			it3.putExtra("flag", "4");
			activity.startActivity(it3);
			break;
		case R.id.m_layout_5:
			MobclickAgent.onEvent(activity, "center_qrcode");
			Intent it4 = new Intent(activity,EErweimaActivity.class);
			startActivity(it4);
			break;
		case R.id.m_layout_6://设置
			MobclickAgent.onEvent(activity, "set");
			Intent it5 = new Intent(activity, SetActivity.class);
			startActivity(it5);
			break;
		case R.id.ll_health://健康档案
			MobclickAgent.onEvent(activity, "center_record");
			Intent it6 = new Intent(activity, HealthRecordsActivity.class);
			it6.putExtra("mother_id", SysCache.getUser().getId());
			startActivity(it6);
			break;
		}
	}
	/**
	 * 获取会员状态
	 */
	private void getVip(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token",getUser().getToken());
		String url = RequestInformation.GET_VIP.getUrlPath();
		int code = RequestInformation.GET_VIP.getTaskID();
		getDataFromServer(new XtomNetTask(code, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("vip--jsonObject>"+jsonObject);
				return new MResult<MVIP>(jsonObject) {
					@Override
					public MVIP parse(JSONObject jsonObject) throws DataParseException {
						return new MVIP(jsonObject);
					}
				};
			}

		});
	}

	private void getInfor(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token",getUser().getToken());
		// keytype "1" together with keyid set to the user's own id asks the server for this user's
		// own profile.
		params.put("keytype", "1");
		params.put("keyid", getUser().getId());
		String url = RequestInformation.GET_INFOR.getUrlPath();
		int code = RequestInformation.GET_INFOR.getTaskID();
		getDataFromServer(new XtomNetTask(code, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("infor-->"+jsonObject);
				return new MResult<MMotherInfo>(jsonObject) {
					@Override
					public MMotherInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MMotherInfo(jsonObject);
					}
				};
			}
		});
	}
	/**
	 * Fallback after any failed profile request: marks the refresh as failed and shows nickname
	 * and balance from SysCache. The avatar, health line and counts keep whatever they showed
	 * before.
	 */
	private void failed(){
		layout1.refreshFailed();
		name.setText(SysCache.getUser().getNickname());
		text_yue.setText("账户余额 : "+SysCache.getUser().getAccountfee());
	}
	private void managedata(MMotherInfo user){
		try {
			// If the avatar string is not a valid URL, the MalformedURLException is caught and a
			// placeholder drawable is set as the background instead of loading an image.
			URL url = new URL(user.getAvatar());
			activity.imageWorker.loadImage(new BaseImageTask(avatar,url,activity));
		} catch (MalformedURLException e) {
			avatar.setBackgroundResource(R.drawable.img_wu);
		}
		name.setText(user.getNickname());
		text_yue.setText("账户余额 : "+user.getAccountfee());
		// For example, days 30 and recordcount 5 give "健康30天 累计咨询5次".
		tv_health.setText("健康" + user.getDays() + "天 累计咨询" + user.getRecordcount() + "次");
		// Concatenating makes the argument a String, so setText(CharSequence) is chosen whatever
		// type the count getter returns.
		tv_blog_num.setText(user.getBlogcount() + "");
		tv_reply_num.setText(user.getReplycount() + "");
		tv_collect_num.setText(user.getFavoritecount() + "");
	}
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Only the profile request shows the progress dialog; the VIP request runs without one.
		switch(netTask.getId()){
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.show(activity, "正在获取信息...");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Closes the dialog opened in callBeforeDataBack for the same task.
		switch(netTask.getId()){
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch(netTask.getId()){
		case TaskConstant.GET_INFOR:
			MResult<MMotherInfo> base = (MResult<MMotherInfo>)result;
			// The first parsed object is taken as the user's profile.
			MMotherInfo user = base.getObjects().get(0);
			managedata(user);
			layout1.refreshSuccess();
			break;
		case TaskConstant.GET_VIP://会员信息返回
			MResult<MVIP> base1 = (MResult<MVIP>) result;
			log_w("vip--->"+result.getStatus());
			log_w("vip-getObject-->"+base1.getObjects());
			// When the reply has no object list, vip keeps whatever value it had from an earlier
			// reply.
			if(base1.getObjects() != null){
				vip = base1.getObjects().get(0);
			}

			// The label depends only on membership being "1": for example "1" gives "已是会员", while
			// "0" or no vip at all gives "成为会员".
			if(vip != null && "1".equals(vip.getMembership())){
				tv_vip.setText("已是会员");
			}else{
				tv_vip.setText("成为会员");
			}
			break;

		}
	}
	
	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		switch(netTask.getId()){
		case TaskConstant.GET_INFOR:
			failed();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch(taskID){
		// Network failures are matched on task id 11, so the fallback in failed()
		// runs only for the profile request.
		case TaskConstant.GET_INFOR:
			// The fallback runs before the base class handles the failure.
			failed();
			break;
		}
		super.callBackForGetDataFailed(type, taskID);
	}

	@Override
	protected void noNetWork(int taskID) {
		switch(taskID){
		case TaskConstant.GET_INFOR:
			// Same fallback as for a data failure, then the base class's own no-network handling.
			failed();
			break;

		}
		super.noNetWork(taskID);
	}

	/**
	 * Latest membership record, null until a VIP reply with objects arrives; written in
	 * callBackForServerSuccess and read by the membership button.
	 */
	MVIP vip = null;
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics records how long this page is visible.
		MobclickAgent.onPageStart("MCenterFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MCenterFragment");
	}
}
