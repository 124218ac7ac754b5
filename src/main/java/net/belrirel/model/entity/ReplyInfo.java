/*
 * Holds one reply record read from a JSON object. The constructor copies six string fields by key
 * through the inherited get helper and then hands toString to log_i, and the getters expose the
 * values. The only setter is the one for the reply type.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ReplyInfo extends XtomObject {

	private String id;
	private String sequence;
	private String replytype;
	private String replycontent;
	private String regdate;
	private String endflag;

	/**
	 * A null object leaves every field null without error. A JSONException from any read is
	 * rethrown as DataParseException, so the caller never receives a partly read reply.
	 */
	public ReplyInfo(JSONObject object) throws DataParseException {
		if (null != object) {
			try {
				id = get(object, "id");
				sequence = get(object, "sequence");
				replytype = get(object, "replytype");
				replycontent = get(object, "replycontent");
				regdate = get(object, "regdate");
				endflag = get(object, "endflag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ReplyDetail [id=" + id + ", sequence=" + sequence
				+ ", replytype=" + replytype + ", replycontent=" + replycontent
				+ ", regdate=" + regdate + ", endflag=" + endflag + "]";
	}

	public String getId() {
		return id;
	}

	public String getSequence() {
		return sequence;
	}

	public String getReplytype() {
		return replytype;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getEndflag() {
		return endflag;
	}

	public void setReplytype(String replytype) {
		this.replytype = replytype;
	}

}
