/*
 * Represents an image in one of two forms. A server image is parsed from eleven JSON keys; a
 * locally picked image carries only a local path, keytype and orderby. Among the private fields,
 * only orderby and keyid have setters, so a local image can be ordered and linked to a keyid after
 * it is created. index is a public field that callers set freely. MMotherInfo builds one of these
 * for each imagelist element.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MImage extends XtomObject
{

	private String id, client_id, keytype, imgurlbig, imgurl, imgwidth, imgheight, orderby, regdate, keyid, avatar;
	
	/**
	 * Set only by the local constructor. Objects parsed from JSON keep it null.
	 */
	private String localpath;
	
	/**
	 * Public and never written inside this class, so it starts at 0 for every instance.
	 */
	public int index;
	

	/**
	 * A null json leaves all fields null. Only JSONException is rewrapped as DataParseException.
	 * localpath is not read from the JSON, so it stays null.
	 */
	public MImage(JSONObject json) throws DataParseException
	{
		if (json != null)
		{
			try
			{
				this.id = get(json, "id");
				this.client_id = get(json, "client_id");
				this.keytype = get(json, "keytype");
				this.imgurlbig = get(json, "imgurlbig");
				this.imgurl = get(json, "imgurl");
				this.imgwidth = get(json, "imgwidth");
				this.imgheight = get(json, "imgheight");
				this.orderby = get(json, "orderby");
				this.regdate = get(json, "regdate");
				this.keyid = get(json, "keyid");
				this.avatar = get(json, "avatar");
				log_i(toString());
			}
			catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}
	
	/**
	 * Builds a local image. All other fields stay null; of those, only keyid can be filled in
	 * later, through setKeyid.
	 */
	public MImage(String localPath, String keytype, String orderby){
		this.localpath = localPath;
		this.keytype = keytype;
		this.orderby = orderby;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xtom.frame.XtomObject#toString()
	 */
	@Override
	public String toString()
	{
		// Includes localpath, so log lines show whether an object came from the server or from a
		// local path.
		return "MImage [id=" + id + ", client_id=" + client_id + ", keytype=" + keytype + ", imgurlbig=" + imgurlbig + ", imgurl=" + imgurl + ", imgwidth=" + imgwidth + ", imgheight=" + imgheight + ", orderby="
				+ orderby + ", regdate=" + regdate + ", keyid=" + keyid + ", avatar=" + avatar + ", localpath=" + localpath + "]";
	}

	/**
	 * @return the client_id
	 */
	public String getClient_id()
	{
		return client_id;
	}

	/**
	 * @return the keytype
	 */
	public String getKeytype()
	{
		return keytype;
	}

	/**
	 * @return the imgurlbig
	 */
	public String getImgurlbig()
	{
		return imgurlbig;
	}

	/**
	 * @return the imgurl
	 */
	public String getImgurl()
	{
		return imgurl;
	}

	/**
	 * @return the imgwidth
	 */
	public String getImgwidth()
	{
		return imgwidth;
	}

	/**
	 * @return the imgheight
	 */
	public String getImgheight()
	{
		return imgheight;
	}

	/**
	 * @return the orderby
	 */
	public String getOrderby()
	{
		return orderby;
	}

	/**
	 * @return the regdate
	 */
	public String getRegdate()
	{
		return regdate;
	}

	/**
	 * @return the localpath
	 */
	public String getLocalpath()
	{
		return localpath;
	}
	
	public void setOrderby(String orderby){
		this.orderby = orderby;
	}
	
	/**
	 * @return the keyid
	 */
	public String getKeyid()
	{
		return keyid;
	}
	
	public void setKeyid(String keyid){
		this.keyid = keyid;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar()
	{
		return avatar;
	}

}
