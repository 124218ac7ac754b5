/*
 * Holds the page number a reply lands on, as the raw current_page string from the server JSON. It
 * is not parsed to a number. A null object leaves it null, and a JSONException becomes a
 * DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 回复后所在页（从0开始）
 */
public class SendReplyInfo extends XtomObject {
	private String current_page;

	public SendReplyInfo(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				current_page = get(json, "current_page");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getCurrent_page() {
		return current_page;
	}

	@Override
	public String toString() {
		return "SendReplyInfo [current_page=" + current_page + "]";
	}
}
