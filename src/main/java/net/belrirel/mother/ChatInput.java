/*
 * Wires the chat input bar found under layout_input in the given activity: a text field capped at
 * 140 characters, a picture button and a press-and-hold voice button. Holding the voice button
 * past 200 ms starts a Recorder, and releasing it stops the recording. The record listener then
 * uses the duration and the shared RecordState to decide whether the file goes to the
 * OnSendListener or is deleted. Image paths arrive from outside through sendImage. Both kinds of
 * send are dropped when no listener is set.
 */
package net.belrirel.mother;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.belrirel.R;
import net.belrirel.chat.RecordState;
import net.belrirel.chat.Recorder;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;

public class ChatInput extends XtomObject {
	private Activity activity;
	private InputMethodManager mInputMethodManager;

	private EditText et_msg;
	private TextView tv_pic;
	private TextView tv_sounds;

	private OnSendListener onSendListener;

	public ChatInput(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		mInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		findView();
		setListener();
	}

	/**
	 * The activity's content view must already contain layout_input, because the lookups run
	 * during construction.
	 */
	private void findView() {
		View inputView = activity.findViewById(R.id.layout_input);
		tv_pic = (TextView) inputView.findViewById(R.id.tv_pic);
		tv_sounds = (TextView) inputView.findViewById(R.id.tv_sounds);
		et_msg = (EditText) inputView.findViewById(R.id.et_msg);
	}

	private void setListener() {
		et_msg.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			private boolean isEdit = true;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the text reference so afterTextChanged can check its length.
				temp = s;
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = et_msg.getSelectionStart();
				selectionEnd = et_msg.getSelectionEnd();
				Log.i("gongbiao1",selectionStart+"");
				// Deletes the character before the cursor, puts the text back and restores the
				// cursor clamped to the new length. For example, a 141st character typed at the
				// end leaves the cursor at 141, so range 140..141 is removed and the cursor ends
				// at min(141, 140) = 140; the setText call fires this watcher again, but at 140
				// characters nothing more happens.
				if (temp.length() >140 ) {
					Toast.makeText(activity, "字数超过140",Toast.LENGTH_SHORT).show();
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					et_msg.setText(s);
					et_msg.setSelection(Math.min(tempSelection, et_msg.getText().length()));
				}
			}
		});

		et_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap on the field shows the keyboard, keeping what was typed.
				et_msg.requestFocus();
				mInputMethodManager.showSoftInput(et_msg,
						InputMethodManager.SHOW_FORCED);
			}
		});

		tv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes the keyboard before AlertImageWay opens over the screen.
				hideSoftInput();
				AlertImageWay.show_m(activity);
			}
		});

		tv_sounds.setOnTouchListener(new RecordTouchListener());
	}

	private class RecordTouchListener implements View.OnTouchListener {
		/**
		 * Posted with a delay on press, so a quick tap never starts the recorder.
		 */
		private Runnable recordRunnable = new Runnable() {
			@Override
			public void run() {
				recorder.startRecording();
			}
		};

		private RecordState mState = new RecordState(activity);
		private Recorder recorder = new Recorder(
				activity.getApplicationContext());

		public RecordTouchListener() {
			// Gives the listener the same mState that onTouch changes, so a drag-to-cancel made
			// during recording decides what onStop does.
			recorder.setOnRecordListener(new OnRecordListener(mState));
		}

		private float y;
		private long startTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTime = System.currentTimeMillis();
				v.postDelayed(recordRunnable, 200);
				break;
			case MotionEvent.ACTION_MOVE:
				y = event.getY();
				// y is measured from the button's top, so dragging above the button marks the
				// recording as cancelled and moving back onto it restores the recording state.
				// STATE_LONG is never overwritten here.
				if (y >= 0) {
					if (mState.getState() != RecordState.STATE_LONG) {
						mState.SetStateIng();
					}
				} else {
					if (mState.getState() != RecordState.STATE_LONG)
						mState.setStateCancel();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				long time = System.currentTimeMillis() - startTime;
				// A release within 200 ms removes the pending start, so no recording exists to
				// stop; a later release stops the recorder, which then reports through onStop.
				if (time <= 200) {
					v.removeCallbacks(recordRunnable);
				} else {
					recorder.stopRecording();
				}
				break;
			}
			// Consumes every event so that MOVE and UP keep arriving for this button.
			return true;
		}
	}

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
			mState.freshTime(recorder.getTime() / 1000);
		}

		@Override
		public void onStop(Recorder recorder, boolean isTimeout) {
			// Whole seconds from integer division: 2999 ms gives 2.
			time = recorder.getTime() / 1000;
			if (isCanSend()) {
				mState.hide(false);
				sendVoice(recorder.getFilePath());
			} else {
				recorder.deleteTempFile();
				// A discarded recording that is too short and not cancelled shows the short-state
				// prompt and passes true to hide; a cancelled one passes false.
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
			XtomToastUtil.showShortToast(activity, "录音出错啦");
		}

		private boolean isTimeShort() {
			// At most 2 whole seconds counts as short, so a recording under 3000 ms is never sent.
			return time <= 2;
		}

		private boolean isCanSend() {
			return (!isTimeShort() && mState.getState() != RecordState.STATE_CANCEL);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		// Uses the text field's window token, which works whichever view currently holds focus.
		mInputMethodManager.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
	}

	/**
	 * 发送图片消息
	 */
	public void sendImage(String imgPath) {
		// Called from outside once an image path is known.
		if (onSendListener != null) {
			onSendListener.onSendImage(imgPath);
		}
	}

	/**
	 * 发送录音消息
	 */
	private void sendVoice(String voicePath) {
		if (onSendListener != null) {
			onSendListener.onSendVoice(voicePath);
		}
	}

	public OnSendListener getOnSendListener() {
		return onSendListener;
	}

	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
	}

	public interface OnSendListener {
		public void onSendText(String content);

		public void onSendImage(String imagePath);

		public void onSendVoice(String voicePath);
	}
}
