/*
 * Maps a patient JSON object onto seven String fields (id, client type, nickname, age, avatar,
 * district name and section name), and getters return them unchanged. Age is kept as text, so any
 * numeric use must parse it first.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class PatientInfor extends XtomObject {
	private String id;
	private String clienttype;
	private String nickname;
	private String age;
	private String avatar;
	private String district_name;
	private String sectionname;
    
    /**
     * Reads the fields in declaration order, then logs the toString summary. A null object skips
     * both and leaves all fields null. A JSONException is rethrown as DataParseException.
     */
    public PatientInfor(JSONObject jsonObject) throws DataParseException {
    
		if (jsonObject != null) {
			try {
	   
			id = get(jsonObject,"id");
			clienttype = get(jsonObject,"clienttype");
	   
			nickname = get(jsonObject,"nickname");
			age=get(jsonObject,"age");
			avatar=get(jsonObject,"avatar");
			district_name= get(jsonObject,"district_name");
			sectionname= get(jsonObject,"sectionname");
			log_i(toString());
			}catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
		
	}

	@Override
	public String toString() {
		return "PatientInfor[id=" + id
				+",clienttype=" + clienttype
				+",nickname=" + nickname
				+",age=" + age
				+",avatar=" + avatar
				+",district_name=" + district_name
				+",sectionname=" + sectionname
				+ "]";
	}


	public String getId() {
		return id;
	}


	public String getClienttype() {
		return clienttype;
	}


	public String getNickname() {
		return nickname;
	}


	public String getAge() {
		return age;
	}


	public String getAvatar() {
		return avatar;
	}


	public String getDistrict_name() {
		return district_name;
	}


	public String getSectionname() {
		return sectionname;
	}


}
