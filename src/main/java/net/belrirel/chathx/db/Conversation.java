/*
 * Value object pairing a conversation id with its service id. Both fields are mutable, and
 * toString prints the pair for logging.
 */
package net.belrirel.chathx.db;

import xtom.frame.XtomObject;

/**
 * 已建立的会话
 */
public class Conversation extends XtomObject {
	private String id;
	private String packdetail_id;// 服务id

	public Conversation(String id, String packdetail_id) {
		super();
		this.id = id;
		this.packdetail_id = packdetail_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}

	public void setPackdetail_id(String packdetail_id) {
		this.packdetail_id = packdetail_id;
	}

	@Override
	public String toString() {
		return "Conversation [id=" + id + ", packdetail_id=" + packdetail_id
				+ "]";
	}

}
