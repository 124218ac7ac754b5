/*
 * Shows one mother's profile, fetched by user id or mobile number, and lets the owner edit it and
 * send the changes back. getInfo sends a GET_INFOR request; its success callback passes the first
 * result to managedata, which copies the fields into this activity's strings and image lists, and
 * then init fills the views. Each field button opens a picker or input screen with its own view id
 * as the request code, and onActivityResult uses that code to write the answer back into the same
 * fields. New photos pass through an album or camera step and then a square crop, are added to
 * mImages or mImages1, and get an upload task queued in tasks. save checks the fields, then runs
 * the queued image tasks and posts the profile as an M_SAVE request.
 */
package net.belrirel.mother;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SelectTopicByHospitalActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MAvatorAdapter;
import net.belrirel.mother.adapter.MBabyAvatorAdapter;
import net.belrirel.mother.model.entity.MChildInfo;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.mother.view.MGallery;
import net.belrirel.util.BaseUtil;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * Nearly all state lives in the profile strings and the two image lists. managedata fills them,
 * the edit screens change them, and save reads them. isSelf decides whether the edit button is
 * shown and whether the phone and email are masked.
 */
public class MMotherInfoActivity extends BaseActivity {
	/* 自己的信息tag */
	private boolean isSelf;
	/**
	 * client_id and keytype come from the launching intent. keytype "1" means client_id is a user
	 * id and "2" means it is a mobile number; getInfo forwards both unchanged as keytype and
	 * keyid.
	 */
	private String client_id, keytype;
	/**
	 * Copied from the cached user in getExras and handed to the text input screen in goNext.
	 */
	private String token;// 用户的token
	/**
	 * Set as a side effect of getTempFile to the crop output file of the most recent
	 * startPhotoZoom. The EIDTPIC result branches read it to build the new MImage, so a second
	 * crop started before the first result returns would overwrite it.
	 */
	private String temppath; // 临时文件的路径
	/**
	 * Built in camera from the temp dir plus AlertImageWay.imagenamebycamera and then cropped from
	 * that path.
	 */
	private String imagepath; // 相机图片的路径
	/**
	 * managedata puts the image whose orderby is "1" at index 0 of each list. The adapters get
	 * these same list objects, so changes made here show up after notifyDataSetChanged.
	 */
	private ArrayList<MImage> mImages; // 妈咪图片
	private ArrayList<MImage> mImages1; // 宝宝图片

	/* 每张图片待提交的网络任务 */
	private HashMap<MImage, HashMap<String, XtomNetTask>> tasks;

	/* title_bar的控件 */
	private Button left, right;
	private TextView title;

	private MGallery mGallery;
	private GridView mGridView;
	private TextView mTextView;

	/* 妈咪和宝宝的adapter */
	private MAvatorAdapter mAvatorAdapter;
	private MBabyAvatorAdapter mBabyAvatorAdapter;

	/* 阶段选择 */
	private RadioGroup mRadioGroup;
	/**
	 * Button 0, 1 and 2 set sectiontype to "1", "2" and "3" in the checked-change listener.
	 */
	private RadioButton mRadioButton0, mRadioButton1, mRadioButton2;

	/* 准妈妈 */
	private TextView mt_name, mt_age, mt_distract, mt_ycq, mt_hospital,
			mt_doctor, mt_community, mt_linkmobile, mt_email;
	/**
	 * Each m_button_N opens the editor for the value shown in m_textview_N. Its view id doubles as
	 * the request code that onActivityResult switches on.
	 */
	private Button mb_name, mb_age, mb_distract, mb_ycq, mb_hospital,
			mb_doctor, mb_community, mb_linkmobile, mb_email;

	/* 宝宝 */
	private TextView ct_name, ct_sex, ct_birth, ct_kindergarden;
	private Button cb_name, cb_sex, cb_birth, cb_kindergarden;

	/**
	 * mView0 is visible only for sectiontype "1" and mView1 only for "2"; for "3" both are hidden.
	 */
	private View mView0, mView1;

	/**
	 * email starts as "无", the same placeholder init shows for no email, and save accepts "无" as a
	 * valid value.
	 */
	private String nickname, email = "无", age, birthday, babyname, linkmobile;
	private String district, district_name, city_id;
	/**
	 * babybirthday holds the baby's birthday when sectiontype is "1" and the due date when it is
	 * "2"; both edit branches write to it. sectiontype is "1", "2" or "3", matching the three
	 * radio buttons.
	 */
	private String hospital, hospital_id, doctor, doctor_id, community,
			babysex, babybirthday, sectiontype, community_lat, community_lng,
			babykindergarden, kindergarden_lat, kindergarden_lng, new_hospital;

