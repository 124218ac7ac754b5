/*
 * Collects a mother's profile on one screen, with optional baby details chosen by a three-way
 * section switch, plus avatar pictures, and registers them with the server. Each text field is
 * filled by launching an input or district-picker screen with the tapped button's id as request
 * code, and onActivityResult routes the returned value back by that id. Pictures come from the
 * album or camera and pass through the system crop screen into a temp file. Each cropped picture
 * is then appended to, or replaces an entry in, the mother grid list or the baby gallery list.
 * Submitting validates the fields and sends a save request. Only after that succeeds are the
 * pictures uploaded, one per request, and when the queue drains the main screen opens and this one
 * finishes.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SelectTopicByDistrictActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.adapter.AvatorAdapter;
import net.belrirel.mother.adapter.BabyAvatorAdapter;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.mother.view.MGallery;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

public class MSetInfoActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private MGallery mGallery;
	private GridView mGridView;
	private RadioGroup mRadioGroup;
	private TextView mt_name, mt_age, mt_distract, mt_ycq;
	private Button mb_name, mb_age, mb_distract, mb_ycq;
	private TextView ct_name, ct_birth, ct_sex;
	private Button cb_name, cb_birth, cb_sex;
	private View mView0, mView1;
	/**
	 * Mother avatars backing the grid; save() refuses to submit while this is empty, and only the
	 * entry added at index 0 gets orderby "1".
	 */
	private ArrayList<MImage> mImages;
	/**
	 * Baby pictures backing the gallery; unlike mImages, this may be empty at submit time.
	 */
	private ArrayList<MImage> mImages1;
	private AvatorAdapter mAvatorAdapter;
	private BabyAvatorAdapter mBabyAvatorAdapter;
	/**
	 * Path of the picked or captured source image; the cropped result is written to temppath
	 * instead.
	 */
	private String imagepath;
	/**
	 * Target file of the crop screen, set by getTempFile while the crop intent is built and read
	 * when the EIDTPIC result returns, so a second crop started in between would overwrite it.
	 */
	private String temppath;
	/**
	 * Never reassigned in the shown code, so every save request sends this initial value.
	 */
	private String email = "无";
	/**
	 * "1" requires baby name, sex and birthday, "2" requires only the due date, and "3" requires
	 * no baby fields; the initial value matches the first radio case.
	 */
	private String sectiontype = "1";
	/**
	 * Upload queue whose index 0 is the picture in flight; created lazily in sendpic.
	 */
	private ArrayList<MImage> upImages;
	/**
	 * Pictures already sent, whether they succeeded or failed; together with upImages it keeps
	 * addup from queueing a path twice.
	 */
	private ArrayList<MImage> upedImages;
	private String nickname, birthday, district_name;
	/**
	 * babybirthday is written by both the baby-birthday and the due-date buttons, so whichever
	 * returned last is the value sent.
	 */
	private String babyname, babysex, babybirthday;
	private String linkmobile;
	private String token;
	private String password;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_setinfo);
		super.onCreate(savedInstanceState);
	};

	@Override
	protected void onDestroy() {
		// Deletes the cropped temp files; on the upload path, finish() is only reached after the
		// queue is empty.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}

	/**
	 * Consumes the back key and closes without saving.
	 */
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	protected boolean onKeyMenu() {
		return false;
	}

	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mGallery = (MGallery) findViewById(R.id.gallery);
		mGridView = (GridView) findViewById(R.id.gridview);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mt_name = (TextView) findViewById(R.id.m_textview_0);
		mb_name = (Button) findViewById(R.id.m_button_0);
		mt_age = (TextView) findViewById(R.id.m_textview_1);
		mb_age = (Button) findViewById(R.id.m_button_1);
		mt_distract = (TextView) findViewById(R.id.m_textview_2);
		mb_distract = (Button) findViewById(R.id.m_button_2);
		mt_ycq = (TextView) findViewById(R.id.m_textview_6);
		mb_ycq = (Button) findViewById(R.id.m_button_6);
		ct_name = (TextView) findViewById(R.id.m_textview_3);
		cb_name = (Button) findViewById(R.id.m_button_3);
		ct_birth = (TextView) findViewById(R.id.m_textview_4);
		cb_birth = (Button) findViewById(R.id.m_button_4);
		ct_sex = (TextView) findViewById(R.id.m_textview_5);
		cb_sex = (Button) findViewById(R.id.m_button_5);
		mView0 = findViewById(R.id.m_layout_0);
		mView1 = findViewById(R.id.m_layout_1);
	}

	protected void getExras() {
		token = mIntent.getStringExtra("token");
		linkmobile = mIntent.getStringExtra("linkmobile");
		password = mIntent.getStringExtra("password");
	}

	protected void setListener() {
		title.setText(R.string.m_setmotherinfo);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText(R.string.commit);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Besides toggling the panels, this sets sectiontype for save(); values typed into a
		// hidden panel stay in their fields, but save() sends them only for their own section.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
		// All seven field buttons share one listener that dispatches on the view id.
		setListener(mb_name);
		setListener(mb_age);
		setListener(mb_distract);
		setListener(mb_ycq);
		setListener(cb_name);
		setListener(cb_birth);
		setListener(cb_sex);
		// onActivityResult mutates these lists in place and then calls notifyDataSetChanged on the
		// matching view.
		mImages = new ArrayList<MImage>();
		mAvatorAdapter = new AvatorAdapter(mContext, mImages, mGridView);
		mGridView.setAdapter(mAvatorAdapter);
		mImages1 = new ArrayList<MImage>();
		mBabyAvatorAdapter = new BabyAvatorAdapter(mContext, mImages1, mGallery);
		mGallery.setAdapter(mBabyAvatorAdapter);
	}

	private void save() {
		// Checks run in a fixed order and stop at the first failure with a single toast, so
		// nothing is sent until all pass; the limit counts Java chars, so a nine-character
		// nickname is rejected.
		if (isNull(nickname)) {
			XtomToastUtil.showShortToast(mContext, "请填写昵称");
		} else if (nickname.length() > 8) {
			XtomToastUtil.showShortToast(mContext, "昵称过长，不能超过8个字哦");
		} else if (isNull(birthday)) {
			XtomToastUtil.showShortToast(mContext, "请填写年龄");
		} else if (isNull(district_name)) {
			XtomToastUtil.showShortToast(mContext, "请填写地区");
		} else {
			// Each failing baby check returns from save() at once, skipping the request.
			if ("1".equals(sectiontype)) {
				if (isNull(babyname)) {
					XtomToastUtil.showShortToast(mContext, "请填写宝宝昵称");
					return;
				} else if (babyname.length() > 8) {
					XtomToastUtil.showShortToast(mContext, "宝宝昵称过长，不能超过8个字哦");
					return;
				} else if (isNull(babysex)) {
					XtomToastUtil.showShortToast(mContext, "请填写宝宝性别");
					return;
				} else if (isNull(babybirthday)) {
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
			// Only mother pictures are required; baby pictures are optional.
			if (mImages.size() <= 0) {
				XtomToastUtil.showShortToast(mContext, "请上传至少一张头像");
				return;
			}
			// Pictures are not part of this request; sendpic uploads them after M_SAVE succeeds.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("nickname", nickname);
			params.put("email", email);
			params.put("birthday", birthday);
			params.put("linkmobile", linkmobile);
			params.put("district_name", district_name);
			params.put("sectiontype", sectiontype);
			// Baby fields are added only for their section, so section "3" sends none.
			if ("1".equals(sectiontype)) {
				params.put("babyname", babyname);
				params.put("babysex", babysex);
				params.put("babybirthday", babybirthday);
			}
			if ("2".equals(sectiontype)) {
				params.put("babybirthday", babybirthday);
			}
			RequestInformation information = RequestInformation.M_SAVE;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	private void setListener(Button bt) {
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button id doubles as the request code that onActivityResult switches on.
				switch (v.getId()) {
				case R.id.m_button_0:
					goNext("妈咪昵称", R.id.m_button_0);
					break;
				case R.id.m_button_1:
					goNext("妈咪年龄", R.id.m_button_1);
					break;
				case R.id.m_button_2:
					// The district picker returns its value in the "name" extra rather than
					// "backdata".
					Intent it = new Intent(mContext,
							SelectTopicByDistrictActivity.class);
					it.putExtra("flag", "3");
					startActivityForResult(it, R.id.m_button_2);
					break;
				case R.id.m_button_3:
					goNext("宝宝昵称", R.id.m_button_3);
					break;
				case R.id.m_button_4:
					goNext("宝宝生日", R.id.m_button_4);
					break;
				case R.id.m_button_5:
					goNext("宝宝性别", R.id.m_button_5);
					break;
				case R.id.m_button_6:
					goNext("预产期", R.id.m_button_6);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * name labels the input screen; requestCode is passed both as an extra and as the activity
	 * request code.
	 */
	private void goNext(String name, int requestCode) {
		Intent it = new Intent(mContext, MSetInfoInputActivity.class);
		it.putExtra("name", name);
		it.putExtra("token", token);
		it.putExtra("requestCode", requestCode);
		startActivityForResult(it, requestCode);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, leaving fields and lists unchanged; super is also only
		// called for OK results.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Album and camera results start the crop, whose own result comes back under the
			// matching EIDTPIC code; the _1 codes replace an existing picture instead of adding
			// one.
			case R.id.M_ALBUM_M:
				album(R.id.M_EIDTPIC_M, data);
				break;
			case R.id.M_CAMERA_M:
				camera(R.id.M_EIDTPIC_M);
				break;
			case R.id.M_CAMERA_B:
				camera(R.id.M_EIDTPIC_B);
				break;
			case R.id.M_ALBUM_B:
				album(R.id.M_EIDTPIC_B, data);
				break;
			case R.id.M_EIDTPIC_M:
				// Mother pictures get keytype "1" and baby pictures "2"; the first picture in a
				// list gets orderby "1" and later ones "2", so a third mother picture is ("1",
				// "2").
				if (mImages.size() == 0) {
					mImages.add(new MImage(temppath, "1", "1"));
				} else {
					mImages.add(new MImage(temppath, "1", "2"));
				}
				mAvatorAdapter.notifyDataSetChanged();
				break;
			case R.id.M_EIDTPIC_B:
				if (mImages1.size() == 0) {
					mImages1.add(new MImage(temppath, "2", "1"));
				} else {
					mImages1.add(new MImage(temppath, "2", "2"));
				}
				mGallery.notifyDataSetChanged();
				break;
			case R.id.M_ALBUM_M_1:
				album(R.id.M_EIDTPIC_M_1, data);
				break;
			case R.id.M_CAMERA_M_1:
				camera(R.id.M_EIDTPIC_M_1);
				break;
			case R.id.M_CAMERA_B_1:
				camera(R.id.M_EIDTPIC_B_1);
				break;
			case R.id.M_ALBUM_B_1:
				album(R.id.M_EIDTPIC_B_1, data);
				break;
			case R.id.M_EIDTPIC_M_1:
				// Removing and re-inserting at the adapter's index keeps the picture's position,
				// and a replacement at 0 still gets orderby "1".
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
				mImages1.remove(mBabyAvatorAdapter.index);
				if (mBabyAvatorAdapter.index == 0) {
					mImages1.add(mBabyAvatorAdapter.index, new MImage(temppath,
							"2", "1"));
				} else {
					mImages1.add(mBabyAvatorAdapter.index, new MImage(temppath,
							"2", "2"));
				}
				mGallery.notifyDataSetChanged();
				break;
			case R.id.m_button_0:
				nickname = data.getStringExtra("backdata");
				setdata(nickname, mt_name);
				break;
			case R.id.m_button_1:
				// The current time of day is appended so the value has the full date-time shape,
				// and age is the current year minus the birth year, so month and day never change
				// the shown number.
				birthday = data.getStringExtra("backdata")
						+ XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				String x = XtomTimeUtil.TransTime(birthday, "yyyy");
				String y = XtomTimeUtil.TransTime(
						XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
						"yyyy");
				int age = Integer.valueOf(y) - Integer.valueOf(x);
				setdata(age + "岁", mt_age);
				break;
			case R.id.m_button_2:
				district_name = data.getStringExtra("name");
				setdata(district_name, mt_distract);
				break;
			case R.id.m_button_3:
				babyname = data.getStringExtra("backdata");
				setdata(babyname, ct_name);
				break;
			case R.id.m_button_4:
				babybirthday = data.getStringExtra("backdata");
				// The label shows the bare date, while the stored value gets the current time
				// appended, matching birthday's format.
				setdata(babybirthday, ct_birth);
				babybirthday = babybirthday
						+ XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				break;
			case R.id.m_button_5:
				String sex = data.getStringExtra("backdata");
				// Only this exact literal maps to "1"; any other returned text, including empty,
				// maps to "2".
				if ("小王子".equals(sex)) {
					babysex = "1";
				} else {
					babysex = "2";
				}
				setdata(sex, ct_sex);
				break;
			case R.id.m_button_6:
				babybirthday = data.getStringExtra("backdata");
				setdata(babybirthday, mt_ycq);
				babybirthday = babybirthday
						+ XtomTimeUtil.getCurrentTime(" HH:mm:ss");
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera(int requestCode) {
		// A camera picture is read from a fixed file name in the temp directory rather than from
		// the result intent.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode);
	}

	private void album(int requestCode, Intent data) {
		if (data == null) {
			return;
		}
		Uri selectedImageUri = data.getData();
		String[] proj = { MediaColumns.DATA };
		// loadInBackground runs synchronously on the calling thread here; only the first row's
		// file-path column is used.
		Cursor cursor = new CursorLoader(mContext, selectedImageUri, proj,
				null, null, null).loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		imagepath = cursor.getString(column_index);
		editImage(imagepath, requestCode);
	}

	private void editImage(String path, int requestCode) {
		// A null path drops the pick silently, so no crop starts and no picture is added.
		if (path == null) {
			return;
		}
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		startPhotoZoom(uri, requestCode);
	}

	/**
	 * Equal aspect values give a square crop, and the output is scaled to 640 by 640.
	 */
	private static final int outputX = 640;
	private static final int outputY = 640;

	private void startPhotoZoom(Uri uri, int requestCode) {
		// EXTRA_OUTPUT with return-data false makes the crop screen write to the temp file instead
		// of returning a bitmap; getTempUri also sets temppath as a side effect.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		final String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		// mkdir creates only the last directory level.
		if (!dir.exists()) {
			dir.mkdir();
		}
		// A fresh name per call keeps earlier crops from being overwritten; a createNewFile
		// failure is ignored and the File is returned anyway.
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

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		// Only the save request shows a dialog here; the upload dialog is shown in
		// callBackForServerSuccess.
		case TaskConstant.M_SAVE:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.M_SAVE:
			XtomProcessDialog.cancel();
			break;
		}
	}

	// An image is uploadable only if it is neither queued nor already uploaded.
	private boolean isCanUpload(MImage mImage) {
		for (MImage image : upImages) {
			// Pictures are compared by local path, so a replaced picture with a fresh temp path
			// counts as new.
			if (image.getLocalpath().equals(mImage.getLocalpath())) {
				return false;
			}
		}
		for (MImage pedImage : upedImages) {
			if (pedImage.getLocalpath().equals(mImage.getLocalpath())) {
				return false;
			}
		}
		return true;
	}

	private void addup(ArrayList<MImage> images) {
		// Keeps list order, and because sendpic passes mImages first, mother pictures are queued
		// before baby pictures.
		for (MImage image : images) {
			if (isCanUpload(image)) {
				upImages.add(image);
			}
		}
	}

	private void sendpic() {
		// Both lists are created before addup runs, because isCanUpload iterates them.
		if (upedImages == null) {
			upedImages = new ArrayList<MImage>();
		}
		if (upImages == null) {
			upImages = new ArrayList<MImage>();
		}
		addup(mImages);
		addup(mImages1);
		// Only the head is sent; each success or failure callback calls sendpic again, so pictures
		// go up one request at a time, with the file given by local path under temp_file.
		if (upImages.size() > 0) {
			HashMap<String, String> pics = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("keytype", upImages.get(0).getKeytype());
			pics.put("temp_file", upImages.get(0).getLocalpath());
			params.put("orderby", upImages.get(0).getOrderby());
			RequestInformation information = RequestInformation.UPLOAD_FILE;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params, pics) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			// The head moves to upedImages before sendpic so it is not queued again and the next
			// one is sent; an empty queue after that call means every picture was processed.
			upedImages.add(upImages.get(0));
			upImages.remove(0);
			sendpic();
			if (upImages.size() == 0) {
				XtomProcessDialog.cancel();
				Intent it = new Intent(mContext, BothMainActivity.class);
				it.putExtra("mobile", linkmobile);
				it.putExtra("password", password);
				startActivity(it);
				finish();
			}
			break;
		case TaskConstant.M_SAVE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// The upload starts right after the save succeeds, and the dialog is cancelled when
			// the queue drains.
			sendpic();
			XtomProcessDialog.show(mContext, "正在上传图片");
			break;
		}
	}

	/**
	 * A failed upload is moved from the queue to upedImages. The next sendpic() therefore does not
	 * re-queue it through addup, so a failing image is skipped rather than retried.
	 */
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			upedImages.add(upImages.remove(0));
			sendpic();
			if (upImages.size() == 0) {
				Intent it = new Intent(mContext, BothMainActivity.class);
				it.putExtra("mobile", linkmobile);
				it.putExtra("password", password);
				startActivity(it);
				finish();
			}
			break;
		case TaskConstant.M_SAVE:
			// A failed save only shows the server message and starts no upload, so the form stays
			// open for another submit.
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		}
	}

}
