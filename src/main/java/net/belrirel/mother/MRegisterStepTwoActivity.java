/*
 * Runs the second registration step for a mother. The user picks a stage with the radio group, and
 * for some stages fills in baby details through sub-screens whose answers come back in
 * onActivityResult, with each button id used as the request code. Baby avatars are taken from the
 * camera or album, cropped to a temp file and kept in a list shared with the gallery adapter.
 * Submitting validates the fields for the chosen stage and posts the registration together with
 * the first step's intent extras. The returned token is then used to upload the images one per
 * request, after which the stored credentials log the user in and the main screen opens.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Token;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.BabyAvatorReplaceAdapter;
import net.belrirel.mother.model.entity.MImageParcelable;
import net.belrirel.mother.view.MGallery;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 注册信息录入(2)
 */
public class MRegisterStepTwoActivity extends BaseActivity {
	/**
	 * The ct_* and mt_* text views show values returned from sub-screens; the cb_* and mb_*
	 * buttons open those sub-screens.
	 */
	private TextView title, ct_name, ct_kindergarden, ct_sex, ct_birth,mt_ycq;
	private Button left, right, mb_ycq, cb_name, cb_kindergarden, cb_sex,cb_birth, goNext;
	// 修改圖片
	private String imagepath, temppath;
	// 孕产类型
	private String sectiontype="1";
	private RadioGroup mRadioGroup;
	private MGallery mGallery;
	/**
	 * Baby avatar list, created in setListener and shared by reference with the adapter and
	 * gallery; onActivityResult edits it in place and then refreshes the gallery.
	 */
	private ArrayList<MImageParcelable> mImages1;
	private BabyAvatorReplaceAdapter mBabyAvatorAdapter;
	private View mView0, mView1;
	private Token mToken;
	// 手机号/临时令牌/昵称/生日/地区/城市/密码
	private String linkmobile, token, nickname, birthday, district, city_id,
			password;
	// 宝宝昵称/宝宝性别/宝宝生日/幼儿园
	private String babyname, babysex, babybirthday,babykindergarden="";
	//幼儿园经纬度
	//幼儿园纬度
	private String baby_lat="",
			//幼儿园经度
			baby_lng="";
	/**
	 * upImages is the queue still to upload and upedImages holds those already sent; both are
	 * created lazily in sendPic.
	 */
	private ArrayList<MImageParcelable> mothers_avator, upImages, upedImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_registerstep2);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mGallery = (MGallery) findViewById(R.id.gallery);
		cb_name = (Button) findViewById(R.id.m_button_3);
		ct_name = (TextView) findViewById(R.id.m_textview_3);
		cb_sex = (Button) findViewById(R.id.m_button_4);
		ct_sex = (TextView) findViewById(R.id.m_textview_4);
		cb_birth = (Button) findViewById(R.id.m_button_5);
		ct_birth = (TextView) findViewById(R.id.m_textview_5);
		cb_kindergarden = (Button) findViewById(R.id.m_button_12);
		ct_kindergarden = (TextView) findViewById(R.id.m_textview_12);
		mt_ycq=(TextView) findViewById(R.id.m_textview_6);
		mb_ycq = (Button) findViewById(R.id.m_button_6);
		goNext = (Button) findViewById(R.id.button);
		mView0 = findViewById(R.id.m_layout_0);
		mView1 = findViewById(R.id.m_layout_1);
	}

	@Override
	protected void getExras() {
		// The key "linkmoblie" is spelled as it stands and must match the key the sender used.
		token = mIntent.getStringExtra("token");
		linkmobile = mIntent.getStringExtra("linkmoblie");
		mothers_avator = mIntent.getParcelableArrayListExtra("mother_avator");
		nickname = mIntent.getStringExtra("nickname");
		birthday = mIntent.getStringExtra("birthday");
		district = mIntent.getStringExtra("district");
		city_id = mIntent.getStringExtra("city_id");
		password = mIntent.getStringExtra("password");
		log_w("city_id-->" + city_id);
	}

	@Override
	protected void setListener() {
		title.setText("建立健康档案");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		// radiobutton_0 shows only mView0, radiobutton_1 shows only mView1, and radiobutton_2
		// hides both.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radiobutton_0:
							mView0.setVisibility(View.VISIBLE);
							mView1.setVisibility(View.GONE);
							sectiontype = "1";
							break;
						case R.id.radiobutton_1:
							mView0.setVisibility(View.GONE);
							mView1.setVisibility(View.VISIBLE);
							sectiontype = "2";
							break;
						case R.id.radiobutton_2:
							mView0.setVisibility(View.GONE);
							mView1.setVisibility(View.GONE);
							sectiontype = "3";
							break;
						default:
							break;
						}
					}
				});
		// Each check shows a toast and returns on failure, so saveMother runs only once the chosen
		// stage's fields are set; for example, a 9-character baby name fails the length check
		// because the limit is 8.
		goNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(sectiontype)) {
					// mImages1 is created at the end of setListener, so it already exists when
					// this click can happen.
					if(mImages1.size()<=0)
					{
						XtomToastUtil.showShortToast(mContext, "请至少上传一张宝宝头像");
						return;
					}
					if (isNull(babyname)) {
						XtomToastUtil.showShortToast(mContext, "请填写宝宝昵称");
						return;
					}
					if(babyname.length() > 8)
					{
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
				}
				if ("2".equals(sectiontype)) {
					if (isNull(babybirthday)) {
						XtomToastUtil.showShortToast(mContext, "请填写预产期");
						return;
					}
				}
				saveMother();
			}
		});
		setListener(cb_name);
		setListener(cb_sex);
		setListener(cb_birth);
		setListener(cb_kindergarden);
		setListener(mb_ycq);
		// The adapter receives this same list, so additions and replacements made in
		// onActivityResult appear after notifyDataSetChanged.
		mImages1 = new ArrayList<MImageParcelable>();
		mBabyAvatorAdapter = new BabyAvatorReplaceAdapter(mContext, mImages1,
				mGallery);
		mGallery.setAdapter(mBabyAvatorAdapter);

	}

	/**
	 * The button id is also the request code, which lets onActivityResult route each answer back
	 * to the field it belongs to.
	 */
	private void setListener(Button bt) {
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.m_button_3:
					goNext("宝宝昵称", R.id.m_button_3);
					break;
				case R.id.m_button_4:
					goNext("宝宝性别", R.id.m_button_4);
					break;
				case R.id.m_button_5:
					goNext("宝宝生日", R.id.m_button_5);
					break;
				case R.id.m_button_6:
					goNext("预产期", R.id.m_button_6);
					break;
				case R.id.m_button_12:
					Intent it=new Intent(mContext,ShowMapActivity.class);
					startActivityForResult(it, R.id.m_button_12);
					break;
				}
			}
		});
	}

	/**
	 * Stage-specific fields are added only for that stage. The displayed sex label is mapped to
	 * "1" or "2", and any other value leaves babysex out. The reply is parsed as MResult<Token>
	 * and handled under M_SAVE240.
	 */
	private void saveMother() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("temp_token", token);
		params.put("mobile", linkmobile);
		params.put("sectiontype", sectiontype);
		params.put("nickname", nickname);
		params.put("birthday", birthday);
		params.put("district_name", district);
		params.put("city_id", city_id);
		if ("1".equals(sectiontype)) {
			params.put("babyname", babyname);
			// Only these two labels are mapped; the sex sub-screen must return one of them for the
			// sex to be sent.
			if ("小王子".equals(babysex)) {
				params.put("babysex", "1");
			}
			if ("小公主".equals(babysex)) {
				params.put("babysex", "2");
			}
			params.put("babybirthday", babybirthday);
			params.put("kindergarten", babykindergarden);
			params.put("kindergarten_lng", baby_lng);
			params.put("kindergarten_lat", baby_lat);
		}
		if ("2".equals(sectiontype)) {
			params.put("babybirthday", babybirthday);
		}
		params.put("password", password);
		RequestInformation information = RequestInformation.M_SAVE240;
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<Token>(jsonObject) {
					@Override
					public Token parse(JSONObject jsonObject)
							throws DataParseException {
						return new Token(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * 基本信息录入(宝宝昵称、宝宝性别、生日、预产期)
	 * 
	 * @param str
	 */
	private void goNext(String str, int recode) {
		Intent it = new Intent(mContext, MSetInfoInputActivity.class);
		it.putExtra("name", str);
		it.putExtra("token", token);
		it.putExtra("requestCode", recode);
		startActivityForResult(it, recode);
	}

	// 相机,相册,编辑
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is handled; for cancelled results neither the switch nor
		// super.onActivityResult runs.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The codes ending in _B add a new avatar, and those ending in _B_1 replace the avatar
			// at the adapter's index. A camera or album result starts the crop, and the crop
			// result is read from temppath.
			case R.id.M_CAMERA_B:
				camera(R.id.M_EIDTPIC_B);
				break;
			case R.id.M_ALBUM_B:
				album(R.id.M_EIDTPIC_B, data);
				break;
			case R.id.M_EIDTPIC_B: // 编辑照片
				// Only the image at position 0 gets "1" as its third argument; every later image
				// gets "2".
				if (mImages1.size() == 0) {
					mImages1.add(new MImageParcelable(temppath, "2", "1"));
				} else {
					mImages1.add(new MImageParcelable(temppath, "2", "2"));
				}
				log_i("temppath = " + temppath);
				mGallery.notifyDataSetChanged();
				break;
			case R.id.M_CAMERA_B_1:
				camera(R.id.M_EIDTPIC_B_1);
				break;
			case R.id.M_ALBUM_B_1:
				album(R.id.M_EIDTPIC_B_1, data);
				break;
			case R.id.M_EIDTPIC_B_1: // 编辑照片
				// The item is removed and a new one is inserted at the same index, so the other
				// positions do not change.
				mImages1.remove(mBabyAvatorAdapter.index);
				if (mBabyAvatorAdapter.index == 0) {
					mImages1.add(mBabyAvatorAdapter.index,
							new MImageParcelable(temppath, "2", "1"));
				} else {
					mImages1.add(mBabyAvatorAdapter.index,
							new MImageParcelable(temppath, "2", "2"));
				}
				mGallery.notifyDataSetChanged();
				break;
			case R.id.m_button_3:
				babyname = data.getStringExtra("backdata");
				setdata(babyname, ct_name);
				break;
			case R.id.m_button_4:
				babysex = data.getStringExtra("backdata");
				setdata(babysex, ct_sex);
				break;
			case R.id.m_button_5:
				babybirthday = data.getStringExtra("backdata");
				setdata(babybirthday, ct_birth);
				// The label shows only the picked date, while the stored value gets " HH:mm:ss" of
				// the current time appended before it is sent.
				babybirthday = babybirthday
						+ XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				break;
			case R.id.m_button_6:
				babybirthday = data.getStringExtra("backdata");
				setdata(babybirthday, mt_ycq);
				babybirthday = babybirthday
						+ XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				break;
			case R.id.m_button_12:
				// The map screen returns the kindergarten name along with its latitude and
				// longitude.
				babykindergarden=data.getStringExtra("backdata");
				baby_lat=data.getStringExtra("lat");
				baby_lng=data.getStringExtra("lng");
				setdata(babykindergarden, ct_kindergarden);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 照相
	private void camera(int REQUESTCODE_EDITPIC) {
		// The camera writes to a fixed file name in the temp dir, so each camera shot reuses the
		// same source path before cropping.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, REQUESTCODE_EDITPIC);
	}

	// 相册
	private void album(int REQUESTCODE_EDITPIC, Intent data) {
		if (data != null) {
			Uri selectedImageUri1 = data.getData();
			// The "_data" column of the selected content URI gives the image's file path, which is
			// then cropped.
			String[] proj = { "_data" };
			Cursor cursor = getContentResolver().query(selectedImageUri1, proj,
					null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow("_data");
				cursor.moveToFirst();
				imagepath = cursor.getString(column_index);
				editImage(imagepath, REQUESTCODE_EDITPIC);
			}
		}
	}

	// 原图,编辑照片
	private void editImage(String path, int REQUESTCODE_EDITPIC) {
		// A null path returns without starting the crop, so no edit result arrives.
		if (path == null) {
			return;
		}
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), REQUESTCODE_EDITPIC);
	}

	// 裁剪照片
	private void startPhotoZoom(Uri uri, int REQUESTCODE_EDITPIC) {
		// The crop writes a 640x640 square JPEG to a new temp file. Because return-data is false,
		// the result intent carries no bitmap and the saved file at temppath is used instead.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 指定输出文件
		intent.putExtra("output", getTempUri());
		// 指定输出文件的格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 人脸识别
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// 当使用“return-data”时，会把manage输出的流转成缩微图返回到data里面
		intent.putExtra("return-data", false);
		// 完成回调
		startActivityForResult(intent, REQUESTCODE_EDITPIC);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Each call makes a new uniquely named .jpg and overwrites temppath, so the crop result always
	 * refers to the crop started most recently.
	 */
	private File getTempFile() {
		// check and create dir first
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		temppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	private void setdata(String data, TextView tv) {
		tv.setText(data);
		tv.setGravity(Gravity.RIGHT);
	}

	/**
	 * Shows a progress dialog for the registration save and for image uploads; callAfterDataBack
	 * cancels it for the same tasks.
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.M_SAVE240: // 保存信息
			XtomProcessDialog.show(mContext, "正在保存信息");
			break;
		case TaskConstant.UPLOAD_FILE: // 上传图片
			XtomProcessDialog.show(mContext, "正在保存头像");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.M_SAVE240: // 保存信息
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.UPLOAD_FILE: // 上传图片
			XtomProcessDialog.cancel();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_SAVE240: // 保存信息
			@SuppressWarnings("unchecked")
			MResult<Token> base = (MResult<Token>) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The token from the first returned object authorizes every image upload.
				mToken = base.getObjects().get(0);
				sendPic();
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			default:
				break;
			}
			break;
		case TaskConstant.UPLOAD_FILE: // 上传图片
			// The head of the queue moves to the uploaded list whatever the status, so isCanUpload
			// keeps that image from being queued again.
			upedImages.add(upImages.get(0));
			upImages.remove(0);
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// When the queue is empty, the credentials are saved to preferences before logging
				// in.
				if (upImages.size() == 0) {
					XtomProcessDialog.cancel();
					XtomSharedPreferencesUtil.save(mContext, "mobile",
							linkmobile);
					XtomSharedPreferencesUtil.save(mContext, "password",
							password);
					login();
				} else {
					sendPic();
				}
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			default:
				break;
			}
			break;
		case TaskConstant.LOGIN: // 登陆
			@SuppressWarnings("unchecked")
			MResult<User> baseResult_login = (MResult<User>) result;
			switch (baseResult_login.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				User user = baseResult_login.getObjects().get(0);
				SysCache.setUser(user);
				// All open activities are finished before the main screen starts, so the
				// registration screens are not left in the back stack.
				XtomActivityManager.finishAll();
				Intent it = new Intent(mContext, BothMainActivity.class);
				startActivity(it);
				finish();
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult_login.getMsg());
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	/**
	 * Each call refills the queue from the mother's and baby's images, skipping paths already
	 * queued or sent, and then uploads only the head. With 1 mother image and 2 baby images, that
	 * makes 3 upload requests and then login. If nothing is left to upload, no request is sent.
	 */
	private void sendPic() {
		if (upedImages == null) {
			upedImages = new ArrayList<MImageParcelable>();
		}
		if (upImages == null) {
			upImages = new ArrayList<MImageParcelable>();
		}
		addup(mothers_avator);
		if (mImages1 != null && mImages1.size() > 0) {
			addup(mImages1);
		}
		if (upImages.size() > 0) {
			HashMap<String, String> files = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", mToken.getToken());
			params.put("keytype", upImages.get(0).getKeytype());
			files.put("temp_file", upImages.get(0).getLocalpath());
			params.put("orderby", upImages.get(0).getOrderby());
			RequestInformation information = RequestInformation.UPLOAD_FILE;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params, files) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	/**
	 * Images count as the same when their local paths match, as a String comparison.
	 */
	private boolean isCanUpload(MImageParcelable mImage) {
		// 是否存在于要发送的列表中
		for (MImageParcelable i : upImages) {
			if (i.getLocalpath().equals(mImage.getLocalpath())) {
				return false;
			}
		}
		// 是否存在于已发送列表中
		for (MImageParcelable j : upedImages) {
			if (j.getLocalpath().equals(mImage.getLocalpath())) {
				return false;
			}
		}
		return true;
	}

	private void addup(ArrayList<MImageParcelable> images) {
		for (MImageParcelable image : images) {
			if (isCanUpload(image)) {
				upImages.add(image);
			}
		}
	}

	/**
	 * Uses the mobile and password from the first step. An empty push user id becomes "无" and an
	 * empty channel id becomes "0", and the version falls back to "1.0" when the version name
	 * lookup throws.
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", linkmobile);
		params.put("password", password);
		params.put("devicetype", "2");
		params.put("store_name", "百度");
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		String userid = Utils.getuid(mContext);
		String channelid = Utils.getcid(mContext);
		if (isNull(userid)) {
			params.put("deviceid", "无");
		} else {
			params.put("deviceid", userid);
		}
		if (isNull(channelid)) {
			params.put("channel_id", "0");
		} else {
			params.put("channel_id", channelid);
		}
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastloginversion);
		RequestInformation information = RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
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

}
