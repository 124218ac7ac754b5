/*
 * Holds one area entry (id, parent id, name and isfinal flag), built either from the four values
 * or from a server JSON object.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 地区分类
 */
public class AreaTypeInfo extends XtomObject {
	private String id, parentid, name, isfinal;

	public AreaTypeInfo(String id, String parentid, String name, String isfinal) {
		this.id = id;
		this.parentid = parentid;
		this.name = name;
		this.isfinal = isfinal;
	}

	/**
	 * With null JSON every field stays null. A JSONException from the inherited get helper is
	 * rethrown as DataParseException, and a full parse is logged.
	 */
	public AreaTypeInfo(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				id = get(json, "id");
				parentid = get(json, "parentid");
				name = get(json, "name");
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
		return "AreaTypeInfo [id=" + id + ", parentid=" + parentid + ", name=" + name + ", isfinal=" + isfinal + "]";
	}
}
