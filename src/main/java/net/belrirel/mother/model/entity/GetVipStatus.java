/*
 * Keeps the id, name, member_start and member_end strings read from one JSON object, and returns
 * them through getters and a toString used for debugging.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class GetVipStatus extends XtomObject {
	private String id, name ,member_start,member_end;
	
	/**
	 * A null json gives an object whose fields are all null. Any exception thrown while reading,
	 * not only JSONException, is wrapped in DataParseException. Unlike several sibling entities,
	 * it writes no log line.
	 */
	public GetVipStatus(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.name = get(json, "name");
				this.member_start = get(json, "member_start");
				this.member_end = get(json, "member_end");
			} catch (Exception e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the member_start
	 */
	public String getMember_start() {
		return member_start;
	}

	/**
	 * @return the member_end
	 */
	public String getMember_end() {
		return member_end;
	}

	@Override
	public String toString() {
		return "GetVipStatus [id=" + id + ", name=" + name + ", member_start="
				+ member_start + ", member_end=" + member_end + "]";
	}
	
	
}
