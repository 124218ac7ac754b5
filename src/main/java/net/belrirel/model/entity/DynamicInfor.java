/*
 * Holds one activity record parsed from a JSONObject: the constructor copies eleven string keys
 * into fields, logs the result of toString(), and the getters then return the values unchanged.
 * Any JSONException raised while reading is rethrown as DataParseException, so callers handle one
 * checked exception type. There are no setters, so nothing changes after construction.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 动态信息的实体
 */
public class DynamicInfor extends XtomObject {
	private String client_id;// 谁
	private String keyid;// 干什么的编号
	private String keytype;// 1 是动态 2. 是评论信息 3.是文档 4.是论坛回复
	private String field0;// 与type=4 floor_new 状态一样
	private String field1;// 干什么
	private String field2;// 评论了自己什么信息的编号：（评论中的第几楼）
	private String field3;// 章节名称
	private String regdate;// 时间
	private String request_time;
	private String client_infor;// regdate yyyy-MM-dd 转为了 几天前
	private String avatar;

	/**
	 * Reads each key into the field of the same name. The order of the reads does not matter, but
	 * the logging call must come after all of them so that the logged text shows every parsed
	 * value.
	 */
	public DynamicInfor(JSONObject jso) throws DataParseException {
		try {
			client_id = get(jso, "client_id");
			keyid = get(jso, "keyid");
			keytype = get(jso, "keytype");
			field0 = get(jso, "field0");
			field1 = get(jso, "field1");
			field2 = get(jso, "field2");
			field3 = get(jso, "field3");
			regdate = get(jso, "regdate");
			request_time = get(jso, "request_time");
			client_infor = get(jso, "client_infor");
			avatar = get(jso, "avatar");
			this.log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		// Builds the text passed to log_i by the constructor. A field that was never set prints as
		// the word null through string concatenation.
		return "DynamicInfo [ " + "client_id = " + client_id + ", keyid = "
				+ keyid + ", keytype = " + keytype + ", field0 = " + field0
				+ ", field1 = " + field1 + ", field2 = " + field2
				+ ", field3 = " + field3 + ", regdate = " + regdate
				+ ", request_time = " + request_time + ", client_infor = "
				+ client_infor + ", avatar" + " = " + avatar + "]";
	}

	public String getClient_id() {
		return client_id;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getField0() {
		return field0;
	}

	public String getField1() {
		return field1;
	}

	public String getField2() {
		return field2;
	}

	public String getField3() {
		return field3;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getRequest_time() {
		return request_time;
	}

	public String getClient_infor() {
		return client_infor;

	}

	public String getAvatar() {
		return avatar;
	}

}
