// Stand-in for the easemob (环信) SDK's com.easemob.chat.TextMessageBody: the text of a message.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
