/*
 * Holds one withdrawal record read from a JSON object: id, bank name, bank card, applied fee, and
 * registration and check dates. Each is kept exactly as the String the JSON gave. The constructor
 * copies and logs the fields, and the getters return them unchanged.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class EWithDrawInfo extends XtomObject {

	private String id;           //提现ID号 
	private String bankname;		//银行名称
	private String bankcard;
	private String applyfee;
	private String regdate;
	private String checkdate;
	
	/**
	 * With a null object nothing is read or logged, and every field stays null. A JSONException
	 * during reading is wrapped in DataParseException.
	 */
	public EWithDrawInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {

				id = get(jsonObject, "id");
				bankname = get(jsonObject, "bankname");
				bankcard = get(jsonObject, "bankcard");
				applyfee = get(jsonObject, "applyfee");
				regdate = get(jsonObject, "regdate");
				checkdate = get(jsonObject, "checkdate");
				log_i(toString());

				
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	

	@Override
	public String toString() {
		return "EWithDrawListInfo [id" + id
				+ ",bankname=" + bankname
				+ ",bankcard=" + bankcard
				+ ",applyfee=" + applyfee
				+ ",regdate=" + regdate
				+ ",checkdate=" + checkdate
				+"]";
	}


	public String getId() {
		return id;
	}


	public String getBankname() {
		return bankname;
	}



	public String getBankcard() {
		return bankcard;
	}


	public String getApplyfee() {
		return applyfee;
	}



	public String getRegdate() {
		return regdate;
	}


	public String getCheckdate() {
		return checkdate;
	}

	

}
