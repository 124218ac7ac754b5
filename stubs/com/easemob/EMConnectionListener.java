// Stand-in for the easemob (环信) SDK's com.easemob.EMConnectionListener (error -1014: logged in elsewhere).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
