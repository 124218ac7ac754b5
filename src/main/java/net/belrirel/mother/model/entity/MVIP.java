/*
 * Holds a membership value and its start and end strings as read from JSON. The raw input is
 * logged before parsing.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MVIP extends XtomObject {
	private String membership;
	private String member_start;
	private String member_end;

	public MVIP(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			// The whole JSON object is logged at warn level before any key is read. So the input
			// shows in the log even when parsing then fails with DataParseException.
			log_w("vip--MVIPjsonobject->" + jsonObject);
			try {
				this.membership = get(jsonObject, "membership");
				this.member_start = get(jsonObject, "member_start");
				this.member_end = get(jsonObject, "member_end");
			} catch (Exception e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getMembership() {
		return membership;
	}

	public String getMember_start() {
		return member_start;
	}

	public String getMember_end() {
		return member_end;
	}

	@Override
	public String toString() {
		return "MVIP [membership=" + membership + ", member_start="
				+ member_start + ", member_end=" + member_end + "]";
				
	}
}
