/*
 * Holds the id, name, isfinal flag and nodepath of one group-type entry, read from JSON or given
 * directly.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class GroupType_Disease extends XtomObject{
	private String id;
	private String name;
	private String isfinal;
	private String nodepath;

	public GroupType_Disease(JSONObject json) throws DataParseException{
    	if (null != json) {
			try {
					  id = get(json, "id");
				   name = get(json, "name");
				   isfinal = get(json, "isfinal");
				   nodepath = get(json, "nodepath");
				   log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
    }
	/**
	 * Sets only id and name, so isfinal and nodepath stay null and their getters return null for
	 * objects built this way.
	 */
	public GroupType_Disease(String id, String name) { 
		this.id = id;
		this.name = name;
	}
	public String getNodepath() {
		return nodepath;
	}
	public String toString(){
		return "GroupType_Disease [id=" + id + ", name=" + name + ", isfinal=" + isfinal +", nodepath=" + nodepath + "]";
	}
	public String getIsfinal() {
		return isfinal;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

}
