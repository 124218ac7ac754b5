package net.belrirel.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * A response whose "infor" array is turned into objects by the subclass's parse. A missing or
 * empty "infor" gives an empty list.
 */
public abstract class MResult<T> extends BaseResult {

	/**
	 * Initialized before the constructor body runs, so parse can add to it. An anonymous
	 * subclass's own fields are not yet set when its parse runs here.
	 */
	private ArrayList<T> objects = new ArrayList<T>();

	public MResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		if (jsonObject != null) {
			try {
				// A non-array "infor" or any element that fails to parse throws, so no partial
				// list is returned.
				if (!jsonObject.isNull("infor")
						&& !isNull(jsonObject.getString("infor"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("infor");
					for (int i = 0; i < jsonArray.length(); i++) {
						objects.add(parse(jsonArray.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public abstract T parse(JSONObject jsonObject) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}

}
