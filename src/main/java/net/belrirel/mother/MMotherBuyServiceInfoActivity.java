/*
 * Shows a doctor's service package and lets a mother buy it. Loading is chained: the doctor
 * profile request goes out on create, and its success fills the header and then requests the
 * package detail. That success stores the kind, count, price, valid days and description in fields
 * and renders them. The buy button sends those stored fields as a purchase request, so it does
 * nothing until kind is set. Server replies come back through the task-ID switches in the callback
 * methods, which wrap the purchase in a progress dialog and route its outcome to a follow-up
 * dialog or a toast.
 */
package net.belrirel.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.ESelectWorkTimeActivity;
import net.belrirel.expert.EServiceInfo;
import net.belrirel.expert.controller.EServiceResult;
import net.belrirel.expert.entity.EExpertInfo;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 
 * @ClassName: MMotherBuyServiceInfoActivity
 * @Description: 医生服务介绍（妈妈购买服务）
 */
public class MMotherBuyServiceInfoActivity extends BaseActivity {
	private Button left,//左边按钮
	btn_guanzhu,
	button,//购买服务
	right;
	private TextView title,//标题
	text_name,//医生姓名
	text_hospital,//所属医院
	value_kind,//医生服务的种类
	value_times,//服务的次数
	value_price,//服务的价格
	value_validdays,//服务的有效期
	value_jianjie,//服务的简介
	text_deptandlevel,//科室和职称
	value_servicestatus,
	text_time,
	text_enddays,
	text_stardays,
	text_infor,
	text_infor1;
	private LinearLayout layout_info,//医生信息的布局
	layout_kind,//服务种类布局
	layout_times,//服务次数布局
	layout_price,//服务价格布局
	layout_validdays,//服务有效期布局
	layout1,
	layout_jianjie;
	private ImageView avator,//医生头像 
	renzheng,//身份标识
	ic_24hdoctor,//是否签约了24小时医生
	image_kind,//购买服务的种类后面的箭头
	image_times,//购买服务的次数后面的箭头
	image_price,//购买服务的价格后面的箭头
	image_validdays,//购买服务的有效期后面的箭头
	image_line,
	mImageView;
	/**
	 * Doctor id taken from the intent extras; sent as keyid in the profile request and doctor_id
	 * in the purchase, and forwarded to the work-time screen.
	 */
	private String client_id;
	private String token;
	/**
	 * Read from the intent and used only by getInfo to pick which package detail to load.
	 */
	private String packshow_id;//服务包的类型
	/**
	 * Null until managedata runs; the buy click checks it, and init and the memo choice branch on
	 * its value.
	 */
	private String kind;//服务种类的id
	private String price;//服务的价格
	private String times;//服务的次数
	private String validdays;//服务的有效期
	private String description;//服务的简介
	/**
	 * Set from the profile in loadInof and forwarded to ESelectWorkTimeActivity; it is null if the
	 * row is tapped before the profile arrives.
	 */
	private String doctorserv;//是否有工作时间表
	/**
	 * Assigned only in init, and only for kinds "1" and "2".
	 */
	private String name;//服务的种类(用于标题显示的)
	public int index;
	/**
	 * Comes from the "flag" extra, defaulting to 0; the value 1 hides the buy button and
	 * mImageView, and any other value shows them.
	 */
	private int showflag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place for anything the base
		// class does during its own onCreate.
		setContentView(R.layout.e_activity_mbservicedetail);
		super.onCreate(savedInstanceState);
		// Starts the load chain; the package detail is requested only after this profile request
		// succeeds.
		getUserInfo();
		
	}

	/**
	 * 
	 * @Title: getUserInfo
	 * @Description: 获取用户(即医生)信息
	 * @return void
	 */
	private void getUserInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		// token and client_id must already hold the intent extras when this runs, or null values
		// are sent.
		map.put("token", token);
		map.put("keytype", "1");
		map.put("keyid", client_id);
		RequestInformation requestInformation = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), map) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// The reply is parsed as an MResult of EExpertInfo items, which
				// callBackForServerSuccess handles in its GET_HOMEPAGE case.
				return new MResult<EExpertInfo>(jsonObject) {

					@Override
					public EExpertInfo parse(JSONObject object)
							throws DataParseException {
						return new EExpertInfo(object);
					}
				};
			}
		});
	}

	/**
	 * 
	 * @Title: getInfo
	 * @Description: 获取 服务
	 * @return void
	 */
	private void getInfo() {
		// Called only from the GET_HOMEPAGE success branch, so the doctor header is filled before
		// the package detail is fetched.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("packshow_id", packshow_id);
		RequestInformation requestInformation = RequestInformation.E_GET_SHOW_DETAIL;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), map) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new EServiceResult(jsonObject);
			}
		});

	}

	@Override
	protected boolean onKeyBack() {
		// Returning true marks the back key as handled after closing the screen.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		// 医生信息布局
		layout_info = (LinearLayout) findViewById(R.id.e_doctor_info);
		// 头像
		avator = (ImageView) findViewById(R.id.e_avator);
		// 姓名
		text_name = (TextView) findViewById(R.id.e_name);
		// 认证
		renzheng = (ImageView) findViewById(R.id.renzheng);
		// 是否有24 小时服务
		ic_24hdoctor = (ImageView) findViewById(R.id.ic_24h);
		// 科室 职称
		text_deptandlevel = (TextView) findViewById(R.id.e_deptandlevel);
		// 医院
		text_hospital = (TextView) findViewById(R.id.e_hospital);

		btn_guanzhu = (Button) findViewById(R.id.e_btn_guanzhu);

		// 服务种类布局
		layout_kind = (LinearLayout) findViewById(R.id.e_layout1);

		// 图标设置后面 >的图片
		image_kind = (ImageView) findViewById(R.id.e_imageview1);

		// 服务种类
		value_kind = (TextView) findViewById(R.id.e_textview2);

		// 服务次数的布局
		layout_times = (LinearLayout) findViewById(R.id.e_layout2);

		// 图标两处 > 的图片
		image_times = (ImageView) findViewById(R.id.e_imageview2);

		value_times = (TextView) findViewById(R.id.e_textview4);

		// 服务价格的布局
		layout_price = (LinearLayout) findViewById(R.id.e_layout3);

		// 图标三处 > 的图片
		image_price = (ImageView) findViewById(R.id.e_imageview3);

		value_price = (TextView) findViewById(R.id.e_textview6);

		// 服务有效期布局
		layout_validdays = (LinearLayout) findViewById(R.id.e_layout4);

		// 图标四处 > 的图片
		image_validdays = (ImageView) findViewById(R.id.e_imageview4);

		value_validdays = (TextView) findViewById(R.id.e_textview8);

		// 服务工作时间布局
		layout1 = (LinearLayout) findViewById(R.id.e_layout11);

		value_servicestatus = (TextView) findViewById(R.id.e_textview22);

		// 简介布局
		layout_jianjie = (LinearLayout) findViewById(R.id.e_layout9);

		// 简介显示
		value_jianjie = (TextView) findViewById(R.id.e_textview21);

		// 服务的次数
		text_time = (TextView) findViewById(R.id.e_textview9);
		// 试用时间
		text_enddays = (TextView) findViewById(R.id.e_textview10);
		// 购买次数
		text_stardays = (TextView) findViewById(R.id.e_textview11);

		image_line = (ImageView) findViewById(R.id.e_imageview0);
		// 购买服务的按钮
		button = (Button) findViewById(R.id.e_button0);

		text_infor = (TextView) findViewById(R.id.e_textview12);

		text_infor1 = (TextView) findViewById(R.id.e_textview13);

		mImageView = (ImageView) findViewById(R.id.e_imageview);
	}

	@Override
	protected void getExras() {
		// Missing extras leave these strings null and showflag at 0.
		token = mIntent.getStringExtra("token");
		packshow_id = mIntent.getStringExtra("packshow_id");
		client_id = mIntent.getStringExtra("client_id");
		showflag=mIntent.getIntExtra("flag", 0);
	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);

		layout_info.setVisibility(View.VISIBLE);

		// 隐藏购买时间,启用时间，试用时间
		text_time.setVisibility(View.GONE);
		text_enddays.setVisibility(View.GONE);
		text_stardays.setVisibility(View.GONE);
		image_line.setVisibility(View.GONE);
		//判断是否显示购买服务按钮
		if (showflag==1) {
			button.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		}else {
			button.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
		}
		// 购买服务
		if ("2".equals(getUser_2().getClienttype())) {
			// Accounts of client type "2" get no click handler, so the button can still be visible
			// but does nothing when tapped.
			button.setOnClickListener(null);
		} else {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//服务信息加载后才可购买
					if (!isNull(kind)) {

						// The guard drops taps made before the package detail has loaded, since
						// the purchase would otherwise send null fields.
						showAddDialog();
					}

				}
			});
		}
		// 关注医生
		btn_guanzhu.setVisibility(View.INVISIBLE);

		// 咨询之前 服务种类 服务次数 服务价格 服务有效期 彻底屏蔽
		layout_kind.setClickable(false);
		// On this screen the detail rows only display values, so they are made unclickable and
		// their arrows are hidden below.
		layout_times.setClickable(false);
		layout_price.setClickable(false);
		layout_validdays.setClickable(false);
		layout_jianjie.setClickable(false);

		// 隐藏右边箭头
		image_kind.setVisibility(View.GONE);
		image_times.setVisibility(View.GONE);
		image_price.setVisibility(View.GONE);
		image_validdays.setVisibility(View.GONE);

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens EServiceInfo without passing any extras.
				Intent intent = new Intent(mContext, EServiceInfo.class);
				startActivity(intent);

			}
		});
		// 点击进入医生同步时间表页
		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ESelectWorkTimeActivity.class);
				// Both values come from fields, so what the work-time screen receives depends on
				// how far loading has got.
				intent.putExtra("client_id", client_id);
				intent.putExtra("doctorserv", doctorserv);
				startActivity(intent);
			}
		});

	}

	/**
	 * 
	 * @Title: showAddDialog
	 * @Description: 购买服务
	 * @return void
	 */

	private void showAddDialog() {
		// Despite its name, this method shows no dialog: the stored package fields go straight out
		// as the purchase request, and the progress dialog comes from callBeforeDataBack.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("doctor_id", client_id);
		map.put("packtype", kind);
		map.put("totalcount", times);
		map.put("needfee", price);
		map.put("validdays", validdays);
		map.put("description", description);
		// kind is non-null here because of the click guard; kind "3" gets a fixed memo text and
		// every other kind gets "无" (none).
		if (!(kind.equals("3"))) {
			map.put("memo", "无");
		} else {
			map.put("memo", "小儿腹痛腹泻");
		}
		RequestInformation requestInformation = RequestInformation.M_SAVE_SERVICE;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), map) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// A successful reply reaches the M_SAVE_SERVICE case of callBackForServerSuccess,
				// where its status decides whether the follow-up dialog appears.
				return new MResult<MotherBuyServiceInfo>(jsonObject) {

					@Override
					public MotherBuyServiceInfo parse(JSONObject object)
							throws DataParseException {
						return new MotherBuyServiceInfo(object);
					}
				};
			}
		});
	}

	/**
	 * 
	 * @Title: loadInof
	 * @Description: 加载用户信息
	 * @param @param eExpertInfo
	 * @return void
	 */
	private void loadInof(EExpertInfo eExpertInfo) {

		// Stored for the work-time row click; an onlineflag of "0" shows "unavailable", and any
		// other value, null included, shows "available".
		doctorserv = eExpertInfo.getDoctorserv();
		if ("0".equals(eExpertInfo.getOnlineflag())) {
			value_servicestatus.setText("不可用");
		} else {
			value_servicestatus.setText("可用");
		}

		// 加载头像
		try {
			// If the avatar string is not a valid URL, the default avatar drawable is set as the
			// background instead of loading an image.
			URL iconURL = new URL(eExpertInfo.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(avator, iconURL, mContext));
		} catch (MalformedURLException e) {
			avator.setBackgroundResource(R.drawable.add_avator);
		}
		// 名字
		text_name.setText(eExpertInfo.getNickname());

		// Department and title are joined by one space, for example "A" and "B" give "A B"; a null
		// part shows as the text "null".
		text_deptandlevel.setText(new StringBuilder(String.valueOf(eExpertInfo.getDoctordept()))
				.append(" ").append(eExpertInfo.getDoctorlevel()).toString());

		// 所属医院
		text_hospital.setText(eExpertInfo.getDoctorhospital());
		// 是否认证
		if ("0".equals(eExpertInfo.getDoctorflag())) {
			// These badges follow the same rule as the status text: only "0" hides them, and any
			// other value, null included, shows them.
			renzheng.setVisibility(View.GONE);
		} else {
			renzheng.setVisibility(View.VISIBLE);
		}
		// 是否是24小时医生
		if ("0".equals(eExpertInfo.getGroupflag())) {
			ic_24hdoctor.setVisibility(View.GONE);
		} else {
			ic_24hdoctor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @Title: managedata
	 * @Description: 处理服务包类型传过来的数据
	 * @param @param result
	 * @return void
	 */
	private void managedata(EExpertServiceInfo result) {

		// The four values are kept as strings exactly as received, because they are both displayed
		// and sent back unchanged in the purchase request.
		kind = result.getPacktype();
		times = result.getTotalcount();
		price = result.getNeedfee();
		validdays = result.getValiddays();

		// 描述，会有可能为空的情况
		if (result.getDescription() == null
				|| "".equals(result.getDescription())) {
			// A null or empty description becomes "无" (none), so both the intro text and the
			// purchase request always carry a value.
			description = "无";
		} else {
			description = result.getDescription();
		}

		// Rendering happens only after all the fields above are set, because init reads them
		// directly.
		init();

	}

	/**
	 * 
	 * @Title: init
	 * @Description: 根据服务种类显示服务信息
	 * @return void
	 */
	private void init() {

		// 电话
		if ("1".equals(kind)) {
			// Phone consultation, kind "1", shows the work-time row, while image-and-text, kind
			// "2", hides it and also hides the two info texts.
			name = "电话咨询";
			layout1.setVisibility(View.VISIBLE);
			layout_validdays
					.setBackgroundResource(R.drawable.bg_ring_middle_clickable);
			
			value_jianjie.setText(description);

		}
		// 图文
		if ("2".equals(kind)) {

			name = "图文咨询";
			text_infor.setVisibility(View.INVISIBLE);
			text_infor1.setVisibility(View.INVISIBLE);
			layout1.setVisibility(View.GONE);
			layout_validdays
					.setBackgroundResource(R.drawable.bg_ring_middle_clickable);
			layout_jianjie.setVisibility(View.VISIBLE);
			value_jianjie.setText(description);

		}
		// The button ends with this literal label, which replaces the string resource set on the
		// next line; the same label is also stored as the view's tag.
		String resservcieStint = "购买";
		button.setText(R.string.e_service_buy);

		text_infor.setVisibility(View.INVISIBLE);
		text_infor1.setVisibility(View.INVISIBLE);
		button.setText(resservcieStint);
		button.setTag(R.id.TAG, resservcieStint);
		// For kinds other than "1" or "2" name keeps its previous value, which on first load is
		// null.
		title.setText(name);
		value_kind.setText(name);
		// Values are shown with unit suffixes, for example times "5" gives "5次", price "30" gives
		// "￥30" and validdays "7" gives "7天"; null values display as "null".
		value_times.setText(new StringBuilder(String.valueOf(times)).append("次").toString());
		value_price.setText("￥" + price);
		value_validdays
				.setText(new StringBuilder(String.valueOf(validdays)).append("天").toString());
	}

	/**
	 * 网络开始之前调用
	 * 
	 * @param TaskID
	 */
	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		// Only the purchase shows a progress dialog; the profile and detail loads run without one.
		case TaskConstant.M_SAVE_SERVICE:
			//购买服务
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 网络完成后调用 ，不论成败
	 * 
	 * @param TaskID
	 */
	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_SAVE_SERVICE:
			//购买服务
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}

	}

	/**
	 * 网络完成后,请求成功调用
	 * 
	 * @param TaskID
	 * @param result
	 *            请求结果
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			//医生信息
			MResult<EExpertInfo> base = (MResult<EExpertInfo>) result;
			// Only the first item is used, and this assumes the reply holds at least one object.
			EExpertInfo eExpertInfo = base.getObjects().get(0);

			loadInof(eExpertInfo);

			// The second request of the chain starts here, once the header has been filled.
			getInfo();
			break;

		case TaskConstant.E_GET_SHOW_DETAIL:
			//获取服务包类型详情
			EServiceResult result1 = (EServiceResult) result;
			// As with the profile, only the first package in the reply is used.
			EExpertServiceInfo resultinfo = result1.getObjects().get(0);

			managedata(resultinfo);
			break;
		case TaskConstant.M_SAVE_SERVICE:
			//购买服务
			switch (result.getStatus()) {
			// Only STATUS_SUCCESS opens the follow-up dialog; any other status closes silently.
			case ServiceConstant.STATUS_SUCCESS:
				AlertDialog.Builder buider = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);

				TextView textView = (TextView) view
						.findViewById(R.id.e_textview);

				textView.setText("您要到自己的服务列表去吗?");
				buider.setView(view);
				buider.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(mContext,
										MServiceActivity.class);
								// The service list is opened with the current user's id rather
								// than the doctor's.
								intent.putExtra("client_id", getUser_2().getId());
								startActivity(intent);
							}
						});
				buider.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				buider.create().show();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 网络请求完成后,请求失败调用
	 * 
	 * @param TaskID
	 * @param result
	 *            请求结果
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			// Shows the server's message as a toast.
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		case TaskConstant.M_SAVE_SERVICE:
			//购买服务失败执行
			if (result.getError_code() == 106) {

				// Error code 106 opens a dialog whose confirm button starts
				// MChargeReplaceActivity.
				AlertDialog.Builder buider = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);

				TextView textView = (TextView) view
						.findViewById(R.id.e_textview);

				textView.setText("您账户的余额不足，是否前去充值?");
				buider.setView(view);
				buider.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(mContext,
										MChargeReplaceActivity.class);
								mContext.startActivity(intent);
							}
						});
				buider.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				buider.create().show();
			} else if (result.getError_code() == 108) {
				// Error code 108 offers the same jump to the user's own service list as a
				// successful purchase does.
				AlertDialog.Builder buider = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);

				TextView textView = (TextView) view
						.findViewById(R.id.e_textview);

				textView.setText("该服务已经购买过，是否为您跳转到医生服务列表?");
				buider.setView(view);
				buider.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(mContext,
										MServiceActivity.class);
								intent.putExtra("client_id", getUser_2().getId());
								startActivity(intent);
							}
						});
				buider.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				buider.create().show();
			} else {
				// Any other purchase error code only shows the server's message.
				XtomToastUtil.showShortToast(mContext, result.getMsg());
			}
			break;
		case TaskConstant.E_GET_SHOW_DETAIL:
			//获取服务类型失败执行
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		default:
			break;
		}

	}
}
