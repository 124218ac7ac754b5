/*
 * Holds one topic sign-up record read from a JSON object with the inherited get helper, one field
 * per key of the same name. A null object leaves every field null. A JSONException from any key
 * aborts the whole record as a DataParseException. Each parsed record is logged through toString,
 * and only the review status has a setter.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ApplyTopicInfo extends XtomObject {
	private String checktype;	//报名审核状态
	private String regdate;		//报名时间
	private String topic_id;	//话题id
	private String title;		//话题标题
	private String client_infor;//话题创建者昵称
	private String avatar;		//话题图片
	
	public ApplyTopicInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				checktype = get(jsonObject, "checktype");
				regdate = get(jsonObject, "regdate");
				topic_id = get(jsonObject, "topic_id");
				title = get(jsonObject, "title");
				client_infor = get(jsonObject, "client_infor");
				avatar = get(jsonObject, "avatar");
				// Logs every field at info level once all six have been read.
				log_i(this.toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	@Override
	public String toString() {
		return "ApplyTopicInfo [checktype=" + checktype + ","
				+ "regdate=" + regdate + ","
				+ "topic_id=" + topic_id + ","
				+ "title=" + title + ","
				+ "client_infor=" + client_infor + ","
				+ "avatar=" + avatar + "]";
	}
	public String getChecktype() {
		return checktype;
	}
	/**
	 * The only setter, so the review status can be changed locally after parsing.
	 */
	public void setChecktype(String checktype) {
		this.checktype = checktype;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public String getTitle() {
		return title;
	}
	public String getClient_infor() {
		return client_infor;
	}
	public String getAvatar() {
		return avatar;
	}
}
