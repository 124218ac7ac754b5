/*
 * Parses the "infor" array of a server reply into EExpertServiceInfo objects after the BaseResult
 * constructor runs. getObjects returns null when the reply is null, "infor" is missing or null, or
 * a JSONException is thrown, since the list is assigned only after every element parses.
 */
package net.belrirel.expert.controller;

import java.util.ArrayList;

import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class EServiceResult extends BaseResult{
	
	private ArrayList<EExpertServiceInfo> objects;
	
	public EServiceResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (jsonObject!=null && !jsonObject.isNull("infor")) {
				JSONArray jsonList = jsonObject.getJSONArray("infor");
				int size = jsonList.length();
				ArrayList<EExpertServiceInfo> data = new ArrayList<EExpertServiceInfo>();
				for (int i = 0; i < size; i++) {
					data.add(new EExpertServiceInfo(jsonList.getJSONObject(i)));
				}
				objects = data;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<EExpertServiceInfo> getObjects() {
		return objects;
	}

}
