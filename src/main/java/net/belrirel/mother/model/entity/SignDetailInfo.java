/*
 * Parses three nested JSON objects, "week", "halfyear" and "oneyear", into SignDetailInfo2
 * entries. They are stored in a list in that fixed order, so callers can index by position.
 */
package net.belrirel.mother.model.entity;

import java.util.ArrayList;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class SignDetailInfo extends XtomObject{
	private String halfyear;
	private String oneyear;
	private String week;
	/**
	 * Created as an empty list with each instance. After a successful parse it holds exactly three
	 * entries: index 0 is week, 1 is halfyear and 2 is oneyear.
	 */
	private ArrayList<SignDetailInfo2> arrs=new ArrayList<SignDetailInfo2>();
	public SignDetailInfo(JSONObject jsonObject)throws DataParseException{
		if (jsonObject!=null) {
			try {
				// getJSONObject throws if a key is missing or is not an object, so all three
				// nested objects are required. The week entry is logged before the other two are
				// parsed.
				SignDetailInfo2 week=new SignDetailInfo2(jsonObject.getJSONObject("week"));
				log_w("signinfo-->week"+week.toString());
				arrs.add(week);
				arrs.add(new SignDetailInfo2(jsonObject.getJSONObject("halfyear")));
				arrs.add(new SignDetailInfo2(jsonObject.getJSONObject("oneyear")));
			} catch (Exception e) {
				throw new DataParseException(e);
				}
		   }
		}
	public String getHalfyear() {
		return halfyear;
	}
	public String getOneyear() {
		return oneyear;
	}
	public String getWeek() {
		return week;
	}
	public ArrayList<SignDetailInfo2> getArrs() {
		return arrs;
	}
	@Override
	public String toString() {
		return "SignDetailInfo [halfyear=" + halfyear + ", oneyear=" + oneyear
				+ ", week=" + week + ", arrs=" + arrs + "]";
	}
}
