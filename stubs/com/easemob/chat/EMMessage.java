// Stand-in for the easemob (环信) SDK's com.easemob.chat.EMMessage: a chat message with its
// String/int/boolean attributes, stored as JSON by the on-device EMChatManager.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE
	}

	private Type type;
	private MessageBody body;
	String msgId;
	private String from;
	private String to;
	long msgTime;
	// Broadcast to the recipient (at once when logged in here, else after his next login).
	boolean delivered;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	// The sender is the user logged in now.
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().currentUser;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null)
			throw new EaseMobException("attribute " + key + " not found");
		return value.toString();
	}

	public int getIntAttribute(String key) throws EaseMobException {
		try {
			return Integer.parseInt(getStringAttribute(key));
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + key + " is not an int");
		}
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", msgId).put("from", from).put("to", to).put("time", msgTime)
				.put("type", type.name()).put("attrs", new JSONObject(attributes)).put("delivered", delivered);
		// Only a text body is written, so an image or voice message reloads with a null body,
		// unlike the SDK, which keeps every body type.
		if (body instanceof TextMessageBody)
			json.put("body", ((TextMessageBody) body).getMessage());
		return json;
	}

	static EMMessage fromJson(JSONObject json) throws JSONException {
		EMMessage message = new EMMessage(Type.valueOf(json.getString("type")));
		message.msgId = json.getString("id");
		message.from = json.optString("from", null);
		message.to = json.optString("to", null);
		message.msgTime = json.getLong("time");
		message.delivered = json.optBoolean("delivered");
		if (json.has("body"))
			message.body = new TextMessageBody(json.getString("body"));
		JSONObject attrs = json.getJSONObject("attrs");
		Iterator<String> keys = attrs.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			message.attributes.put(key, attrs.get(key));
		}
		return message;
	}
}
