/*
 * Holds one value read from the JSON key "switch" and exposed as getStatus. The raw JSON is logged
 * at warn level even when it is null, before any parsing.
 */
package net.belrirel.expert.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class EDoctorStatus extends XtomObject {

	private String status;

	public EDoctorStatus(JSONObject jsonObject) throws DataParseException {
		super();
		log_w("status-jsonObject->" + jsonObject);

		if (jsonObject != null) {
			try {
				status = get(jsonObject, "switch");
				log_w("status-EDoctorStatus->" + status);

			} catch (Exception e) {
				// Any Exception is caught here, not just JSONException, and is rethrown as
				// DataParseException.
				throw new DataParseException(e);
			}
		}
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "EDoctorStatus [status=" + status + "]";
	}

}
