// Stand-in for the Alipay SDK's com.alipay.android.app.sdk.AliPay: billing cannot be had, so every
// payment answers "not paid" (6001, cancelled). Nothing is posted to the given Handler.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
