/*
 * Lets a user post a short text health record with one attached image. The image comes from the
 * path passed in as "temppath", and it can be replaced through the album or the camera followed by
 * a 640×640 crop. The crop writes to a fresh temp file whose path is stored in temppath, and init
 * then rebuilds mImage from it. Posting happens in two chained requests: M_SAVE_RECORD sends the
 * text, and its reply supplies record_id. Only then does uploadfile send mImage's local file under
 * that id. When the upload succeeds, the screen finishes with the extra "flag" = "1" set on its
 * result.
 */
package net.belrirel.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.model.entity.HealthRecord;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

public class MAddHealthRecordsAcitivty extends BaseActivity {

	private TextView title;
	private Button left;
	private Button right;
	private EditText editText;
	private TextView textView;
	private ImageView imageview;
	/**
	 * Character count shown beside MAX_COUNT, counted with spaces removed.
	 */
	private int num;

	/**
	 * Path of the image to attach. It first comes from the intent extra and is then replaced by
	 * each new crop output file from getTempFile.
	 */
	private String temppath;
	private MImage mImage;
	/**
	 * Used only for its width and height, which size the rounded preview.
	 */
	private Bitmap mBitmap;

	private String imagepath;
	private static final int MAX_COUNT = 30;

	private int width;
	private int height;

