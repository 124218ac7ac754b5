/*
 * Holds the token string read from a server JSON object. A null object leaves it null, and a
 * JSONException during reading is rethrown wrapped in DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 注册后的登录令牌
 */
public class Token extends XtomObject {
	private String token;

	public Token(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				token = get(json, "token");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Token [token=" + token + "]";
	}
}
