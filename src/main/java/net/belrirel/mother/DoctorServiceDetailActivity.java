/*
 * Shows one doctor service package and lets the signed-in user buy it. Loading is a chain of two
 * requests. getInfo fetches the package by the packshow_id extra and stores it in info. On
 * success, getDoctorInfor fetches the doctor named by client_id. Only when that returns is user
 * set and managedata(info) called, which copies the package values into fields and has init fill
 * the views. The buy button sends those copied fields through buyservice, and the callbacks turn
 * the server reply into dialogs that lead to the charge screen or the service list.
 */
package net.belrirel.mother;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.DoctorHomePageReplaceActivity;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.ESelectWorkTimeActivity;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.User;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 医生服务详情与购买
 */
public class DoctorServiceDetailActivity extends BaseActivity {

	private TextView title;
	private Button left;
	private Button right;
	private ImageView image_avator;
	private ImageView image_renzheng;
	private TextView text_nickname;
	private TextView text_diqu;
	private TextView text_keshi;
	private TextView text_kind;
	private ImageView image_kind;
	private TextView text_times;
	private ImageView image_times;
	private TextView text_price;
	private ImageView image_price;
	private TextView text_validdays;
	private ImageView image_validdays;
	private LinearLayout layout_jianjie;
	private TextView value_jianjie;
	private LinearLayout layout1;// 在线状态
	private TextView value_onlinestatus;
	private LinearLayout layout_doctor;
	private Button button;
	private ImageView image_infor;

	/**
	 * Doctor id from the "client_id" extra; used as keyid for the profile request, as doctor_id
	 * when buying, and passed on to the doctor home page.
	 */
	private String client_id;
	/**
	 * Holds the "packshow_id" extra, which getInfo sends back under that same key to load the
	 * package.
	 */
	private String packpay_id;
	/**
	 * Package returned by the detail request, kept here so the profile callback can hand it to
	 * managedata once the doctor data arrives.
	 */
	private EExpertServiceInfo info;
	/**
	 * Doctor profile; null until the GET_INFOR request succeeds, and read by init and by the
	 * online-status row's click handler.
	 */
	private User user;
	private String avatar_url;
	private String nickname;
	/**
	 * times through description are copied from the package in managedata and then sent unchanged
	 * as purchase parameters, so they stay null until both load requests have succeeded.
	 */
	private String times;
	private String price;
	private String packtype;
	private String validdays;
	private String is_usable_1;
	private String description;
	private String kind;

	@Override
	protected boolean onKeyBack() {
		// The back key just closes the screen and reports the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_docservicedetail);
		super.onCreate(savedInstanceState);
		// getInfo sends packpay_id, so it must run once the extras have been read.
		getInfo();
	}

