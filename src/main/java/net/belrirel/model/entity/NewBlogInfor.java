/*
 * Holds one post summary parsed from a JSONObject: its id, post number, two title fields, content,
 * a relative-time text and the creation time. The constructor reads seven keys, logs them, and
 * rethrows a JSONException as DataParseException. The getters return the values unchanged.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 帖子信息的实体
 */
public class NewBlogInfor extends XtomObject {
	private String id;// id;
	private String topic_id;// 帖子编号
	private String title;// 标题
	private String headline;// 标题
	private String content;// 内容
	private String client_infor; // 时间的段差
	private String regdate;// regdate yyyy-MM-dd HH:mm:ss

	/**
	 * @param jso
	 *            JSONObject格式的数据
	 * 
	 * @throws DataParseException
	 *             数据不按照接口要求,格式错乱
	 */
	public NewBlogInfor(JSONObject jso) throws DataParseException {
		try {
			id = get(jso, "id");
			topic_id = get(jso, "topic_id");
			title = get(jso, "title");
			headline = get(jso, "headline");
			content = get(jso, "content");
			client_infor = get(jso, "client_infor");
			regdate = get(jso, "regdate");
			this.log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		// topic_id is printed last, after regdate, even though it is the second key read. The
		// order here affects only the log text.
		return "NewBlogInfor [ " + "id = " + id + ", title = " + title
				+ ", headline = " + headline + ", content = " + content
				+ ", client_infor = " + client_infor + "" + ", regdate" + " = "
				+ regdate + ", topic_id = " + topic_id + "]";
	}

	public String getTopic_id() {
		return topic_id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getHeadline() {
		return headline;
	}

	public String getContent() {
		return content;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getRegdate() {
		return regdate;
	}

}
