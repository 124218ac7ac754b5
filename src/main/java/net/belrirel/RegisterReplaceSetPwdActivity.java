/*
 * Final step of registration: collects a password, then sends it with the profile fields gathered
 * on earlier screens to a save request chosen by clienttype ("1" goes through saveMother, "2"
 * through saveDoctor). A successful save stores the returned token in mToken and starts uploading
 * images one at a time through sendPic. Each upload success moves the image from the upImages
 * queue to upedImages. When the queue drains, the credentials are saved and the app either logs in
 * or opens the diploma screen. getExras must have filled the fields before a save, and mToken must
 * be set before sendPic runs.
 */
package net.belrirel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.expert.EAddDiplomaActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Token;
import net.belrirel.model.entity.User;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.model.entity.MImageParcelable;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 注册-设置密码
 */
public class RegisterReplaceSetPwdActivity extends BaseActivity {

	/**
	 * Password input; clear empties it and gonext validates it and starts the save.
	 */
	private EditText editText;
	private Button clear;
	private Button gonext;

	/**
	 * Profile values copied from intent extras in getExras; which ones get filled depends on
	 * clienttype and sectiontype, and the rest stay null but are still put into the request maps.
	 */
	private String linkmobile;
	private String hospital;
	private String dept;
	private String level;
	private String skills;
	private String memo;
	private String password;
	private String clienttype;
	private String mobile;
	private String nickname;
	private String birthday;
	private String sex;
	/**
	 * mImages holds the mother's or doctor's avatar images; mImages1 holds baby avatars and is
	 * only read for clienttype "1" with sectiontype "1".
	 */
	private ArrayList<MImageParcelable> mImages;
	private ArrayList<MImageParcelable> mImages1;
	/**
	 * Token returned by a successful save; its string authorises every image upload and is handed
	 * to the diploma screen.
	 */
	private Token mToken;
	private String babyname;
	private String babysex;
	private String babybirthday;
	private String babykindergargen;
	private String sectiontype;
	private String district;
	private String city_id;
	private String m_hospital;
	private String m_doctor;
	private String m_community;
	private String baby_lat;
	private String baby_lng;
	private String m_com_lat;
	private String m_com_lng;
	/**
	 * Temporary token from the previous screen, sent as temp_token by both save requests.
	 */
	private String token;

