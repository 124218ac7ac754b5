/*
 * Holds one chat session's identifiers and display fields and forwards per-session queries and
 * updates to HuanXinChatDBClient. Each such method fetches the client for the given context,
 * stores it in mClient, and passes a chatter id. The unread-count, message-count and last-message
 * methods use this object's chatter. getAllMsgAboutChatter, remove_session and updateUnread take
 * the chatter as a parameter instead, which may differ from this session's own.
 */
package net.belrirel.chathx.db;

import android.content.Context;

import com.easemob.chat.EMMessage;

import java.util.List;

public class ChatSession {

	private String chatter;// 会话id
	private String nickname; // 昵称
	private String chatservice_type;
	private String packdetail_id;
	private String avatar;

	/**
	 * Reassigned by every database method before use, so it only caches the most recent client.
	 */
	HuanXinChatDBClient mClient;

	public ChatSession(String chatter, String nickname,
			String chatservice_type, String packdetail_id, String avatar) {
		super();
		this.chatter = chatter;
		this.nickname = nickname;
		this.chatservice_type = chatservice_type;
		this.packdetail_id = packdetail_id;
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		return "ChatSession [chatter=" + chatter + ", nickname=" + nickname
				+ ", chatservice_type=" + chatservice_type + ", packdetail_id="
				+ packdetail_id + ", avatar=" + avatar + "]";
	}

	public String getChatter() {
		return chatter;
	}

	public void setChatter(String chatter) {
		this.chatter = chatter;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getChatservice_type() {
		return chatservice_type;
	}

	public void setChatservice_type(String chatservice_type) {
		this.chatservice_type = chatservice_type;
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}

	public void setPackdetail_id(String packdetail_id) {
		this.packdetail_id = packdetail_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	// 获取与会话关联的未读消息数量
	public int getUnreadCount(Context context) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getUnReadCount(chatter);
	}

	// 获取与会话关联的消息数量
	public int getMsgCount(Context context) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getMsgCount(chatter);
	}

	// 获取与会话关联的最后一条消息
	public EMMessage getLastMsg(Context context) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getLastMsg(chatter);
	}

	// 获取与指定会话关联的全部消息
	public List<String> getAllMsgAboutChatter(Context context, String chatter) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getAllMsgAboutChatter(chatter);
	}

	/**
	 * Deletes the session record first and then its messages, passing the same chatter to both
	 * calls.
	 */
	public void remove_session(Context context, String chatter) {
		mClient = HuanXinChatDBClient.get(context);
		mClient.deleteChat_M(chatter);
		mClient.deleteMsg(chatter);// 级联删除
	}

	public void updateUnread(Context context, String chatter) {
		mClient = HuanXinChatDBClient.get(context);
		mClient.updateUnreadStatus(chatter);
	}

}
