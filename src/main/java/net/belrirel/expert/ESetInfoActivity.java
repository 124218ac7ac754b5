/*
 * Collects an expert's first set of profile data (name, sex, area and at least one avatar) and
 * hands it to ESetInfoSecondStepActivity. The token, mobile and password from the launching intent
 * go along with it. Each field is filled by another screen started for a result, with the tapped
 * layout's id as the request code, and onActivityResult routes the answer back by that code.
 * Avatars take two steps: an album or camera code starts a crop screen with an edit code. That
 * edit result then adds or replaces an entry in mImageList from the path held in temppath.
 */
package net.belrirel.expert;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.BaseActivity;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.SelectAreaActivity;
import net.belrirel.mother.adapter.AvatorReplaceAdapter;
import net.belrirel.mother.model.entity.MImageParcelable;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

public class ESetInfoActivity extends BaseActivity {
	private Button btn_left, btn_right;
	private LinearLayout e_layout_name, e_layout_sex, layout_area;
	private TextView title, e_name, e_sex_select, selectarea;
	/**
	 * Backs the avatar grid; the adapter holds this same list, so changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<MImageParcelable> mImageList;
	private AvatorReplaceAdapter mGridViewAdapter;
	private GridView mGridView;
	private String token, linkmobile, password;
	/**
	 * Path of the crop output file; getTempFile sets it when a crop starts and the crop result
	 * reads it, so only the latest crop's path is kept.
	 */
	private String temppath;
	/**
	 * Values returned from the input screens; e_sex holds the code "1" or "2", not the shown text,
	 * and city_id and district come from the area picker.
	 */
	private String e_actualname, e_sex, city_id, district;
	private Button button;
	private String imagepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_setinfo);
		super.onCreate(savedInstanceState);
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
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mGridView = (GridView) findViewById(R.id.e_gridview1);
		e_layout_name = (LinearLayout) findViewById(R.id.e_layout7);
		e_name = (TextView) findViewById(R.id.e_textview9);
		e_layout_sex = (LinearLayout) findViewById(R.id.e_layout8);
		e_sex_select = (TextView) findViewById(R.id.e_textview10);
		layout_area = (LinearLayout) findViewById(R.id.e_layout1);
		selectarea = (TextView) findViewById(R.id.e_textview1);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		// Kept only to be forwarded to the next step with the collected fields; the token also
		// goes to the input screen.
		token = mIntent.getStringExtra("token");
		linkmobile = mIntent.getStringExtra("linkmobile");
		password = mIntent.getStringExtra("password");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.e_setexpertinfo);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left title button opens LoginReplaceActivity instead of just closing this
				// screen.
				Intent intent = new Intent(mContext, LoginReplaceActivity.class);
				startActivity(intent);
			}
		});
		btn_right.setVisibility(View.INVISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		mImageList = new ArrayList<MImageParcelable>();
		mGridViewAdapter = new AvatorReplaceAdapter(mContext, mImageList,
				mGridView);
		mGridView.setAdapter(mGridViewAdapter);
		setListener(e_layout_name);
		setListener(e_layout_sex);
		setListener(layout_area);
	}

	/**
	 * Each layout gets a listener that switches on the clicked view's id, which is also the
	 * request code that onActivityResult matches.
	 */
	private void setListener(LinearLayout layout) {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.e_layout7:
					goNext("姓名", R.id.e_layout7);
					break;
				case R.id.e_layout8:
					goNext("性别", R.id.e_layout8);
					break;
				case R.id.e_layout1:
					Intent it = new Intent(mContext, SelectAreaActivity.class);
					it.putExtra("titlename", "地区");
					it.putExtra("grouptype_name", "地区");
					mContext.startActivityForResult(it, R.id.e_layout1);
					break;
				}
			}
		});
	}

	/**
	 * The label goes as ename, and the request code goes both as an extra and as the
	 * startActivityForResult code; the answer returns in the backdata extra under that same code.
	 */
	protected void goNext(String name, int requestCode) {
		Intent intent = new Intent(mContext, ESetInputInfoActivity.class);
		intent.putExtra("ename", name);
		intent.putExtra("token", token);
		intent.putExtra("requestCode", requestCode);
		startActivityForResult(intent, requestCode);
	}

	private void next() {
		// Checks run in a fixed order and stop at the first gap (name, sex, area, then at least
		// one avatar), each with its own toast.
		if (isNull(e_actualname))
			XtomToastUtil.showShortToast(mContext, R.string.e_actualname);
		else if (isNull(e_sex))
			XtomToastUtil.showShortToast(mContext, "请填写您的性别");
		else if (isNull(district))
			XtomToastUtil.showShortToast(mContext, "请选择您的所在地区");
		else if(mImageList.size()<=0)
			XtomToastUtil.showShortToast(mContext, "请上传至少一张头像");
		else {
			Intent intent = new Intent(mContext,
					ESetInfoSecondStepActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("nickname", e_actualname);
			intent.putExtra("doctorsex", e_sex);
			intent.putExtra("district_name", district);
			intent.putExtra("city_id", city_id);
			intent.putExtra("mobile", linkmobile);
			intent.putExtra("password", password);
			intent.putExtra("doctor_avatar", mImageList);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled pick or crop leaves every field and
		// image unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Album and camera codes don't change the list themselves; they open the crop screen
			// with an edit code, and that crop result then updates the list.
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
				// Adds the cropped file; the entry at position 0 gets "1" as its last value and
				// every later one "2", e.g. the third avatar added is marked "2".
				if (mImageList.size() == 0)
					mImageList.add(new MImageParcelable(temppath, "1", "1"));
				else
					mImageList.add(new MImageParcelable(temppath, "1", "2"));
				mGridViewAdapter.notifyDataSetChanged();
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
				// Replaces the entry at the adapter's index with the new crop at the same
				// position, keeping the rule of "1" for index 0 and "2" otherwise.
				mImageList.remove(mGridViewAdapter.index);
				if (mGridViewAdapter.index == 0)
					mImageList.add(mGridViewAdapter.index, new MImageParcelable(
							temppath, "1", "1"));
				else
					mImageList.add(mGridViewAdapter.index, new MImageParcelable(
							temppath, "1", "2"));
				mGridViewAdapter.notifyDataSetChanged();
				break;

			case R.id.e_layout1:
				district = data.getStringExtra("name");
				city_id = data.getStringExtra("id");
				setdata(district, selectarea);
				break;

			case R.id.e_layout7:
				e_actualname = data.getStringExtra("backdata");
				setdata(e_actualname, e_name);
				break;
			case R.id.e_layout8:
				String str = data.getStringExtra("backdata");
				log_i("str = " + str);
				// Only the exact text 男 maps to "1"; any other answer, null included, becomes "2",
				// while the raw text is still shown.
				if ("男".equals(str)) {
					e_sex = "1";
				} else {
					e_sex = "2";
				}
				setdata(str, e_sex_select);
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setdata(String data, TextView textView) {
		textView.setText(data);
		textView.setGravity(Gravity.RIGHT);
	}

	private void camera(int requestCode) {
		// The camera image is read from the fixed camera file name in the temp directory; width
		// and height of 0 make the crop use the default 640 size.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode, 0, 0);
	}

	@SuppressLint("InlinedApi")
	private void album(int requestCode, Intent data) {
		if (data != null) {
			Uri selectedImageUri1 = data.getData();
			// From Jelly Bean on, the MediaStore query also reads the image width and height so
			// the crop size can match them; older versions read only the path and pass 0 for both.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				String[] proj1 = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT };
				Cursor cursor1 = getContentResolver().query(selectedImageUri1,
						proj1, null, null, null);
				int column_index1 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index2 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int column_index3 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor1.moveToFirst();
				String imagepath = cursor1.getString(column_index1);
				int w = cursor1.getInt(column_index2);
				int h = cursor1.getInt(column_index3);
				editImage(imagepath, requestCode, w, h);
			} else {
				String[] proj1 = { MediaStore.Images.Media.DATA };
				Cursor cursor1 = getContentResolver().query(selectedImageUri1,
						proj1, null, null, null);
				int column_index1 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor1.moveToFirst();
				String imagepath = cursor1.getString(column_index1);
				editImage(imagepath, requestCode, 0, 0);
			}
		}
	}

	private void editImage(String path, int requestCode, int w, int h) {
		// A null path, e.g. a media row with no file path, means no crop is started.
		if (path == null) {
			return;
		}
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode, w, h);
	}

	private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Output is square at the shorter side, capped at 640: 480x800 gives 480, 1200x900 gives
		// 640, and an unknown size (0) gives 640.
		if (w != 0 && h != 0) {
			int small;
			if (w > h) {
				small = h;
			} else {
				small = w;
			}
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
		// The crop is asked to write to the temp file given in EXTRA_OUTPUT, not to return the
		// bitmap in the result; the edit case later reads that file through temppath.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the temp directory if it is missing, then a new .jpg with a generated name inside
	 * it, and records its path in temppath as a side effect.
	 */
	private File getTempFile() {
		String saveDir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		temppath = saveDir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {

	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}
}
