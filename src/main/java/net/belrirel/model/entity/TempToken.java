/*
 * Holds the temp_token string read from a server JSON object. A null object leaves it null, and a
 * JSONException while reading is rethrown as DataParseException. The parsed value is written to
 * the log through toString.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 验证码验证后的临时令牌
 */
public class TempToken extends XtomObject {
	private String temp_token;

	public TempToken(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				temp_token = get(json, "temp_token");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getTemp_token() {
		return temp_token;
	}

	@Override
	public String toString() {
		return "TempToken [temp_token=" + temp_token + "]";
	}
}
