// Stand-in for iFlytek's com.iflytek.cloud.SpeechUtility (SDK init with the app id; nothing to set up here).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null)
			utility = new SpeechUtility();
		return utility;
	}
}
