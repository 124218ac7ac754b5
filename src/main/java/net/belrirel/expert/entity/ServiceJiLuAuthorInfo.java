/*
 * Reads a summary from a JSON object: a total count, a value under "mothercount", a start date,
 * client info and an avatar. All are kept as Strings with plain getters. The constructor logs the
 * result after reading, and the counts stay text, so any arithmetic needs parsing.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ServiceJiLuAuthorInfo extends XtomObject {

	private String totalcount; 		//总条数		
	private String mothercount;
	private String startdate;
	private String client_infor;
	private String avatar;
	
	/**
	 * Null input yields an instance with only null fields. A JSONException while reading is
	 * wrapped in DataParseException.
	 */
	public ServiceJiLuAuthorInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				totalcount = get(jsonObject, "totalcount");
				mothercount = get(jsonObject, "mothercount");
				startdate = get(jsonObject, "startdate");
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
		return "ServiceJiLuAuthorInfo [totalcount=" + totalcount
				+ ",mothercount=" + mothercount
				+ ",startdate=" + startdate
				+ ",client_infor=" + client_infor
				+ ",avatar=" + avatar
				+ "]";
	}

	public String getTotalcount() {
		return totalcount;
	}

	public String getMothercount() {
		return mothercount;
	}


	public String getStartdate() {
		return startdate;
	}


	public String getClient_infor() {
		return client_infor;
	}


	public String getAvatar() {
		return avatar;
	}

	

}
