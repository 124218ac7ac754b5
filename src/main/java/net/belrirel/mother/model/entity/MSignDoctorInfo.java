/*
 * Holds a doctor's profile parsed from one server JSON object: id, avatar, nickname, two flags,
 * hospital and skills, all kept as strings. The constructor fills every field through the
 * inherited get helper. Callers then read the values through the getters, and all fields except id
 * can be changed through the setters.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MSignDoctorInfo extends XtomObject {
	private String id;
	private String avatar;
	private String nickname;
	private String isservice;
	private String istopic;
	private String doctorhospital;
	private String doctorskills;
	/**
	 * A null object leaves every field null instead of failing. Keys are read in declaration
	 * order, so an exception stops at the failing key. Any exception is rethrown as
	 * DataParseException, which gives callers a single checked type to handle.
	 */
	public MSignDoctorInfo(JSONObject jsonObject)throws DataParseException{
		if (jsonObject!=null) {
			try {
				this.id=get(jsonObject, "id");
				this.avatar=get(jsonObject, "avatar");
				this.nickname=get(jsonObject, "nickname");
				this.isservice=get(jsonObject, "isservice");
				this.istopic=get(jsonObject, "istopic");
				this.doctorhospital=get(jsonObject, "doctorhospital");
				this.doctorskills=get(jsonObject, "doctorskills");
			} catch (Exception e) {
				throw new DataParseException(e);
				}
		   }
		}
	@Override
	public String toString() {
		return "MSignDoctorInfo [avatar=" + avatar + ", nickname="
				+ nickname + ", isservice=" + isservice + ", istopic="
				+ istopic + ", doctorhospital=" + doctorhospital
				+ ", doctorskills=" + doctorskills + "]";
	}
  
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getIsservice() {
		return isservice;
	}
	public void setIsservice(String isservice) {
		this.isservice = isservice;
	}
	public String getIstopic() {
		return istopic;
	}
	public void setIstopic(String istopic) {
		this.istopic = istopic;
	}
	public String getDoctorhospital() {
		return doctorhospital;
	}
	public void setDoctorhospital(String doctorhospital) {
		this.doctorhospital = doctorhospital;
	}
	public String getDoctorskills() {
		return doctorskills;
	}
	public void setDoctorskills(String doctorskills) {
		this.doctorskills = doctorskills;
	}
}
