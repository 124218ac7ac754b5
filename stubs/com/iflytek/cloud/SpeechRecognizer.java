// Stand-in for iFlytek's com.iflytek.cloud.SpeechRecognizer. The app only sets parameters on it;
// the stand-in RecognizerDialog does the dictation, so the parameters change nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

	private SpeechRecognizer() {
	}

	/**
	 * The InitListener is never called here, unlike iFlytek's, which gets the init code.
	 */
	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}
}