	/**
	 * First link of the load chain; its reply arrives in callBackForGetDataSuccess as
	 * E_GET_SHOW_DETAIL, whose success branch starts getDoctorInfor.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packshow_id", packpay_id);
		RequestInformation information = RequestInformation.E_GET_SHOW_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// The reply is wrapped in MResult so the callback can read the status and take the
				// first parsed EExpertServiceInfo from getObjects.
				return new MResult<EExpertServiceInfo>(jsonObject) {

					@Override
					public EExpertServiceInfo parse(JSONObject jsonobject) throws DataParseException {
						return new EExpertServiceInfo(jsonobject);
					}

				};
			}
		});
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout_doctor = (LinearLayout) findViewById(R.id.e_doctor_info);
		image_avator = (ImageView) findViewById(R.id.e_avator);
		image_renzheng = (ImageView) findViewById(R.id.renzheng);
		text_nickname = (TextView) findViewById(R.id.e_name);
		text_diqu = (TextView) findViewById(R.id.e_diqu);
		text_keshi = (TextView) findViewById(R.id.e_keshi);
		text_kind = (TextView) findViewById(R.id.e_textview2);
		image_kind = (ImageView) findViewById(R.id.e_imageview1);
		text_times = (TextView) findViewById(R.id.e_textview4);
		image_times = (ImageView) findViewById(R.id.e_imageview2);
		text_price = (TextView) findViewById(R.id.e_textview6);
		image_price = (ImageView) findViewById(R.id.e_imageview3);
		text_validdays = (TextView) findViewById(R.id.e_textview8);
		image_validdays = (ImageView) findViewById(R.id.e_imageview4);
		layout1 = (LinearLayout) findViewById(R.id.e_layout11);
		value_onlinestatus = (TextView) findViewById(R.id.e_textview22);
		layout_jianjie = (LinearLayout) findViewById(R.id.e_layout9);
		value_jianjie = (TextView) findViewById(R.id.e_textview21);
		button = (Button) findViewById(R.id.e_button0);
		image_infor = (ImageView) findViewById(R.id.e_imageview);
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		packpay_id = mIntent.getStringExtra("packshow_id");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button is made INVISIBLE rather than GONE, so it keeps its space and the
		// title does not shift.
		right.setVisibility(View.INVISIBLE);
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Depends on user, which exists only after the profile request has succeeded; the
				// doctor's doctorserv value and id are passed to the work-time screen.
				Intent intent = new Intent(mContext, ESelectWorkTimeActivity.class);
				intent.putExtra("doctorserv", user.getDoctorserv());
				intent.putExtra("client_id", user.getId());
				startActivity(intent);
			}
		});
		layout_doctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DoctorHomePageReplaceActivity.class);
				intent.putExtra("client_id", client_id);
				// Uses the same keytype "1" that getDoctorInfor sends with this doctor id.
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				buyservice();
			}
		});
		image_infor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MServiceInfo.class);
				startActivity(intent);
			}
		});
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the values managedata stored, with memo fixed to "无". On success the reply arrives as
	 * M_SAVE_SERVICE in callBackForGetDataSuccess. On failure it goes to callBackForServerFailed,
	 * where error codes 106 and 108 get their own dialogs.
	 */
	private void buyservice() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", client_id);
		params.put("packtype", packtype);
		params.put("totalcount", times);
		params.put("needfee", price);
		params.put("validdays", validdays);
		params.put("description", description);
		params.put("memo", "无");
		RequestInformation information = RequestInformation.M_SAVE_SERVICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MotherBuyServiceInfo>(jsonObject) {

					@Override
					public MotherBuyServiceInfo parse(JSONObject jsonobject) throws DataParseException {
						return new MotherBuyServiceInfo(jsonobject);
					}

				};
			}
		});
	}

	/**
	 * Only packtype "1" and "2" set kind and the section visibility. "1" shows the online-status
	 * row and stores usable1 for init, while "2" hides that row. Either way the description
	 * section is shown, and its text is replaced further down by the final description.
	 */
	private void managedata(EExpertServiceInfo info) {
		packtype = info.getPacktype();
		if (info.getPacktype().equals("1")) {
			kind = "电话咨询";
			layout1.setVisibility(View.VISIBLE);
			layout_jianjie.setVisibility(View.VISIBLE);
			value_jianjie.setText(description);
			is_usable_1 = info.getUsable1();
		}
		if (info.getPacktype().equals("2")) {
			kind = "图文咨询";
			layout1.setVisibility(View.GONE);
			layout_jianjie.setVisibility(View.VISIBLE);
			value_jianjie.setText(description);
		}
		title.setText(kind);
		times = info.getTotalcount();
		price = info.getNeedfee();
		validdays = info.getValiddays();
		// A null or empty description becomes "无", so the intro never shows blank; the same value
		// is later sent when buying.
		if ((info.getDescription() != null) && !"".equals(info.getDescription())) {
			description = info.getDescription();
		} else {
			description = "无";
		}
		value_jianjie.setText(description);
		// init reads user and every field set above, so it has to run last.
		init();
	}

	/**
	 * Second link of the chain, started only after the package detail has succeeded; its success
	 * branch sets user and calls managedata with the stored info.
	 */
	private void getDoctorInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject jsonobject) throws DataParseException {
						return new User(jsonobject);
					}

				};
			}
		});
	}

	private void init() {
		avatar_url = user.getAvatar();
		// A malformed avatar address makes new URL throw, and the default avatar drawable is shown
		// instead of a loaded image.
		try {
			URL url = new URL(avatar_url);
			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(image_avator, url, mContext));
		} catch (MalformedURLException e) {
			image_avator.setBackgroundResource(R.drawable.add_avator);
		}
		text_nickname.setText(nickname);
		// The profile nickname is the text that ends up shown, since it is set after the field
		// value.
		text_nickname.setText(user.getNickname());
		// The account with id "1" shows the app name in place of a district.
		if ("1".equals(user.getId())) {
			text_diqu.setText(R.string.app_name);
		} else {
			text_diqu.setText(user.getDistrict_name());
		}
		String kes = user.getDoctordept();
		String zhi = user.getDoctorlevel();
		// Department and level are joined by a space, e.g. "儿科" and "主任医师" give "儿科 主任医师";
		// String.valueOf turns a missing value into "null".
		text_keshi.setText(new StringBuilder(String.valueOf(kes)).append(" ").append(zhi).toString());
		String falg = user.getDoctorflag();
		if ("1".equals(falg)) {
			image_renzheng.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space, so the row looks the same whether or not the
			// doctor flag is "1".
			image_renzheng.setVisibility(View.INVISIBLE);
		}
		image_kind.setVisibility(View.GONE);
		image_times.setVisibility(View.GONE);
		image_price.setVisibility(View.GONE);
		image_validdays.setVisibility(View.GONE);
		text_kind.setText(kind);
		// Units are appended to the raw strings, e.g. times "5" shows "5次" and validdays "30"
		// shows "30天".
		text_times.setText(new StringBuilder(String.valueOf(times)).append("次").toString());
		text_price.setText(price);
		text_validdays.setText(new StringBuilder(String.valueOf(validdays)).append("天").toString());
		button.setText(R.string.e_service_buy);
		if ("1".equals(packtype)) {
			// This text is set only for packtype "1". Only "0" reads as unavailable; any other
			// value, null included, shows as available.
			if ("0".equals(is_usable_1)) {
				value_onlinestatus.setText("不可用");
			} else {
				value_onlinestatus.setText("可用");
			}
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// The progress dialog covers the package load and the purchase but not GET_INFOR. It
		// therefore closes once the detail arrives, even while the profile request is still
		// running.
		switch (TaskID) {
			case TaskConstant.M_SAVE_SERVICE:
			case TaskConstant.E_GET_SHOW_DETAIL:
				XtomProcessDialog.show(mContext, null);
				break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
			case TaskConstant.M_SAVE_SERVICE:
			case TaskConstant.E_GET_SHOW_DETAIL:
				XtomProcessDialog.cancel();
				break;
		}
	}

	// 成功返回
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
			case TaskConstant.E_GET_SHOW_DETAIL:
				MResult<EExpertServiceInfo> baseMResult = (MResult<EExpertServiceInfo>) result;
				switch (baseMResult.getStatus()) {
					case ServiceConstant.STATUS_SUCCESS:
						// Only the first parsed object is used. Because the profile request starts
						// only here, info is always set before managedata reads it.
						info = baseMResult.getObjects().get(0);
						getDoctorInfor();
						break;
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, ((BaseResult) (baseMResult)).getMsg());
						break;
				}
				break;
			case TaskConstant.GET_INFOR:
				MResult<User> userResult = (MResult<User>) result;
				// Only success is handled here; on any other status user stays null and managedata
				// is not called.
				switch (userResult.getStatus()) {
					case ServiceConstant.STATUS_SUCCESS:
						this.user = userResult.getObjects().get(0);
						managedata(info);
						break;
				}
				break;
			case TaskConstant.M_SAVE_SERVICE:
				BaseResult result1 = (BaseResult) result;
				switch (result1.getStatus()) {
					case ServiceConstant.STATUS_SUCCESS:
						// After a successful purchase the user is asked whether to open their own
						// service list, with the signed-in user's id passed as client_id.
						android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(mContext);
						View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
						TextView text = (TextView) view.findViewById(R.id.e_textview);
						text.setText("您要到自己的服务列表去吗?");
						builder2.setView(view);
						builder2.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(mContext, MServiceActivity.class);
								intent.putExtra("client_id", getUser_2().getId());
								startActivity(intent);
							}
						});
						builder2.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}
						});
						builder2.create().show();
						break;
				}
				break;

		}
		// The base class receives every result after the task-specific handling above.
		super.callBackForGetDataSuccess(taskID, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Error code 106 opens a dialog leading to the charge screen and 108 one leading to the
		// user's service list. Any other code only shows the server message.
		switch (taskID) {
			case TaskConstant.M_SAVE_SERVICE:// 购买专家服务
				// 余额不足
				if (result.getError_code() == 106) {
					android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(mContext);
					View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
					TextView text = (TextView) view.findViewById(R.id.e_textview);
					text.setText("您账户的余额不足，是否前去充值?");
					builder1.setView(view);
					builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, MChargeReplaceActivity.class);
							mContext.startActivity(intent);
						}
					});
					builder1.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder1.create().show();
				}
				// 已经购买过该服务
				else if (result.getError_code() == 108) {
					android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(mContext);
					View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
					TextView text = (TextView) view.findViewById(R.id.e_textview);
					text.setText("该服务已经购买过，是否为您跳转到医生服务列表?");
					builder1.setView(view);
					builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, MServiceActivity.class);
							intent.putExtra("client_id", getUser_2().getId());
							startActivity(intent);
						}
					});
					builder1.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder1.create().show();
				}
				// 其他
				else {
					XtomToastUtil.showShortToast(mContext, result.getMsg());
				}
				break;
			case TaskConstant.E_GET_SHOW_DETAIL:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause uses the same page name, so the analytics page start and end pair up.
		MobclickAgent.onPageStart("DoctorServiceDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorServiceDetailActivity");
		MobclickAgent.onPause(this);
	}
}
