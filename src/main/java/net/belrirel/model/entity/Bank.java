/*
 * Parses a bank's name from JSON. A null object leaves the name null, and any JSONException is
 * rethrown as a DataParseException. Both bank lists and BankAdapter use this name.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 银行
 */
public class Bank extends XtomObject {
	private String name;

	public Bank(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				name = get(json, "name");
				// Logs the parsed name through toString.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Bank [name=" + name + "]";
	}
}
