package net.belrirel.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Common part of every server response: status (1 ok, 0 failed), msg and error_code (200 means
 * the token expired). A null object leaves the defaults.
 */
public class BaseResult extends XtomObject {

	private int status;
	private String msg;
	private int error_code;

	public BaseResult(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				// status is required. A missing or non-numeric status throws DataParseException,
				// while a missing or null error_code stays 0.
				status = jsonObject.getInt("status");
				msg = get(jsonObject, "msg");
				if (!jsonObject.isNull("error_code"))
					error_code = jsonObject.getInt("error_code");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}

}
