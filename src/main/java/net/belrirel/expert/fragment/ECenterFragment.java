/*
 * Shows an expert's personal centre: avatar, nickname and account balance, with entry points to
 * the profile, account, home page, mother ratings, service and settings screens. On creation it
 * requests the homepage profile. When that returns, the received User replaces the cached one,
 * fills the header and starts the account request, whose result overwrites the balance with a
 * computed total. Pull-to-refresh repeats only the account request. Both requests share the base
 * fragment's callback hooks, which switch on task id, and only the account task drives the
 * progress dialog and the refresh indicator.
 */
package net.belrirel.expert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.SetActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EAccountActivity;
import net.belrirel.expert.EExpertInfoActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.EServiceForMotherActivity;
import net.belrirel.expert.entity.AccountInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ECenterFragment extends EBaseFragment{
	 /**
	  * Holds first the raw accountfee from the profile, then the summed balance once the account
	  * request succeeds.
	  */
	 public TextView text_account;
	 private Button btn_e_setting;//专家设置按钮
	 private Button btn_mmpingjia;//妈妈评价按钮
	 private Button btn_service;//服务节假率
	 private Activity ac;
	 /**
	  * Starts as the base class's cached user and is replaced by the server's User after the
	  * homepage request; each click listener reads whichever object is current when tapped.
	  */
	 private User user;
	 private ImageView img_avator;
	 private TextView text_name;
	 private TextView tv_title;
	 private RefreshLoadmoreLayout layout_re;
	 private LinearLayout layout0;
	 private LinearLayout layout3;
	 private LinearLayout layout4;//进入主页

	//加载数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ac and user are set first because every click listener wired in setListener reads them.
		ac = getActivity();
		user  = getUser();
		setContentView(R.layout.e_fragment_center);
		super.onCreate(savedInstanceState);
		// Starts the homepage request; its result arrives in callBackForServerSuccess under
		// GET_HOMEPAGE.
		getInfor();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findView() {
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		layout_re = (RefreshLoadmoreLayout)rootView.findViewById(R.id.refreshLoadmoreLayout);
		layout0 = (LinearLayout) rootView.findViewById(R.id.e_layout10);
		img_avator = (ImageView) rootView.findViewById(R.id.avatar1);
		text_name = (TextView) rootView.findViewById(R.id.name1);
		layout3 = (LinearLayout) rootView.findViewById(R.id.e_layout13);//账户信息
		text_account = (TextView) rootView.findViewById(R.id.e_textview14);
		btn_e_setting = (Button) rootView.findViewById(R.id.e_setting);
		btn_mmpingjia  = (Button) rootView.findViewById(R.id.e_mmpingjia);
		btn_service = (Button) rootView.findViewById(R.id.e_fuwujkilv);
		layout4 = (LinearLayout) rootView.findViewById(R.id.e_layout14);//进入主页
		
		
	}

	@Override
	protected void setListener() {
		tv_title.setText("个人中心");
		// Only pulling down does anything: it re-requests the account, and the GET_ACCOUNT
		// callbacks end the indicator with refreshSuccess or refreshFailed.
		layout_re.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getAccountInfor();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				//只做刷新，不执行加载动作
			}
		});
		layout_re.setLoadmoreable(false);//不启用加载
		/*****************显示个人信息************************/
		layout0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ac,EExpertInfoActivity.class);
				// Sends the user's own token and id with keytype "1"; the home page screen below
				// gets the same keytype.
				intent.putExtra("token", user.getToken());
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
		});
		/*****************进入账户信息页面*****************************/
		layout3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ac,EAccountActivity.class);
				startActivity(intent);
			}
		});
		/*****************个人主页的显示*********************************/
		layout4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 Intent intent = new Intent(ac,MDoctorHomePageActivity.class);
				 intent.putExtra("client_id", user.getId());
				 intent.putExtra("keytype", "1");
				 ac.startActivity(intent);
			}
		});
		/******************妈妈评价***********************************/
		btn_mmpingjia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(ac,EMotherPingJiaActivity.class);
				it.putExtra("client_id", user.getId());
				ac.startActivity(it);
			}
		});
		/***************************服务节假率*************************************/
		btn_service.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				 Intent it = new Intent(ac,EServiceForMotherActivity.class);
				 // The service screen takes the same id under the key doctor_id, where the rating
				 // screen uses client_id.
				 it.putExtra("doctor_id", user.getId());
				 ac.startActivity(it);
			}
		});
		/*********************进入设置******************************************/
		btn_e_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(ac,SetActivity.class);
				ac.startActivity(it);
			}
		});
		
	}

	/*数据的管理*/
	private void manageData(){
			try {
				// A malformed avatar address skips the image load and falls back to the default
				// drawable instead.
				URL imgUrl = new URL(user.getAvatar());
				imageWorker.loadImage(new BaseImageTask(img_avator,imgUrl,ac));
			} catch (MalformedURLException e) {
				img_avator.setBackgroundResource(R.drawable.img_wu);//设置默认图标
			}	
		
			text_name.setText(user.getNickname());
			// This raw fee is shown only until getAccountInfor, called next, returns and replaces
			// it with the summed balance.
			text_account.setText(user.getAccountfee());
			
	 		getAccountInfor();
	}
	
	
	/*********************获取专家消息*******************************/
	private void getInfor(){
		HashMap<String, String> params = new HashMap<String, String>();
        // Token and id are read from SysCache rather than from the user field.
        params.put("token", SysCache.getUser().getToken());
        params.put("keytype", "1");
        params.put("keyid", SysCache.getUser().getId());
        RequestInformation information = RequestInformation.GET_HOMEPAGE;
        getDataFromServer(
                new XtomNetTask(information.getTaskID(), information
                        .getUrlPath(), params) {

                    @Override
                    public Object parse(JSONObject jsonObject)
                            throws DataParseException {
                        // The response is wrapped in an MResult whose item parser builds a User
                        // from each object; the success callback takes the first one.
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

	
	
	/*********************获取专家账户信息*******************************/
	private void getAccountInfor(){
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SysCache.getUser().getToken());
        RequestInformation information = RequestInformation.GET_ACCOUNT;
        // Called on first load from manageData and again on each pull-to-refresh; each call shows
        // the progress dialog through callBeforeDataBack.
        getDataFromServer(new XtomNetTask(information.getTaskID(), information
                        .getUrlPath(), params) {

                    @Override
                    public Object parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new MResult<AccountInfo>(jsonObject) {
                            @Override
                            public AccountInfo parse(JSONObject jsonObject) throws DataParseException {
                                return new  AccountInfo(jsonObject);
                            }
                        };
                    }
        });	
    }
	
	
	
	/*获取数据失败*/
	private void failed(){
		// Ends the pull-to-refresh indicator in its failed state.
		layout_re.refreshFailed();
	}
	
	
	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,BaseResult result) {
		// A failed homepage request falls through to default, so the header stays unfilled and the
		// account request is not started from here.
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT:
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Only the account request shows a progress dialog, closed again in callAfterDataBack; the
		// homepage request runs without one.
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT:
			XtomProcessDialog.show(ac, "正在获取信息...");
			break;
		default:
			break;
		}		
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}
	
	

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT://获取账户信息
			MResult<AccountInfo> infor = (MResult<AccountInfo>)result;
			// get(0) takes the first parsed item; an empty object list throws
			// IndexOutOfBoundsException here.
			AccountInfo infor1 = infor.getObjects().get(0);
			// The shown balance is blocked plus withdrawable plus cashing fee, e.g. "10.5" + "20"
			// + "0" gives 30.5. Each field must parse as a number, or new BigDecimal throws.
			BigDecimal money = new BigDecimal(infor1.getBlockfee()).add(new BigDecimal(infor1.getWithdrawfee())).add(new BigDecimal(infor1.getCashingfee())).setScale(2, RoundingMode.HALF_UP);
			// The sum is exact decimal arithmetic shown with two decimal places, e.g. "￥30.50".
			text_account.setText("￥"+money.toPlainString());
			layout_re.refreshSuccess();//刷新后，表明收到，可停止刷新
			break;
		case TaskConstant.GET_HOMEPAGE://获取个人主页信息
			MResult<User> base = (MResult<User>)result;
			// The server's User replaces the cached one, so later taps send this object's id and
			// token.
			user = base.getObjects().get(0);
			// manageData chains into the account request, so each homepage success leads to one
			// GET_ACCOUNT round trip.
			manageData();
			break;
		default:
			break;
		}
	}
	

}
