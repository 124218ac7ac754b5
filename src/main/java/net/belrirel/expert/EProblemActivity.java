/*
 * Shows one client's question (text, an optional picture and an optional voice clip, all taken
 * from the intent) together with the client's profile, and lets the user move on to a chat.
 * onCreate requests the profile by client_id, and the success callback stores the User and fills
 * the title and profile fields. setListener shows the question from the intent extras and, when
 * there is audio, creates the player and reads the clip's length. The reply button sends a
 * question request only once the User is stored; the result either shows the server's message or
 * opens ChatActivity with that User and the question id.
 */
package net.belrirel.expert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.view.SoundProgressBar;
import net.belrirel.view.SoundProgressBarTa;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class EProblemActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_left, btn_right, btn_gonback, btn_reply;
	private String client_id, imgurl, audiourl;
	private User user;
	private String content;
	private TextView tv_msg, tv_title;
	private String imgurlbig;
	private ImageView iv_pic;
	private String status;
	private TextView tv_time;
	private LinearLayout ll_audio;
	/**
	 * Stays null when the intent has no audio URL.
	 */
	private VoicePlayer player = null;
	private SoundProgressBarTa soundProgressBar;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consult1);
		super.onCreate(savedInstanceState);
		// getInfor reads client_id, so the extras must already have been read when it runs.
		getInfor();
	}

	@Override
	protected void onDestroy() {
		// The player exists only when an audio URL was given, hence the null check; stopping it
		// ends playback as the screen goes away.
		if (player != null)
			player.stop();
		super.onDestroy();
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		imgurl = mIntent.getStringExtra("imgurl");
		imgurlbig = mIntent.getStringExtra("imgurlbig");
		audiourl = mIntent.getStringExtra("audiourl");
		content = mIntent.getStringExtra("content");
		status = mIntent.getStringExtra("status");
		id = mIntent.getStringExtra("id");
		doctor_id = mIntent.getStringExtra("doctor_id");
	}

	private String doctor_id;

	private void getInfor() {
		// keytype "1" with keyid client_id asks for that client's record. The reply is parsed into
		// an MResult holding User objects, which callBackForServerSuccess casts back for
		// GET_INFOR.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<User>(json) {
					@Override
					public User parse(JSONObject jobj)
							throws DataParseException {
						return new User(jobj);
					}
				};
			}
		});
	}

	private void getProblem() {
		// Sends the question id as question_id with clienttype "2". The reply is parsed as a plain
		// BaseResult, so only its status and message are read later.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("clienttype", "2");
		params.put("question_id", id);
		RequestInformation information = RequestInformation.GET_QUESTION;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				log_w("question-->" + json);
				return new BaseResult(json);
			}
		});
	}

	@Override
	protected void findView() {
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		btn_gonback = (Button) findViewById(R.id.btn_goback);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_title = (TextView) findViewById(R.id.text_title);
		mom_age = (TextView) findViewById(R.id.mom_age);
		mom_name = (TextView) findViewById(R.id.mom_name);
		mom_state = (TextView) findViewById(R.id.mom_state);
		mom_baby = (TextView) findViewById(R.id.mom_baby);
		soundProgressBar = (SoundProgressBarTa) findViewById(R.id.sound);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		ll_audio = (LinearLayout) findViewById(R.id.ll_audio);
	}

	@Override
	protected void setListener() {
		// setTextSize(float) uses scaled pixels, so the left button label is 15sp.
		btn_left.setText("24小时专家团");
		btn_left.setTextSize(15);
		btn_right.setVisibility(View.GONE);

		btn_left.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
		btn_gonback.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		ll_audio.setOnClickListener(this);

		// The question itself comes from the intent extras, so it is shown without waiting for any
		// request.
		manageData2();
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			// The cast matches the MResult<User> built in getInfor's parse. The first object is
			// taken as the client, and until this runs user stays null.
			MResult<User> base = (MResult<User>) result;
			user = base.getObjects().get(0);
			log_w("user-->" + user);
			manageData(user);
			break;
		case TaskConstant.GET_QUESTION:
			log_w("question-re->" + result);
			// Only status 1 gets here (a refusal goes to callBackForServerFailed), so the chat
			// opens.
			if ("0".equals(result.getStatus())) {
				log_w("msg-->" + result.getMsg());
				XtomToastUtil.showShortToast(mContext, result.getMsg());
			} else {
				Intent it1 = new Intent(mContext, ChatActivity.class);
				// This needs the user from task 11; the reply button sends nothing until it is in.
				it1.putExtra("client_id", user.getId());
				it1.putExtra("chatservice_type", "2");
				it1.putExtra("packdetail_id", id);
				it1.putExtra("tonickname", user.getNickname());
				it1.putExtra("toAvatar", user.getAvatar());
				it1.putExtra("flag", "1");
				startActivity(it1);
			}
			break;
		default:
			break;
		}

	}

	private TextView mom_age, mom_name, mom_state, mom_baby;

	private void manageData(User userInfo) {
		// The nickname fills both the title and the name field; age, section name and district
		// name fill the other three.
		tv_title.setText(userInfo.getNickname());
		mom_name.setText(userInfo.getNickname());
		mom_age.setText(userInfo.getAge());
		mom_baby.setText(userInfo.getSectionname());
		mom_state.setText(userInfo.getDistrict_name());
	}

	@SuppressLint("NewApi")
	public void manageData2() {
		// Each part of the question is shown only when its extra is non-null and non-empty; absent
		// parts keep whatever state the layout gives them.
		if (content != null && content.length() != 0) {
			tv_msg.setText(content);
		}
		if (imgurl != null && imgurl.length() != 0) {
			iv_pic.setVisibility(View.VISIBLE);
			try {
				// The picture is loaded from imgurlbig at a 150x150 size. A malformed URL only
				// prints a stack trace, which leaves the view visible but without that image.
				URL pic = new URL(imgurlbig);
				BaseImageTask task = new BaseImageTask(iv_pic, pic, this,
						new XtomImageTask.Size(150, 150));
				imageWorker.loadImage(task);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		if (audiourl != null && audiourl.length() != 0) {
			log_w("audio--url" + audiourl);
			ll_audio.setVisibility(View.VISIBLE);
			soundProgressBar.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			// The player is only created when an audio URL is present. The ll_audio click handler
			// relies on player, and that view is only made visible in this branch.
			player = new VoicePlayer(mContext, audiourl, soundProgressBar);
			// The clip's length is read with a separate player, not the VoicePlayer that plays it.
			getMediaTime();
		}
	}

	/**
	 * Prepares a throwaway MediaPlayer on the audio URL and, once it is prepared, writes the
	 * duration in whole seconds. Integer division drops the remainder, so 7500 ms shows as 7''. If
	 * setting the source or starting preparation throws, the trace is printed and the time text is
	 * left unchanged.
	 */
	private void getMediaTime() {

		try {
			MediaPlayer mPlayer = new MediaPlayer();
			mPlayer.setDataSource(audiourl);
			// prepareAsync() reaches the audio source in the background and reports back when ready.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					tv_time.setText((mp.getDuration() / 1000) + "''");

					// The temporary player exists only to read the duration.
					mp.release();
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A refused question (status 0) comes here: its message is shown.
		if (taskID == TaskConstant.GET_QUESTION)
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.iv_pic:
			// Offers two choices from R.array.m_pic_biganddelete. Index 0 opens
			// ShowLargePicActivity with a one-item list holding imgurlbig, starting at position 0;
			// index 1 clears imgurl and hides the picture.
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setTitle(R.string.m_editpic);
			ab.setItems(R.array.m_pic_biganddelete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								ArrayList<String> imagelist = new ArrayList<String>();
								imagelist.add(imgurlbig);
								Intent intent = new Intent(mContext,
										ShowLargePicActivity.class);
								intent.putStringArrayListExtra("imagelist",
										imagelist);
								intent.putExtra("position", 0);
								startActivity(intent);
								break;
							case 1:
								imgurl = null;
								// INVISIBLE rather than GONE keeps the picture's space in the
								// layout. Only this screen's copy of imgurl is cleared, and no
								// request is sent.
								iv_pic.setVisibility(View.INVISIBLE);
								break;
							}
						}
					});
			ab.show();
			break;
		case R.id.ll_audio:
			// Each tap toggles playback: it stops a playing clip and otherwise starts it.
			if (player.isPlaying()) {
				player.stop();
			} else {
				player.start();
			}
			break;
		case R.id.btn_goback:
			finish();
			break;
		case R.id.btn_reply:
			if (user != null)
				getProblem();
			break;
		}
	}

	/**
	 * Binds each player to a VoicePlayListener so that its progress bar follows playback.
	 */
	private class VoicePlayer extends XtomVoicePlayer {

		public VoicePlayer(Context context, String path, SoundProgressBar spa) {
			super(context, path);
			setXtomVoicePlayListener(new VoicePlayListener(spa));
		}

	}

	/**
	 * Maps playback events to the progress bar: onStart starts it, and pause, stop, completion and
	 * error stop it, with an error also showing a toast. The null checks let the listener work
	 * without a bar. The download callbacks and onPlaying do nothing.
	 */
	private class VoicePlayListener implements XtomVoicePlayer.XtomVoicePlayListener {

		private SoundProgressBar spa;

		public VoicePlayListener(SoundProgressBar spa) {
			this.spa = spa;
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			if (spa != null)
				spa.start();
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
			if (spa != null)
				spa.stop();
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {
		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			if (spa != null)
				spa.stop();
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			if (spa != null)
				spa.stop();
		}

		@Override
		public void onError(XtomVoicePlayer player) {
			if (spa != null)
				spa.stop();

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

}
