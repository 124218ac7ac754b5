/*
 * Stores one image's id, its imgurl and imgurlbig addresses, and its width and height. All five
 * are strings read from a JSON object.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ImageInfo extends XtomObject
{
	

	/**
	 * A null json leaves all five fields null. Any exception during reading is wrapped in
	 * DataParseException, and no log line is written.
	 */
	public ImageInfo(JSONObject json) throws DataParseException
	{
		if (json != null)
		{
			try
			{
				this.img_id = get(json, "img_id");
				this.imgurl = get(json, "imgurl");
				this.imgurlbig = get(json, "imgurlbig");
				this.imgwidth = get(json, "imgwidth");
				this.imgheight = get(json, "imgheight");
			}
			catch (Exception e)
			{
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * @return the img_id
	 */
	public String getImg_id()
	{
		return img_id;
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
	 * @return the toString
	 */
	public String toString()
	{
		return "ImageInfo [img_id=" + img_id + ", imgurlbig=" + imgurlbig + ", imgurl=" + imgurl + ", imgwidth=" + imgwidth + ", imgheight=" + imgheight + "]";
	}

	/**
	 * Declared after the methods. Width and height stay strings, so callers must parse them before
	 * doing any arithmetic.
	 */
	private String img_id , imgurlbig ,imgurl,imgwidth,imgheight;
	
}
