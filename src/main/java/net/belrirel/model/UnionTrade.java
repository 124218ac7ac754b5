/*
 * Holds the "tn" value read from a JSON response. A null object leaves tn null. Any JSONException
 * is rethrown as a DataParseException.
 */
package net.belrirel.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 银联交易流水号
 */
public class UnionTrade extends XtomObject {
	private String tn;

	public UnionTrade(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				tn = get(json, "tn");
				// Logs the parsed value through toString.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getTn() {
		return tn;
	}

	@Override
	public String toString() {
		return "UnionTrade [tn=" + tn + "]";
	}
}
