/*
 * Holds one nested reply inside a thread floor, parsed from a JSONObject: id, author id, author
 * type, nickname, mute flag, content and creation time. A null object leaves every field null and
 * skips logging, and a JSONException is rethrown as DataParseException. Reply builds a list of
 * these from its reply_floor_list array.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 楼中楼回复的实体
 */
public class ReplyFloorListInfor extends XtomObject {
	private String id;// 楼层的id
	private String client_id;// 应该是用户编号
	private String clienttype;
	private String nickname;
	private String forbidflag; // 禁言的标记 0」正常 1」禁言 默认为0
	private String content; // 内容
	private String regdate;// regdate yyyy-MM-dd HH:mm:ss 回复创建的日期时间

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public ReplyFloorListInfor(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				client_id = get(jso, "client_id");
				clienttype = get(jso,"clienttype");
				nickname = get(jso, "nickname");
				// forbidflag stays the string 0 or 1, so compare it with equals. A null source
				// object leaves it null.
				forbidflag = get(jso, "forbidflag");
				content = get(jso, "content");
				regdate = get(jso, "regdate");

				// Logging follows the last read, so the logged text includes every field.
				this.log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return " ReplyFloorListInfor [ " + "id = " + id + ", client_id = "
				+ client_id + ", nickname = " + nickname + ", forbidflag = "
				+ forbidflag + ", " + "content" + " = " + content
				+ ", regdate = " + regdate + ", " + "clienttype" + " = "
				+ clienttype + "]";
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getForbidflag() {
		return forbidflag;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

}
