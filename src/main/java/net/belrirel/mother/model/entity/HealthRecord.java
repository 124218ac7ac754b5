/*
 * Reads the single record_id value from a server JSON object. Null JSON leaves it null, and a
 * JSONException becomes DataParseException.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 健康日志保存结果
 */
public class HealthRecord extends XtomObject {
	private String record_id;

	public HealthRecord(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				record_id = get(json, "record_id");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getRecord_id() {
		return record_id;
	}

	@Override
	public String toString() {
		return "HealthRecord [record_id=" + record_id + "]";
	}
}
