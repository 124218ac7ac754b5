/*
 * Holds one floor of a thread parsed from a JSONObject: seven string keys are copied into fields,
 * and the getters return them as read. A null object leaves every field null and skips logging. A
 * JSONException during reading becomes DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 楼层的信息展示内容
 */
public class FloorDetailInfor extends XtomObject {
	private String id;// 楼层的id
	private String forbidflag; // 禁言的标记 0」正常 1」禁言 默认为0
	private String floor_new; // 状态标记 0.正常 1.精华 2.置顶 3.家庭医生在线 默认为0
								// 一段文本如果有两个标注 使用｜分割
	private String content;
	private String regdate;
	private String client_infor; // 用户信息
	private String avatar;

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public FloorDetailInfor(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				forbidflag = get(jso, "forbidflag");
				floor_new = get(jso, "floor_new");
				content = get(jso, "content");
				regdate = get(jso, "regdate");
				client_infor = get(jso, "client_infor");
				avatar = get(jso, "avatar");
				// Logging runs only after every field is set, so the logged text is complete.
				this.log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "FloorDetailInfor [ " + "id = " + id + ", forbidflag = "
				+ forbidflag + ", floor_new = " + floor_new + ", " + "content"
				+ " = " + content + ", regdate = " + regdate
				+ ", client_infor = " + client_infor + ", avatar" + " = "
				+ avatar + "]";
	}

	public String getId() {
		return id;
	}

	public String getForbidflag() {
		return forbidflag;
	}

	/**
	 * Returns the raw mark string. A value that holds two marks must be split by the caller before
	 * it is compared with the codes 0 to 3.
	 */
	public String getFloor_new() {
		return floor_new;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getAvatar() {
		return avatar;
	}

}
