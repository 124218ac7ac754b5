/*
 * Callbacks reporting whether sending a chat message succeeded, failed, or lacked a connection.
 */
package net.belrirel.chat;

import net.belrirel.model.entity.ChatMessage;

public interface ChatSendListener {
	public void sucess(ChatMessage chatmsg);
	public void failed(ChatMessage chatmsg);
	public void noConnect(ChatMessage chatmsg);
}
