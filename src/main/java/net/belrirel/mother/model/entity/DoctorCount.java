/*
 * Holds five string values of one count record, filled either from a JSON object through the
 * inherited get helper or directly by the second constructor. The JSON key "nums" is the one that
 * fills the zxysCount field. After construction the values are only read back through getters and
 * toString.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class DoctorCount extends XtomObject {
	private String token, clienttype, zxysCount, keytype, keyid;

	/**
	 * A null json leaves every field null instead of failing. A JSONException from reading any key
	 * is rethrown as DataParseException, so the caller receives no object.
	 */
	public DoctorCount(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				this.token = get(json, "token");
				this.keytype = get(json, "keytype");
				this.keyid = get(json, "keyid");
				this.clienttype = get(json, "clienttype");
				// The key read is "nums", not "zxysCount"; renaming the field does not change
				// which key is read.
				this.zxysCount = get(json, "nums");
				// Logs through the inherited log_i, and only after all five keys have been read.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public DoctorCount(String token, String clienttype, String zxysCount,
			String keytype, String keyid) {
		super();
		this.token = token;
		this.clienttype = clienttype;
		this.zxysCount = zxysCount;
		this.keytype = keytype;
		this.keyid = keyid;

	}

	@Override
	public String toString() {
		return "DoctorCount [token=" + token + ", clienttype=" + clienttype
				+ ",keyid=" + keyid + ",keytype=" + keytype + ", zxysCount="
				+ zxysCount + "]";
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the clienttype
	 */
	public String getClienttype() {
		return clienttype;
	}

	/**
	 * @return the zxysCount
	 */
	public String getZxysCount() {
		return zxysCount;
	}

	/**
	 * @return the keyid
	 */
	public String getKeyid() {
		return keyid;
	}

	/**
	 * @return the keytype
	 */
	public String getKeytype() {
		return keytype;
	}
}
