// Stand-in for iFlytek's com.iflytek.cloud.ui.RecognizerDialog (dictation dialog, microphone as a
// device). show() delivers 500 ms later on the main thread the text set by setMicrophoneInput
// (for tests) as one IAT JSON result with isLast true, or SpeechError 10118 when none is set.
// The dialog closes on delivery; nothing is delivered if it was closed before.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog extends Dialog {

	private static volatile String microphoneInput;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	/**
	 * The InitListener is never called here, unlike iFlytek's dialog, which reports its init
	 * result to it.
	 */
	public RecognizerDialog(Context context, InitListener listener) {
		super(context);
	}

	/** What the microphone will hear next; null for silence. */
	public static void setMicrophoneInput(String text) {
		microphoneInput = text;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isShowing())
					return;
				dismiss();
				if (listener == null)
					return;
				String text = microphoneInput;
				if (text == null) {
					listener.onError(new SpeechError(10118, "您好像没有说话哦"));
				} else {
					listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
							+ JSONObject.quote(text) + "}]}]}"), true);
				}
			}
		}, 500);
	}
}
