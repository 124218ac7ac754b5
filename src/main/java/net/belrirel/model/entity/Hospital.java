/*
 * Builds a tree of Hospital objects from nested JSON and inserts each node through a
 * HospitalDBClient while walking it. The JSON constructor stores a node and then recurses into its
 * children array, so a parent is always inserted before its children, in depth-first pre-order.
 * The other constructors build nodes from stored values without any database access.
 */
package net.belrirel.model.entity;

import java.util.ArrayList;

import net.belrirel.db.HospitalDBClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Hospital extends XtomObject{
	private String name;
	private String id;
	private String charindex;
	private String orderby;
	private String shortname;
	private String district_id;
	/**
	 * Children of this node. This stays null rather than empty when the JSON gives none.
	 */
	private ArrayList<Hospital> hospitals;
	
	
	public Hospital(JSONObject json,HospitalDBClient dbc) throws DataParseException{
		
		try {
			if (null != json) {
				  id = get(json, "id");
				  name = get(json, "name");
				  shortname = get(json, "shortname");
				  charindex = get(json,"charindex");
				  district_id = get(json,"district_id");
				  orderby = get(json,"orderby");
				  // Runs before the children loop, so hospitals is still null here and each
				  // child's insert follows its parent's.
				  dbc.insert(this); 
				// A missing key and a JSON null both count as no children.
				if (json.isNull("children")) {
				} else {
					JSONArray jsonList = json.getJSONArray("children");
					int size = jsonList.length();
					hospitals = new ArrayList<Hospital>();
					for (int i = 0; i < size; i++) {
						// A bad child rises as DataParseException through all its ancestors, and
						// the inserts already made are not undone here.
						hospitals.add(new Hospital(jsonList.getJSONObject(i),dbc));
					}
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	/**
	 * Parameters come in the order id, name, shortname, charindex, district_id, orderby, which
	 * differs from the field order. The constructor delegates to the name-only one first.
	 */
	public Hospital(String id, String name ,String shortname ,String charindex,String district_id, String orderby) {
		this(name);
		this.id = id;
		this.charindex = charindex;
		this.orderby = orderby;
		this.shortname = shortname;
		this.district_id = district_id;
	}
	
	public Hospital(String name) { 
		this.name = name;
	}
	
	public String toString() {
		return "Hospital [id=" + id + ", name=" + name +", shortname=" + shortname + ", charindex=" + charindex +", district_id=" 
				+ district_id +", orderby=" + orderby + ", hospitals=" + hospitals + "]";
	}
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getShortname() {
		return shortname;
	}
	public String getCharindex() {
		return charindex;
	}
	public String getDistrict_id() {
		return district_id;
	}
	
	public String getOrderby() {
		return orderby;
	}
	public ArrayList<Hospital> getHospitals() {
		return hospitals;
	}
	

}
