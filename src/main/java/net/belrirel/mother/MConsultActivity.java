/*
 * Screen where the signed-in user writes a consultation and sends it to the server. The text must
 * be 10 to 140 characters, and an optional compressed picture and an optional recorded voice clip
 * can be attached. On creation it requests the user's own profile, and the reply fills the header.
 * A chosen picture is compressed into the app temp directory, shown as a thumbnail and uploaded; a
 * held-down voice recording is uploaded when released. The parsed upload replies are kept in
 * imageinfo and voiceInfo, and zixun reads their URLs when the message is sent. Replies come back
 * through BaseActivity's callback methods, keyed by task ID: a successful send closes the screen,
 * and a failure re-enables the submit button.
 */
package net.belrirel.mother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.chat.RecordState;
import net.belrirel.chat.Recorder;
import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.model.entity.ImageInfo;
import net.belrirel.mother.model.entity.VoiceInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.SoundProgressBar;
import net.belrirel.view.SoundProgressBarMy;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 妈咪专家属性
 * 
 */
public class MConsultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Header views, filled by manageData from the profile reply.
	 */
	private TextView mom_name, mom_age, mom_state, mom_baby;
	private Button btn_left, btn_right;
	private TextView tv_title;
	private TextView tv_pic,tv_sounds,tv_time;
	private EditText et_msg;
	private ImageView iv_pic ,iv_cancle_pic,iv_cancle_voice; 
	/**
	 * Created in OnRecordListener.onStop for each recording that can be sent, replacing any
	 * earlier player.
	 */
	private VoicePlayer voicePlayer = null;
	private User user;
	/**
	 * File path of the last recording that can be sent; uploadVoice sends this file.
	 */
	private String voicePath;
	/**
	 * Path of the compressed copy of the chosen picture; null when no picture is attached.
	 */
	private String temppath;
	/**
	 * Set while parsing the image upload reply and read by zixun; null until that reply is parsed
	 * or after the picture is removed.
	 */
	private ImageInfo imageinfo;
	/**
	 * Set while parsing the voice upload reply and read by zixun; cleared by the voice cancel
	 * icon.
	 */
	private VoiceInfo voiceInfo;
	private RelativeLayout relative_pic,relative_voice;
	/**
	 * True until the first tap on the message field, which clears the field's text only once.
	 */
	private boolean isFirst = true;
	/**
	 * Source path of the picture before compression, from the album or the camera.
	 */
	private String imagepath;
	/**
	 * Bar animated during playback through VoicePlayListener.
	 */
	private SoundProgressBarMy soundProgressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consult);
		super.onCreate(savedInstanceState);
		Tag = MConsultActivity.class.getSimpleName();
		getInfor();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Removes temporary files through XtomFileUtil, the same utility whose temp directory
		// editImage writes compressed pictures into.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}
	@Override
	protected void getExras() {
	}
	
	/**
	 * Requests the current user's own profile, since keyid is the cached user's id. The reply is
	 * parsed into MResult<User> and handled under GET_INFOR in callBackForServerSuccess.
	 */
	private void getInfor()
	{
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", SysCache.getUser().getId());
		getDataFromServer(new XtomNetTask(RequestInformation.GET_INFOR.getTaskID(), RequestInformation.GET_INFOR.getUrlPath(), params) {
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<User>(obj) {
					public User parse(JSONObject obj)
							throws DataParseException {
						return new User(obj);
					}
				};
			}
		});
	}
		
	/**
	 * Uploads the file at temppath as the multipart field temp_file, with the other values as form
	 * parameters. The parse step stores the result in imageinfo as a side effect, so the field is
	 * set as soon as the reply is parsed, before the success callback runs. The token comes from
	 * getUser_2, while keyid comes from SysCache.
	 */
	public void upLoadImage()
	{
		HashMap<String, String> piclist = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getUser_2().getToken());
		params.put("keytype", "11");
		piclist.put("temp_file", temppath);
		params.put("orderby", "1");
		params.put("keyid",SysCache.getUser().getId());
		params.put("advance", "1");
		getDataFromServer(new XtomNetTask(RequestInformation.UPLOAD_FILE.getTaskID(), RequestInformation.UPLOAD_FILE.getUrlPath(), params, piclist) {
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<ImageInfo>(obj) {
					public ImageInfo parse(JSONObject obj)
							throws DataParseException {
						imageinfo = new ImageInfo(obj);
						return imageinfo;
					}
				};
			}
		});	
	}
	/**
	 * Same upload request as upLoadImage, but with keytype 12 and voicePath as the file. The
	 * parsed reply becomes voiceInfo, which zixun later sends as audiourl.
	 */
	private void uploadVoice() {
		HashMap<String, String> piclist = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("keytype", "12");
		piclist.put("temp_file", voicePath);
		params.put("orderby", "1");
		params.put("keyid", SysCache.getUser().getId());
		params.put("advance", "1");

		getDataFromServer(new XtomNetTask(RequestInformation.UPLOAD_FILE.getTaskID(), RequestInformation.UPLOAD_FILE.getUrlPath(), params, piclist) {
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<VoiceInfo>(obj) {
					public VoiceInfo parse(JSONObject obj) throws DataParseException {
						voiceInfo = new VoiceInfo(obj);
						return voiceInfo;
					}
				};
			}
		});
	}
	
	
	/**
	 * Sends the message text with clienttype 1. Image and audio URLs come from the parsed upload
	 * replies, not from the local files; while imageinfo or voiceInfo is still null, the matching
	 * URL is left out.
	 */
	public void zixun(String text){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("clienttype", "1");
		params.put("content", text);
		
		// Clearing the picture resets both temppath and imageinfo, so a removed image is not
		// attached here.
		if (imageinfo!=null) {
		params.put("imgurl", imageinfo.getImgurl());
		params.put("imgurlbig", imageinfo.getImgurlbig());
		}
		if (voiceInfo!=null) {
			params.put("audiourl", voiceInfo.getAudiourl());
		}
		
	
		// The reply is only logged and wrapped in a BaseResult; only success or failure matters to
		// the callbacks.
		getDataFromServer(new XtomNetTask(RequestInformation.M_ZIXUN.getTaskID(), RequestInformation.M_ZIXUN.getUrlPath(), params) {
			public Object parse(JSONObject obj) throws DataParseException {
				 log_w("zixun-jsonObject->"+obj);
				return new BaseResult(obj);
			}
		});
	}

	
	@Override
	protected void findView() {
		mom_name = (TextView) findViewById(R.id.mom_name);
		mom_age = (TextView) findViewById(R.id.mom_age);
		mom_state = (TextView) findViewById(R.id.mom_state);
		mom_baby = (TextView) findViewById(R.id.mom_baby);
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_sounds = (TextView) findViewById(R.id.tv_sounds);
		tv_time=(TextView) findViewById(R.id.tv_time);
		et_msg = (EditText) findViewById(R.id.et_msg);
		relative_pic=(RelativeLayout)findViewById(R.id.relative_pic);
		relative_voice=(RelativeLayout)findViewById(R.id.relative_voice);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_cancle_pic=(ImageView) findViewById(R.id.iv_cancle_pic);
		iv_cancle_voice=(ImageView) findViewById(R.id.iv_cancle_voice);
		 soundProgressBar = (SoundProgressBarMy) findViewById(R.id.sound);
	}

	@Override
	protected void setListener() {
		// Caps the message at 140 characters. Once the length passes 140, a toast is shown and the
		// text from one before the cursor up to the selection end is deleted. Example: typing a
		// 141st character at the end puts the cursor at 141, so range 140 to 141 is removed and
		// 140 characters remain.
		et_msg.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart = et_msg.getSelectionStart();
				selectionEnd = et_msg.getSelectionEnd();
				Log.i("gongbiao1", selectionStart + "");
				if (temp.length() > 140) {
					Toast.makeText(getApplicationContext(), "字数超过140",
							Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					et_msg.setText(s);
					et_msg.setSelection(tempSelection);
				}

			}

		});
		tv_title.setText("24小时专家团");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_right.setText("咨询");
		tv_pic.setOnClickListener(this);
		tv_sounds.setOnClickListener(this);
		et_msg.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		iv_cancle_pic.setOnClickListener(this);
		iv_cancle_voice.setOnClickListener(this);
		// The touch listener returns true for every event, so pressing tv_sounds drives recording
		// rather than producing a click.
		tv_sounds.setOnTouchListener(new RecordTouchListener());
		relative_voice.setOnClickListener(this);
	}

	/**
	 * Copies the profile's nickname, age, district and section name into the header.
	 */
	private void manageData(User user) {
		mom_name.setText(user.getNickname());
		mom_age.setText(user.getAge());
		mom_state.setText(user.getDistrict_name());
		mom_baby.setText(user.getSectionname());
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		MResult<User> mResult = null;
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			mResult = (MResult<User>)result;
			// The header fields come from this reply; before it arrives, user is null.
			user = mResult.getObjects().get(0);
			manageData(user);
			break;
	  case TaskConstant.M_ZIXUN:
		  // A successful consultation closes the screen.
		  finish();
		 break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		if (taskID == TaskConstant.M_ZIXUN) {
			btn_right.setClickable(true);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		super.callBackForGetDataFailed(type, taskID);
		callBackForServerFailed(taskID, null);
	}

	@Override
	protected void noNetWork(int taskID) {
		super.noNetWork(taskID);
		callBackForServerFailed(taskID, null);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			if (null != et_msg ) {
				String text = et_msg.getText().toString();
				 log_w("zixun-text->"+text);
				// The text must be 10 to 140 characters. The submit button is disabled once a
				// valid request is sent; a task-229 reply closes the screen, and a failed one
				// enables the button again.
				if (text.length()==0) {
					Toast.makeText(mContext, "咨询的文字信息不能为空", Toast.LENGTH_LONG).show();
				}else if (text.length()<10) {
					 log_w("zixun-text->"+text.length());
					 XtomToastUtil.showShortToast(getApplicationContext(), "输入的字数不得少于10");
					 log_w("zixun-text-end>");
				}else {	
					zixun(text);
					btn_right.setClickable(false);
				}
			}else {
				Toast.makeText(mContext, "咨询的文字信息不能为空", Toast.LENGTH_LONG).show();
			}
			// The keyboard is hidden after every submit tap, whether or not the text passed the
			// checks.
			mInputMethodManager.hideSoftInputFromWindow(et_msg.getWindowToken(),
					0);
             break;
		case R.id.iv_pic:
			
			// Menu for the thumbnail. Item 1 clears the same two fields as the cancel icon, but
			// only hides the thumbnail, leaving relative_pic shown and tv_pic hidden.
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setTitle(R.string.m_editpic);
		         ab.setItems(R.array.m_pic_biganddelete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:

						// ShowLargePicActivity receives a one-element list holding the local
						// compressed path, starting at position 0.
						ArrayList<String> imagelist = new ArrayList<String>();
						imagelist.add(temppath);
						log_w("tempPath-->"+temppath);
						Intent intent = new Intent(mContext,
								ShowLargePicActivity.class);
			            intent.putStringArrayListExtra("imagelist", imagelist);
			            intent.putExtra("position", 0);
			            startActivity(intent);
						break;

					case 1:
						temppath = null;
						imageinfo = null;
						iv_pic.setVisibility(View.INVISIBLE);
						break;
					}

				}
			});
			ab.show();
			break;
		case R.id.et_msg:
			// Only the first tap empties the field; later taps just show the keyboard.
			if (isFirst) {
				et_msg.setText("");
			}
			isFirst = false;
			mInputMethodManager.showSoftInput(et_msg, InputMethodManager.SHOW_FORCED);
			
			break;
		case R.id.tv_pic:
			AlertImageWay.show_m(mContext);

			break;
		case R.id.iv_cancle_pic:
			temppath = null;
			imageinfo = null;
			iv_pic.setVisibility(View.INVISIBLE);
			relative_pic.setVisibility(View.INVISIBLE);
			tv_pic.setVisibility(View.VISIBLE);
			break;
		case R.id.relative_voice:
			// Tapping the voice area toggles playback of the last recording that could be sent.
			if (voicePlayer.isPlaying()) {
				
				voicePlayer.stop();
			}else{
				voicePlayer.start();
				
			}
			break;
		case R.id.iv_cancle_voice:
			// The player is released but not cleared; voiceInfo is cleared, so the cancelled audio
			// is not sent.
			if (voicePlayer != null) {
				voicePlayer.release();
			}
			voiceInfo = null;
			relative_voice.setVisibility(View.INVISIBLE);
			tv_sounds.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case R.id.M_ALBUM_M:
				album(R.id.M_EIDTPIC_M, data);
				
				break;
			case R.id.M_CAMERA_M: {
				camera(R.id.M_EIDTPIC_M);
				break;
			}
			// Redraws the thumbnail from temppath at 50 by 50, where editImage uses 60 by 60.
			case R.id.M_EIDTPIC_M: {
				
					try {
						iv_pic.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(temppath, MConstant.ROUNDPX, 50, 50));
						iv_pic.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			upLoadImage();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * The camera photo is read from the temp directory under AlertImageWay.imagenamebycamera, not
	 * from the returned Intent.
	 */
	private void camera(int requestCode) {
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode);
	}

	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column. A null
	 * Intent or a null cursor leaves everything unchanged.
	 */
	private void album(int requestCode, Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImageUri, proj,
					null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imagepath = cursor.getString(column_index);
				editImage(imagepath, requestCode);
			}
		}
	}

	/**
	 * Compresses the source into the temp directory, passing 640 for both size arguments and 90
	 * for quality. It stores the result in temppath and shows a 60 by 60 rounded thumbnail. A null
	 * path returns before any view changes. An IOException shows a toast, and the finally block
	 * closes the progress dialog in every case.
	 */
	private void editImage(String path, int requestCode) {
		if (path == null) {
			return;
		}
		 log_w("path-->" + path);
		int compressPicSize = 640;
		int compressPicQuality = 90;
		String saveDir = XtomFileUtil.getTempFileDir(mContext);
		File file = new File(saveDir);
		// The save directory is created if absent, so compression can write into it.
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			XtomProcessDialog.show(mContext, "正在压缩图片");
			tv_pic.setVisibility(View.INVISIBLE);
			relative_pic.setVisibility(View.VISIBLE);
			temppath = XtomImageUtil.compressPictureWithSaveDir(path,
					compressPicSize, compressPicSize, compressPicQuality,
					saveDir, mContext);
			
		     log_w("path-temp->" + temppath);
			
			iv_pic.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(temppath, MConstant.ROUNDPX, 60, 60));
			iv_pic.setVisibility(View.VISIBLE);
			
		} catch (IOException e) {
			XtomToastUtil.showShortToast(mContext, "压缩图片失败请重新操作.");
		} finally {
			XtomProcessDialog.cancel();
		}
	}
	/**
	 * Press-and-hold recording on tv_sounds: a press starts the recorder after a delay, a release
	 * stops it, and dragging changes the shared RecordState.
	 */
	private class RecordTouchListener implements View.OnTouchListener {
		private float y;
		private long startTime;
		/**
		 * Posted with a 200 ms delay on each press, so a quick tap never starts the recorder.
		 */
		private Runnable recordRunnable = new Runnable() {
			public void run() {
				recorder.startRecording();
			}
		};

		/**
		 * This state and this recorder are the ones OnRecordListener updates and reads when
		 * recording stops.
		 */
		private RecordState mState = new RecordState(MConsultActivity.this);
		private Recorder recorder = new Recorder(getApplicationContext());

		public RecordTouchListener() {
			recorder.setOnRecordListener(new OnRecordListener(mState));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tv_sounds.setText("松开发送");
				startTime = System.currentTimeMillis();
				v.postDelayed(recordRunnable, 200);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tv_sounds.setText("按住说话");
				// Example: a release after 150 ms gives time 150, which is 200 or less, so the
				// pending start is removed and nothing is recorded. A release after 1500 ms calls
				// stopRecording, and OnRecordListener.onStop decides whether the clip is kept.
				long time = System.currentTimeMillis() - startTime;
				if (time <= 200) {
					v.removeCallbacks(recordRunnable);
				} else {
					recorder.stopRecording();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				y = event.getY();
				// dragging above the button switches to the cancel state
				if (y < 0) {
					// Cancel and recording states switch as the finger crosses the top edge,
					// except while the state is STATE_LONG, which is kept.
					if (mState.getState() != RecordState.STATE_LONG) {
						mState.setStateCancel();
					}
				} else {
					if (mState.getState() != RecordState.STATE_LONG) {
						mState.SetStateIng();
					}
				}
				break;
			}
			return true;
		}
	}

	/**
	 * Links playback events to the progress bar: start animates it, while pause, stop, completion
	 * and error stop it. The download callbacks do nothing, and a null bar is tolerated.
	 */
	private class VoicePlayListener implements XtomVoicePlayer.XtomVoicePlayListener {
		private SoundProgressBar spa;

		public VoicePlayListener(SoundProgressBar spa) {
			this.spa = spa;
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			if (spa != null) {
				spa.start();
			}
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {

		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}

		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}

		}

		@Override
		public void onError(XtomVoicePlayer player) {
			if (spa != null) {
				spa.stop();
			}
			// An error also tells the user the clip could not be played.
			XtomToastUtil.showShortToast(mContext, "播放失败,语音文件或已损坏");
		}

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}
	}

	/**
	 * Attaches a VoicePlayListener for the given bar at construction, so each player drives the
	 * bar it was built with.
	 */
	private class VoicePlayer extends XtomVoicePlayer {

		public VoicePlayer(Context context, String path, SoundProgressBar spa) {
			super(context, path);
			this.setXtomVoicePlayListener(new VoicePlayListener(spa));
		}

	}

	/**
	 * Turns recorder events into RecordState display changes and decides whether a finished clip
	 * is kept and uploaded. time holds the whole seconds of the last stop.
	 */
	private class OnRecordListener implements Recorder.OnRecordListener {

		RecordState mState;
		int time;

		public OnRecordListener(RecordState mState) {
			this.mState = mState;
		}

		@Override
		public void onStart(Recorder recorder) {
			mState.show();
			mState.SetStateIng();
		}

		@Override
		public void onRecording(Recorder recorder) {
			mState.freshVolume(recorder.getVolume());
			// getTime is divided by 1000 with integer division, so whole seconds are shown.
			mState.freshTime(recorder.getTime() / 1000);

		}

		@Override
		public void onStop(Recorder recorder, boolean isTimeout) {
			// Whole seconds by integer division: 2999 ms gives 2, which counts as too short. 3000
			// ms gives 3, which can be sent unless the state is cancel.
			time = recorder.getTime() / 1000;
			if (isCanSend()) {
				mState.hide(false);
				tv_sounds.setVisibility(View.INVISIBLE);
				relative_voice.setVisibility(View.VISIBLE);
				// voicePath is set before uploadVoice, which reads it for the upload.
				voicePath = recorder.getFilePath();
				tv_time.setText(recorder.getTime()/1000+"");
				voicePlayer = new VoicePlayer(mContext, recorder.getFilePath(),soundProgressBar);
				uploadVoice();
			} else {
				// A discarded clip deletes its file. The short-recording warning is shown, with
				// hide(true), only when the clip was too short and not cancelled.
				recorder.deleteTempFile();
				if (isTimeShort() && mState.getState() != RecordState.STATE_CANCEL) {
					mState.SetStateShort();

					mState.hide(true);
				} else {
					mState.hide(false);
				}
			}
		}

		@Override
		public void onError(Recorder recorder) {
			XtomToastUtil.showShortToast(getApplicationContext(), "录音出错啦");
		}

		private boolean isTimeShort() {
			// True for recordings of at most 2 whole seconds, that is, under 3000 ms.
			return time <= 2;
		}

		private boolean isCanSend() {
			return (!isTimeShort()) && mState.getState() != RecordState.STATE_CANCEL;
		}
	}

	

}
