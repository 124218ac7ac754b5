/*
 * Extends User with a mother's profile: lists of children, images and service doctors, plus
 * several count strings. All of these are parsed from the same JSON object that the User
 * constructor receives first. Each nested array becomes a list of the matching entity, and each
 * element is parsed by that entity's own constructor.
 */
package net.belrirel.mother.model.entity;

import java.util.ArrayList;

import net.belrirel.model.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class MMotherInfo extends User
{
	/**
	 * Stays null, not empty, when the childinfor key is missing or JSON null, so callers must
	 * check before iterating. The same applies to images and docs.
	 */
	private ArrayList<MChildInfo> childInfos;

	private ArrayList<MImage> images;

	private ArrayList<MSignDoctorInfo> docs;

	private String days, recordcount, blogcount, favoritecount, replycount;

	public MMotherInfo(JSONObject json) throws DataParseException
	{
		// The User constructor gets the object before the null check below, so the User part is
		// handled however User handles a null json.
		super(json);

		try
		{
			if (json != null)
			{
				JSONArray jsonList = null;
				// json.isNull is true for a missing key or a JSON null. The inherited isNull check
				// then tests the value's string form. Only when both checks pass is the value read
				// as an array; a value that is not an array makes getJSONArray throw, and that
				// becomes DataParseException.
				if (!json.isNull("childinfor") && !isNull(json.getString("childinfor")))
				{
					jsonList = json.getJSONArray("childinfor");
					int size = jsonList.length();
					childInfos = new ArrayList<MChildInfo>();
					for (int i = 0; i < size; i++)
					{
						// A DataParseException from one child is not caught here, so it stops the
						// whole MMotherInfo parse rather than skipping that element.
						MChildInfo item = new MChildInfo(jsonList.getJSONObject(i));
						childInfos.add(item);
					}
				}

				if (!json.isNull("imagelist") && !isNull(json.getString("imagelist")))
				{
					jsonList = json.getJSONArray("imagelist");
					int size = jsonList.length();
					images = new ArrayList<MImage>();
					for (int i = 0; i < size; i++)
					{
						// The same pattern as the child list: a failing image aborts the whole
						// parse.
						MImage item = new MImage(jsonList.getJSONObject(i));
						images.add(item);
					}
				}

				if (!json.isNull("servicedoctors") && !isNull(json.getString("servicedoctors")))
				{
					jsonList = json.getJSONArray("servicedoctors");
					int size = jsonList.length();
					docs = new ArrayList<MSignDoctorInfo>();
					for (int i = 0; i < size; i++)
					{
						// The same pattern again: one unparsable doctor entry makes the
						// constructor fail.
						MSignDoctorInfo item = new MSignDoctorInfo(jsonList.getJSONObject(i));
						docs.add(item);
					}
				}
				// The counts, such as days and replycount, stay strings. They are read only after
				// all three lists have been parsed.
				this.days = get(json, "days");
				this.recordcount = get(json, "recordcount");
				this.blogcount = get(json, "blogcount");
				this.favoritecount = get(json, "favoritecount");
				this.replycount = get(json, "replycount");
				// Logged only after every list and count has been parsed successfully.
				log_i(toString());
			}
		}
		catch (JSONException e)
		{
			throw new DataParseException(e);
		}
	}

	/**
	 * @return the days
	 */
	public String getDays()
	{
		return days;
	}

	/**
	 * @return the recordcount
	 */
	public String getRecordcount()
	{
		return recordcount;
	}

	public String getBlogcount()
	{
		return blogcount;
	}

	/**
	 * @return the favoritecount
	 */
	public String getFavoritecount()
	{
		return favoritecount;
	}

	/**
	 * @return the replycount
	 */
	public String getReplycount()
	{
		return replycount;
	}

	/**
	 * Calls toString on each list, so each element's own toString appears in the log line. A list
	 * that was never parsed prints as null.
	 */
	public String toString()
	{
		return "MMotherInfo [images=" + images + ", childInfos=" + childInfos + ", docs=" + docs + ", days=" + days + ", recordcount=" + recordcount + ", blogcount=" + blogcount + ", favoritecount=" + favoritecount
				+ ", replycount=" + replycount + "]";
	}

	/**
	 * @return the childInfos
	 */
	public ArrayList<MChildInfo> getChildInfos()
	{
		return childInfos;
	}

	/**
	 * @return the images
	 */
	public ArrayList<MImage> getImages()
	{
		return images;
	}

	/**
	 * @return the docs
	 */
	public ArrayList<MSignDoctorInfo> getDocs()
	{
		return docs;
	}

}
