/*
 * Base for a server result that carries a list page. The constructor opens the "infor" object,
 * takes refresh_time, and turns each element of the "data" and "attention" arrays into a T through
 * the subclass's parse. Any exception raised along the way, including one from parse, is rethrown
 * wrapped in a DataParseException. When a key is absent the lists stay empty, never null.
 */
package net.belrirel.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class MResultFirPge<T> extends BaseResult {
	private String refresh_time;
	private ArrayList<T> objects = new ArrayList<T>();
	private ArrayList<T> objects_att = new ArrayList<T>();
	
	public MResultFirPge(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (jsonObject != null) {
				if (!jsonObject.isNull("infor")
						&& !isNull(jsonObject.getString("infor"))) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("infor");
					if (!jsonObject2.isNull("refresh_time")) {
						refresh_time = jsonObject2.getString("refresh_time");
					}
					JSONArray jsonArray;
					if (!jsonObject2.isNull("data")
							&& !isNull(jsonObject2.getString("data"))) {
						// The "data" and "attention" lists are filled separately; an element
						// appearing in both arrays is parsed twice into two objects.
						jsonArray = jsonObject2.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							objects.add(parse(jsonArray.getJSONObject(i)));
						}
					}

					if (!jsonObject2.isNull("attention")
							&& !isNull(jsonObject2.getString("attention"))) {
						jsonArray = jsonObject2.getJSONArray("attention");
						for (int i = 0; i < jsonArray.length(); i++) {
							objects_att.add(parse(jsonArray.getJSONObject(i)));
						}
					}
				}
			}
			
		} catch (Exception e) {
			throw new DataParseException(e);
		}
		
	}

	/**
	 * Called from this class's constructor, before the subclass's own field initialisers and
	 * constructor body have run, so an implementation must not rely on subclass instance state.
	 */
	public abstract T parse(JSONObject jsonObject) throws DataParseException;

	public String getRefresh_time() {
		return refresh_time;
	}

	public ArrayList<T> getObjects_att() {
		return objects_att;
	}
	
	public ArrayList<T> getObjects() {
		return objects;
	}
}
