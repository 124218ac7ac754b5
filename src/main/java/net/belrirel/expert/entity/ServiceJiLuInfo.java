/*
 * Describes one entry of a service list, parsed from a JSON object into eleven String fields with
 * one getter each. The fields are an id, a pack type, a sequence value, the reply type and
 * content, a registration date, client info, an avatar, an image URL, a duration and a single fee.
 * Values that look numeric, such as sequence, duration and singlefee, stay as text, so sorting or
 * summing them needs parsing first.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 
 * 回复-在线服务列表
 * 
 */

public class ServiceJiLuInfo extends XtomObject {

	private String id;
	private String packtype;
	private String sequence;
	private String replytype;
	private String replycontent;
	private String regdate;
	private String client_infor;
	private String avatar;
	private String imgurl;
	private String duration;
	private String singlefee;
	
	/**
	 * Reads every key before logging. A null object skips all reads and leaves each field null. A
	 * JSONException from any read is rethrown as DataParseException, so callers see one checked
	 * type.
	 */
	public ServiceJiLuInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {		
				id = get(jsonObject, "id");
				packtype = get(jsonObject, "packtype");
				sequence = get(jsonObject, "sequence");
				replytype = get(jsonObject, "replytype");
				replycontent = get(jsonObject, "replycontent");
				regdate = get(jsonObject, "regdate");
				client_infor = get(jsonObject, "client_infor");
				avatar = get(jsonObject, "avatar");
				imgurl = get(jsonObject, "imgurl");
				duration = get(jsonObject, "duration");
				singlefee = get(jsonObject, "singlefee");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	

	@Override
	public String toString() {
		return "ServiceJiLuInfo [id=" + id
				+ ",packtype=" + packtype
				+ ",sequence=" + sequence
				+ ",replytype=" + replytype
				+ ",replycontent=" + replycontent
				+ ",regdate=" + regdate
				+ ",client_infor=" + client_infor
				+ ",avatar=" + avatar
				+ ",imgurl=" + imgurl
				+ ",duration=" + duration
				+ ",singlefee=" + singlefee
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getPacktype() {
		return packtype;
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

	public String getClient_infor() {
		return client_infor;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getDuration() {
		return duration;
	}

	public String getSinglefee() {
		return singlefee;
	}

}
