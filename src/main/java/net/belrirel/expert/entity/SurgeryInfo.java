/*
 * Holds a hospital name, a department name, a work day, a work time and a phone number, read as
 * Strings from one JSON object along with an id. Getters hand them back unchanged.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class SurgeryInfo extends XtomObject {

	private String id;
	private String hospital_name;
	private String dept_name;
	private String work_day;
	private String work_time;
	private String tel;
	
	/**
	 * For a null object nothing is read or logged. Otherwise the fields are filled in order, and a
	 * JSONException becomes DataParseException.
	 */
	public SurgeryInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
		
				id = get(jsonObject, "id");
				hospital_name = get(jsonObject, "hospital_name");
				dept_name = get(jsonObject, "dept_name");
				work_day = get(jsonObject,"work_day");
				work_time = get(jsonObject, "work_time");
				tel = get(jsonObject, "tel");
			
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	

	@Override
	public String toString() {
		return "SurgeryInfo [id=" + id
				+ ",hospital_name=" + hospital_name
				+ ",work_day=" + work_day
				+ ",work_time=" + work_time
				+ ",tel=" + tel
				+ "]";
	}

	/**
	 * The id getter is spelled getid in lowercase, so callers must use exactly that name.
	 */
	public String getid() {
		return id;
	}

	public String getHospital_name() {
		return hospital_name;
	}


	public String getDept_name() {
		return dept_name;
	}


	public String getWork_day() {
		return work_day;
	}


	public String getWork_time() {
		return work_time;
	}


	public String getTel() {
		return tel;
	}

}
