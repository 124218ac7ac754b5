/*
 * Parses fourteen string attributes from one JSON object and returns each through a getter. Among
 * them are id, parentid, level, nodepath, lat and lng coordinates, a district_name and a nums
 * count. All state is set once in the single constructor. The fields are declared after toString,
 * at the end of the class, which Java permits.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Hospital_SelDoc extends XtomObject
{

	/**
	 * Unlike the sibling entities, this constructor has no null check, so a null json is passed
	 * straight to get. If that throws, or if reading any key throws, the exception is caught and
	 * rethrown as DataParseException, and construction stops.
	 */
	public Hospital_SelDoc(JSONObject json) throws DataParseException
	{
		try
		{
			this.nodepath = get(json, "nodepath");
			this.lng = get(json, "lng");
			this.ishidden = get(json, "ishidden");
			this.parentid = get(json, "parentid");
			this.isdisplay = get(json, "isdisplay");
			this.id = get(json, "id");
			this.level = get(json, "level");
			this.degree = get(json, "degree");
			this.district_name = get(json, "district_name");
			this.nums = get(json, "nums");
			this.name = get(json, "name");
			this.orderby = get(json, "orderby");
			this.isfinal = get(json, "isfinal");
			this.lat = get(json, "lat");

		}
		catch (Exception e)
		{
			throw new DataParseException(e);
		}
	}

	/**
	 * @return the nodepath
	 */
	public String getNodepath()
	{
		return nodepath;
	}

	/**
	 * @return the lng
	 */

	public String getLng()
	{
		return lng;
	}

	/**
	 * @return the ishidden
	 */
	public String getIshidden()
	{
		return ishidden;
	}

	/**
	 * @return the parentid
	 */
	public String getParentid()
	{
		return parentid;
	}

	/**
	 * @return the isdisplay
	 */
	public String getIsdisplay()
	{
		return isdisplay;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return the level
	 */
	public String getLevel()
	{
		return level;
	}

	/**
	 * @return the degree
	 */
	public String getDegree()
	{
		return degree;
	}

	/**
	 * @return the district_name
	 */
	public String getDistrict_name()
	{
		return district_name;
	}

	/**
	 * @return the nums
	 */
	public String getNums()
	{
		return nums;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the orderby
	 */
	public String getOrderby()
	{
		return orderby;
	}

	/**
	 * @return the isfinal
	 */
	public String getIsfinal()
	{
		return isfinal;
	}

	/**
	 * @return the lat
	 */
	public String getLat()
	{
		return lat;
	}

	/**
	 * @return the toString
	 */
	public String toString()
	{
		// Lists every field in the order it is parsed, for use in logs.
		return "Hospital_SelDoc [nodepath=" + nodepath + ", lng=" + lng + ", ishidden=" + ishidden + ", parentid=" + parentid + ", isdisplay=" + isdisplay + ", id=" + id + ", level=" + level + ", degree=" + degree + ", district_name=" + district_name + ", nums="
				+ nums + ", name=" + name + ", orderby=" + orderby + ", isfinal="
				+ isfinal + ", lat=" + lat + "]";
	}

	/**
	 * Every value is kept as a raw string. Numeric-looking values such as lat, lng and nums are
	 * not converted here, so callers must parse them themselves.
	 */
	private String nodepath, lng, ishidden, parentid, isdisplay, id, level, degree, district_name, nums, name, orderby, isfinal, lat;

}
