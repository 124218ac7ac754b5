/*
 * Reads an ad's id and image URL from a JSON object. Null JSON leaves both null, and a
 * JSONException is rethrown as DataParseException.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 专题广告（id为专题id）
 */
public class TopicAdsInfo extends XtomObject {
	private String id, imgurl;

	public TopicAdsInfo(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				id = get(json, "id");
				imgurl = get(json, "imgurl");
				// Logs the parsed values through the inherited log_i.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	@Override
	public String toString() {
		return "TopicAdsInfo [id=" + id + ", imgurl=" + imgurl + "]";
	}
}
