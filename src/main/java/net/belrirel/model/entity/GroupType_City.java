/*
 * Holds one city choice, either parsed from a JSONObject or built directly from an id, a first
 * letter and a name. The JSON path also fills isfinal and logs the values. The direct path leaves
 * isfinal null.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 城市的类别
 */
public class GroupType_City extends XtomObject {
	private String id;// 选择区域编号
	private String charindex;// 首字母
	private String name;// 城市名称
	private String isfinal;// isfinal 是否末尾 1.是 0 不是

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public GroupType_City(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				charindex = get(jso, "charindex");
				name = get(jso, "name");
				isfinal = get(jso, "isfinal");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Builds an entry without JSON, so there is no exception and no logging. getIsfinal returns
	 * null for an entry built this way.
	 */
	public GroupType_City(String id, String charindex, String name) {
		this.id = id;
		this.charindex = charindex;
		this.name = name;
	}

	@Override
	public String toString() {
		// The label begins with GroupType, so log lines from this class share that prefix with the
		// ones from GroupType.
		return "GroupType [" + "id=" + id + "," + "charindex=" + charindex
				+ "," + "name=" + name + "," + "isfinal=" + isfinal + "]";
	}

	public String getIsfinal() {
		return isfinal;
	}

	public String getId() {
		return id;
	}

	public String getCharindex() {
		return charindex;
	}

	public String getName() {
		return name;
	}
}
