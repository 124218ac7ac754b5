/*
 * Lets the user build a grid of cropped photos and then upload them one at a time before moving on
 * to LoginReplaceActivity. A camera or album result is first sent to a crop activity. The crop
 * writes to a fresh temp file whose path is kept in temppath, and the crop result then appends or
 * replaces an EPicShow in mImages, which the adapter shows. The button runs sendPic, which queues
 * the images not yet queued or uploaded and posts the head of the queue. Each success reply moves
 * that head to upedImages and calls sendPic again until the queue is empty, then saves the
 * credentials and opens LoginReplaceActivity with the token.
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
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.EDiplomaAdapter;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class EAddDiplomaActivity extends BaseActivity {
	/**
	 * Path of the photo the camera wrote, built from EAlertImageWay.imagenamebycamera and handed
	 * to the crop step.
	 */
	private String imagepath;
	/**
	 * Path of the crop output file. getTempFile overwrites it each time a crop starts, and the
	 * crop result reads it, so only the most recent crop is tracked.
	 */
	private String temppath;
	private Button left, right, button;
	private TextView title;
	private GridView mGridView;
	private String token;
	private String mobile, password;
	private EDiplomaAdapter adapter;
	/**
	 * Images shown in the grid. The adapter holds this same list, so changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<EPicShow> mImages;
	/**
	 * Images already sent. isCanUpload checks this list so that a later press does not queue them
	 * again.
	 */
	private ArrayList<EPicShow> upedImages;
	/**
	 * Upload queue. Index 0 is the image whose request is in flight, and it is removed only when
	 * that reply arrives.
	 */
	private ArrayList<EPicShow> upImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init runs afterwards, because init needs
		// mGridView to have been looked up by findView already.
		setContentView(R.layout.e_activity_adddiploma);
		super.onCreate(savedInstanceState);
		hideContentView();
		init();
	}

	private void init() {
		mImages = new ArrayList<EPicShow>();
		adapter = new EDiplomaAdapter(mContext, mImages, mGridView, true);
		mGridView.setAdapter(adapter);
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
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mGridView = (GridView) findViewById(R.id.e_gridview1);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		// The token is sent with every upload. mobile and password are saved only after the last
		// upload succeeds.
		token = mIntent.getStringExtra("token");
		mobile = mIntent.getStringExtra("mobile");
		password = mIntent.getStringExtra("password");
	}

	@Override
	protected void setListener() {
		left.setVisibility(View.INVISIBLE);
		title.setText(R.string.e_set_diploma1);
		right.setText(R.string.baodao_tiaoguo);
		// Skip opens LoginReplaceActivity straight away, with no upload and no token extra.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, LoginReplaceActivity.class);
				startActivity(it);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPic();
			}
		});
	}

	/**
	 * Both lists are created on the first press and kept between presses, so images already queued
	 * or sent are remembered across repeated taps.
	 */
	private void sendPic() {
		if (upedImages == null) {
			upedImages = new ArrayList<EPicShow>();
		}
		if (upImages == null) {
			upImages = new ArrayList<EPicShow>();
		}
		addup(mImages);
		XtomProcessDialog.show(mContext, null);
		if (upImages.size() > 0) {
			HashMap<String, String> pics = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			// Only the head of the queue is posted. With three queued images this makes three
			// requests in turn, each started from the success callback of the one before.
			params.put("keytype", upImages.get(0).getKeytype());
			pics.put("temp_file", upImages.get(0).getLocalpath());
			params.put("orderby", upImages.get(0).getOrderby());
			getDataFromServer(new XtomNetTask(RequestInformation.UPLOAD_FILE .getTaskID(), RequestInformation.UPLOAD_FILE .getUrlPath(), params, pics) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}

	}

	/**
	 * Returns false when the image's local path is already in upImages or upedImages, and true
	 * otherwise. Images are matched by path, not by object.
	 */
	private boolean isCanUpload(EPicShow mImage) {
		boolean canUpload = false;
		for (EPicShow image : upImages) {
			if (image.getLocalpath().equals(mImage.getLocalpath())) {
				return canUpload;
			}
		}
		for (EPicShow uploaded : upedImages) {
			if (uploaded.getLocalpath().equals(mImage.getLocalpath())) {
				return canUpload;
			}
		}
		canUpload = true;
		return canUpload;
	}

	private void addup(ArrayList<EPicShow> images) {
		for (EPicShow image : images) {
			if (isCanUpload(image)) {
				upImages.add(image);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, album or crop leaves mImages
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera result starts a crop, and the crop's own result comes back under
			// E_EIDTPIC_D.
			case R.id.E_CAMERA_D:
				camera(R.id.E_EIDTPIC_D);
				break;
			case R.id.E_ALBUM_D:
				album(R.id.E_EIDTPIC_D, data);
				break;
			case R.id.E_EIDTPIC_D:
				EPicShow mImage;
				// Appends the cropped file. The first image in the grid gets "1" as its last
				// argument and every later one gets "2".
				if (mImages.size() == 0) {
					mImage = new EPicShow(temppath, "2", "1");
					log_i(temppath);
					mImages.add(mImage);
				} else {
					mImage = new EPicShow(temppath, "2", "2");
					mImages.add(mImage);
				}
				adapter.notifyDataSetChanged();
				break;

			case R.id.E_CAMERA_D_1:
				camera(R.id.E_EIDTPIC_D_1);
				break;
			case R.id.E_ALBUM_D_1:
				album(R.id.E_EIDTPIC_D_1, data);
				break;
			case R.id.E_EIDTPIC_D_1:
				// Replaces the image at the position the adapter recorded. Removing and then
				// inserting at the same index keeps the grid order, and index 0 again gets "1".
				mImages.remove(adapter.index);
				if (adapter.index == 0) {
					mImages.add(adapter.index, new EPicShow(temppath, "2", "1"));
				} else {
					mImages.add(adapter.index, new EPicShow(temppath, "2", "2"));
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera(int requestCode) {
		// Depends on EAlertImageWay.camera having set imagenamebycamera for this same photo before
		// the camera returned.
		imagepath = XtomFileUtil.getTempFileDir(mContext) + EAlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode, 0, 0);
	}

	@SuppressLint("InlinedApi")
	private void album(int requestCode, final Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			// From JELLY_BEAN on, width and height are read as well, so the crop can be sized to
			// the image. Older versions pass 0, which falls back to 640.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT };
				Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
				int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				int widthColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
				int heightColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
				cursor.moveToFirst();
				String imagepath = cursor.getString(dataColumnIndex);
				int w = cursor.getInt(widthColumnIndex);
				int h = cursor.getInt(heightColumnIndex);
				editImage(imagepath, requestCode, w, h);
			} else {
				String[] projection = { MediaStore.Images.ImageColumns.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
				int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				cursor.moveToFirst();
				String imagepath = cursor.getString(dataColumnIndex);
				editImage(imagepath, requestCode, 0, 0);
			}
		}
	}

	private void editImage(String path, int requestCode, int w, int h) {
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode, w, h);
	}

	private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {
		// Square 1:1 crop written as JPEG to a new temp file. return-data is false, so the result
		// is read from temppath rather than from the returned intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("output", getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output side is the shorter edge capped at 640. For 1080x720, small is 720, giving
		// 640. For 480x600 it gives 480. A zero width or height gives 640.
		if (!(w == 0 || h == 0)) {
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
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Each call creates the temp directory if it is missing, picks a new file name and stores it
	 * in temppath, which is how onActivityResult later finds the crop output.
	 */
	private File getTempFile() {
		String saveDir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir(); // 创建文件夹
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
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			// Replaces the untitled dialog opened by sendPic with one that carries an upload
			// message.
			XtomProcessDialog.show(mContext, "正在上传图片");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// The head moves to upedImages whatever the status, so it is kept out of later queues.
			// Only a success status continues the chain.
			upedImages.add(upImages.get(0));
			upImages.remove(0);
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The queue is empty, so every image has been sent. The credentials are saved and
				// the flow moves on, passing the token.
				if (upImages.size() == 0) {
					XtomProcessDialog.cancel();
					XtomSharedPreferencesUtil.save(mContext, "mobile", mobile);
					XtomSharedPreferencesUtil.save(mContext, "password", password);
					Intent it = new Intent(mContext, LoginReplaceActivity.class);
					it.putExtra("token", token);
					startActivity(it);
					break;
				}
				sendPic();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			// A server failure reply stops the chain, and upImages keeps its head.
			showGetDataFailedView();
			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID) {
		super.noNetWork(taskID);
	}

}
