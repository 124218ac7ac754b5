// Stand-in for the easemob (环信) SDK's com.easemob.chat.EMChatManager. No chat server can be had:
// messages live in one JSON file in the app's files dir and are delivered on this device.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	String currentUser;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private List<Intent> pending = new ArrayList<Intent>();
	private EMChatOptions chatOptions = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	void init(Context context) {
		this.context = context;
		pending.clear();
		loadAllConversations();
	}

	// Any user id logs in; the callback is posted to the main thread.
	public void login(String username, String password, EMCallBack callBack) {
		currentUser = username;
		post(callBack);
	}

	public void logout(EMCallBack callBack) {
		currentUser = null;
		post(callBack);
	}

	private void post(final EMCallBack callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null)
					callBack.onSuccess();
			}
		});
	}

	// Reads the store back from its file.
	public synchronized void loadAllConversations() {
		messages.clear();
		File file = getFile();
		if (!file.exists())
			return;
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
			for (int i = 0; i < array.length(); i++)
				messages.add(EMMessage.fromJson(array.getJSONObject(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File getFile() {
		return new File(context.getFilesDir(), "easemob_messages.json");
	}

	/**
	 * Stores the message, which so lands in the sender's conversation with the recipient and in the
	 * recipient's conversation with the sender. A recipient logged in here gets the new-message
	 * broadcast; one logged out gets it after his next login (see getNewMessageBroadcastAction).
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		final boolean toMe = message.getTo() != null && message.getTo().equals(currentUser);
		message.delivered = toMe;
		synchronized (this) {
			messages.add(message);
			save();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toMe)
					broadcast(message);
				if (callBack != null)
					callBack.onSuccess();
			}
		});
	}

	private void save() {
		try {
			JSONArray array = new JSONArray();
			for (EMMessage m : messages)
				array.put(m.toJson());
			FileOutputStream out = new FileOutputStream(getFile());
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each message's broadcast goes out once the one before it was handled, in the order they came: the app's
	// receivers run on the main thread, so the next one is sent from a task queued behind the one before.
	private void broadcast(EMMessage message) {
		Intent intent = new Intent(getAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.setPackage(context.getPackageName());
		pending.add(intent);
		if (pending.size() == 1)
			sendFirst();
	}

	private void sendFirst() {
		context.sendOrderedBroadcast(pending.get(0), null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending.remove(0);
				if (!pending.isEmpty())
					sendFirst();
			}
		});
	}

	// The logged-in user's messages that arrived while he was logged out, broadcast as live ones.
	private synchronized void deliverOffline() {
		boolean any = false;
		for (EMMessage m : messages)
			if (!m.delivered && m.getTo() != null && m.getTo().equals(currentUser)) {
				m.delivered = any = true;
				broadcast(m);
			}
		if (any)
			save();
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages)
			if (m.getMsgId().equals(msgId))
				return m;
		return null;
	}

	synchronized List<EMMessage> getMessagesWith(String username) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		for (EMMessage m : messages)
			if (isBetween(m, currentUser, username) || isBetween(m, username, currentUser))
				list.add(m);
		return list;
	}

	private static boolean isBetween(EMMessage m, String from, String to) {
		return from != null && to != null && from.equals(m.getFrom()) && to.equals(m.getTo());
	}

	public EMConversation getConversation(String username) {
		return new EMConversation(username);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	// With no server there are no connection events, and never a conflict (-1014).
	public void addConnectionListener(EMConnectionListener listener) {
	}

	public void removeConnectionListener(EMConnectionListener listener) {
	}

	/**
	 * A chat server hands a user his offline messages after login; the SDK broadcasts them once the app
	 * has set up its receiver, which the app does right after asking for this action: so they follow it.
	 */
	public String getNewMessageBroadcastAction() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliverOffline();
			}
		});
		return getAction();
	}

	private String getAction() {
		return "easemob.newmsg." + context.getPackageName();
	}
}
