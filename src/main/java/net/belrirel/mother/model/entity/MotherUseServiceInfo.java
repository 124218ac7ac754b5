/*
 * Wraps one string, packpay_id, read from a JSON object; null input leaves it null and a
 * JSONException is rethrown as DataParseException.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MotherUseServiceInfo extends XtomObject{
	
	private String packpay_id;

	public MotherUseServiceInfo(JSONObject jsonObject)
			throws DataParseException {
		super();
		if (null!=jsonObject) {
			try {
				packpay_id=get(jsonObject, "packpay_id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// The key name and value are joined with no separator between them.
		return "MotherByServiceInfo [" +
				"packpay_id" + packpay_id 
				+ "]";
	}

	public String getPackpay_id() {
		return packpay_id;
	}
	
	
	
}
