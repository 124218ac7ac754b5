/*
 * Holds one topic entry read from a JSON object: title, body, type name, image URL, participant
 * and post counts, review state, creator info, dates, new-post markers and location fields. The
 * constructor copies each value by key through the inherited get helper and then logs toString.
 * Getters expose the values, and there are no setters. Counts, dates, coordinates and distance are
 * all kept as strings, so any arithmetic or ordering needs parsing by the caller.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Topic extends XtomObject {

	private String id;
	private String title;
	private String content;
	private String systypename;
	private String imgurl;
	private String doctorcount;
	private String mothercount;
	private String blogcount;
	private String checkflag;
	private String checktype;
	private String client_infor;
	private String avatar;
	private String regdate;
	// 定制类型
	private String jointype;
	private String newpostscount;
	private String lastblogdate;
	private String blogwords;
	private String currentdate;
	private String newblogflag;
	private String district_name;
	private String circle;
	/**
	 * Coordinates and distance are kept as strings exactly as sent. Parse them before any numeric
	 * comparison.
	 */
	private String lng;
	private String lat;
	private String distance;

	/**
	 * With a null object every field stays null and nothing is logged. A JSONException from any
	 * key read becomes DataParseException, so the caller never receives a half-read topic.
	 */
	public Topic(JSONObject object) throws DataParseException {
		if (null != object) {
			try {
				id = get(object, "id");
				title = get(object, "title");
				content = get(object, "content");
				systypename = get(object, "systypename");
				imgurl = get(object, "imgurl");
				doctorcount = get(object, "doctorcount");
				mothercount = get(object, "mothercount");
				blogcount = get(object, "blogcount");
				checkflag = get(object, "checkflag");
				checktype = get(object, "checktype");
				client_infor = get(object, "client_infor");
				avatar = get(object, "avatar");
				regdate = get(object, "regdate");
				jointype = get(object, "jointype");
				newpostscount=get(object, "newpostscount");
				lastblogdate=get(object, "lastblogdate");
				blogwords=get(object, "blogwords");
				currentdate=get(object, "currentdate");
				newblogflag=get(object, "newblogflag");
				district_name = get(object, "district_name");
				circle = get(object, "circle");
				lng = get(object, "lng");
				lat = get(object, "lat");
				distance = get(object, "distance");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	public String getJointype() {
		return jointype;
	}
	
	/**
	 * Produces the text the constructor logs. content is appended last, and jointype is not part
	 * of it.
	 */
	@Override
	public String toString() {
		return "Topic [id=" + id + ", title=" + title + ", systypename=" + systypename + ", imgurl=" + imgurl
				+ ", doctorcount=" + doctorcount + ", mothercount=" + mothercount + ", blogcount=" + blogcount
				+ ", checkflag=" + checkflag + ", checktype=" + checktype + ", client_infor=" + client_infor
				+ ", avatar=" + avatar + ", regdate=" + regdate
				+",newpostscount="+newpostscount
				+",lastblogdata="+lastblogdate
				+",blogwords="+blogwords
				+",currentdate="+currentdate
				+",newblogflag="+newblogflag
				+",district_name="+district_name
				+",circle="+circle
				+",lng="+lng
				+",lat="+lat
				+",distance="+distance
				+",content="+content
				+"]";
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getDistance() {
		return distance;
	}
	
	public String getDistrict_name() {
		return district_name;
	}
	
	public String getCircle() {
		return circle;
	}
	
	public String getLng() {
		return lng;
	}
	
	public String getLat() {
		return lat;
	}
	
	public String getNewpostscount() {
		return newpostscount;
	}
	
	public String getLastblogdate() {
		return lastblogdate;
	}
	
	
	public String getCurrentdate() {
		return currentdate;
	}
	public String getBlogwords() {
		return blogwords;
	}

	public String getTitle() {
		return title;
	}

	public String getSystypename() {
		return systypename;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getDoctorcount() {
		return doctorcount;
	}

	public String getMothercount() {
		return mothercount;
	}

	/**
	 * blogcount is a string, so it must be parsed before adding or comparing. Compared as text,
	 * "9" would sort after "12".
	 */
	public String getBlogcount() {
		return blogcount;
	}

	public String getCheckflag() {
		return checkflag;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getChecktype() {
		return checktype;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRegdate() {
		return regdate;
	}
	
	/**
	 * This is the raw newblogflag string; no conversion to a boolean is made, so callers compare
	 * the text themselves.
	 */
	public String getNewblogflag() {
		return newblogflag; }

}
