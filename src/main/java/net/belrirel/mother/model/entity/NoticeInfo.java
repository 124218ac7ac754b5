/*
 * Parses one notice into strings: its id, content, lookflag and regdate, the linked blog with its
 * content and title, the message type, floor, keytype, reply id and topic content, plus a
 * client_infor value and an avatar. A parsed notice logs itself. All values are read-only after
 * construction.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class NoticeInfo extends XtomObject {
	private String client_id;
	private String id;
	private String content;
	private String lookflag;
	private String regdate;
	private String blog_id;
	private String client_infor;
	private String avatar;
	private String blog_content;
	private String title;
	private String msgtype;
	private String floor;
	private String keytype;
	private String reply_id;
	private String topic_content;
	/**
	 * A null object leaves every field null and skips logging. Fourteen keys are read in sequence,
	 * and the first JSONException is rethrown as DataParseException. Keys read before the failure
	 * are set but are lost along with the object.
	 */
	public NoticeInfo(JSONObject jsonObject)  throws DataParseException {
		if (jsonObject!=null) {
			try {
				this.id=get(jsonObject, "id");
				this.content=get(jsonObject, "content");
				this.lookflag=get(jsonObject, "lookflag");
				this.regdate=get(jsonObject, "regdate");
				this.blog_id=get(jsonObject, "blog_id");
				this.client_infor=get(jsonObject, "client_infor");
				this.avatar=get(jsonObject, "avatar");
				this.blog_content=get(jsonObject, "blog_content");
				this.title=get(jsonObject, "title");
				this.msgtype=get(jsonObject, "msgtype");
				this.floor=get(jsonObject, "floor");
				this.keytype=get(jsonObject, "keytype");
				this.reply_id=get(jsonObject, "reply_id");
				this.topic_content=get(jsonObject, "topic_content");
				// This line runs only after every key has been read, so each logged notice is
				// complete.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
				}
		   }
		}
	public String getTopic_content() {
		return topic_content;
	}
	@Override
	public String toString() {
		return "NoticeInfo [id=" + id + ", content=" + content + ", lookflag="
				+ lookflag + ", floor=" + floor + ", keytype=" + keytype
				+ ", reply_id=" + reply_id + ", regdate=" + regdate
				+ ", blog_id=" + blog_id + ", client_id=" + client_id
				+ ", client_infor=" + client_infor + ", avatar=" + avatar
				+ ", blog_content=" + blog_content + ", title=" + title
				+ ", msgtype=" + msgtype + ", topic_content="+topic_content+"]";
	}
	public String getFloor() {
		return floor;
	}
	public String getKeytype() {
		return keytype;
	}
	public String getReply_id() {
		return reply_id;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getTitle() {
		return title;
	}
	public String getMsgtype() {
		return msgtype;
	}
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getLookflag() {
		return lookflag;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getBlog_id() {
		return blog_id;
	}
	public String getClient_infor() {
		return client_infor;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getBlog_content() {
		return blog_content;
	}
}
