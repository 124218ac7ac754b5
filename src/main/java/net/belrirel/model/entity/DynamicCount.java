/*
 * Holds the dynamic_count value read from a server JSON object. A null object leaves the field
 * null, and a JSONException while reading is rethrown wrapped in DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 动态未读数
 */
public class DynamicCount extends XtomObject {
	private String dynamic_count;

	public DynamicCount(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				dynamic_count = get(json, "dynamic_count");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getDynamic_count() {
		return dynamic_count;
	}

	@Override
	public String toString() {
		return "DynamicCount [dynamic_count=" + dynamic_count + "]";
	}
}
