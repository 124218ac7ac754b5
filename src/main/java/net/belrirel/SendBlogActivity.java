/*
 * Lets the user write a post under a topic (headline plus content), optionally attach one cropped
 * picture, and dictate text by voice, then submits it. send() posts SAVE_BLOG, and
 * callBackForServerSuccess takes the returned blog id, opens the share dialog for the selected
 * platform when flag is non-empty, and then either finishes with a "flag" = "1" result or uploads
 * temppath as UPLOAD_FILE keyed by that id, finishing once the upload succeeds. Camera and album
 * results from onActivityResult both go through a square crop whose output file becomes temppath
 * and the preview. Voice dictation uses headflag and contentflag to pick the field, and
 * buffer_head or buffer_content to keep its earlier text.
 */
package net.belrirel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.BlogID;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.onekeyshare.OnekeyShare;
import net.belrirel.util.JsonParser;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;


/**
 * 发布贴子
 */
public class SendBlogActivity extends BaseActivity implements View.OnClickListener  {
	private static String TAG = SendBlogActivity.class.getSimpleName();
	/**
	 * Maximum content length, used both by the content field's length filter and by the "n/COUNT"
	 * counter text.
	 */
	private static final int COUNT = 1000;// 字数定义
	private TextView mtitle;
	private Button left;
	private Button right;
	private EditText mEditText;
	private EditText edit_headline;
	private ImageView mImageView;
	private TextView mTextView;
	private Button mButton;// 上传图片
	private ImageView picture;// 显示的图片
	private String temppath;
	private String croppath;
	private String imagepath;
	/**
	 * Height in pixels of the bg_sendblog drawable, used as both width and height when scaling the
	 * rounded picture preview.
	 */
	private int imagesize;
	private Button rb_friend;
	private Button rb_qq;
	private Button rb_sina;
	private Button rb_weixin;
	private Button btn_voice;
	/**
	 * Platform name handed to showShare after a successful save; an empty string means no share
	 * dialog is opened. It starts with the friend option chosen, which matches flag_friend being
	 * set to "1" in onCreate.
	 */
	private String flag = "WechatMoments";
	/**
	 * Each of these is "1" while its share button is selected; onClick keeps at most one of them
	 * at "1" at a time.
	 */
	private String flag_friend = "0";
	private String flag_weixin = "0";
	private String flag_sina = "0";
	private String flag_qq = "0";

