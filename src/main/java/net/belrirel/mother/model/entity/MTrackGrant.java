/*
 * Wraps the single intro string read from a JSON object.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MTrackGrant extends XtomObject{
	private String intro;
	/**
	 * A null object leaves intro null. A JSONException from the read is wrapped in
	 * DataParseException.
	 */
	public MTrackGrant(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject!=null) {
				this.intro=get(jsonObject,"intro");
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
   @Override
   public String toString() {
	return "MTrackGrant[intro=" + intro + "]";
   }
   public String getIntro() {
	return intro;
   }
}