	private Button left;
	private Button right;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registerreplacesetpwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		// Back simply closes this screen and reports the key as handled.
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		// The two client types read different keys: a mother's mobile comes from "linkmobile",
		// while a doctor has separate "mobile" and "linkmobile" extras, and a doctor's "age" is
		// stored in birthday. Any other clienttype leaves every field but token null.
		clienttype = mIntent.getStringExtra("clienttype");
		token = mIntent.getStringExtra("token");
		if ("1".equals(clienttype)) {
			mobile = mIntent.getStringExtra("linkmobile");
			mImages = mIntent.getParcelableArrayListExtra("mother_avator");
			nickname = mIntent.getStringExtra("nickname");
			birthday = mIntent.getStringExtra("birthday");
			district = mIntent.getStringExtra("district");
			city_id = mIntent.getStringExtra("city_id");
			m_hospital = mIntent.getStringExtra("hospital_id");
			m_doctor = mIntent.getStringExtra("doctor_id");
			m_community = mIntent.getStringExtra("community");
			m_com_lat = mIntent.getStringExtra("com_lat");
			m_com_lng = mIntent.getStringExtra("com_lng");
			sectiontype = mIntent.getStringExtra("sectiontype");
			// sectiontype "1" brings the full baby profile including avatars, "2" brings only the
			// baby birthday, and other values bring nothing extra.
			if ("1".equals(sectiontype)) {
				mImages1 = mIntent.getParcelableArrayListExtra("baby_avatar");
				babyname = mIntent.getStringExtra("babyname");
				babysex = mIntent.getStringExtra("babysex");
				babybirthday = mIntent.getStringExtra("babybirthday");
				babykindergargen = mIntent.getStringExtra("babykindergarden");
				baby_lat = mIntent.getStringExtra("baby_lat");
				baby_lng = mIntent.getStringExtra("baby_lng");
			}
			if ("2".equals(sectiontype)) {
				babybirthday = mIntent.getStringExtra("babybirthday");
			}
		}
		if (("2").equals(clienttype)) {
			mobile = mIntent.getStringExtra("mobile");
			mImages = mIntent.getParcelableArrayListExtra("doctor_avatar");
			nickname = mIntent.getStringExtra("nickname");
			sex = mIntent.getStringExtra("doctorsex");
			birthday = mIntent.getStringExtra("age");
			district = mIntent.getStringExtra("district_name");
			hospital = mIntent.getStringExtra("doctorhospital");
			dept = mIntent.getStringExtra("doctordept");
			level = mIntent.getStringExtra("doctorlevel");
			linkmobile = mIntent.getStringExtra("linkmobile");
			skills = mIntent.getStringExtra("doctorskills");
			memo = mIntent.getStringExtra("doctormemo");
		}
	}

	@Override
	protected void findView() {
		left = (Button) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);

		editText = (EditText) findViewById(R.id.edittext);
		clear = (Button) findViewById(R.id.button);
		gonext = (Button) findViewById(R.id.e_button0);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("设置密码");
		right.setVisibility(View.INVISIBLE);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing is skipped when the field is already empty.
				if (editText.getText().toString() != null
						&& !"".equals(editText.getText().toString()))
					editText.setText("");
			}
		});

		gonext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty password only shows a toast; otherwise the save runs only for
				// clienttype "1" or "2", so other values do nothing here.
				password = editText.getText().toString();
				if (isNull(password))
					XtomToastUtil.showShortToast(mContext, "请填写密码");
				else {
					
					if ("1".equals(clienttype)) {
						saveMother();
					}
					if ("2".equals(clienttype)) {
						saveDoctor();
					}
				}
			}
		});

	}

	/**
	 * Builds the mother save request from the stored fields and parses the reply as an MResult
	 * whose items are built with Token(JSONObject).
	 */
	private void saveMother() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("temp_token", token);
		params.put("mobile", mobile);
		params.put("sectiontype", sectiontype);
		params.put("nickname", nickname);
		params.put("birthday", birthday);
		params.put("district_name", district);
		params.put("city_id", city_id);
		params.put("hospital_id", m_hospital);
		params.put("doctor_id", m_doctor);
		params.put("community", m_community);
		params.put("community_lat", m_com_lat);
		params.put("community_lng", m_com_lng);
		if ("1".equals(sectiontype)) {
			params.put("babyname", babyname);
			// Baby sex labels map to codes: "小王子" becomes "1", "小公主" becomes "2", and any other
			// text leaves the babysex key out.
			if ("小王子".equals(babysex)) {
				params.put("babysex", "1");
			}
			if ("小公主".equals(babysex)) {
				params.put("babysex", "2");
			}
			params.put("babybirthday", babybirthday);
			params.put("kindergarten", babykindergargen);
			params.put("kindergarten_lng", baby_lng);
			params.put("kindergarten_lat", baby_lat);
		}
		if ("2".equals(sectiontype)) {
			params.put("babybirthday", babybirthday);
		}
		// The password is added after the branch-specific fields, so it is sent for every
		// sectiontype.
		params.put("password", password);
		RequestInformation requestInfo = RequestInformation.M_SAVE240;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(), requestInfo
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject result) throws DataParseException {

				return new MResult<Token>(result) {

					@Override
					public Token parse(JSONObject result)
							throws DataParseException {
						return new Token(result);
					}

				};
			}
		});
	}

	/**
	 * Sends the doctor fields under the same keys getExras read them from; clienttype is sent only
	 * on this path, and "age" carries the value held in birthday.
	 */
	private void saveDoctor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("temp_token", token);
		params.put("clienttype", clienttype);
		params.put("mobile", mobile);
		params.put("district_name", district);
		params.put("doctordept", dept);
		params.put("doctorlevel", level);
		params.put("linkmobile", linkmobile);
		params.put("doctorskills", skills);
		params.put("doctormemo", memo);
		params.put("nickname", nickname);
		params.put("doctorsex", sex);
		params.put("age", birthday);
		params.put("doctorhospital", hospital);
		params.put("password", password);
		RequestInformation requestInfo = RequestInformation.E_SAVE240;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(),
				requestInfo.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject result) throws DataParseException {

				return new MResult<Token>(result) {

					@Override
					public Token parse(JSONObject result)
							throws DataParseException {
						return new Token(result);
					}

				};
			}
		});

	}

	// 上传图片
	private void sendPic() {
		// The lists are created lazily because sendPic runs again after every successful upload.
		if (upedImages == null) {
			upedImages = new ArrayList<MImageParcelable>();
		}

		if (upImages == null) {
			upImages = new ArrayList<MImageParcelable>();
		}
		// Re-adding on every call is harmless because addup skips images already queued or already
		// uploaded. Example: mImages=[A], mImages1=[B]. The first call queues [A,B] and uploads A.
		// After A succeeds the queue is [B], this call adds nothing, and B is uploaded.
		addup(mImages);
		if (mImages1 != null && mImages1.size() > 0) {
			addup(mImages1);
		}
		// Only the head of the queue is sent per request; when the queue is empty no request is
		// made.
		if (upImages.size() > 0) {
			HashMap<String, String> pics = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", mToken.getToken());
			params.put("keytype", upImages.get(0).getKeytype());
			pics.put("temp_file", upImages.get(0).getLocalpath());
			params.put("orderby", upImages.get(0).getOrderby());
			RequestInformation requestInfo = RequestInformation.UPLOAD_FILE;
			getDataFromServer(new XtomNetTask(requestInfo.getTaskID(),
					requestInfo.getUrlPath(), params, pics) {

				@Override
				public Object parse(JSONObject result) throws DataParseException {
					return new BaseResult(result);
				}
			});
		}
	}

	/**
	 * Images are matched by local path, so the same file is never queued twice or re-sent after it
	 * has uploaded.
	 */
	private boolean isCanUpload(MImageParcelable mImage) {
		for (MImageParcelable tempImage : upImages) {
			if (tempImage.getLocalpath().equals(mImage.getLocalpath())) {
				return false;
			}
		}
		for (MImageParcelable tempImage : upedImages) {
			if (tempImage.getLocalpath().equals(mImage.getLocalpath())) {
				return false;
			}
		}
		return true;
	}

	private ArrayList<MImageParcelable> upedImages;
	private ArrayList<MImageParcelable> upImages;

	/**
	 * Appends each image from images that isCanUpload accepts, keeping its list order.
	 */
	private void addup(ArrayList<MImageParcelable> images) {
		for (MImageParcelable mImage : images) {
			if (isCanUpload(mImage)) {
				upImages.add(mImage);
			}
		}
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		// IDs 110 and 223 are both read as token results, 6 as an upload result and 4 as a login
		// result; a status other than 1 or 0 falls through silently.
		switch (taskID) {
		case 110: {
			@SuppressWarnings("unchecked")
			MResult<Token> base = (MResult<Token>) result;
			switch (base.getStatus()) {
			case 1: {
				// Only the first returned object is used as the token before the upload chain
				// starts.
				mToken = base.getObjects().get(0);
				sendPic();
				break;
			}
			case 0: {
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			}
			}
			break;
		}
		case 223: {
			@SuppressWarnings("unchecked")
			MResult<Token> base = (MResult<Token>) result;
			switch (base.getStatus()) {
			case 1: {
				mToken = base.getObjects().get(0);
				sendPic();
				// A progress dialog with no message is shown after the first upload has been
				// queued.
				XtomProcessDialog.show(mContext, null);

				break;
			}
			case 0: {
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			}
			}
			break;
		}
		case 6: {
			BaseResult base = (BaseResult) result;
			switch (base.getStatus()) {
			case 1: {
				// On success the head moves from the pending queue to the done list, which is what
				// lets the next sendPic call pick the following image.
				upedImages.add(upImages.get(0));
				upImages.remove(0);
				if (upImages.size() == 0) {
					XtomProcessDialog.cancel();

					// Mobile and password are saved to shared preferences once every image is up,
					// before the next screen or the login.
					XtomSharedPreferencesUtil.save(mContext, "mobile", mobile);
					XtomSharedPreferencesUtil.save(mContext, "password",
							password);
					// clienttype "1" logs in directly; any other value opens the diploma screen
					// with the token and credentials and leaves this activity open.
					if ("1".equals(clienttype)) {
						login();
					} else {
						Intent it = new Intent(mContext,
								EAddDiplomaActivity.class);
						it.putExtra("token", mToken.getToken());
						it.putExtra("mobile", mobile);
						it.putExtra("password", password);
						startActivity(it);
					}
				} else {
					sendPic();
				}
				break;
			}
			case 0: {
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			}
			}
			break;
		}
		case 4: {
			@SuppressWarnings("unchecked")
			MResult<User> baseResult_login = (MResult<User>) result;
			switch (baseResult_login.getStatus()) {
			case 1: {
				// Login success caches the user, finishes all tracked activities and opens the
				// main screen, then closes this one too.
				User user = baseResult_login.getObjects().get(0);
				SysCache.setUser(user);
				XtomActivityManager.finishAll();
				Intent it = new Intent(mContext, BothMainActivity.class);
				startActivity(it);
				finish();
				break;
			}
			case 0: {
				XtomToastUtil.showShortToast(mContext, baseResult_login.getMsg());
				break;
			}
			}
			break;
		}
		default:
			break;

		}

	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// The same IDs handled in the success callback get a progress dialog before their reply,
		// with a separate message for the image upload.
		switch (TaskID) {
		case 110:
			XtomProcessDialog.show(mContext, "正在保存信息");
			break;
		case 223:
			XtomProcessDialog.show(mContext, "正在保存信息");
			break;
		case 6:
			XtomProcessDialog.show(mContext, "正在保存头像");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Each dialog opened in callBeforeDataBack is cancelled here once the reply arrives.
		switch (TaskID) {
		case 6:
			XtomProcessDialog.cancel();
			break;
		case 110:
			XtomProcessDialog.cancel();
			break;
		case 223:
			XtomProcessDialog.cancel();
			break;
		}

	}

	/**
	 * Logs in with the freshly saved mobile and password plus device details; the reply is parsed
	 * into User objects for the success callback.
	 */
	private void login() {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("mobile", mobile);
		params.put("password", password);
		// Fixed values sent with every login from this screen; mobile_type carries the device
		// model.
		params.put("devicetype", "2");
		params.put("store_name", "百度");
		params.put("appfrom", "1");
		params.put("mobile_type", Build.MODEL);

		// ===推送
		String userid = Utils.getuid(mContext);
		String channelid = Utils.getcid(mContext);
		// Missing push ids are replaced with fixed values: "无" for deviceid and "0" for
		// channel_id.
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
		// Defaults to "1.0" when reading the version name throws NameNotFoundException.
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {

		}
		params.put("lastloginversion", lastloginversion);
		RequestInformation requestInfo = RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(), requestInfo
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject result) throws DataParseException {
				return new MResult<User>(result) {

					@Override
					public User parse(JSONObject result)
							throws DataParseException {
						return new User(result);
					}
				};
			}
		});

	}
}
