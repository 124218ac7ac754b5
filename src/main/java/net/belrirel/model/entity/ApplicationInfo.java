/*
 * Describes one application entry, with its name, type, size, memo, image and download links, date
 * and sort key, all kept as the strings found in a JSON object.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ApplicationInfo extends XtomObject{
	private String appname;
	private String apptype;
	private String appsize;
	private String appmemo;
	private String imgurl;
	private String downloadurl;
	private String regdate;
	private String orderby;
    /**
     * With a null object nothing is read and every field stays null. Otherwise all eight keys are
     * read, and then the object logs itself through toString, so that log call has to stay after
     * the last assignment for the output to show every field.
     */
    public ApplicationInfo(JSONObject json) throws DataParseException{
    	if (null != json) {
			try {
				  appname = get(json, "appname");
				  apptype = get(json, "apptype");
				  appsize = get(json, "appsize");
				  appmemo = get(json, "appmemo");
				  imgurl = get(json, "imgurl");
				  downloadurl = get(json, "downloadurl");
				  regdate = get(json, "regdate");
				  orderby = get(json, "orderby");
				   log_i(toString());
			} catch (JSONException e) {
				// Wraps the failed lookup so callers only have to handle DataParseException.
				throw new DataParseException(e);
			}
		}
    }
    @Override
	public String toString() {
		return "ApplicationInfo [appname=" + appname + ",apptype=" + apptype + ",appsize=" + appsize
    			+",appmemo=" + appmemo + ",imgurl=" + imgurl + ",downloadurl=" + downloadurl
    			+",regdate=" + regdate + ",orderby=" + orderby
				+ "]";
	}
    public String getRegdate() {
		return regdate;
	}
    public String getOrderby() {
		return orderby;
	}
	public String getAppname() {
		return appname;
	}
	public String getApptype() {
		return apptype;
	}
	public String getAppsize() {
		return appsize;
	}
	public String getAppmemo() {
		return appmemo;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	
		
}
