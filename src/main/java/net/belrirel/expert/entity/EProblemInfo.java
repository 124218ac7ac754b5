/*
 * Builds one record from a JSON object by copying each named key into its own String field, then
 * exposes the fields through getters; nothing changes them after construction. The record mixes
 * the asking side (client, images, ask time, nickname, content) with the reply side (doctor, reply
 * text and type, audio, avatar, start and end times, end flag). A null object leaves every field
 * null instead of failing.
 */
package net.belrirel.expert.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 
 * 回复-在线服务列表
 * 
 */

public class EProblemInfo extends XtomObject {

	private String id;              //ID
	private String client_id;		//用户ID
	private String status;
	private String imgurl;

	private String imgurlbig;
	private String ask_time;
	private String nickname;
	private String reply_starttime;             //回复时间
	private String reply_endtime;
	private String replycontent;           //回复内容
	private String replytype;
	private String doctor_id;
	private String audiourl;
	private String avatar;
	private String endflag;               //回复状态
	private String content;

	/**
	 * Each value is read with the inherited get helper under a key that matches the field name.
	 * Any failure means the exception leaves the constructor, so no half-filled instance ever
	 * reaches a caller.
	 */
	public EProblemInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id=get(jsonObject,"client_id");
				status=get(jsonObject,"status");
				imgurl =get(jsonObject,"imgurl");
				imgurlbig =get(jsonObject,"imgurlbig");
				ask_time =get(jsonObject,"ask_time");
				nickname = get(jsonObject, "nickname");
				reply_starttime=get(jsonObject, "reply_starttime");
				reply_endtime=get(jsonObject, "reply_endtime");
				replycontent=get(jsonObject, "replycontent");
				replytype=get(jsonObject, "replytype");
				doctor_id=get(jsonObject, "doctor_id");
				ask_time=get(jsonObject, "ask_time");
				audiourl=get(jsonObject, "audiourl");
				avatar=get(jsonObject, "avatar");
				endflag=get(jsonObject, "endflag");
				content=get(jsonObject, "content");
			} catch (Exception e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getStatus() {
		return status;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getAsk_time() {
		return ask_time;
	}

	@Override
	public String toString() {
		return "EProblemInfo [nickname=" + nickname + ", reply_starttime="
				+ reply_starttime + ", status=" + status + ", doctor_id="
				+ doctor_id + ", avatar=" + avatar + ", audiourl=" + audiourl
				+ ", content=" + content + ", id=" + id + ", imgurlbig="
				+ imgurlbig + ", ask_time=" + ask_time + ", replytype="
				+ replytype + ", client_id=" + client_id + ", replycontent="
				+ replycontent + ", endflag=" + endflag + ", reply_endtime="
				+ reply_endtime + ", imgurl=" + imgurl + "]";
	}

	public String getNickname() {
		return nickname;
	}

	public String getReply_starttime() {
		return reply_starttime;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public String getContent() {
		return content;
	}

	public String getReplytype() {
		return replytype;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public String getEndflag() {
		return endflag;
	}

	public String getReply_endtime() {
		return reply_endtime;
	}

	
}
