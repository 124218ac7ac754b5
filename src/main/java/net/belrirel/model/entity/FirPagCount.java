/*
 * Holds one home-page list item: type, id, title, content, time, floor count, the poster's details
 * and a question flag. It is built from plain strings rather than JSON, so no parse exception can
 * arise here. The constructor fixes all twelve values, except count, time and content, which have
 * setters so a caller can update them on an existing instance.
 */
package net.belrirel.model.entity;

import xtom.frame.XtomObject;

/**
 * 首页板块的数量信息
 */
public class FirPagCount extends XtomObject {
	private String type;// for example = 1-帖子,2-新闻
	private String id;// 帖子编号
	private String title;
	private String content;
	private String time;
	private String count;// 楼数

	private String clienttype;
	private String clientavator;
	private String clientid;
	private String clientmobile;
	private String clientnickname;

	private String isQuestion;// 1.是提问 0 不是

	/**
	 * Stores each argument as given, with no checks, so null or empty strings pass straight
	 * through to the getters.
	 */
	public FirPagCount(String type, String id, String title, String content,
			String time, String count, String clienttype, String clientavator,
			String clientid, String clientmobile, String clientnickname,
			String isQuestion) {

		this.type = type;
		this.id = id;
		this.title = title;
		this.content = content;
		this.time = time;
		this.count = count;
		this.clienttype = clienttype;
		this.clientavator = clientavator;
		this.clientid = clientid;
		this.clientmobile = clientmobile;
		this.clientnickname = clientnickname;
		this.isQuestion = isQuestion;
	}

	@Override
	public String toString() {
		// Lists all twelve fields. Nothing in this class calls it, so it runs only when a caller
		// asks for it.
		return "FirPagCount [" + "type=" + type + ", id=" + id + ", title="
				+ title + ", content=" + content + ", time=" + time
				+ ", count=" + count + ", clienttype=" + clienttype
				+ ", clientavator=" + clientavator + ", clientid=" + clientid
				+ ", clientmobile=" + clientmobile + ", clientnickname="
				+ clientnickname + ", isQuestion=" + isQuestion + "]";
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getCount() {
		return count;
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getClientavator() {
		return clientavator;
	}

	public String getClientid() {
		return clientid;
	}

	public String getClientmobile() {
		return clientmobile;
	}

	public String getClientnickname() {
		return clientnickname;
	}

	/**
	 * Replaces the floor count. The value stays a String, so callers do any numeric conversion
	 * themselves.
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
