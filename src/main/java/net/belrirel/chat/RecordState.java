/*
 * Drives the on-screen recording indicator found in the given activity, switching its icon and
 * caption among four states and picking one of nine volume icons while recording. The state field
 * guards each setter, so a repeated call for the current state changes nothing. freshVolume only
 * acts in the recording state. hide either acts at once or waits one second and then hides the
 * panel through a handler message.
 */
package net.belrirel.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrirel.R;

import xtom.frame.XtomObject;

public class RecordState extends XtomObject {
	public final static int STATE_ING = 1;
	public final static int STATE_CANCEL = 2;
	public final static int STATE_SHORT = 3;
	public final static int STATE_LONG = 4;

	private Activity mActivity;
	private View mView;
	private ImageView mImageView;
	private TextView mTextView;
	private TextView time;
	private int state;

	@SuppressLint("HandlerLeak")
	private Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mView.setVisibility(View.INVISIBLE);
			super.handleMessage(msg);
		}
	};

	public RecordState(Activity activity) {
		this.mActivity = activity;
		init();
	}

	/**
	 * Expects the activity's layout to contain chat_state with these three children, or later
	 * calls fail on a null view; a new panel starts in STATE_ING.
	 */
	private void init() {
		mView = mActivity.findViewById(R.id.chat_state);
		mImageView = (ImageView) mView.findViewById(R.id.imageview);
		time = (TextView) mView.findViewById(R.id.m_textview_0);
		mTextView = (TextView) mView.findViewById(R.id.m_textview_1);
		this.state = STATE_ING;
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

	public void hide(final boolean delay) {
		if (!delay) {
			mView.setVisibility(View.INVISIBLE);
		} else {
			// The hide still happens one second later even if show() is called in between.
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					cancelHandler.sendEmptyMessage(1);
				}
			}, 1000);
		}
	}

	public void freshTime(int time) {
		// Shows the number followed by two apostrophes, for example 5 becomes 5''.
		this.time.setText(time + "''");
	}

	public void freshVolume(int volume) {
		if (state == STATE_ING) {
			// Buckets of ten, for example 35 is under 40 and shows volume_4; 80 or more shows
			// volume_9 and any negative value shows volume_1.
			if (volume < 10)
				mImageView.setImageResource(R.drawable.volume_1);
			else if (volume < 20)
				mImageView.setImageResource(R.drawable.volume_2);
			else if (volume < 30)
				mImageView.setImageResource(R.drawable.volume_3);
			else if (volume < 40)
				mImageView.setImageResource(R.drawable.volume_4);
			else if (volume < 50)
				mImageView.setImageResource(R.drawable.volume_5);
			else if (volume < 60)
				mImageView.setImageResource(R.drawable.volume_6);
			else if (volume < 70)
				mImageView.setImageResource(R.drawable.volume_7);
			else if (volume < 80)
				mImageView.setImageResource(R.drawable.volume_8);
			else
				mImageView.setImageResource(R.drawable.volume_9);
		}

	}

	public void setStateCancel() {
		if (state != STATE_CANCEL) {
			mImageView.setImageResource(R.drawable.luyin_cancel);
			time.setVisibility(View.VISIBLE);
			mTextView.setBackgroundResource(R.drawable.bg_chat_yuyin_cacel);
			mTextView.setText("松开手指，取消发送");
			state = STATE_CANCEL;
		}
	}

	/**
	 * Resets the icon to the lowest volume level and clears the background that the cancel state
	 * set on the caption.
	 */
	public void SetStateIng() {
		if (state != STATE_ING) {
			mImageView.setImageResource(R.drawable.volume_1);
			time.setVisibility(View.VISIBLE);
			mTextView.setBackgroundDrawable(null);
			mTextView.setText("手指上滑，取消发送");
			state = STATE_ING;
		}
	}

	/**
	 * The short and long states hide the time text and share one icon, differing only in caption
	 * and state value.
	 */
	public void SetStateShort() {
		if (state != STATE_SHORT) {
			mImageView.setImageResource(R.drawable.luyin_timeyichang);
			time.setVisibility(View.GONE);
			mTextView.setBackgroundDrawable(null);
			mTextView.setText("说话时间太短");
			state = STATE_SHORT;
		}
	}

	public void SetStateLong() {
		if (state != STATE_LONG) {
			mImageView.setImageResource(R.drawable.luyin_timeyichang);
			time.setVisibility(View.GONE);
			mTextView.setBackgroundDrawable(null);
			mTextView.setText("说话时间太长");
			state = STATE_LONG;
		}
	}

	public int getState() {
		return state;
	}

}
