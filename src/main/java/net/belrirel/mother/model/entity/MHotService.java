/*
 * Parses one service entry from a JSON object into its key id, nickname, avatar and the two
 * generic fields field0 and field3, which it exposes through getters.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 新发布的医生服务
 */
public class MHotService extends XtomObject {
	private String keyid, nickname, avatar, field0, field3;

	/**
	 * With null JSON every field stays null. A JSONException on any key ends the parse as
	 * DataParseException, so no object is returned.
	 */
	public MHotService(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				keyid = get(json, "keyid");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				field0 = get(json, "field0");
				field3 = get(json, "field3");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getKeyid() {
		return keyid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getField0() {
		return field0;
	}

	public String getField3() {
		return field3;
	}

	@Override
	public String toString() {
		return "MHotService [keyid=" + keyid + ", nickname=" + nickname + ", avatar=" + avatar + ", field0=" + field0 + ", field3=" + field3 + "]";
	}
}
