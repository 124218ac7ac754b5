/*
 * Wraps the single packdetail_id string read from a JSON object.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MotherBuyServiceInfo extends XtomObject {
	private String packdetail_id;
	/**
	 * A null object leaves packdetail_id null. A JSONException is wrapped in DataParseException.
	 */
	public MotherBuyServiceInfo(JSONObject jsonObject)throws DataParseException {
		if (jsonObject != null) {
			try {
				this.packdetail_id=get(jsonObject,"packdetail_id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		 }
    	}
	 @Override
	public String toString() {
		return "MotherByServiceInfo [packpay_id"+packdetail_id+"]" ;
	   }
	 public String getPackdetail_id() {
		return packdetail_id;
	}
}
