/*
 * Sends chat messages over a Smack XMPP chat on a background thread and reports each result to a
 * ChatSendListener through a Handler. sendMsg starts a SendThread. The thread creates the Chat to
 * recvJID if none exists, then sends the message by the group, private text or private file route.
 * It posts what=1 when the send finishes and what=2 on any exception. Every route copies the
 * ChatMessage metadata into Message properties through set_msg_core. The chat field is shared by
 * all send threads and is reset to null after a failure.
 */
package net.belrirel.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatMessage;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import xtom.frame.XtomActivity;
import xtom.frame.XtomObject;

@SuppressLint("HandlerLeak")
public class ChatClient extends XtomObject {
	
    public static final int GROUP 		= 0;
    public static final int PRIVATE_TEXT = 1;
    public static final int PRIVATE_FILE = 2;
	
	private Chat  				chat;
    private Handler 			handler;
	
	private String 				recvJID;
	private ChatSendListener 	listener;
	private Context 			context;

	/**
	 * 构造函数 
	 * @param parmJID 发送对象ID
	 * @param listener 发送监听接口
	 * @param context 上下文信息
	 */
	public ChatClient(String parmJID,ChatSendListener listener,Context context) {
		// Builds the peer address from the bare ID and the chat host in SysCache; for example
		// "123" and host "h" give "123@h".
		this.recvJID 	= parmJID+"@"+SysCache.getSysInfo().getSys_chat_ip();
		this.listener 	= listener;
		// Keeps the application context, so the client does not hold on to the caller's activity.
		this.context 	= context.getApplicationContext();
		// The no-argument Handler binds to the constructing thread's Looper, so the listener
		// callbacks run on that thread; construct this on a Looper thread such as the main thread.
		this.handler 	= new ChatHandler(this);
	}
	
	/**
	 * 判断网络是否连接
	 * @return
	 */
	private boolean hasNetWork() {
		boolean result = true;
		// Only an XtomActivity listener can report the network state; any other listener makes
		// this return true.
		if (this.listener instanceof XtomActivity) {
			XtomActivity activity = (XtomActivity) this.listener;
			result = activity.hasNetWork();
		}
		return result;
	}
	
	/**
	 * 发送消息过程
	 * @param cMessage
	 * @param type
	 */
	public void sendMsg(ChatMessage cMessage,int type) {
		// Each call starts its own thread, so concurrent sends have no guaranteed order.
		new SendThread(cMessage,type).start();
	}
	
	/**
	 * 私有对象消息发送方法，不能在主线程中调用本方法
	 * @param cMessage
	 */
	private void send_msg(ChatMessage cMessage) throws Exception {
		Message tempMsg = new Message();
		tempMsg.setBody(cMessage.getStanza());
		set_msg_core(tempMsg, cMessage);
		
		String packdetail_id = cMessage.getPackdetail_id();
		log_w("tempMsg-packdetail_id->"+cMessage.getPackdetail_id()+"");
		// The packdetail_id, endflag and isQuestion properties are added only when the message has
		// a packdetail_id.
		if (packdetail_id != null) {
			tempMsg.setProperty("packdetail_id", packdetail_id);
			tempMsg.setProperty("endflag", cMessage.getEndflag());
			log_w("tempMsg-question->"+cMessage.getIsQuestion()+"");
			tempMsg.setProperty("isQuestion", cMessage.getIsQuestion());
		}
		// chat is assigned by SendThread.run before it dispatches here.
		chat.sendMessage(tempMsg);
	}
	
	/**
	 * 群组消息发送方法，不能在主线程中调用本方法
	 * @param cMessage
	 */
	private void sendMsgByGroup(ChatMessage cMessage) throws Exception {
		Message tempMsg = new Message();
		tempMsg.setType(Message.Type.chat);
		// The target is the group's broadcast address, tojid@broadcast.<chat host>.
		tempMsg.setTo(cMessage.getTojid()+"@broadcast."+SysCache.getSysInfo().getSys_chat_ip());
		tempMsg.setBody(cMessage.getStanza());
		set_msg_core(tempMsg, cMessage);
	}
	
