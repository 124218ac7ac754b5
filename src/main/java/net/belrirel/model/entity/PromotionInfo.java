/*
 * Holds one promotion entry (id, title, imgurl and regdate) read from a server JSON object. A null
 * object leaves every field null, and a JSONException during reading is rethrown wrapped in
 * DataParseException.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 优惠活动
 */
public class PromotionInfo extends XtomObject {
	private String id, title, imgurl, regdate;

	public PromotionInfo(JSONObject json) throws DataParseException {
		if (json != null) {
			try {
				id = get(json, "id");
				title = get(json, "title");
				// imgurl and regdate stay raw strings; no URL or date parsing happens here.
				imgurl = get(json, "imgurl");
				regdate = get(json, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getRegdate() {
		return regdate;
	}

	@Override
	public String toString() {
		return "PromotionInfo [id=" + id + ", title=" + title + ", imgurl=" + imgurl + ", regdate=" + regdate + "]";
	}
}
