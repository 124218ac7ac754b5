/*
 * Holds one time category entry (id, name and isfinal) parsed from a server JSON object. Each
 * field stays null when the object is null, and a JSONException while reading is rethrown as
 * DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 时间分类（年、月）
 */
public class GroupType_Time extends XtomObject {
	private String id, name, isfinal;

	public GroupType_Time(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				id = get(json, "id");
				name = get(json, "name");
				// isfinal is kept as the server's string and is not converted to a boolean.
				isfinal = get(json, "isfinal");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsfinal() {
		return isfinal;
	}

	@Override
	public String toString() {
		return "GroupType_Time [id=" + id + ", name=" + name + ", isfinal=" + isfinal + "]";
	}
}