	/**
	 * Starts true, but setListener calls uneditable, which sets it to false. The title-bar right
	 * button calls editable while it is false and save while it is true.
	 */
	private boolean isEdit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the content is hidden until the profile
		// request answers.
		setContentView(R.layout.m_activity_motherinfo);
		super.onCreate(savedInstanceState);
		hideContentView();
		// getInfo sends keytype and client_id, which only getExras assigns, so both must be set by
		// this point or the request goes out with null keys.
		getInfo();
	}

	@Override
	protected void onDestroy() {
		// Removes the temp files left by getTempFile's crop outputs and the camera path.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}

	/**************************************************** 用户信息 ******************************************/
	// 用户信息
	private void getInfo() {
		// The request's parse step wraps the JSON in an MResult of MMotherInfo.
		// callBackForServerSuccess casts the result back to that type and uses the first object.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);// 1-用户id，2-手机号
		params.put("keyid", client_id);// 妈妈id或者手机号
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MMotherInfo>(jsonObject) {
					@Override
					public MMotherInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new MMotherInfo(jsonObject);
					}

				};
			}
		});
	}

	// 1点击返回键，关闭activity
	@Override
	protected boolean onKeyBack() {
		// Back closes the screen at once; any edits not yet saved and image tasks still queued are
		// dropped.
		finish();
		return true;
	}

	// 2.屏蔽menu键
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * The textview and button ids are paired by number (m_textview_N with m_button_N). The numbers
	 * are not in screen order; for example, 6 is the due date and 12 is the kindergarten.
	 */
	@Override
	protected void findView() {
		// title_bar
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		// TextView
		mTextView = (TextView) findViewById(R.id.textview);

		mGallery = (MGallery) findViewById(R.id.gallery);
		mGridView = (GridView) findViewById(R.id.gridview);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioButton0 = (RadioButton) findViewById(R.id.radiobutton_0);
		mRadioButton1 = (RadioButton) findViewById(R.id.radiobutton_1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radiobutton_2);

		// 准妈妈
		mt_name = (TextView) findViewById(R.id.m_textview_0);// 昵称
		mb_name = (Button) findViewById(R.id.m_button_0);
		mt_age = (TextView) findViewById(R.id.m_textview_1);// 年龄
		mb_age = (Button) findViewById(R.id.m_button_1);
		mt_distract = (TextView) findViewById(R.id.m_textview_2);// 城市
		mb_distract = (Button) findViewById(R.id.m_button_2);
		mt_ycq = (TextView) findViewById(R.id.m_textview_6);// 预产期
		mb_ycq = (Button) findViewById(R.id.m_button_6);
		mt_hospital = (TextView) findViewById(R.id.m_textview_9);// 医院
		mb_hospital = (Button) findViewById(R.id.m_button_9);
		mt_doctor = (TextView) findViewById(R.id.m_textview_10);// 医生
		mb_doctor = (Button) findViewById(R.id.m_button_10);
		mt_community = (TextView) findViewById(R.id.m_textview_11);// 社区
		mb_community = (Button) findViewById(R.id.m_button_11);
		mt_linkmobile = (TextView) findViewById(R.id.m_textview_7);// 电话
		mb_linkmobile = (Button) findViewById(R.id.m_button_7);
		mt_email = (TextView) findViewById(R.id.m_textview_8);// 邮箱
		mb_email = (Button) findViewById(R.id.m_button_8);

		// 宝宝
		ct_name = (TextView) findViewById(R.id.m_textview_3);
		cb_name = (Button) findViewById(R.id.m_button_3);
		ct_sex = (TextView) findViewById(R.id.m_textview_4);
		cb_sex = (Button) findViewById(R.id.m_button_4);
		ct_birth = (TextView) findViewById(R.id.m_textview_5);
		cb_birth = (Button) findViewById(R.id.m_button_5);
		ct_kindergarden = (TextView) findViewById(R.id.m_textview_12);
		cb_kindergarden = (Button) findViewById(R.id.m_button_12);

		mView0 = findViewById(R.id.m_layout_0);
		mView1 = findViewById(R.id.m_layout_1);

	}

	/**
	 * Must run before setListener, because setListener reads isSelf to decide whether the right
	 * button appears.
	 */
	@Override
	protected void getExras() {
		token = SysCache.getUser().getToken();
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");
		// When keytype is "1" or "2", client_id must be non-null. For any other keytype isSelf
		// stays false and the profile is read-only.
		if ("1".equals(keytype))
			isSelf = client_id.equals(SysCache.getUser().getId());
		if ("2".equals(keytype))
			isSelf = client_id.equals(SysCache.getUser().getMobile());
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the owner gets the edit or save button; for everyone else it is made invisible, so
		// isEdit never changes.
		if (isSelf) {
			right.setText(R.string.edit);
			right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isEdit) {
						editable();
					} else {
						save();
					}
				}
			});
		} else {
			right.setVisibility(View.INVISIBLE);
		}

		// Switching stage changes which panel is visible and sets sectiontype, which save then
		// uses to decide which baby fields to check and send.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radiobutton_0:
							mView0.setVisibility(View.VISIBLE);
							mView1.setVisibility(View.INVISIBLE);
							sectiontype = "1";
							break;
						case R.id.radiobutton_1:
							mView0.setVisibility(View.INVISIBLE);
							mView1.setVisibility(View.VISIBLE);
							sectiontype = "2";
							break;
						case R.id.radiobutton_2:
							mView0.setVisibility(View.INVISIBLE);
							mView1.setVisibility(View.INVISIBLE);
							sectiontype = "3";
							break;
						default:
							break;
						}
					}
				});
		// All thirteen field buttons share the one dispatcher below, which switches on the clicked
		// view's id.
		setListener(mb_name);
		setListener(mb_age);
		setListener(mb_distract);
		setListener(mb_hospital);
		setListener(mb_doctor);
		setListener(mb_community);
		setListener(mb_ycq);
		setListener(mb_linkmobile);
		setListener(mb_email);

		setListener(cb_name);
		setListener(cb_sex);
		setListener(cb_birth);
		setListener(cb_kindergarden);
		mTextView.setText(R.string.m_pic_2);
		// Starts read-only: buttons disabled and adapters built with the editable flag set to
		// false.
		uneditable();
	}

	/**
	 * The request code for each launched screen is the button's own id, so the matching
	 * onActivityResult case knows which field the answer belongs to.
	 */
	private void setListener(Button bt) {
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.m_button_0:// 姓名
					goNext("妈咪昵称", R.id.m_button_0, mt_name.getText()
							.toString());
					break;
				case R.id.m_button_1:// 年龄
					goNext("妈咪年龄", R.id.m_button_1, mt_age.getText()
							.toString());
					break;
				case R.id.m_button_2:// 地区
					// The area picker returns "name" and "id", which become district_name and
					// city_id.
					Intent it2 = new Intent(mContext, SelectAreaActivity.class);
					it2.putExtra("titlename", "地区");
					it2.putExtra("grouptype_name", "地区");
					mContext.startActivityForResult(it2, R.id.m_button_2);
					break;
				case R.id.m_button_3:
					goNext("宝宝昵称", R.id.m_button_3, cb_name.getText()
							.toString());
					break;
				case R.id.m_button_4:
					goNext("宝宝性别", R.id.m_button_4, cb_sex.getText()
							.toString());
					break;
				case R.id.m_button_5:
					goNext("宝宝生日", R.id.m_button_5, cb_birth.getText()
							.toString());
					break;
				case R.id.m_button_6:// 预产期
					goNext("预产期", R.id.m_button_6, mb_ycq.getText()
							.toString());
					break;
				case R.id.m_button_7:
					goNext("联系方式", R.id.m_button_7, mb_linkmobile.getText()
							.toString());
					break;
				case R.id.m_button_8:
					goNext("邮箱", R.id.m_button_8, mb_email.getText()
							.toString());
					break;
				case R.id.m_button_9:
					// Hospitals are listed per city, so a missing city_id or a city_id of "0"
					// stops here with a toast and nothing is launched.
					if (isNull(city_id) || "0".equals(city_id)) {
						XtomToastUtil.showShortToast(mContext, "请重新选择地区");
						return;
					}
					Intent it = new Intent(mContext,
							SelectTopicByHospitalActivity.class);
					it.putExtra("district_id", city_id);
					it.putExtra("flag", "4");
					startActivityForResult(it, R.id.m_button_9);
					break;
				case R.id.m_button_10:
					// Doctors are looked up by hospital name, so an empty name or the "无"
					// placeholder blocks the step.
					if (isNull(hospital) || "无".equals(hospital)) {
						XtomToastUtil.showShortToast(mContext, "请先选择医院");
						return;
					}
					Intent it1 = new Intent(mContext, MDoctorByHospital.class);
					it1.putExtra("keytype", "8");
					it1.putExtra("title", "常看的医生");
					it1.putExtra("hospital_name", hospital);
					startActivityForResult(it1, R.id.m_button_10);
					break;
				case R.id.m_button_11:// 社区
					// The map screen opens at the stored community coordinates and returns new
					// "lat", "lng" and "backdata" values.
					Intent it3 = new Intent(mContext, ChangeMapActivity.class);
					it3.putExtra("lat", community_lat);
					it3.putExtra("lng", community_lng);
					startActivityForResult(it3, R.id.m_button_11);
					break;
				case R.id.m_button_12:// 幼儿园
					Intent it0 = new Intent(mContext, ChangeMapActivity.class);
					it0.putExtra("lat", kindergarden_lat);
					it0.putExtra("lng", kindergarden_lng);
					startActivityForResult(it0, R.id.m_button_12);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Opens the shared text input screen with a label and the current value. The answer comes back
	 * in the "backdata" extra under the same requestCode, which is also passed along as an extra.
	 */
	private void goNext(String name, int requestCode, String value) {
		Intent it = new Intent(mContext, MSetInfoInputActivity.class);
		it.putExtra("name", name);
		it.putExtra("token", token);
		it.putExtra("requestCode", requestCode);
		it.putExtra("value", value);
		startActivityForResult(it, requestCode);
	}

	/**************************************************** 相机相册 ******************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled result leaves every field, list and task
		// unchanged and skips the super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Photo flow has two steps: the album or camera code starts a crop, and the crop
			// returns under the matching EIDTPIC code, which adds or replaces the image at
			// temppath.
			case R.id.M_ALBUM_M:// 相册 -妈咪图片
				album(R.id.M_EIDTPIC_M, data);
				break;
			case R.id.M_CAMERA_M:// 相机-妈咪图片
				camera(R.id.M_EIDTPIC_M);
				break;
			case R.id.M_CAMERA_B:// 相机-宝宝图片
				camera(R.id.M_EIDTPIC_B);
				break;
			case R.id.M_ALBUM_B:// 相册 -宝宝图片
				album(R.id.M_EIDTPIC_B, data);
				break;

			// The first mother image becomes the avatar (orderby "1") and later ones get "2". For
			// example, with an empty list the new image is ("1", "1"); with one image already
			// there it is ("1", "2").
			case R.id.M_EIDTPIC_M:
				MImage mImage = null;
				if (mImages.size() == 0) {
					mImage = new MImage(temppath, "1", "1");
					mImages.add(mImage);
				} else {
					mImage = new MImage(temppath, "1", "2");
					mImages.add(mImage);
				}

				/*
				 * 模型层更新，view层更新
				 */
				mAvatorAdapter.notifyDataSetChanged();
				/*
				 * 数据层(model)更新，提交服务器
				 */
				HashMap<String, String> pics = new HashMap<String, String>();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", SysCache.getUser().getToken());
				// 1-妈妈 2-宝宝
				params.put("keytype", mImage.getKeytype());
				// 文件1
				pics.put("temp_file", mImage.getLocalpath());
				// 1-头像 2-其他
				params.put("orderby", mImage.getOrderby());

				RequestInformation information = RequestInformation.UPLOAD_FILE;
				// The upload is only queued under this image; nothing is sent until save calls
				// doTask, so leaving without saving discards it.
				addTask(mImage, "upload",
						new XtomNetTask(information.getTaskID(), information
								.getUrlPath(), params, pics) {

							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
				break;
			// Same as the mother branch, but with keytype "2", the baby list, and a refresh of the
			// gallery.
			case R.id.M_EIDTPIC_B:
				MImage babyImage = null;
				if (mImages1.size() == 0) {
					babyImage = new MImage(temppath, "2", "1");
					mImages1.add(babyImage);
				} else {
					babyImage = new MImage(temppath, "2", "2");
					mImages1.add(babyImage);
				}

				/*
				 * 模型层更新，view层更新
				 */
				mGallery.notifyDataSetChanged();
				/*
				 * 数据层(model)更新，提交服务器
				 */
				HashMap<String, String> babyPics = new HashMap<String, String>();
				HashMap<String, String> babyParams = new HashMap<String, String>();
				babyParams.put("token", SysCache.getUser().getToken());
				// 1-妈妈 2-宝宝
				babyParams.put("keytype", babyImage.getKeytype());
				// 文件1
				babyPics.put("temp_file", babyImage.getLocalpath());
				// 1-头像 2-其他
				babyParams.put("orderby", babyImage.getOrderby());

				RequestInformation babyInformation = RequestInformation.UPLOAD_FILE;
				addTask(babyImage, "upload",
						new XtomNetTask(babyInformation.getTaskID(),
								babyInformation.getUrlPath(), babyParams,
								babyPics) {

							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
				break;

			case R.id.M_ALBUM_M_1:// 相册 -妈咪图片
				album(R.id.M_EIDTPIC_M_1, data);
				break;
			case R.id.M_CAMERA_M_1:// 相机-妈咪图片
				camera(R.id.M_EIDTPIC_M_1);
				break;
			case R.id.M_CAMERA_B_1:// 相机-宝宝图片
				camera(R.id.M_EIDTPIC_B_1);
				break;
			case R.id.M_ALBUM_B_1:// 相册 -宝宝图片
				album(R.id.M_EIDTPIC_B_1, data);
				break;
			// Replaces the image at the index the adapter recorded for the tapped item. Index 0
			// keeps orderby "1" so the avatar slot stays first.
			case R.id.M_EIDTPIC_M_1:
				mImages.remove(mAvatorAdapter.index);
				if (mAvatorAdapter.index == 0) {
					mImages.add(mAvatorAdapter.index, new MImage(temppath, "1",
							"1"));
				} else {
					mImages.add(mAvatorAdapter.index, new MImage(temppath, "1",
							"2"));
				}
				mAvatorAdapter.notifyDataSetChanged();
				break;
			case R.id.M_EIDTPIC_B_1:
				this.mImages1.remove(mBabyAvatorAdapter.index);
				if (mBabyAvatorAdapter.index == 0) {
					mImages1.add(mBabyAvatorAdapter.index, new MImage(temppath,
							"2", "1"));
				} else {
					mImages1.add(mBabyAvatorAdapter.index, new MImage(temppath,
							"2", "2"));
				}
				this.mGallery.notifyDataSetChanged();
				break;

			// 准妈妈
			case R.id.m_button_0:// 昵称
				this.nickname = data.getStringExtra("backdata");
				setdata(nickname, mt_name);
				break;
			case R.id.m_button_1:// 年龄
				birthday = data.getStringExtra("backdata");
				// Age counts whole years only: the current year minus the birth year. Someone born
				// in year N shows 30岁 in year N+30, whatever the month. The time of day is
				// appended so the birthday has the same date-time shape as the current-time
				// string.
				String x = XtomTimeUtil.TransTime(birthday
						+ XtomTimeUtil.getCurrentTime(" HH:mm:ss"), "yyyy");
				String y = XtomTimeUtil.TransTime(
						XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
						"yyyy");
				int age = Integer.valueOf(y) - Integer.valueOf(x);
				setdata(age + "岁", mt_age);
				break;
			case R.id.m_button_2:// 地区
				// city_id is replaced together with the name, and the hospital button's check
				// depends on it.
				this.district_name = data.getStringExtra("name");
				this.city_id = data.getStringExtra("id");
				mt_distract.setText(district_name);
				mt_distract.setGravity(Gravity.RIGHT);
				break;
			case R.id.m_button_3:// 宝宝昵称
				this.babyname = data.getStringExtra("backdata");
				setdata(babyname, ct_name);
				break;
			case R.id.m_button_4:// 宝宝性别
				String str = data.getStringExtra("backdata");
				// Only the exact text "小王子" maps to sex "1"; any other answer becomes "2".
				if ("小王子".equals(str))
					babysex = "1";
				else
					babysex = "2";
				setdata(str, ct_sex);
				break;
			case R.id.m_button_5:// 宝宝生日
				babybirthday = data.getStringExtra("backdata");
				setdata(babybirthday, ct_birth);
				// The label shows the bare date, but the stored value has the current time
				// appended before save sends it.
				babybirthday += XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				break;
			case R.id.m_button_6:// 预产期
				// The due date is written into babybirthday as well, so whichever of the two was
				// edited last is the value save sends.
				babybirthday = data.getStringExtra("backdata");
				setdata(babybirthday, mt_ycq);
				babybirthday += XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				break;
			case R.id.m_button_7:
				linkmobile = data.getStringExtra("backdata");
				setdata(linkmobile, mt_linkmobile);
				break;
			case R.id.m_button_8:
				email = data.getStringExtra("backdata");
				setdata(email, mt_email);
				break;
			case R.id.m_button_9:// 医院
				new_hospital = data.getStringExtra("name");
				String new_id = data.getStringExtra("id");
				setdata(new_hospital, mt_hospital);
				// A different hospital name clears the doctor and its id, and updates hospital and
				// hospital_id. Picking the same hospital again keeps the doctor and the old id.
				if (!new_hospital.equals(hospital)) {
					doctor = "";
					doctor_id = "";
					hospital = new_hospital;
					hospital_id = new_id;
				}
				setdata(doctor, mt_doctor);
				break;
			case R.id.m_button_10:// 医生
				doctor = data.getStringExtra("backdata");
				this.doctor_id = data.getStringExtra("id");
				setdata(doctor, mt_doctor);
				break;
			case R.id.m_button_11:// 社区
				this.community_lat = data.getStringExtra("lat");
				this.community_lng = data.getStringExtra("lng");
				this.community = data.getStringExtra("backdata");
				setdata(community, mt_community);
				break;
			case R.id.m_button_12:// 幼儿园
				this.babykindergarden = data.getStringExtra("backdata");
				this.kindergarden_lat = data.getStringExtra("lat");
				this.kindergarden_lng = data.getStringExtra("lng");
				setdata(babykindergarden, ct_kindergarden);
				break;
			default:
				break;
			}
			// The base class sees only successful results, after the field has been updated.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void camera(int requestCode) {
		// Sizes of 0 tell startPhotoZoom that the dimensions are unknown, so the crop uses 640.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode, 0, 0);
	}

	@SuppressLint("InlinedApi")
	private void album(int requestCode, Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			// From JELLY_BEAN on, width and height are also read so the crop size can follow the
			// picture.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				String[] proj = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						proj, null, null, null);
				int dataIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int widthIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int heightIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor.moveToFirst();
				String imagepath = cursor.getString(dataIndex);
				int w = cursor.getInt(widthIndex);
				int h = cursor.getInt(heightIndex);
				editImage(imagepath, requestCode, w, h);
			} else {// API<16
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						proj, null, null, null);
				int dataIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String imagepath = cursor.getString(dataIndex);
				editImage(imagepath, requestCode, 0, 0);
			}

		}
	}

	private void editImage(String path, int requestCode, int w, int h) {
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode, w, h);
	}

	/**
	 * Asks for a square crop written to a new temp file instead of returned as data, so the result
	 * branches read the image back through temppath.
	 */
	private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output side is the shorter image side, capped at 640. For example, 1080x720 gives
		// 640, 480x600 gives 480, and unknown sizes give 640.
		if (w != 0 && h != 0) {
			int small = w > h ? h : w;
			if (small < 640) {
				intent.putExtra("outputX", small);
				intent.putExtra("outputY", small);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		} else {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the temp dir if needed and an empty file with a generated .jpg name. The full path
	 * is stored in temppath.
	 */
	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);

		if (!dir.exists())
			dir.mkdir();
		temppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * Right alignment marks a label that holds a real value.
	 */
	private void setdata(String data, TextView tv) {
		tv.setText(data);
		tv.setGravity(Gravity.RIGHT);
	}

	/**
	 * Enables every field button and rebuilds both adapters with the editable flag set to true.
	 * The new adapters share the same image lists, so no images are lost.
	 */
	private void editable() {
		isEdit = true;
		right.setText(R.string.save);
		mTextView.setVisibility(View.VISIBLE);
		mRadioButton0.setClickable(true);
		mRadioButton1.setClickable(true);
		mRadioButton2.setClickable(true);

		mb_name.setClickable(true);
		mb_age.setClickable(true);
		mb_distract.setClickable(true);
		mb_hospital.setClickable(true);
		mb_doctor.setClickable(true);
		mb_community.setClickable(true);
		mb_ycq.setClickable(true);
		mb_linkmobile.setClickable(true);
		mb_email.setClickable(true);

		cb_name.setClickable(true);
		cb_birth.setClickable(true);
		cb_sex.setClickable(true);
		cb_kindergarden.setClickable(true);
		mb_name.setEnabled(true);
		mb_age.setEnabled(true);
		mb_distract.setEnabled(true);
		mb_hospital.setEnabled(true);
		mb_doctor.setEnabled(true);
		mb_community.setEnabled(true);
		mb_ycq.setEnabled(true);
		mb_linkmobile.setEnabled(true);
		mb_email.setEnabled(true);

		cb_name.setEnabled(true);
		cb_birth.setEnabled(true);
		cb_sex.setEnabled(true);
		cb_kindergarden.setEnabled(true);
		// The adapters are recreated rather than updated, so anything they keep, such as index,
		// starts over at each mode change.
		mAvatorAdapter = new MAvatorAdapter(mContext, mImages, mGridView, true);
		mGridView.setAdapter(mAvatorAdapter);
		mBabyAvatorAdapter = new MBabyAvatorAdapter(mContext, mImages1,
				mGallery, true);
		mGallery.setAdapter(mBabyAvatorAdapter);
	}

	/**
	 * The reverse of editable: disables the fields, hides the photo hint text and rebuilds both
	 * adapters read-only.
	 */
	private void uneditable() {
		isEdit = false;
		right.setText(R.string.edit);
		mTextView.setVisibility(View.GONE);
		mRadioButton0.setClickable(false);
		mRadioButton1.setClickable(false);
		mRadioButton2.setClickable(false);
		mb_name.setClickable(false);
		mb_age.setClickable(false);
		mb_distract.setClickable(false);
		mb_hospital.setClickable(false);
		mb_doctor.setClickable(false);
		mb_community.setClickable(false);
		mb_ycq.setClickable(false);
		mb_linkmobile.setClickable(false);
		mb_email.setClickable(false);

		cb_name.setClickable(false);
		cb_birth.setClickable(false);
		cb_sex.setClickable(false);
		cb_kindergarden.setClickable(false);
		mb_name.setEnabled(false);
		mb_age.setEnabled(false);
		mb_distract.setEnabled(false);
		mb_hospital.setEnabled(false);
		mb_doctor.setEnabled(false);
		mb_community.setEnabled(false);
		mb_ycq.setEnabled(false);
		mb_linkmobile.setEnabled(false);
		mb_email.setEnabled(false);

		cb_name.setEnabled(false);
		cb_birth.setEnabled(false);
		cb_sex.setEnabled(false);
		cb_kindergarden.setEnabled(false);
		mAvatorAdapter = new MAvatorAdapter(mContext, mImages, mGridView, false);
		mGridView.setAdapter(mAvatorAdapter);
		mBabyAvatorAdapter = new MBabyAvatorAdapter(mContext, mImages1,
				mGallery, false);
		mGallery.setAdapter(mBabyAvatorAdapter);
	}

	/**
	 * Shows a progress dialog for the profile load, the save and the uploads; callAfterDataBack
	 * closes it for the same three tasks.
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.show(mContext, R.string.loading);
			break;
		case TaskConstant.M_SAVE:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.M_SAVE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Splits the server images by keytype ("1" for the mother, otherwise the baby), and inserts
	 * any image with orderby "1" at the front. For example, mother images arriving as [orderby
	 * "2", orderby "1"] end up as [orderby "1", orderby "2"].
	 */
	private void managedata(MMotherInfo info) {
		ArrayList<MImage> images = info.getImages();
		mImages = new ArrayList<MImage>();
		mImages1 = new ArrayList<MImage>();

		if (images != null) {
			for (MImage mImage : images) {
				if ("1".equals(mImage.getKeytype())) {
					if ("1".equals(mImage.getOrderby())) {
						mImages.add(0, mImage);
					} else {
						mImages.add(mImage);
					}
				} else {
					if ("1".equals(mImage.getOrderby())) {
						mImages1.add(0, mImage);
					} else {
						mImages1.add(mImage);
					}
				}
			}
		}
		// Only the first child record is used. With no child list, sectiontype falls back to "3".
		MChildInfo childInfo = info.getChildInfos() == null ? null : info
				.getChildInfos().get(0);
		if (childInfo == null) {
			this.sectiontype = "3";
		} else {
			this.sectiontype = childInfo.getSectiontype();
			this.babybirthday = childInfo.getBabybirthday();
		}
		linkmobile = info.getLinkmobile();
		nickname = info.getNickname();
		email = info.getEmail();
		age = info.getAge();
		birthday = info.getBirthday();
		district_name = info.getDistrict_name();
		city_id = info.getCity_id();
		hospital = info.getMyhospital_name();
		hospital_id = info.getMyhospital_id();
		doctor = info.getMydoctor_name();
		doctor_id = info.getMydoctor_id();
		community = info.getCommunity();
		community_lat = info.getCommunity_lat();
		community_lng = info.getCommunity_lng();

		// Stage "3" clears the baby name and sex; stage "1" copies the baby details and
		// kindergarten coordinates from the child record.
		if ("3".equals(sectiontype)) {
			babyname = null;
			babysex = null;
		}
		if ("1".equals(sectiontype)) {
			babyname = childInfo.getBabyname();
			babysex = childInfo.getBabysex();
			babykindergarden = childInfo.getKindergarten();
			kindergarden_lat = childInfo.getLat();
			kindergarden_lng = childInfo.getLng();
		}
		// init fills the views. callBackForServerSuccess then sets the final mode, calling
		// editable or uneditable according to isSelf.
		init();
		editable();
	}

	private void init() {
		title.setText(nickname);
		// A birthday is used in preference to the server's age, with the same year-difference rule
		// as the age picker.
		if (!isNull(birthday)) {
			String x = XtomTimeUtil.TransTime(birthday
					+ XtomTimeUtil.getCurrentTime(" HH:mm:ss"), "yyyy");
			String y = XtomTimeUtil.TransTime(
					XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"), "yyyy");
			int age = Integer.valueOf(y) - Integer.valueOf(x);
			setdata(age + "岁", mt_age);
		} else {
			mt_age.setText(age + "岁");
		}

		mt_name.setText(nickname);
		// Commas are dropped from the area name, so "A,B" is shown as "AB".
		if (district_name.contains(",")) {
			String district = district_name.replace(",", "");
			mt_distract.setText(district);
		} else {
			mt_distract.setText(district_name);
		}
		// An empty value, the placeholder "无" or the text "null" are all shown as "无".
		if ("无".equals(hospital) || isNull(hospital) || "null".equals(hospital))
			mt_hospital.setText("无");
		else
			mt_hospital.setText(hospital);
		if ("无".equals(doctor) || isNull(doctor) || "null".equals(doctor))
			mt_doctor.setText("无");
		else
			mt_doctor.setText(doctor);
		if ("无".equals(community) || isNull(community)
				|| "null".equals(community))
			mt_community.setText("无");
		else
			mt_community.setText(community);
		// Other viewers see the phone number and email through BaseUtil.hide, with mode "1" for
		// the phone and "2" for the email.
		mt_linkmobile.setText(isSelf ? linkmobile : BaseUtil.hide(linkmobile,
				"1"));
		if ("无".equals(email) || isNull(email))
			mt_email.setText("无");
		else
			mt_email.setText(isSelf ? email : BaseUtil.hide(email, "2"));

		// Stage "1" fills the baby panel; the stored birthday is shown as yyyy-MM-dd, and a sex
		// other than "1" is shown as "小公主".
		if ("1".equals(sectiontype)) {

			ct_name.setGravity(Gravity.RIGHT);
			ct_name.setText(babyname);
			ct_birth.setGravity(Gravity.RIGHT);
			ct_birth.setText(XtomTimeUtil.TransTime(babybirthday, "yyyy-MM-dd"));
			ct_sex.setGravity(Gravity.RIGHT);

			ct_sex.setText("1".equals(babysex) ? "小王子" : "小公主");
			if ("无".equals(babykindergarden) || isNull(babykindergarden))
				ct_kindergarden.setText("无");
			else
				ct_kindergarden.setText(babykindergarden);
		}

		// Stage "2" checks the due-date button, shows only that panel and formats babybirthday as
		// the due date.
		if ("2".equals(sectiontype)) {
			mRadioButton1.setChecked(true);
			mView0.setVisibility(View.INVISIBLE);
			mView1.setVisibility(View.VISIBLE);
			mt_ycq.setText(XtomTimeUtil.TransTime(babybirthday, "yyyy-MM-dd"));
			mt_ycq.setGravity(Gravity.RIGHT);
		}
		if ("3".equals(sectiontype)) {
			mRadioButton2.setChecked(true);
			mView0.setVisibility(View.INVISIBLE);
			mView1.setVisibility(View.INVISIBLE);
		}

		mAvatorAdapter = new MAvatorAdapter(mContext, mImages, mGridView, false);
		mGridView.setAdapter(mAvatorAdapter);
		mBabyAvatorAdapter = new MBabyAvatorAdapter(mContext, mImages1,
				mGallery, false);
		mGallery.setAdapter(mBabyAvatorAdapter);

	}

	/**
	 * Runs the checks in order; the first one that fails shows a toast and returns, before
	 * anything is sent and before any queued image task runs.
	 */
	private void save() {

		if (isNull(nickname)) {
			XtomToastUtil.showShortToast(mContext, "请填写昵称");
			return;
		}
		// Both nickname limits count characters, so nine characters fails and eight passes.
		if (nickname.length() > 8) {
			XtomToastUtil.showShortToast(mContext, "昵称过长，不能超过8个字哦");
			return;
		}
		if (isNull(birthday)) {
			XtomToastUtil.showShortToast(mContext, "请填写年龄");
			return;
		}
		if (isNull(district_name)) {
			XtomToastUtil.showShortToast(mContext, "请填写地区");
			return;
		}

		// The email must be the "无" placeholder or contain "@"; no other format check is done.
		if (!"无".equals(email) && !email.contains("@")) {
			XtomToastUtil.showShortToast(mContext, "请填写正确的邮箱");
			return;
		}

		// The contact number must be 11 digits: a 1, then a digit from 3 to 8, then nine more
		// digits.
		if (!linkmobile.matches("^[1][3-8]\\d{9}$")) {
			XtomToastUtil.showShortToast(mContext, "请填写正确联系手机号");
			return;
		}

		// The baby checks, including the need for at least one baby image, apply only to stage
		// "1".
		if ("1".equals(sectiontype)) {
			if (isNull(babyname)) {
				XtomToastUtil.showShortToast(mContext, "请填写宝宝昵称");
				return;
			}
			if (babyname.length() > 8) {
				XtomToastUtil.showShortToast(mContext, "宝宝昵称过长，不能超过8个字哦");
				return;
			}
			if (isNull(babysex)) {
				XtomToastUtil.showShortToast(mContext, "请填写宝宝性别");
				return;
			}
			if (isNull(babybirthday)) {
				XtomToastUtil.showShortToast(mContext, "请填写宝宝生日");
				return;
			}
			if (mImages1.size() <= 0) {
				XtomToastUtil.showShortToast(mContext, "请上传至少一张宝宝头像");
				return;
			}
		}

		if (mImages.size() <= 0) {
			XtomToastUtil.showShortToast(mContext, "请上传至少一张头像");
			return;
		}
		// Marks the home page for a reload before the request is sent, whether or not the save
		// succeeds.
		MMotherHomePageActivity.isNeedFresh = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("nickname", nickname);
		params.put("email", email);
		params.put("birthday", birthday);
		params.put("linkmobile", linkmobile);
		params.put("district_name", district_name);
		params.put("city_id", city_id);
		params.put("hospital_id", hospital_id);
		params.put("doctor_id", doctor_id);
		params.put("community", community);
		params.put("community_lat", community_lat);
		params.put("community_lng", community_lng);
		params.put("sectiontype", sectiontype);

		// Stage "1" sends all the baby fields, stage "2" only the due date, and stage "3" no baby
		// data.
		if ("1".equals(sectiontype)) {
			params.put("babyname", babyname);
			params.put("babysex", babysex);
			params.put("babybirthday", babybirthday);
			params.put("kindergarten", babykindergarden);
			params.put("kindergarten_lng", kindergarden_lng);
			params.put("kindergarten_lat", kindergarden_lat);
		}
		if ("2".equals(sectiontype)) {
			params.put("babybirthday", babybirthday);
		}
		XtomProcessDialog.show(mContext, null);
		// The queued image tasks are sent before the profile save request is issued.
		doTask();

		RequestInformation information = RequestInformation.M_SAVE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}

		});
	}

	/**************************************************** 图片任务 ******************************************/
	public void addTask(MImage key, String type, XtomNetTask netTask) {
		// The task map is created on first use. Each image has its own map from task type to the
		// pending request.
		if (tasks == null) {
			tasks = new HashMap<MImage, HashMap<String, XtomNetTask>>();
		}
		if (tasks.get(key) == null) {
			tasks.put(key, new HashMap<String, XtomNetTask>());
		}
		HashMap<String, XtomNetTask> netTasks = tasks.get(key);
		// "delete" and "setavator" replace any pending tasks for that image; "upload" is added
		// alongside them; "clear" drops them all. For example, "upload" then "delete" leaves only
		// "delete".
		if ("delete".equals(type)) {
			netTasks.clear();
			netTasks.put(type, netTask);
		}
		if ("setavator".equals(type)) {
			netTasks.clear();
			netTasks.put(type, netTask);
		}
		if ("upload".equals(type)) {
			netTasks.put(type, netTask);
		}
		if ("clear".equals(type)) {
			netTasks.clear();
		}
	};

	/**
	 * For each image, a pending delete is sent alone. Otherwise setavator is sent, then upload,
	 * whichever of the two exist.
	 */
	private void doTask() {
		if (tasks != null) {
			// 开始网络请求
			for (Map.Entry<MImage, HashMap<String, XtomNetTask>> entry : tasks
					.entrySet()) {
				HashMap<String, XtomNetTask> map = entry.getValue();
				if (map.get("delete") != null) {
					getDataFromServer(map.get("delete"));
					continue;
				}
				if (map.get("setavator") != null) {
					getDataFromServer(map.get("setavator"));
				}
				if (map.get("upload") != null) {
					getDataFromServer(map.get("upload"));
				}
			}
			// Emptying the map afterwards means a second save does not send the same uploads
			// again.
			tasks.clear();
		}
	}

	/**************************************************** 展示 ******************************************/
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// SAVE_ORDERBY shows the server message whether the status is success or failure.
		switch (taskID) {
		case TaskConstant.SAVE_ORDERBY:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			default:
				break;
			}
			break;
		case TaskConstant.GET_INFOR:
			@SuppressWarnings("unchecked")
			MResult<MMotherInfo> baseResult = (MResult<MMotherInfo>) result;
			// The profile list is expected to hold at least one item; the first one fills the
			// whole screen.
			managedata(baseResult.getObjects().get(0));
			showContentView();
			// This final mode choice overrides the editable() call made at the end of managedata.
			if (isSelf) {
				right.setVisibility(View.VISIBLE);
				editable();
			} else {
				right.setVisibility(View.INVISIBLE);
				uneditable();
			}
			break;
		case TaskConstant.M_SAVE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// After a successful save the screen goes back to read-only, and the right button
			// shows edit again.
			uneditable();
			break;
		default:
			break;
		}

	};

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			showGetDataFailedView();
			// If the load fails, the edit button is hidden so an empty form cannot be edited or
			// saved.
			right.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			showGetDataFailedView();
			right.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		// Only the profile load changes this screen; every task still reaches the base handler.
		super.callBackForGetDataFailed(type, taskID);
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			showNoNetWorkView();
			right.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		// With no network the no-network view replaces the content for the profile load, and the
		// base class is also told.
		super.noNetWork(taskID);
	}

}
