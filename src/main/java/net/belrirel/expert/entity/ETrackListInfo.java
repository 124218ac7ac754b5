/*
 * Turns one JSON object into a list entry: profile and text fields copied as Strings, plus an
 * optional list of EPicShow pictures built from the "imagelist" array. The constructor does all
 * the work, and the getters only return what it stored.
 */
package net.belrirel.expert.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ETrackListInfo extends XtomObject {
	private String id;
	private String client_id;
	private String status;
	private String intro;
	private String nickname;
	private String avatar;
	private String regdate;
	private String content;
	private String age;
	private String district_name;
	private String sectionname;

	/**
	 * This stays null, not empty, when the JSON has no usable imagelist, so callers must check for
	 * null before iterating.
	 */
	private ArrayList<EPicShow> images;

	public ETrackListInfo(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				status = get(jsonObject, "status");
				intro = get(jsonObject, "intro");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				regdate = get(jsonObject, "regdate");
				content = get(jsonObject, "content");
				age = get(jsonObject, "age");
				district_name = get(jsonObject, "district_name");
				sectionname = get(jsonObject, "sectionname");
				// Both tests must pass before the value is read as an array. The key must be
				// present and not JSON null, and its text form must also pass the inherited isNull
				// test.
				if (!jsonObject.isNull("imagelist")
						&& !isNull(jsonObject.getString("imagelist"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imagelist");
					int size = jsonList.length();
					EPicShow pic;
					// Elements are converted in array order, so an imagelist of three objects
					// gives three EPicShow entries at indexes 0 to 2. An element that is not an
					// object makes getJSONObject throw a JSONException.
					images = new ArrayList<EPicShow>();
					for (int i = 0; i < size; i++) {
						JSONObject obj = jsonList.getJSONObject(i);
						pic = new EPicShow(obj);
						images.add(pic);
					}
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getContent() {
		return content;
	}

	public String getAge() {
		return age;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getSectionname() {
		return sectionname;
	}

	public ArrayList<EPicShow> getImages() {
		return images;
	}

	@Override
	public String toString() {
		return "ETrackListInfo[id=" + id
				+ ",client_id=" + client_id
				+ ",status=" + status
				+ ",intro=" + intro
				+ ",nickname=" + nickname
				+ ",avatar=" + avatar
				+ ",regdate=" + regdate
				+ "]";

	}

	public String getId() {
		return id;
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
