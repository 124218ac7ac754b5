/*
 * Represents one entry with id, name, an isfinal flag and a nodepath. It is built either from a
 * JSON object or from just an id and a name.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class GroupType_Disease extends XtomObject
{
	private String id ,name , isfinal,nodepath;
	
	
	
	/**
	 * @param id
	 * @param name
	 */
	public GroupType_Disease(String id, String name) {
		// Leaves isfinal and nodepath null, so getIsfinal and getNodepath return null for objects
		// built this way.
		super();
		this.id = id;
		this.name = name;
	}

	/**
	 * A null json gives all-null fields. A JSONException during reading is rethrown as
	 * DataParseException, and the parsed values are logged only on success.
	 */
	public GroupType_Disease(JSONObject json) throws DataParseException
	{
		if (json != null)
		{
			try
			{
				this.id = get(json , "id");
				this.name = get(json, "name");
				this.isfinal = get(json , "isfinal");
				this.nodepath=get(json,"nodepath");
				log_i(toString());
			}
			catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}

	
	/**
	 * @return the nodepath
	 */
	public String getNodepath() {
		return nodepath;
	}
	
	@Override
	public String toString()
	{
		return "GroupType_Disease [id=" + id + ", name=" + name + ", isfinal=" + isfinal + ", nodepath=" + nodepath + "]";
	}

	/**
	 * @return the isfinal
	 */
	public String getIsfinal()
	{
		return isfinal;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	
}
