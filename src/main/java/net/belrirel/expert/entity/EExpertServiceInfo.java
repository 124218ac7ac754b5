/*
 * Parses one service package from JSON: its type, use count, fee, validity days, dates, review
 * state and two usability flags, all kept as strings. ServiceListAdapter sets the public index and
 * reads these getters to fill rows and build purchase requests. A null object leaves every field
 * null, and a JSONException becomes DataParseException.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class EExpertServiceInfo extends XtomObject {
	
	/**
	 * Public and mutable; ServiceListAdapter writes the row position here each time the item is
	 * bound.
	 */
	public int index;
	
	private String id;
	private String packtype;
	private String totalcount;
	private String needfee;
	private String validdays;
	private String regdate;
	private String doctor_id;
	private String accountpwd;
	private String checktype;
	private String description;
	
	private String is_usable_1;
	private String is_usable_2;
	
	public EExpertServiceInfo(JSONObject jsonObject)throws DataParseException {
		super();
		
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				packtype = get(jsonObject, "packtype");
				totalcount = get(jsonObject, "totalcount");
				needfee = get(jsonObject, "needfee");
				validdays = get(jsonObject, "validdays");
				regdate = get(jsonObject, "regdate");
				doctor_id = get(jsonObject, "doctor_id");
				// accountpwd is parsed but masked in toString, so it does not appear in the log.
				accountpwd = get(jsonObject, "accountpwd");
				checktype = get(jsonObject, "checktype");
				description = get(jsonObject, "description");
				is_usable_1 = get(jsonObject, "is_usable_1");
				is_usable_2 = get(jsonObject, "is_usable_2");
				
				// Every successful parse is logged through toString, which masks accountpwd.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
		
	}
	
	@Override  
	public String toString() {
		// is_usable_1 and is_usable_2 are left out of this string.
		return "EExpertServiceInfo [id=" + id + ",packtype=" + packtype
				+ ",totalcount=" + totalcount + ",needfee=" + needfee
				+ ",validdays=" + validdays + ",regdate=" + regdate
				+ ",doctor_id=" + doctor_id + ",accountpwd=***"
				+ ",checktype=" + checktype + ",description=" + description
				+ "]";
	}

	public int getIndex() {
		return index;
	}

	public String getDescription() {
		return description;
	}

	public String getChecktype() {
		return checktype;
	}

	public String getId() {
		return id;
	}

	public String getPacktype() {
		return packtype;
	}

	public String getTotalcount() {
		return totalcount;
	}

	public String getNeedfee() {
		return needfee;
	}

	public String getValiddays() {
		return validdays;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	/**
	 * Returns the unmasked value, unlike toString.
	 */
	public String getAccountpwd() {
		return accountpwd;
	}

	public String getUsable1() {
		return is_usable_1;
	}

	public String getUsable2() {
		return is_usable_2;
	}
	
	
	

}
