/*
 * Stores six string attributes of one record (id, parentid, level, isfinal, pathinfo and name),
 * all parsed from a single JSON object. The class only keeps these values and returns them; it
 * does no checking or conversion.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class HospitalInfo extends XtomObject {
	private String id , parentid ,level ,isfinal ,pathinfo ,name;

	/**
	 * Fields are assigned in key order. With a null json nothing is read and every getter returns
	 * null. Any exception during reading becomes DataParseException, and no log line is written.
	 */
	public HospitalInfo(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.parentid = get(json, "parentid");
				this.level = get(json, "level");
				this.isfinal = get(json, "isfinal");
				this.pathinfo = get(json, "pathinfo");
				this.name = get(json, "name");
			} catch (Exception e) {
				throw new DataParseException(e);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "HospitalInfo [id=" + id + ", parentid=" + parentid + ", level=" + level + ", isfinal=" + isfinal
				+ ", pathinfo=" + pathinfo + ", name=" + name + "]";
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the parentid
	 */
	public String getParentid() {
		return parentid;
	}

	/**
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * @return the isfinal
	 */
	public String getIsfinal() {
		return isfinal;
	}

	/**
	 * @return the pathinfo
	 */
	public String getPathinfo() {
		return pathinfo;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

}
