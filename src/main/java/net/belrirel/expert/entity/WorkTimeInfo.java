/*
 * Reads three text fields from a JSON object (doctorserv, surgeryserv and intro) and exposes each
 * through a getter.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class WorkTimeInfo extends XtomObject {

	private String doctorserv;
	private String surgeryserv;
	private String intro;
	
	/**
	 * A null object leaves all three fields null and skips logging. A JSONException from any read
	 * is wrapped in DataParseException.
	 */
	public WorkTimeInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				doctorserv = get(jsonObject, "doctorserv");
				surgeryserv = get(jsonObject, "surgeryserv");
				intro = get(jsonObject, "intro");
			
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	

	public String getSurgeryserv() {
		return surgeryserv;
	}


	@Override
	public String toString() {
		return "WorkTimeInfo [doctorserv=" + doctorserv
				+ ", intro=" + intro
				+ ", surgeryserv=" + surgeryserv
				+ "]";
	}


	public String getDoctorserv() {
		return doctorserv;
	}

	public String getIntro() {
		return intro;
	}


}
