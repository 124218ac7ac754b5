/*
 * Parses the detail view of one track record: its id, doctor_id, status, intro and content, the
 * poster's profile data, and an optional list of images. Each image element is handed to
 * EPicShow's own constructor. Once parsing ends, the object logs its full toString output. All
 * fields are read-only afterwards.
 */
package net.belrirel.mother.model.entity;

import java.util.ArrayList;

import net.belrirel.expert.entity.EPicShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MTrackDetailInfor extends XtomObject {
	private String id;
	private String doctor_id;
	private String status;
	private String intro;
	private String content;
	private String clienttype;
	private String nickname;
	private String avatar;
	private String doctorlevel;
	private String doctorhospital;
	private String doctordept;
	private String doctorflag;
	private String groupflag;
	private String regdate;
	/**
	 * Stays null when the JSON has no usable "imagelist". When the list is present but empty, this
	 * is an empty list instead.
	 */
	private ArrayList<EPicShow> images;

	/**
	 * A null object skips all parsing and logging. Only JSONException is caught and wrapped here.
	 * A DataParseException from EPicShow passes through unchanged, because this constructor
	 * declares that type too.
	 */
	public MTrackDetailInfor(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				this.id = get(jsonObject, "id");
				this.doctor_id = get(jsonObject, "doctor_id");
				this.status = get(jsonObject, "status");
				this.intro = get(jsonObject, "intro");
				this.content = get(jsonObject, "content");
				this.clienttype = get(jsonObject, "clienttype");
				this.nickname = get(jsonObject, "nickname");
				this.avatar = get(jsonObject, "avatar");
				this.doctorlevel = get(jsonObject, "doctorlevel");
				this.doctorhospital = get(jsonObject, "doctorhospital");
				this.doctordept = get(jsonObject, "doctordept");
				this.doctorflag = get(jsonObject, "doctorflag");
				this.groupflag = get(jsonObject, "groupflag");
				this.regdate = get(jsonObject, "regdate");
				// Both checks must pass before getJSONArray is called. This skips a JSON null as
				// well as any value the inherited isNull check rejects.
				if (!jsonObject.isNull("imagelist") && !isNull(jsonObject.getString("imagelist"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imagelist");
					int size = jsonList.length();
					this.images = new ArrayList<EPicShow>();
					for (int i = 0; i < size; i++) {
						// Each element must itself be a JSON object, or getJSONObject throws and
						// the whole parse fails. Images keep the same order as in the array.
						JSONObject obj = jsonList.getJSONObject(i);
						EPicShow pic = new EPicShow(obj);
						this.images.add(pic);
					}
				}
				// Logging runs last, so the line includes the parsed image list.
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "MTrackDetailInfor [ id = " + id
				+ ", doctor_id = " + doctor_id
				+ ", status = " + status 
				+ ", intro = " + intro
				+ ", content = " + content 
				+ ", clienttype = " + clienttype
				+ ", nickname = " + nickname 
				+ ", avatar = " + avatar
				+ ", doctorlevel = " + doctorlevel 
				+ ", doctorhospital = " + doctorhospital
				+ ", doctordept = " + doctordept
				+ ", doctorflag = " + doctorflag 
				+ ", groupflag = " + groupflag
				+ ", regdate = " + regdate 
				+ ", imagelist = " + images + "]";
	}

	public String getId() {
		return id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getStatus() {
		return status;
	}

	public String getIntro() {
		return intro;
	}

	public String getContent() {
		return content;
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDoctorlevel() {
		return doctorlevel;
	}

	public String getDoctorhospital() {
		return doctorhospital;
	}

	public String getDoctordept() {
		return doctordept;
	}

	public String getDoctorflag() {
		return doctorflag;
	}

	public String getGroupflag() {
		return groupflag;
	}

	public String getRegdate() {
		return regdate;
	}

	public ArrayList<EPicShow> getImages() {
		return images;
	}

	
}
