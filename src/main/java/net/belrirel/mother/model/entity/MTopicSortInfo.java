/*
 * Parses one topic category, with its id, nums and name strings plus an optional list of title
 * strings taken from a JSON array. The fields are read-only after construction.
 */
package net.belrirel.mother.model.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MTopicSortInfo extends XtomObject{
	private String id;
	private String nums;
	private String name;
	private ArrayList<String> title;
	public MTopicSortInfo(JSONObject jsonObject)throws DataParseException {
		try {
			this.id=get(jsonObject, "id");
			this.nums=get(jsonObject, "nums");
			this.name=get(jsonObject, "name");
			// The scalar fields are already set before this return, so an object without a usable
			// "title" entry keeps id, nums and name but leaves title null rather than empty.
			// Callers must null-check getTitle.
			if (jsonObject.isNull("title") || isNull(jsonObject.getString("title"))) return;
			JSONArray jsonArray=jsonObject.getJSONArray("title");
			// Entries are copied in array order. An array like ["a","b"] gives a list of size 2,
			// with "a" at index 0.
			this.title=new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				this.title.add(jsonArray.getString(i));
			    }
			} catch (Exception e) {
				throw new DataParseException(e);
		    }
	  }
   public String getId() {
	return id;
    }
   public ArrayList<String> getTitle() {
	return title;
    }
    public String getNums() {
	return nums;
    }
    public String getName() {
	return name;
    }
   @Override
   public String toString() {
	return "MTopicSortInfo [id=" + id + ", title=" + title + ", nums=" + nums
			+ ", name=" + name + "]";
    }
}
