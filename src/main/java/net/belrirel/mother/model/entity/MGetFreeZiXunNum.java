/*
 * Wraps the single nums value read from a JSON object. It stays a string, so callers convert it
 * themselves.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MGetFreeZiXunNum extends XtomObject
{
	private String nums;

	/**
	 * A null json leaves nums null. Any exception during reading becomes DataParseException.
	 */
	public MGetFreeZiXunNum(JSONObject json) throws DataParseException
	{
		if (json != null)
		{
			try
			{
				this.nums = get(json, "nums");
			}
			catch (Exception e)
			{
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * @return the nums
	 */
	public String getNums()
	{
		return nums;
	}

	/**
	 * @return the toString
	 */
	public String toString()
	{
		return "MGetFreeZiXunNum [nums=" + nums + "]";
	}
	
}