	/**
	 * Topic id read from the launching intent, sent as "topic_id" with the save request.
	 */
	private String topic_id;
	String headline;
	String blogContent;
	/**
	 * Set from the first BlogID of the SAVE_BLOG response; it is the id in the share links and the
	 * upload's keyid.
	 */
	private String blog_id;

	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	/**
	 * One toast reused by showTip, so a new tip replaces the text of the current one instead of
	 * queueing another toast.
	 */
	private Toast mToast;
	private String mEngineType = "cloud";
	/**
	 * Field text captured when dictation starts; each recognition callback writes this text
	 * followed by all recognized text so far.
	 */
	private String buffer_head;
	private String buffer_content;
	/**
	 * "1" while the matching field has focus, kept by the focus listeners. The headline starts as
	 * the dictation target, and it is checked before the content field.
	 */
	private String headflag = "1";
	private String contentflag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendblog);
		super.onCreate(savedInstanceState);
		final Resources res = getResources();
		BitmapDrawable drawable = (BitmapDrawable) res
				.getDrawable(R.drawable.bg_sendblog);
		Bitmap mBitmap = drawable.getBitmap();
		// Only the bitmap height is kept; the background image itself is not used further here.
		imagesize = mBitmap.getHeight();
		// Matches the default flag value so the friend button starts selected and a first tap on
		// it turns sharing off.
		flag_friend = "1";
		// The recognizer and its dialog share mInitListener, so a non-zero init code from either
		// shows a tip.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Waits one second before asking for the soft keyboard on the content field, giving the
		// window time to be shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mInputMethodManager.showSoftInput(mEditText, 0);
			}

		}, 1000);

	}

	@Override
	protected void onDestroy() {
		// Clears the temporary files through XtomFileUtil before the activity goes away, which
		// covers the camera file and crop files kept in the temp directory.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		edit_headline = (EditText) findViewById(R.id.edittext1);
		mEditText = (EditText) findViewById(R.id.edittext);
		mImageView = (ImageView) findViewById(R.id.imageview);
		picture = (ImageView) findViewById(R.id.m_imageview_0);
		mTextView = (TextView) findViewById(R.id.textview);
		// The counter starts at zero and is updated by the TextWatcher below on every change.
		mTextView.setText("0/" + COUNT);
		mButton = (Button) findViewById(R.id.button);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		rb_friend = (Button) findViewById(R.id.rb_friend);
		rb_qq = (Button) findViewById(R.id.rb_qq);
		rb_sina = (Button) findViewById(R.id.rb_sina);
		rb_weixin = (Button) findViewById(R.id.rb_weixin);
	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id");
	}

	@Override
	protected void setListener() {
		mtitle.setText("发帖");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("发表");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// 最大输入字数
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				19) });
		// Caps the content field at COUNT characters, so the counter can never show more than
		// "1000/1000".
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				COUNT) });
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The hint image shows only while the content is empty. The counter counts every
				// character, spaces included, so "hi " gives "3/1000".
				if (s.toString().length() > 0) {
					mImageView.setVisibility(View.GONE);
				} else {
					mImageView.setVisibility(View.VISIBLE);
				}
				mTextView.setText(s.toString().length()
						+ "/" + COUNT);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Focus on each field sets its flag; the voice button reads these flags to choose which
		// field receives dictated text.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					contentflag = "1";
				} else {
					contentflag = "0";
				}
			}
		});

		edit_headline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					headflag = "1";
				} else {
					headflag = "0";
				}
			}
		});

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picture source chooser from AlertImageWay; accepted results are
				// handled in onActivityResult.
				AlertImageWay.show_m(mContext);
			}
		});
		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Dialog items are picked by index: 0 opens the full-screen viewer on a one-item
				// list holding temppath, 1 removes the picture.
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setTitle(R.string.m_editpic);
				ab.setItems(R.array.m_pic_biganddelete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									ArrayList<String> imagelist = new ArrayList<String>();
									imagelist.add(temppath);
									Intent intent = new Intent(mContext,
											ShowLargePicActivity.class);
									intent.putStringArrayListExtra("imagelist",
											imagelist);
									intent.putExtra("position", 0);
									startActivity(intent);
									break;
								case 1:
									// With temppath null, the SAVE_BLOG callback finishes directly
									// instead of uploading a file.
									temppath = null;
									// INVISIBLE hides the preview but keeps its space in the
									// layout.
									picture.setVisibility(View.INVISIBLE);
									break;
								}
							}
						});
				ab.show();
			}
		});

		rb_friend.setOnClickListener(this);
		rb_qq.setOnClickListener(this);
		rb_sina.setOnClickListener(this);
		rb_weixin.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// Only code 0 counts as a successful init; any other code is shown to the user.
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super.onActivityResult is called only for
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera and album results are both sent through the crop step using M_EIDTPIC_M. Only
			// that crop's result sets temppath, from the file getTempFile created, and the preview.
			case R.id.M_CAMERA_M:
				// The camera file lives in the temp directory under AlertImageWay's fixed name; no
				// size is known, so the crop uses 640 by 640.
				camera(R.id.M_EIDTPIC_M);
				break;
			case R.id.M_ALBUM_M:
				album(R.id.M_EIDTPIC_M, data);
				break;
			case R.id.M_EIDTPIC_M:
				// temppath is set before decoding, so it keeps the crop path even when building
				// the preview throws IOException.
				temppath = croppath;
				try {
					// The preview is a rounded-corner bitmap scaled to an imagesize by imagesize
					// square.
					picture.setImageBitmap(XtomImageUtil
							.getRoundedCornerBitmap(temppath, MConstant.ROUNDPX,
									imagesize, imagesize));
					picture.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera(int requestCode) {
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode, 0, 0);
	}

	@SuppressLint("InlinedApi")
	private void album(int requestCode, Intent data) {
		if (data != null) {
			Uri selectedImageUri1 = data.getData();
			// From JELLY_BEAN on, width and height are also queried so the crop can be sized; a
			// missing column yields a null path, which makes editImage do nothing, or a size of 0,
			// which gives the 640 default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				String[] proj1 = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT };
				Cursor cursor1 = getContentResolver().query(selectedImageUri1,
						proj1, null, null, null);
				int column_index1 = cursor1
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int column_index2 = cursor1
						.getColumnIndex(MediaStore.Images.Media.WIDTH);
				int column_index3 = cursor1
						.getColumnIndex(MediaStore.Images.Media.HEIGHT);
				cursor1.moveToFirst();
				String imagepath = column_index1 < 0 ? null : cursor1.getString(column_index1);
				int w = column_index2 < 0 ? 0 : cursor1.getInt(column_index2);
				int h = column_index3 < 0 ? 0 : cursor1.getInt(column_index3);
				editImage(imagepath, requestCode, w, h);
			} else {
				String[] proj1 = { MediaStore.Images.Media.DATA };
				Cursor cursor1 = getContentResolver().query(selectedImageUri1,
						proj1, null, null, null);
				// Older versions read only the DATA column; getColumnIndexOrThrow throws
				// IllegalArgumentException when that column is absent.
				int column_index1 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor1.moveToFirst();
				String imagepath = cursor1.getString(column_index1);
				editImage(imagepath, requestCode, 0, 0);
			}
		}
	}

	/**
	 * Starts a square crop of the given image. The output side is the shorter side of the source,
	 * at most 640: 1080x720 gives 640, 500x300 gives 300, and an unknown size of 0 gives 640.
	 */
	private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// getTempUri also sets croppath, so this call must happen before the crop starts; the
		// result case reads croppath because the crop writes to this file and returns no data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// A zero in either dimension means the size could not be read from the media store.
		if (w == 0 || h == 0) {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			// 输出边长取原图短边，最大640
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
		}
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		// The cropped image is written to the output file rather than returned in the result
		// intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private void editImage(String path, int requestCode, int w, int h) {
		// A null path, from a media query that had no DATA column, silently skips the crop.
		if (path == null) {
			return;
		}
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode, w, h);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		// mkdir creates only the last directory level of the temp directory path.
		if (!dir.exists()) {
			dir.mkdir();
		}
		// croppath is reassigned each time a crop URI is built. It is the file the crop writes
		// into; a successful crop copies it to temppath, the one later shown, enlarged and
		// uploaded. Clearing temppath in the picture dialog is what makes send skip the upload.
		croppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(croppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	private void send() {
		// Content is checked before the headline, so when both are empty only the content message
		// is shown.
		blogContent = mEditText.getText().toString();
		headline = edit_headline.getText().toString();
		if (isNull(blogContent)) {
			XtomToastUtil.showShortToast(mContext, "请输入贴子内容");
		} else if (isNull(headline)){
			XtomToastUtil.showShortToast(mContext, "请输入贴子标题");
		}else {
			// The request is sent only when both fields are non-empty; it carries the user's
			// token, topic_id, headline and content.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("topic_id", topic_id);
			params.put("headline",headline);
			params.put("content", blogContent);
			final RequestInformation information = RequestInformation.SAVE_BLOG;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					// The response is parsed as MResult<BlogID>, which the SAVE_BLOG branch of
					// callBackForServerSuccess casts back to read the new id.
					return new MResult<BlogID>(jsonObject) {
						@Override
						public BlogID parse(JSONObject jsonObject)
								throws DataParseException {
							return new BlogID(jsonObject);
						}
					};
				}
			});
		}
	}

	/** 推送贴子 */
	private void pushblog() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.clear();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		params.put("blog_id", blog_id);
		final RequestInformation information = RequestInformation.PUSH_BLOG;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		// Only a success status on the upload closes the screen with the "flag" = "1" result;
		// other statuses leave it open.
		case TaskConstant.UPLOAD_FILE:// 上传图片
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				XtomProcessDialog.cancel();
				mIntent.putExtra("flag", "1");
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			}
			break;
		case TaskConstant.SAVE_BLOG:// 提交保存
			// The cast relies on send() parsing SAVE_BLOG responses as MResult<BlogID>.
			MResult<BlogID> mResult = (MResult<BlogID>) result;
			// The id is read before the status is checked, and get(0) requires the response to
			// hold at least one BlogID.
			String keyid = mResult.getObjects().get(0).getBlog_id();
			blog_id = keyid;
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The share dialog is opened before the screen finishes or the upload starts,
				// using the headline, content and blog_id fields.
				if (flag.length() > 0) {
					showShare(true, flag, false, true, true);
				}
				// Without a picture the post is complete, so the screen finishes at once with the
				// "flag" = "1" result.
				if (isNull(temppath)) {
					mIntent.putExtra("flag", "1");
					setResult(RESULT_OK, mIntent);
					finish();
				} else {
					XtomProcessDialog.show(mContext, null);
					HashMap<String, String> pics = new HashMap<String, String>();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getUser_2().getToken());
					// The picture is sent under the file key "temp_file" with keytype "4", orderby
					// "1" and the new blog id as keyid.
					params.put("keytype", "4");
					pics.put("temp_file", temppath);
					params.put("orderby", "1");
					params.put("keyid", keyid);
					final RequestInformation information = RequestInformation.UPLOAD_FILE;
					getDataFromServer(new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params, pics) {
						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
				}
				break;
			}
			break;
		case TaskConstant.PUSH_BLOG:// 推送贴子
			// A PUSH_BLOG success closes the screen without setting a result.
			finish();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// An upload failure closes the screen, since the post itself was already saved; a
		// SAVE_BLOG failure is not handled here, so the screen stays open and the user can send
		// again.
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			finish();
			break;
		case TaskConstant.PUSH_BLOG:
			finish();
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// A progress dialog is shown before each of the three request types and cancelled again in
		// callAfterDataBack.
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.SAVE_BLOG:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.PUSH_BLOG:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_BLOG:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.PUSH_BLOG:
			XtomProcessDialog.cancel();
			break;
		}
	}

	/**
	 * Builds a OnekeyShare whose text is the post content followed by the post's share page
	 * address (the server's web root plus the share path and blog_id). The only call, from the
	 * SAVE_BLOG callback, passes useurl true.
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView, boolean useurl, boolean userimg) {
		if (useurl) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(headline);

			oks.setTitleUrl(SysCache.getSysInfo().getSys_web_root()
					+ "links/share/index.php?id=" + blog_id);

			// 文字内容控制在110内

			String content = blogContent;
			// Content over 110 characters is cut to its first 110 before the address is added, so
			// 150 characters of content become 110 plus the address, with no separator between
			// them.
			if (content.length() > 110) {
				oks.setText(content.substring(0, 110)
						+ SysCache.getSysInfo().getSys_web_root()
						+ "links/share/index.php?id=" + blog_id);
			} else {
				oks.setText(content + SysCache.getSysInfo().getSys_web_root()
						+ "links/share/index.php?id=" + blog_id);
			}
			if (userimg) {
				oks.setImageUrl("http://www.app-share.example/logo.png");// 缩略图
			}

			oks.setUrl(SysCache.getSysInfo().getSys_web_root()
					+ "links/share/index.php?id=" + blog_id);// app内url

			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");

			oks.setSilent(silent);

			// With a platform set, sharing targets that one platform; silent is passed through
			// unchanged.
			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setDialogMode();

			// These two platform names are hidden from the share list shown by this dialog.
			oks.addHiddenPlatform("QQ");
			oks.addHiddenPlatform("WechatFavorite");

			oks.show(mContext);
		} else {
			OnekeyShare oks = new OnekeyShare();

			// 文字内容控制在110内
			String content = blogContent;
			if (content.length() > 110) {
				oks.setText(content.substring(0, 110)
						+ SysCache.getSysInfo().getSys_web_root()
						+ "links/share/index.php?id=" + blog_id);
			} else {
				oks.setText(content + SysCache.getSysInfo().getSys_web_root()
						+ "links/share/index.php?id=" + blog_id);
			}

			oks.setSilent(silent);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode();
			oks.show(mContext);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 语音输入功能
		case R.id.btn_voice:
			// The current text of the target field is saved first so dictation adds to it instead
			// of replacing it; when both flags are "1" the headline wins.
			if ("1".equals(headflag)) {
				buffer_head = edit_headline.getText().toString();
			} else if ("1".equals(contentflag)) {
				buffer_content = mEditText.getText().toString();
			}
			// Results from any earlier session are dropped so printResult rebuilds only this
			// session's text.
			mIatResults.clear();
			setParam();
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
			showTip(getString(R.string.text_begin));
			break;
		case R.id.rb_friend:
			// Tapping the selected button clears flag so no share happens; tapping another selects
			// it, resets the other three backgrounds and flags, and puts its platform name into
			// flag.
			if ("1".equals(flag_friend)) {
				rb_friend.setBackgroundResource(R.drawable.iv_friend_n);
				flag_friend = "0";
				flag = "";
			} else {
				rb_friend.setBackgroundResource(R.drawable.iv_friend_p);
				rb_sina.setBackgroundResource(R.drawable.iv_sina_n);
				rb_weixin.setBackgroundResource(R.drawable.iv_weixin_n);
				rb_qq.setBackgroundResource(R.drawable.iv_qq_n);
				flag = "WechatMoments";
				flag_friend = "1";
				flag_qq = "0";
				flag_sina = "0";
				flag_weixin = "0";
			}
			break;
		case R.id.rb_sina:
			if ("1".equals(flag_sina)) {
				rb_sina.setBackgroundResource(R.drawable.iv_sina_n);
				flag = "";
				flag_sina = "0";
			} else {
				flag = "SinaWeibo";
				rb_friend.setBackgroundResource(R.drawable.iv_friend_n);
				rb_sina.setBackgroundResource(R.drawable.iv_sina_p);
				rb_weixin.setBackgroundResource(R.drawable.iv_weixin_n);
				rb_qq.setBackgroundResource(R.drawable.iv_qq_n);
				flag_friend = "0";
				flag_qq = "0";
				flag_sina = "1";
				flag_weixin = "0";
			}
			break;
		case R.id.rb_weixin:
			if ("1".equals(flag_weixin)) {
				rb_weixin.setBackgroundResource(R.drawable.iv_weixin_n);
				flag = "";
				flag_weixin = "0";
			} else {
				rb_friend.setBackgroundResource(R.drawable.iv_friend_n);
				rb_sina.setBackgroundResource(R.drawable.iv_sina_n);
				rb_weixin.setBackgroundResource(R.drawable.iv_weixin_p);
				rb_qq.setBackgroundResource(R.drawable.iv_qq_n);
				flag = "Wechat";
				flag_friend = "0";
				flag_qq = "0";
				flag_sina = "0";
				flag_weixin = "1";
			}
			break;
		case R.id.rb_qq:
			if ("1".equals(flag_qq)) {
				rb_qq.setBackgroundResource(R.drawable.iv_qq_n);
				flag = "";
				flag_qq = "0";
			} else {
				rb_friend.setBackgroundResource(R.drawable.iv_friend_n);
				rb_sina.setBackgroundResource(R.drawable.iv_sina_n);
				rb_weixin.setBackgroundResource(R.drawable.iv_weixin_n);
				rb_qq.setBackgroundResource(R.drawable.iv_qq_p);
				flag = "QZone";
				flag_friend = "0";
				flag_qq = "1";
				flag_sina = "0";
				flag_weixin = "0";
			}
			break;
		}
	}

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// 设置语言
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin ");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIat.setParameter("asr_dwa", "1");
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every callback, partial or final, goes to printResult, which rewrites the whole
			// target field each time.
			printResult(results);
		}

		// 识别回调错误.
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};

	private void printResult(RecognizerResult results) {
		// JsonParser extracts the recognized text, and the "sn" field of the same JSON is used as
		// the map key.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A repeated sn replaces the earlier text for that segment while keeping its position in
		// the LinkedHashMap; a JSON error leaves sn null, and the text is stored under the null
		// key.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// The whole map is rebuilt into text on every callback. The map is cleared when dictation
		// starts, so only this session's text is appended after the buffered field text.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		// The same flag order as in onClick picks the target, and the cursor is moved to the end
		// of the new text.
		if ("1".equals(headflag)) {
			edit_headline.setText(buffer_head.toString()
					+ resultBuffer.toString());
			edit_headline.setSelection(edit_headline.length());
		} else if ("1".equals(contentflag)) {
			mEditText.setText(buffer_content.toString()
					+ resultBuffer.toString());
			mEditText.setSelection(mEditText.length());
		}
	}

}
