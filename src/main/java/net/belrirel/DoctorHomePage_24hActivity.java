/*
 * Shows a doctor's home page: loads the profile, then that doctor's service list, then a list of
 * users, and lets the viewer follow or unfollow the doctor. Loading is chained through
 * callBackForGetDataSuccess: the GET_HOMEPAGE result feeds init, init requests the service list,
 * and that result requests the user list. The follow button, flag, fans and friendtype form shared
 * state that both the click handler and the SAVE_FRIEND and REMOVE_FRIEND results read and update.
 * The same four task IDs open and close a progress dialog in callBeforeDataBack and
 * callAfterDataBack.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.DoctorAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.ServiceListAdapter;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.util.GetScoreUtil;
import net.belrirel.util.XListViewUtil;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class DoctorHomePage_24hActivity extends BaseActivity {

	/**
	 * Id of the profile being viewed, read from the intent; it is sent as keyid, friendid and
	 * doctor_id in the requests.
	 */
	private String client_id;
	private String keytype;
	/**
	 * Set to "1" before a follow or unfollow request, and read by the SAVE_FRIEND result handler
	 * to choose how to update the screen.
	 */
	private String friendtype;
	/**
	 * Fan count kept as a decimal string so it can be shown directly, and parsed with
	 * Integer.parseInt when it is changed by one.
	 */
	private String fans;
	/**
	 * Follow state driving the follow button: 0 sends SAVE_FRIEND on click, 1 sends REMOVE_FRIEND;
	 * it stays 0 unless init sees friendflag "1".
	 */
	private int flag;
	/**
	 * True when the viewed profile is the signed-in user, which hides the follow button and is
	 * passed to the service list adapter.
	 */
	private boolean isSelf;
	private Button left, right, btn_guanzhu;
	private ListView mListView, mListView1;
	private ScrollView view;
	private TextView title, txt_nickname, txt_deptandlevel, txt_hospital,
			text_fans, text_huanzhe, text_pingjiacount, text_memo;
	private ImageView img_avatar, img_score, img_renzheng;
	private User user;
	private ServiceListAdapter adapter;
	private DoctorAdapter adapter1;
	private ArrayList<EExpertServiceInfo> services;
	private ArrayList<User> users;
	private LinearLayout layout3, layout5, layout6, layout4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorhomepage_24h);
		// The content view is set before super.onCreate, so the layout already exists when the
		// superclass runs.
		super.onCreate(savedInstanceState);

		// Starts the chained loading; it relies on client_id and keytype already having been
		// filled by getExras.
		getInfor();
	}

	/**
	 * Requests the profile identified by keytype and client_id; the reply comes back as
	 * GET_HOMEPAGE and is parsed into a list of User.
	 */
	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jb) throws DataParseException {
						return new User(jb);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");
		// The intent must carry "client_id"; if it is absent, calling equals on null throws a
		// NullPointerException.
		isSelf = client_id.equals(getUser_2().getId());
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		img_avatar = (ImageView) findViewById(R.id.e_avator);
		txt_nickname = (TextView) findViewById(R.id.e_name);
		img_renzheng=(ImageView) findViewById(R.id.renzheng);
		txt_deptandlevel = (TextView) findViewById(R.id.e_deptandlevel);
		btn_guanzhu = (Button) findViewById(R.id.e_btn_guanzhu);
		txt_hospital = (TextView) findViewById(R.id.e_hospital);
		view = (ScrollView) findViewById(R.id.view1);
		layout3 = (LinearLayout) findViewById(R.id.e_layout3);
		text_fans = (TextView) findViewById(R.id.e_textview7);

		layout6 = (LinearLayout) findViewById(R.id.e_layout6);
		text_huanzhe = (TextView) findViewById(R.id.e_textview6);
		layout4 = (LinearLayout) findViewById(R.id.e_layout4);
		layout5 = (LinearLayout) findViewById(R.id.e_layout5);
		img_score = (ImageView) findViewById(R.id.e_score);
		text_pingjiacount = (TextView) findViewById(R.id.e_textview5);
		mListView = (ListView) findViewById(R.id.listview);
		text_memo = (TextView) findViewById(R.id.e_textview2);
		mListView1 = (ListView) findViewById(R.id.listview1);
	}

	@Override
	protected void setListener() {
		// titlebar
		left.setOnClickListener(new OnClickListener() {//关闭页面
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button has its text cleared and shows only the more icon, which opens an
		// item menu.
		right.setText(null);
		right.setBackgroundResource(R.drawable.bt_more);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(R.array.e_home_right_24h,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 opens BothMainActivity only when the client type is "1";
								// item 1 just cancels the dialog.
								switch (which) {
								case 0:
									if ("1".equals(getUser_2().getClienttype())) {
										Intent intent = new Intent(mContext,
												BothMainActivity.class);
										startActivity(intent);
									} else if ("2".equals(getUser_2()
											.getClienttype())) {
									}
									break;
								case 1:
									dialog.cancel();
									break;
								}
							}
						});
				builder.create().show();
			}
		});
		img_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btn_guanzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id of "0" is treated as not signed in, so the login screen opens and no
				// follow request is sent.
				if ("0".equals(getUser_2().getId())) {
					Intent it = new Intent(mContext, LoginReplaceActivity.class);
					startActivity(it);
				} else {
					// The request sent depends on flag: 0 means the user does not follow yet and
					// SAVE_FRIEND is sent; 1 sends REMOVE_FRIEND.
					switch (flag) {
					case 0:
						friendtype = "1";
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getUser_2().getToken());
						params.put("friendid", client_id);
						params.put("friendtype", "1");
						RequestInformation information = RequestInformation.SAVE_FRIEND;
						getDataFromServer(new XtomNetTask(
								information.getTaskID(), information
										.getUrlPath(), params) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
						break;
					case 1:
						friendtype = "1";
						// The shown fan count drops at once, before the reply arrives, and it is
						// not put back if the request fails; for example "12" becomes "11". A
						// non-numeric fans value makes parseInt throw.
						fans = String.valueOf(Integer.parseInt(fans) - 1);
						text_fans.setText(fans);
						HashMap<String, String> params1 = new HashMap<String, String>();
						params1.put("token", getUser_2().getToken());
						params1.put("friendid", client_id);
						params1.put("friendtype", "1");
						RequestInformation information1 = RequestInformation.REMOVE_FRIEND;
						getDataFromServer(new XtomNetTask(information1
								.getTaskID(), information1.getUrlPath(),
								params1) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
						break;
					}
				}
			}
		});
		setListener(layout3);
		setListener(layout4);
		setListener(layout5);
		setListener(layout6);
	}

	private void setListener(final LinearLayout layout) {
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				}
			}
		});
	}

	/**
	 * Fills the header from the loaded profile, then starts the service list request, so the later
	 * lists load only after a profile has arrived.
	 */
	private void init(User user) {
		title.setText(user.getNickname());
		try {
			// The avatar URL comes from the cached system info and not from the user object; a
			// malformed URL falls back to the launcher icon.
			URL url = new URL(SysCache.getSysInfo().getDoctor_avatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(img_avatar, url, mContext));
		} catch (MalformedURLException e1) {
			img_avatar.setImageResource(R.drawable.ic_launcher);
		}
		txt_nickname.setText(user.getNickname());
		if("1".equals(user.getDoctorflag())){
			img_renzheng.setVisibility(View.VISIBLE);
		}else{
			img_renzheng.setVisibility(View.INVISIBLE);
		}
		txt_deptandlevel.setText(user.getDoctordept() + " "
				+ user.getDoctorlevel());
		txt_hospital.setText(user.getDoctorhospital());
		// The follow button is hidden for your own page. Otherwise friendflag "0" or "1" sets both
		// the button image and flag, and any other value leaves both unchanged.
		if (isSelf) {
			btn_guanzhu.setVisibility(View.INVISIBLE);
		} else {
			btn_guanzhu.setVisibility(View.VISIBLE);
			if ("0".equals(user.getFriendflag())) {
				btn_guanzhu.setBackgroundResource(R.drawable.iv_doc_notice);
				flag = 0;
			}
			if ("1".equals(user.getFriendflag())) {
				btn_guanzhu.setBackgroundResource(R.drawable.iv_doc_canclenotice);
				flag = 1;
			}
		}
		// A missing fan or patient count is shown as "0" so the text view never receives null.
		fans = user.getFanscount() == null ? "0" : user.getFanscount();
		text_fans.setText(fans);
		text_huanzhe.setText(user.getPatientcount() == null ? "0" : user
				.getPatientcount());
		// The reply count is capped for display: null shows "( 0 )", "1234567" shows "( 999999 )",
		// "42" shows "( 42 )". A value beyond int range makes parseInt throw.
		if (user.getReplycount() == null) {
			text_pingjiacount.setText("( 0 )");
		} else if (Integer.parseInt(user.getReplycount()) > 999999) {
			text_pingjiacount.setText("( 999999 )");
		} else {
			text_pingjiacount.setText("( " + user.getReplycount() + " )");
		}
		// The score result is used as a drawable resource id, and 0 means no image, so the view is
		// hidden.
		int i = new GetScoreUtil().caculateScore(user.getDoctorscore());
		if(i==0){
			img_score.setVisibility(View.INVISIBLE);
			img_score.setBackgroundResource(i);
		}else{
			img_score.setVisibility(View.VISIBLE);
			img_score.setBackgroundResource(i);
		}
		String des = SysCache.getSysInfo().getDoctor_homepage_desc();
		// Drops two characters from each end of the cached description: a 10-character string
		// keeps its middle 6. A string shorter than 4 characters makes substring throw.
		String description = des.substring(2, des.length() - 2);
		text_memo.setText(description);

		getServiceList();
	}

	/**
	 * Fetches the services of the doctor in client_id using the fixed index values shown; the
	 * reply arrives as E_GET_SHOW_LIST.
	 */
	private void getServiceList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", client_id);
		params.put("index_id", "0");
		params.put("index_type", "1");
		RequestInformation information = RequestInformation.E_GET_SHOW_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<EExpertServiceInfo>(jsonObject) {
					@Override
					public EExpertServiceInfo parse(JSONObject jb)
							throws DataParseException {
						return new EExpertServiceInfo(jb);
					}
				};
			}
		});
	}

	/**
	 * Requests the user list with fixed keytype, keyid and page values that do not depend on the
	 * viewed profile; the reply arrives as GET_CLIENT_LIST.
	 */
	private void getMemList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "20");
		params.put("keyid", "1");
		params.put("current_page", "0");
		RequestInformation information = RequestInformation.GET_CLIENT_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jb) throws DataParseException {
						return new User(jb);
					}
				};
			}
		});
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		// Every successful reply is routed here by task id, and each case moves the screen or the
		// load chain forward.
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			MResult<User> userResult = ((MResult<User>) result);
			// Takes only the first parsed object, so an empty result list throws here and init
			// never runs.
			user = userResult.getObjects().get(0);
			log_i("user=" + user.toString1());
			init(user);
			break;
		case TaskConstant.E_GET_SHOW_LIST:
			@SuppressWarnings("unchecked")
			MResult<EExpertServiceInfo> base = ((MResult<EExpertServiceInfo>) result);
			services = base.getObjects();
			adapter = new ServiceListAdapter(mContext, services, isSelf);
			mListView.setAdapter(adapter);
			// The list sits inside a ScrollView, so its height is set from its children after the
			// adapter is attached; only then is the next list requested.
			new XListViewUtil().setListViewHeightBasedOnChilderen(mListView);
			getMemList();
			break;
		case TaskConstant.GET_CLIENT_LIST:
			@SuppressWarnings("unchecked")
			MResult<User> base2 = ((MResult<User>) result);
			users = base2.getObjects();
			adapter1 = new DoctorAdapter(mContext, users);
			mListView1.setAdapter(adapter1);
			new XListViewUtil().setListViewHeightBasedOnChilderen1(mListView1);
			break;
		case TaskConstant.GET_CHAT_LIST:
			// A GET_CHAT_LIST result only scrolls the page back to the top.
			view.scrollTo(0, 0);
			break;
		case TaskConstant.REMOVE_FRIEND:
			BaseResult base4 = (BaseResult) result;
			// A failure shows the server message; success switches the button to the add image and
			// sets flag back to 0 so the next click follows again.
			switch (base4.getStatus()) {
			/* 0：失败 */
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base4.getMsg());
				break;
			/* 1：成功 */
			case ServiceConstant.STATUS_SUCCESS:
				btn_guanzhu.setBackgroundResource(R.drawable.bt_add_guanzhu);
				flag = 0;
				break;
			}
			break;
		case TaskConstant.SAVE_FRIEND:
			BaseResult base3 = (BaseResult) result;
			switch (base3.getStatus()) {
			/* 0：失败 */
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base3.getMsg());
				break;
			/* 1：成功 */
			case ServiceConstant.STATUS_SUCCESS:
				// With friendtype "1", success flips the button to the cancel image, sets flag to
				// 1 and raises the fan count by one, e.g. "11" to "12"; "2" reloads the whole
				// profile instead.
				if ("1".equals(friendtype)) {
					btn_guanzhu
							.setBackgroundResource(R.drawable.iv_doc_canclenotice);
					flag = 1;
					fans = String.valueOf(Integer.parseInt(fans) + 1);
					text_fans.setText(fans);
				}
				if ("2".equals(friendtype)) {
					getInfor();
				}
				break;
			}
			break;
		case TaskConstant.M_SAVE_SERVICE:
			BaseResult base5 = (BaseResult) result;
			switch (base5.getStatus()) {
			/* 0：失败 */
			case ServiceConstant.STATUS_FAILED:
				// For service purchase failures, codes 106 and 108 each show a dialog with a
				// custom text view and confirm and cancel buttons; any other code shows the server
				// message as a toast.
				if (base5.getError_code() == 106) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							mContext);
					View view1 = LayoutInflater.from(mContext).inflate(
							R.layout.e_dialog_item, null);
					((TextView) view1.findViewById(R.id.e_textview))
							.setText("您账户的余额不足，是否前去充值?");
					builder1.setView(view1);
					builder1.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder1.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					AlertDialog alert1 = builder1.create();
					alert1.show();
				} else if (base5.getError_code() == 108) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							mContext);
					View view1 = LayoutInflater.from(mContext).inflate(
							R.layout.e_dialog_item, null);
					((TextView) view1.findViewById(R.id.e_textview))
							.setText("该服务已经购买过，是否为您跳转到医生服务列表?");
					builder1.setView(view1);
					builder1.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder1.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					AlertDialog alert1 = builder1.create();
					alert1.show();
				} else {
					XtomToastUtil.showShortToast(mContext, base5.getMsg());
				}
				break;
			// On a successful purchase, a toast is followed by a dialog built the same way, asking
			// whether to go to the user's own service list.
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, "恭喜，购买服务成功");
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);
				((TextView) view.findViewById(R.id.e_textview))
						.setText("您要到自己的服务列表去吗?");
				builder2.setView(view);
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder2.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog alert2 = builder2.create();
				alert2.show();
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// A progress dialog is shown only for these four tasks; the list loads run without one.
		// Each case here needs a matching case in callAfterDataBack, or the dialog would stay
		// open.
		switch (TaskID) {
		case TaskConstant.REMOVE_FRIEND:
			// 若要弹出对话框请调用
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.GET_HOMEPAGE:
			// 若要弹出对话框请调用
			XtomProcessDialog.show(mContext, "正在加载");
			break;
		case TaskConstant.SAVE_FRIEND:
			// 若要弹出对话框请调用
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.M_SAVE_SERVICE:
			// 若要弹出对话框请调用
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Closes the progress dialog for the same four task ids that opened it in
		// callBeforeDataBack.
		switch (TaskID) {
		case TaskConstant.REMOVE_FRIEND:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_FRIEND:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.M_SAVE_SERVICE:
			XtomProcessDialog.cancel();
			break;
		}
	}
}
