/*
 * Parses a reply-count summary from a JSON object: total, good, plain and bad counts plus client
 * info and an avatar, each kept as a String and returned by its getter. The counts stay as the
 * text read, and nothing here checks that good, plain and bad add up to the total.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 
 * 回复-在线服务评论
 * 
 */

public class EServiceReplyCountInfo extends XtomObject {

	private String totalcount; 		//总条数		
	private String goodcount;
	private String plaincount;
	private String badcount;
	private String client_infor;
	private String avatar;
	
	/**
	 * A null object yields an instance whose fields are all null, and nothing is logged. Otherwise
	 * a JSONException from any read becomes DataParseException.
	 */
	public EServiceReplyCountInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				totalcount = get(jsonObject, "totalcount");
				goodcount = get(jsonObject, "goodcount");
				plaincount = get(jsonObject, "plaincount");
				badcount = get(jsonObject, "badcount");
				client_infor = get(jsonObject, "client_infor");
				avatar = get(jsonObject, "avatar");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	

	@Override
	public String toString() {
		return "EServiceReplyCountInfo [totalcount=" + totalcount
				+ ",goodcount=" + goodcount
				+ ",plaincount=" + plaincount
				+ ",badcount=" + badcount
				+ ",client_infor=" + client_infor
				+ ",avatar=" + avatar
				+ "]";
	}

	public String getTotalcount() {
		return totalcount;
	}

	public String getGoodcount() {
		return goodcount;
	}


	public String getPlaincount() {
		return plaincount;
	}


	public String getBadcount() {
		return badcount;
	}


	public String getClient_infor() {
		return client_infor;
	}

	public String getAvatar() {
		return avatar;
	}
}
