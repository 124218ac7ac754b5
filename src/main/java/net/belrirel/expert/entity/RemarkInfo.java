/*
 * Pairs an id with a doctor remark text, both read from a JSON object, and logs them once built.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class RemarkInfo extends XtomObject {
	private String id;
	private String doctor_remark;

	/**
	 * A null object leaves both fields null. A JSONException from either read becomes
	 * DataParseException.
	 */
	public RemarkInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {

				id = get(jsonObject, "id");
				doctor_remark = get(jsonObject, "doctor_remark");

				log_i(toString());

			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "RemarkInfo [id=" + id + ",doctor_remark=" + doctor_remark
				+ "]";
	}

	public String getDoctor_remark() {
		return doctor_remark;
	}

	public String getId() {
		return id;
	}

}
