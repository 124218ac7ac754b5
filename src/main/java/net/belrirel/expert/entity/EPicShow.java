/*
 * Holds one picture record, built either from a server JSON object or from a local path with
 * keytype and order. EExpertInfo sorts these records into images or diplomas by keytype "1" or
 * "2". keyid and orderby can be changed after construction; the other fields are fixed once built.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class EPicShow extends XtomObject {

	/**
	 * Public and mutable, with no getter; this class never reads or writes it.
	 */
	public int index;
	
	private String localpath;
	private String id;
	private String client_id; 
	private String keytype;
	private String imgurlbig;
	private String imgurl;
	private String imgwidth;
	private String imgheight;
	private String orderby;
	private String regdate;
	private String keyid;
	private String avatar;
	
	/**
	 * Every successful parse is logged through toString, whose text starts with "Image".
	 */
	public EPicShow(JSONObject object) throws DataParseException {
		super();
		if (object != null) {
			try {
				id = get(object, "id");
				client_id = get(object, "client_id");
				keytype = get(object, "keytype");
				imgurlbig = get(object, "imgurlbig");
				imgurl = get(object, "imgurl");
				imgwidth = get(object, "imgwidth");
				imgheight = get(object, "imgheight");
				orderby = get(object, "orderby");
				regdate = get(object, "regdate");
				keyid = get(object, "keyid");
				avatar = get(object, "avatar");
				
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	/**
	 * Builds an entry from a local file; id, URLs, sizes and every other server field stay null,
	 * and nothing is logged.
	 */
	public EPicShow(String localpath,String keytype,String orderby) {
		this.localpath = localpath;
		this.keytype = keytype;
		this.orderby = orderby;
	}

	@Override
	public String toString() {
		return "Image [id=" + id + ",client_id=" + client_id + ",keytype="
				+ keytype + ",imgurlbig=" + imgurlbig + ",imgurl=" + imgurl
				+ ",imgwidth=" + imgwidth + ",imgheight=" + imgheight
				+ ",orderby=" + orderby + ",regdate=" + regdate
				+ ",localpath=" + localpath + ",keyid=" + keyid
				+ ",avatar=" + avatar + "]";
	}

	public String getId() {
		return id;
	}

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgwidth() {
		return imgwidth;
	}

	public String getImgheight() {
		return imgheight;
	}

	public String getOrderby() {
		return orderby;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	
	

}
