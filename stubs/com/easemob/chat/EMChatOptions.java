// Stand-in for the easemob (环信) SDK's com.easemob.chat.EMChatOptions: read acks need a server, so no-op.
package com.easemob.chat;

public class EMChatOptions {
	public void setRequireAck(boolean requireAck) {
	}
}
