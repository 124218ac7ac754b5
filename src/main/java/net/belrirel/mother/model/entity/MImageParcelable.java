/*
 * Mirrors MImage field for field and adds Android Parcelable support, so an image can be passed
 * between components inside a Parcel. Only localpath, keytype and orderby cross the parcel.
 * writeToParcel writes them in that order, and CREATOR reads them back in the same order into an
 * object made by the no-argument constructor. Every other field, including id, the URLs, keyid and
 * index, is dropped along the way. The parcelled form therefore carries only what a locally built
 * image has.
 */
package net.belrirel.mother.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MImageParcelable extends XtomObject implements Parcelable
{

	/**
	 * These fields match MImage. Only keytype and orderby, together with localpath, survive
	 * parcelling.
	 */
	private String id, client_id, keytype, imgurlbig, imgurl, imgwidth, imgheight, orderby, regdate, keyid, avatar;
	
	private String localpath;
	
	public int index;
	

	public MImageParcelable(JSONObject json) throws DataParseException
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
	
	public MImageParcelable(String localPath, String keytype, String orderby){
		this.localpath = localPath;
		this.keytype = keytype;
		this.orderby = orderby;
	}
	
	/**
	 * CREATOR uses this constructor and then fills the three parcelled fields directly. Every
	 * other field starts null, and index starts at 0.
	 */
	public MImageParcelable(){}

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
		// The label printed is "MImage", so log lines do not show which of the two classes
		// produced them.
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

	@Override
	public int describeContents()
	{
		// Nothing special, such as a file descriptor, is written into the parcel, so this returns
		// 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order (localpath, keytype, orderby) must match the read order in
		// createFromParcel. Parcel values are positional, so reordering only one side silently
		// swaps the values.
		dest.writeString(localpath);
		dest.writeString(keytype);
		dest.writeString(orderby);
	}

	/**
	 * The static CREATOR field that Android requires to rebuild instances of this class from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<MImageParcelable> CREATOR = new Parcelable.Creator<MImageParcelable>()
	{
		@Override
		public MImageParcelable createFromParcel(Parcel source)
		{
			// Reads the three strings in the order writeToParcel wrote them. The other fields stay
			// null and index stays 0.
			MImageParcelable mImage = new MImageParcelable();
			mImage.localpath = source.readString();
			mImage.keytype = source.readString();
			mImage.orderby = source.readString();
			return mImage;
		}

		@Override
		public MImageParcelable[] newArray(int size)
		{
			// Returns an array of the requested size holding only nulls, as the Parcelable
			// contract expects.
			return new MImageParcelable[size];
		}
	};

}
