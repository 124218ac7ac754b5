// Stand-in for the easemob (环信) SDK's com.easemob.chat.EMConversation: the logged-in user's
// messages with one peer, read from the on-device store.
package com.easemob.chat;

import java.util.List;

public class EMConversation {
	private String username;

	EMConversation(String username) {
		this.username = username;
	}

	public List<EMMessage> getAllMessages() {
		return EMChatManager.getInstance().getMessagesWith(username);
	}
}
