/*
 * Holds three string fields read by key from a JSON object through the base class's get helper,
 * then logs the result. Null input leaves all three null, and a JSONException is rethrown as
 * DataParseException.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MCodeInfor extends XtomObject {

   private String codestatus;
   private String mcode_id;
   private String intro;
	

		public MCodeInfor(JSONObject jsonObject) throws DataParseException {
			super();
			if (jsonObject != null) {
			try {
				codestatus=get(jsonObject,"codestatus");
				mcode_id=get(jsonObject,"mcode_id");
				intro = get(jsonObject,"intro");
				
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
			}
		}

		@Override
		public String toString() {
			return "MCodeInfor [ codestatus = " + codestatus
					+ ", mcode_id = " + mcode_id
					+ ", intro = " + intro + "]";
		}

		public String getCodestatus() {
			return codestatus;
		}

		public String getMcode_id() {
			return mcode_id;
		}

		public String getIntro() {
			return intro;
		}
    
    
}
