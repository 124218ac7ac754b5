/*
 * Wires up a chat input bar found under the activity's chat_input view, and routes text, image
 * paths and recorded voice file paths to one OnSendListener. The bar has two modes: text (edit
 * field and keyboard) and voice (a press-to-record box), and the keyboard and voice buttons switch
 * between them. Pressing and holding the record box drives a Recorder through RecordTouchListener.
 * The Recorder reports back through OnRecordListener, which updates a RecordState overlay and
 * decides whether to send the clip or delete its temp file. The image button only hides the
 * keyboard and hands off to AlertImageWay; sendImage is public for callers outside this class.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.belrirel.chat.RecordState;
import net.belrirel.chat.Recorder;
import net.belrirel.mother.AlertImageWay;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;

public class ChatSiliaoInput extends XtomObject{
	private Activity activity;

	private EditText mEditText;
	private InputMethodManager mInputMethodManager;
	private Button keyboardButton,voiceButton,imageButton,sendButton;
	private CheckBox recordBox;
	private LinearLayout mLayout;
	/**
	 * The activity's content view must already be set, because init looks up every control at once
	 * and setListener dereferences them.
	 */
	public ChatSiliaoInput(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		mInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		findView();
		setListener();
	}

	private void findView() {
		// Controls are looked up inside the chat_input container, not the activity root, so their
		// ids only need to be unique within that container.
		View inputView = activity.findViewById(R.id.chat_input);
		
		keyboardButton = (Button) inputView.findViewById(R.id.m_button_1);
		voiceButton = (Button) inputView.findViewById(R.id.m_button_0);
		imageButton = (Button) inputView.findViewById(R.id.m_button_2);
		recordBox = (CheckBox) inputView.findViewById(R.id.m_button_3);
		sendButton = (Button) inputView.findViewById(R.id.m_button_4);
		mEditText = (EditText) inputView.findViewById(R.id.edittext);
		mLayout = (LinearLayout)inputView.findViewById(R.id.m_layout_0);
		
	}
	
	public void hideSoftInput(){
		mInputMethodManager.hideSoftInputFromWindow(
				mEditText.getWindowToken(), 0);
	}
	private void setListener() {
		keyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to text mode; the voice handler below does the reverse, so the keyboard
				// and voice buttons always swap and only one of them shows.
				keyboardButton.setVisibility(View.INVISIBLE);
				mLayout.setVisibility(View.VISIBLE);
				recordBox.setVisibility(View.INVISIBLE);
				voiceButton.setVisibility(View.VISIBLE);
				// Focus comes before showSoftInput so that the keyboard attaches to the edit
				// field.
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
			}
		});
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardButton.setVisibility(View.VISIBLE);
				mLayout.setVisibility(View.INVISIBLE);
				recordBox.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.INVISIBLE);
				hideSoftInput();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text goes on as typed, even when it is empty; sendText clears the field
				// afterwards.
				String s = mEditText.getText().toString();
				sendText(s);
			}
		});
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideSoftInput();
			    AlertImageWay.show_m(activity);
			}
		});
		recordBox.setOnTouchListener(new RecordTouchListener());
	}

	
	/**
	 * One instance owns the Recorder and the RecordState overlay, and it shares that overlay with
	 * OnRecordListener.
	 */
	private class RecordTouchListener implements View.OnTouchListener{
		private long startTime;
		private Runnable recordRunnable = new Runnable() {
			@Override
			public void run() {
				recorder.startRecording();
			}
		};
		private float y;
		/**
		 * Field initializers run before the constructor body, so mState already exists when the
		 * constructor hands it to OnRecordListener.
		 */
		private RecordState mState = new RecordState(activity);
		private Recorder recorder;
		public RecordTouchListener() {
			recorder = new Recorder(activity.getApplicationContext());
			recorder.setOnRecordListener(new OnRecordListener(mState));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordBox.setChecked(true);
				imageButton.setEnabled(false);
				keyboardButton.setEnabled(false);
				startTime = System.currentTimeMillis();
				// Recording starts only after a 200 ms hold, so a quick tap never starts the
				// recorder.
				v.postDelayed(recordRunnable, 200);
				break;
			case MotionEvent.ACTION_MOVE:
				// y is measured from the record box's top. A negative value means the finger is
				// above the box, which marks the clip as cancelled, and moving back restores the
				// recording state; neither change happens once the state is STATE_LONG.
				y = event.getY();
				if (y >= 0) {
					if(mState.getState() != RecordState.STATE_LONG)
						mState.SetStateIng();
				} else {
					if(mState.getState() != RecordState.STATE_LONG)
						mState.setStateCancel();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				recordBox.setChecked(false);
				imageButton.setEnabled(true);
				keyboardButton.setEnabled(true);
				long time = System.currentTimeMillis() - startTime;
				// Release after 150 ms removes the pending start, so the recorder never runs;
				// release after 250 ms stops the recorder, which leads to onStop.
				if (time > 200) {
					recorder.stopRecording();
				} else {
					v.removeCallbacks(recordRunnable);
				}
				break;
			}
			// Consuming every event stops the CheckBox from toggling itself, so its checked state
			// follows the finger only.
			return true;
		}
	}

	private class OnRecordListener implements Recorder.OnRecordListener {
		RecordState mState;
		/**
		 * Clip length in whole seconds, set in onStop before isTimeShort and isCanSend read it.
		 */
		int time;

		public OnRecordListener(RecordState mState) {
			super();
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
			// Integer division truncates, so 2999 ms shows as 2.
			mState.freshTime(recorder.getTime() / 1000);
		}

		@Override
		public void onStop(Recorder recorder, boolean isTimeout) {
			time = recorder.getTime() / 1000;
			// A 2500 ms clip gives time 2, which is short, so the file is deleted and the short
			// warning shows unless cancelled. A 3000 ms clip gives 3 and is sent unless the finger
			// ended above the box.
			if (isCanSend()) {
				mState.hide(false);
				sendVoice(recorder.getFilePath());
			} else {
				recorder.deleteTempFile();
				if( isTimeShort() && mState.getState() != RecordState.STATE_CANCEL){
				mState.SetStateShort();
				mState.hide(true);}
				else{
					mState.hide(false);
				}
			}
		}

		@Override
		public void onError(Recorder recorder) {
			// Only a toast is shown; the overlay state is left unchanged here.
			XtomToastUtil.showShortToast(activity, "录音出错啦");
		}

		private boolean isTimeShort() {
			// A length of 2 or less, meaning under 3000 ms before truncation, counts as too short.
			return time <= 2;
		}
		private boolean isCanSend() {
			return !(isTimeShort() || mState.getState() == RecordState.STATE_CANCEL);
		}
	}

	/**
	 * The listener is optional, but the field is cleared either way, so the text is lost when no
	 * listener is set.
	 */
	private void sendText(String text) {
		if (onSendListener != null)
			onSendListener.onSendText(text);
		mEditText.setText(null);
	}

	public void sendImage(String path) {
		if (onSendListener != null)
			onSendListener.onSendImage(path);
	}

	private void sendVoice(String path) {
		if (onSendListener != null) {
			onSendListener.onSendVoice(path);
		}
	}
	/**
	 * Disables the edit field, the mode and image buttons and the record box; the send button
	 * keeps its state.
	 */
	public void unEnabled(){
		keyboardButton.setEnabled(false);
		imageButton.setEnabled(false);
		mEditText.setEnabled(false);
		voiceButton.setEnabled(false);
		recordBox.setEnabled(false);
	}
	public OnSendListener getOnSendListener() {
		return onSendListener;
	}
	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
	}

	/**
	 * Single listener, which may be null; each send method checks it before calling.
	 */
	private OnSendListener onSendListener;

	public interface OnSendListener {
		public void onSendText(String text);

		public void onSendImage(String path);

		public void onSendVoice(String path);
	}

}
