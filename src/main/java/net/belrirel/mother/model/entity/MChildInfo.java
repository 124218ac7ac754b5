/*
 * Holds one child record parsed from JSON: sectiontype, babyname, babysex, babybirthday,
 * kindergarten and lat/lng coordinates, all as strings. MMotherInfo builds one of these for each
 * element of its childinfor array.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MChildInfo extends XtomObject
{
	private String sectiontype ,babyname , babysex , babybirthday ,kindergarten, lat , lng;

	/**
	 * A null json leaves all seven fields null. Only JSONException is caught and rewrapped as
	 * DataParseException. On success the full toString is logged.
	 */
	public MChildInfo(JSONObject json) throws DataParseException
	{
		if (json != null)
		{
			try
			{
				this.sectiontype = get(json, "sectiontype");
				this.babyname = get(json, "babyname");
				this.babysex = get(json, "babysex");
				this.babybirthday = get(json, "babybirthday");
				this.kindergarten = get(json, "kindergarten");
				this.lng = get(json, "lng");
				this.lat = get(json, "lat");
				log_i(toString());
			}
			catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Spacing is uneven: the kindergarten, lng and lat entries use " = " while the others use "=".
	 * Anything parsing these log lines should not expect one uniform key=value format.
	 */
	public String toString()
	{
		return "MChildInfo [sectiontype=" + sectiontype + ", babyname=" + babyname + ", babysex=" + babysex + ", babybirthday=" + babybirthday + ", kindergarten = " + kindergarten
				+ ", lng = " 			+ lng + ", lat = "
				+ lat + "]";
	}

	/**
	 * @return the sectiontype
	 */
	public String getSectiontype()
	{
		return sectiontype;
	}

	/**
	 * @return the babyname
	 */
	public String getBabyname()
	{
		return babyname;
	}

	/**
	 * @return the babysex
	 */
	public String getBabysex()
	{
		return babysex;
	}

	/**
	 * @return the babybirthday
	 */
	public String getBabybirthday()
	{
		return babybirthday;
	}
	
	public String getKindergarten(){
		return kindergarten;
	}
	
	public String getLng(){
		return lng;
	}
	
	public String getLat(){
		return lat;
	}
	
}