	/**
	 * 发送文件消息处理
	 * @param cMessage
	 */
	private void send_msgbyfile(ChatMessage cMessage) throws Exception {
		String xtompacktype = cMessage.getXtompacktype();
		
		//如果是图片或音频消息格式
		if (xtompacktype.equals("image") || xtompacktype.equals("audio")) {
			// The string from ChatFunction.GetStrFromFile for the stanza becomes the payload that
			// is split into slices.
			String totalBase64Str = ChatFunction.GetStrFromFile(cMessage.getStanza());
			// Slices hold PACKAGE_SIZE*1024 characters; with 60 that is 61440, so a
			// 150000-character string gives ceil(2.44)=3 slices, and an empty string gives 0 and
			// takes the single-message branch.
			int totalCount = (int) Math.ceil(totalBase64Str.length() / (double) (ChatConfig.PACKAGE_SIZE * 1024));
			if (totalCount > 1) {
				for (int i = 0; i < totalCount; i++) {
					int startIndex = i * ChatConfig.PACKAGE_SIZE * 1024;
					int endIndex = 0;
					// Only the last slice runs to the end of the string; in the example it spans
					// 122880..150000, which is 27120 characters.
					if (i < totalCount - 1) {
						endIndex = (i + 1) * ChatConfig.PACKAGE_SIZE * 1024;
					} else {
						endIndex = totalBase64Str.length();
					}
					String subBast64Str = totalBase64Str.substring(startIndex,endIndex);
					//封装消息对象,设置小包属性
					Message tempMsg = new Message();
					tempMsg.setBody(subBast64Str);
					// Count and sequence are written onto cMessage before set_msg_core so each
					// slice carries them; after the loop cMessage keeps the last sequence number.
					cMessage.setXtompackcount(String.valueOf(totalCount));
					cMessage.setXtompackseq(String.valueOf(i));
					set_msg_core(tempMsg, cMessage);
					
					String packdetail_id = cMessage.getPackdetail_id();
					if (packdetail_id != null) {
						tempMsg.setProperty("packdetail_id", packdetail_id);
						tempMsg.setProperty("endflag", cMessage.getEndflag());
						tempMsg.setProperty("isQuestion", cMessage.getIsQuestion());
					}
					
					chat.sendMessage(tempMsg);
					log_i("发送序号："+i+" 内容：\n"+subBast64Str);
				}
			} else {
				// A payload that fits in one slice is sent unsplit, with whatever count and
				// sequence cMessage already holds.
				Message tempMsg = new Message();
				tempMsg.setBody(totalBase64Str);
				set_msg_core(tempMsg, cMessage);
				
				String packdetail_id = cMessage.getPackdetail_id();
				if (packdetail_id != null) {
					tempMsg.setProperty("packdetail_id", packdetail_id);
					tempMsg.setProperty("endflag", cMessage.getEndflag());
					tempMsg.setProperty("isQuestion", cMessage.getIsQuestion());
				}
				
				chat.sendMessage(tempMsg);
			}
		} else {
			// Other pack types send nothing but throw no exception, so SendThread still reports
			// success.
			log_w("xtompacktype格式非法");
		}
	}
	
	/**
	 * 设置消息属性
	 * @param tempMsg
	 * @param cMessage
	 */
	private void set_msg_core(Message tempMsg,ChatMessage cMessage) throws XMPPException {
		//设置消息类型
		tempMsg.setProperty("xtompacktype", cMessage.getXtompacktype());
		//设置消息组ID
		tempMsg.setProperty("xtompackid", cMessage.getXtompackid());
		//设置单元包数量属性
		tempMsg.setProperty("xtompackcount", cMessage.getXtompackcount());
		//设置单元包顺序属性
		tempMsg.setProperty("xtompackseq", cMessage.getXtompackseq());
		//设置用户昵称
		tempMsg.setProperty("xtomnickname", cMessage.getXtomnickname());
		//设置用户头像
		tempMsg.setProperty("xtomavatar", cMessage.getXtomavatar());
		//设置用户客户端类型
		tempMsg.setProperty("xtomclienttype", cMessage.getXtomclienttype());
		//设置聊天类型 单聊 还是 群聊
		tempMsg.setProperty("xtomchattype", cMessage.getXtomchattype());
		//设置群昵称
		tempMsg.setProperty("xtomgroupname", cMessage.getXtomgroupname());
		//设置群头像
		tempMsg.setProperty("xtomgroupimage", cMessage.getXtomgroupimage());
	}
	
	//************************** 内部类部分 ***************************
	
	/**
	 * 发送线程
	 */
    private class SendThread extends Thread {
        private ChatMessage cMessage;
        private int type;
        public SendThread(ChatMessage cMessage,int type) {
        	this.cMessage = cMessage;
        	this.type 	  = type;
        }
        public void run() {
        	// The message is obtained before the try so the success path and the failure path both
        	// carry the same ChatMessage.
        	android.os.Message message = handler.obtainMessage();
            message.obj = cMessage;
        	try {
        		// The chat is created lazily on first use or after a failure; the null argument
        		// registers no incoming message listener.
        		if (chat == null)
        			chat = ChatConnection.getConnection().getChatManager().createChat(recvJID, null);
        		// A type outside the three constants sends nothing and still falls through to
        		// what=1.
        		switch(type) {
        		case GROUP: 		sendMsgByGroup(cMessage);break;
        		case PRIVATE_TEXT: 	send_msg(cMessage);break;
        		case PRIVATE_FILE:  send_msgbyfile(cMessage);break;
        		}
        		message.what = 1;
        		handler.sendMessage(message);
            } catch (Exception e) {
            	// Any send error drops the chat reference; the next send creates it again.
            	chat = null;
            	message.what = 2;
        		handler.sendMessage(message);
            }
        }
    }
    
    /**
     * 聊天处理句柄
     */
	private static class ChatHandler extends Handler {
		ChatClient client;
		public ChatHandler(ChatClient client) {
			this.client = client;
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			// The what codes map to the listener callbacks: 0 noConnect, 1 success and 2 failure,
			// all run on the handler's Looper thread.
			switch (msg.what) {
				case 0: client.listener.noConnect((ChatMessage)msg.obj);break;
				case 1: client.listener.sucess((ChatMessage)msg.obj);break;
				case 2: client.listener.failed((ChatMessage)msg.obj);break;
			}
			super.handleMessage(msg);
		}
	}
}