	/**
	 * Set from the M_SAVE_RECORD reply and sent as keyid in uploadfile, so the upload must not
	 * start before that reply arrives.
	 */
	private String record_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_addhealthrecords);
		super.onCreate(savedInstanceState);

		BitmapDrawable drawable = (BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.add_avator);
		mBitmap = drawable.getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();

		init();
	}

	private void init() {
		// mImage is rebuilt from the current temppath on every call, so after a crop the preview
		// and the later upload both use the cropped file.
		mImage = new MImage(temppath, "6", "1");
		if (mImage.getLocalpath() != null) {
			// 设置图片
			try {
				// A local file gets a rounded-corner bitmap scaled with the placeholder's
				// dimensions; otherwise the image is loaded asynchronously from mImage's URL.
				Bitmap image = XtomImageUtil.getRoundedCornerBitmap(
						mImage.getLocalpath(), MConstant.ROUNDPX, height, width);

				imageview.setImageBitmap(image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			URL url = null;
			try {
				url = new URL(mImage.getImgurl());
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(imageview, url, mContext,
							imageview));
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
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
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		imageview = (ImageView) findViewById(R.id.imageview);
	}

	@Override
	protected void getExras() {
		temppath = mIntent.getStringExtra("temppath");
		log_i("temppath=" + temppath);
	}

	@Override
	protected void setListener() {
		title.setText("发表健康记录");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 放弃发表
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater inflater = LayoutInflater.from(mContext);

				View layout = inflater.inflate(R.layout.e_dialog_item, null);
				TextView textView = (TextView) layout
						.findViewById(R.id.e_textview);
				textView.setText("是否放弃发表？");

				builder.setView(layout);

				// 点击确定则完成退出
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

				// 点击取消则取消自己
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				builder.create().show();
			}
		});
		right.setText("发表");
		textView.setText(num + "/" + MAX_COUNT);
		editText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// num ignores spaces, but the limit check below uses the raw text. For example,
				// "ab cd" shows 4/30 while its length is 5.
				num = s.toString().replaceAll(" ", "").length();
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// When an edit pushes the raw text past 30 characters, the character just before
				// the cursor is deleted. The trimmed text is then set back into the field, which
				// fires this watcher again.
				if (temp.length() > MAX_COUNT) {
					XtomToastUtil.showShortToast(mContext, "最多能输入"
							+ MAX_COUNT + "个字呢");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);// 设置光标位置
				}
				textView.setText(num + "/" + MAX_COUNT);
			}
		});

		// 发表健康记录
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				String string = editText.getText().toString();
				// An empty description stops the post with a toast, so no request is sent.
				if ("".equals(string) || string == null) {
					XtomToastUtil.showShortToast(mContext, "请添加文字描述");
					return;
				}
				params.put("content", editText.getText().toString());

				RequestInformation information = RequestInformation.M_SAVE_RECORD;
				XtomNetTask task = new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new MResult<HealthRecord>(jsonObject) {
							@Override
							public HealthRecord parse(JSONObject jsonObject)
									throws DataParseException {
								return new HealthRecord(jsonObject);
							}
						};
					}
				};
				// Only the text is sent here. The image upload waits for this task's success
				// reply, which supplies record_id.
				getDataFromServer(task);

			}
		});
		// 更换图片
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击图片跳出提示
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The dialog items are handled by index: 0 shows the large image, 1 picks from the
				// album, 2 takes a photo and 3 closes the dialog.
				builder.setItems(R.array.edit_topic3,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									// 进入大图显示
									ArrayList<String> mList = new ArrayList<String>();
									// The large-image viewer gets a one-item list with mImage's
									// big-image URL and opens it at position 0.
									mList.add(mImage.getImgurlbig());
									Intent intent = new Intent(mContext,
											ShowLargePicActivity.class);
									intent.putExtra("position", 0);
									intent.putStringArrayListExtra("imagelist",
											mList);
									startActivity(intent);
									break;
								case 1:
									AlertImageWay.album(mContext,
											R.id.M_ALBUM_M_1);
									break;
								case 2:
									AlertImageWay.camera(mContext,
											R.id.M_CAMERA_M_1);
									break;
								case 3:
									dialog.cancel();
									break;
								default:
									break;
								}
							}

						});
				builder.create().show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled pick or crop, are ignored. Album and
		// camera results are sent on to cropping. Any other request code, including the crop's
		// M_EIDTPIC_M_1, refreshes the preview through init.
		if (resultCode == RESULT_OK) {
			if (requestCode == R.id.M_ALBUM_M_1) {// 通过相册
				album(R.id.M_EIDTPIC_M_1, data);
			} else if (requestCode == R.id.M_CAMERA_M_1) {// 通过相机
				camera(R.id.M_EIDTPIC_M_1);
			} else {
				init();
			}
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * 通过相机获取图片
	 * 
	 * @param id
	 */
	private void camera(int id) {
		// The camera capture is expected in the temp directory under
		// AlertImageWay.imagenamebycamera. That file is handed to the crop step.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, id);

	}

	/**
	 * 通过相册获取图片
	 */
	private void album(int id, Intent data) {
		log_i("album");

		if (data != null) {
			// Resolves the picked content Uri to a file path by reading the MediaStore DATA column
			// of the first row.
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(mContext, selectedImageUri,
					proj, null, null, null);
			Cursor cursor = loader.loadInBackground();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagepath = cursor.getString(column_index);

			editImage(imagepath, id);

		}

	}

	/**
	 * 主要是对图片进行处理
	 * 
	 * @param imagepath2
	 * @param id
	 */
	private void editImage(String imagepath2, int id) {
		if (imagepath2 == null) {
			return;
		}
		log_i("editImage");
		File file = new File(imagepath2);
		Uri uri = Uri.fromFile(file);
		startPhotoZoom(uri, id);
	}

	/**
	 * 进行图片裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int id) {
		log_i("startPhotoZoom");
		// Asks a crop activity for a square 640×640 JPEG. With return-data false, the result is
		// not carried in the intent; the crop writes it to the file from getTempUri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		int w = 640;
		int h = 640;
		intent.putExtra("aspectX", w);
		intent.putExtra("aspectY", h);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, id);
	}

	/**
	 * Calling this creates a new temp file and overwrites temppath as a side effect.
	 */
	private Uri getTempUri() {
		log_i("getTempUri");
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		log_i("getTempFile");

		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			// mkdir creates only the last directory level, so the parent path must already exist.
			dir.mkdir();
		}

		// Each call makes a new file name from XtomBaseUtil.getFileName(). A failure in
		// createNewFile is ignored, and the File is still returned.
		temppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;

	}

	/**
	 * 上传文件
	 */
	private void uploadfile() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// keytype and orderby are whatever mImage was built with in init. temp_file points at its
		// local path, so this needs a local image.
		params.put("keytype", mImage.getKeytype());
		params.put("orderby", mImage.getOrderby());
		params.put("keyid", record_id);

		HashMap<String, String> pics = new HashMap<String, String>();
		pics.put("temp_file", mImage.getLocalpath());// 上传图片的文件位置

		RequestInformation information = RequestInformation.UPLOAD_FILE;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, pics) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		};
		getDataFromServer(task);

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.UPLOAD_FILE:
			// A progress dialog covers both the save and the upload, and callAfterDataBack cancels
			// it for the same two tasks.
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.M_SAVE_RECORD:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.M_SAVE_RECORD:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseresult) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE: {
			switch (baseresult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Marks the result with flag "1" so the calling screen can tell a record was
				// posted. The toast uses mContext, so it is shown even as the activity finishes.
				mIntent.putExtra("flag", "1");
				setResult(RESULT_OK, mIntent);
				finish();
				XtomToastUtil.showShortToast(mContext, baseresult.getMsg());
				break;
			default:
				break;
			}
		}
			break;
		case TaskConstant.M_SAVE_RECORD: {
			MResult<HealthRecord> base = (MResult<HealthRecord>) baseresult;
			// Takes record_id from the first returned record and immediately starts the image
			// upload, the second step of posting.
			HealthRecord healthRecord = base.getObjects().get(0);
			record_id = healthRecord.getRecord_id();
			uploadfile();
		}
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseresult) {

	}

}
