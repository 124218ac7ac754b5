/*
 * Holds one hospital choice with an id, a short title and a name, either read from a JSONObject or
 * passed in directly. Only the JSON path logs, and it wraps a JSONException in DataParseException.
 * A null object leaves all three fields null.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 医院的类别
 */
public class GroupType_Hospital extends XtomObject {
	private String id;// 医院编号
	private String shortname;// 短标题
	private String name;// 医院名称

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public GroupType_Hospital(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				shortname = get(jso, "shortname");
				name = get(jso, "name");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Direct constructor: it takes the three values as given, with no checks and no logging.
	 */
	public GroupType_Hospital(String id, String shortname, String name) {
		this.id = id;
		this.shortname = shortname;
		this.name = name;
	}

	@Override
	public String toString() {
		return "GroupType [" + "id=" + id + "," + "shortname=" + shortname
				+ "," + "name=" + name + "]";
	}

	public String getId() {
		return id;
	}

	public String getShortname() {
		return shortname;
	}

	public String getName() {
		return name;
	}
}
