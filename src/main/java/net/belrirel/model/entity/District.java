/*
 * Turns a nested district tree from JSON into District objects and writes each node to a
 * DistrictDBClient along the way. The JSON constructor inserts the current node before recursing
 * into its children array, so parents reach the database ahead of their descendants, in
 * depth-first pre-order. The two plain constructors build a node from stored values without
 * touching the database.
 */
package net.belrirel.model.entity;

import java.util.ArrayList;

import net.belrirel.db.DistrictDBClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class District extends XtomObject{

	private String name;
	private String id;
	private String charindex;
	private String parentid;
	private String leaf;
	private String orderby;
	private String level;
	private String nodepath;
	/**
	 * Child nodes. This stays null, not an empty list, when the JSON has no children.
	 */
	private ArrayList<District> districts;
	
	
	public District(JSONObject json,DistrictDBClient dbc) throws DataParseException{
		
		try {
			if (null != json) {
				id = get(json, "id");
				name = get(json, "name");
				parentid = get(json, "parentid");
				leaf = get(json, "leaf");
				orderby = get(json,"orderby");
				charindex = get(json,"charindex");
				nodepath = get(json,"nodepath");//nodepath
				level = get(json,"level");//level
				  // The insert happens before the children are parsed, so districts is still null
				  // at this point. For a tree A with children B and C, the order is A, then B and
				  // all of B's subtree, then C.
				  dbc.insert(this); 
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case leaves districts null.
				if (json.isNull("children")) {
				} else {
					JSONArray jsonList = json.getJSONArray("children");
					int size = jsonList.length();
					districts = new ArrayList<District>();
					for (int i = 0; i < size; i++) {
						// Each child recurses with the same client, so the whole subtree goes
						// through one database client. A failure in any child rises as
						// DataParseException through every ancestor, and the inserts already made
						// are not undone here.
						districts.add(new District(jsonList.getJSONObject(i),dbc));
					}
				
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	
	public District(String id, String name ,String charindex,String parentid,String leaf,String orderby ,String level,String nodepath) {
		// Delegates to the name-only constructor and then sets the rest. districts stays null
		// because no children are passed in.
		this(name);
		this.id = id;
		this.charindex = charindex;
		this.parentid = parentid;
		this.leaf = leaf;
		this.orderby = orderby;
		this.level = level;
		this.nodepath = nodepath;
	}
	
	public District(String name) { 
		this.name = name;
	}
	
	public String toString() {
		// Also prints the children list, so a logged parent repeats the text of every descendant,
		// each of which has already logged itself.
		return "District [id=" + id + ", name=" + name + ", charindex=" + charindex +", parentid=" + parentid + 
				", leaf=" + leaf + ", orderby=" + orderby + ", nodepath=" + nodepath+ ", level=" + level + ", districts=" + districts + "]";
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getParentid() {
		return parentid;
	}
	public String getLeaf() {
		return leaf;
	}
	public String getOrderby() {
		return orderby;
	}
	public ArrayList<District> getDistricts() {
		return districts;
	}
	public String getCharindex() {
		return charindex;
	}
	public String getNodepath() {
		return nodepath;
	}

	public String getLevel() {
		return level;
	}

}
