/*
 * Holds one service-use record read from JSON: ids, package type, sequence, reply type and
 * content, date, doctor id, duration, a mobile number, a fee and an image URL. The constructor
 * copies each value by key through the inherited get helper and logs toString. Getters expose the
 * values, and the only setter replaces the reply type.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class UseServiceInfo extends XtomObject {

	private String id;
	private String packtype;
	private String sequence;
	private String replytype;
	private String replycontent;
	private String regdate;
	private String doctor_id;
	private String duration;
	private String tempmobile;
	private String singlefee;
	private String imgurl;

	/**
	 * A null object leaves all eleven fields null. Any JSONException during the reads is rethrown
	 * as DataParseException, so no partly read instance is returned.
	 */
	public UseServiceInfo(JSONObject object) throws DataParseException {
		if (null != object) {
			try {
				id = get(object, "id");
				packtype = get(object, "packtype");
				sequence = get(object, "sequence");
				replytype = get(object, "replytype");
				replycontent = get(object, "replycontent");
				regdate = get(object, "regdate");
				doctor_id = get(object, "doctor_id");
				duration = get(object, "duration");
				tempmobile = get(object, "tempmobile");
				singlefee = get(object, "singlefee");
				imgurl = get(object, "imgurl");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	@Override
	public String toString() {
		return "UserServiceInfo [id=" + id
				+",packtype="+packtype
				+",sequence="+sequence
				+",replytype="+replytype
				+",replycontent="+replycontent
				+",regdate="+regdate
				+",doctor_id="+doctor_id
				+",duration="+duration
				+",tempmobile="+tempmobile
				+",singlefee="+singlefee
				+",imgurl="+imgurl
				+"]";
	}
	

	public String getId() {
		return id;
	}

	public String getDuration() {
		return duration;
	}

	public String getTempmobile() {
		return tempmobile;
	}

	/**
	 * The fee is the raw singlefee string. For example, "30.5" must be parsed before any
	 * arithmetic.
	 */
	public String getSinglefee() {
		return singlefee;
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

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setReplytype(String replytype) {
		this.replytype = replytype;
	}


	public String getImgurl() {
		return imgurl;
	}

}
