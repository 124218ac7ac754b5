/*
 * Parses one row of a track list: ids for the record, the client and the doctor, plus status,
 * intro, client type, nickname, avatar and a registration date. The row logs itself once parsed.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;

public class MTrackListInfo extends XtomObject {
	private String id;
	private String client_id;
	private String doctor_id;
	private String status;
	private String intro;
	private String clienttype;
	private String nickname;
	private String avatar;
	private String regdate;

	/**
	 * This constructor declares no checked exception. A JSONException prints its stack trace and
	 * construction still finishes, keeping the fields read before the failure and leaving the rest
	 * null.
	 */
	public MTrackListInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				this.id = get(jsonObject, "id");
				this.client_id = get(jsonObject, "client_id");
				this.doctor_id = get(jsonObject, "doctor_id");
				this.status = get(jsonObject, "status");
				this.intro = get(jsonObject, "intro");
				this.clienttype = get(jsonObject, "clienttype");
				this.nickname = get(jsonObject, "nickname");
				this.avatar = get(jsonObject, "avatar");
				this.regdate = get(jsonObject, "regdate");
				// Logging happens only when every key was read without error, because it sits
				// after the last read inside the try.
				log_i(toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return "ETrackListInfo[id=" + id + ",client_id=" + client_id
				+ ",status=" + status + ",intro=" + intro + ",nickname="
				+ nickname + ",avatar=" + avatar + ",regdate=" + regdate
				+ ",doctor_id=" + doctor_id + "clienttype=" + clienttype+ "]";
	}

	public String getId() {
		return id;
	}
	public String getDoctor_id() {
		return doctor_id;
	}
	public String getClienttype() {
		return clienttype;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getStatus() {
		return status;
	}
	public String getIntro() {
		return intro;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getRegdate() {
		return regdate;
	}
}
