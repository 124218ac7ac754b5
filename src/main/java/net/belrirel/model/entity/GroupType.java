/*
 * Holds one group category parsed from a JSONObject: name, sort order, end flag, an optional image
 * link and a default flag, all kept as strings. The constructor leaves all fields null when given
 * null, wraps a JSONException in DataParseException, and logs the parsed values. The getters then
 * return them unchanged.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 医院的跟城市的类别
 */
public class GroupType extends XtomObject {
	private String id;// id
	private String grouptype_name;// 分组类型
	private String orderby;// 排序
	private String isfinal;// 是否末尾 1.是 0 不是
	private String imgurl;// 图片链接 可为空
	private String defaults;// 默认标记 1.为默认 0.为非默认

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public GroupType(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				grouptype_name = get(jso, "grouptype_name");
				// orderby stays a string, so sorting by it as a number needs a conversion first.
				// Compared as text, 10 sorts before 9.
				orderby = get(jso, "orderby");
				isfinal = get(jso, "isfinal");
				imgurl = get(jso, "imgurl");
				defaults = get(jso, "defaults");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GroupType [" + "id=" + id + "," + "grouptype_name="
				+ grouptype_name + ", orderby=" + orderby + "," + "isfinal="
				+ isfinal + "," + "imgurl=" + imgurl + ", defaults" + " = "
				+ defaults + "]";
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getDefaults() {
		return defaults;
	}

	public String getId() {
		return id;
	}

	public String getGrouptype_name() {
		return grouptype_name;
	}

	public String getOrderby() {
		return orderby;
	}

	public String getIsfinal() {
		return isfinal;
	}
}
