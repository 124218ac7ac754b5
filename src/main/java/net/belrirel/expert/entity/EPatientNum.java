/*
 * Reads the single key "nums" into a string, rethrowing a JSONException as DataParseException, and
 * leaves it null for a null object.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class EPatientNum extends XtomObject {
	
	private String nums;

	public EPatientNum(JSONObject jsonObject)  throws DataParseException {
		super();
		if (jsonObject != null) {
			try {
				nums = get(jsonObject, "nums");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getNums() {
		return nums;
	}

	@Override
	public String toString() {
		return "EPatientNum [nums=" + nums + "]";
	}
	

}
