/*
 * Holds a mother's avatar, nickname and mother_id as read from one JSON object. The fields are
 * read-only once built.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MSignMomInfo extends XtomObject {
	private String avatar;
	private String nickname;
	private String mother_id;
	/**
	 * A null object leaves all three fields null. Any exception while reading a key is wrapped in
	 * DataParseException.
	 */
	public MSignMomInfo(JSONObject jsonObject)throws DataParseException{
		if (jsonObject!=null) {
			try {
				this.avatar=get(jsonObject, "avatar");
				this.nickname=get(jsonObject, "nickname");
				this.mother_id=get(jsonObject, "mother_id");
			} catch (Exception e) {
				throw new DataParseException(e);
				}
		   }
		}
	@Override
	public String toString() {
		return "MSignMomInfo [avatar=" + avatar + ", nickname=" + nickname
				+ ", mother_id=" + mother_id + "]";
	}
	public String getAvatar() {
		return avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public String getMother_id() {
		return mother_id;
	}
}
