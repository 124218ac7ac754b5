// Stand-in for the easemob (环信) SDK's com.easemob.chat.EMGroupManager: the app has no groups, no-op.
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
