// Stand-in for the easemob (环信) SDK's com.easemob.chat.EMChat: init hands the context to the
// on-device EMChatManager.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	// There is no server session to restore, so auto login has nothing to do.
	public void setAutoLogin(boolean autoLogin) {
	}
}
