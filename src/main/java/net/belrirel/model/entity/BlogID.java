/*
 * Wraps the single blog_id key of a JSON object as a string. A null object leaves it null, and a
 * JSONException becomes a DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class BlogID extends XtomObject {
	private String blog_id;
	public BlogID(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				blog_id = get(jsonObject, "blog_id");
				// Logs the parsed id at info level.
				log_i(this.toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	public String getBlog_id() {
		return blog_id;
	}
	@Override
	public String toString() {
		return "BlogID [blog_id=" + blog_id + "]";
	}
}
