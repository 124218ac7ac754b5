/*
 * Carries one reply entry: avatar, nickname, replycontent and regdate. These are read from a JSON
 * object and returned through getters.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MAppraiseInfo extends XtomObject
{
	private String avatar, nickname, replycontent, regdate;

	/**
	 * regdate is read before replycontent, the reverse of the field order; this changes nothing
	 * because each key is read on its own. A null json gives all-null fields, and any exception
	 * becomes DataParseException.
	 */
	public MAppraiseInfo(JSONObject json) throws DataParseException
	{
		if (json != null)
		{
			try
			{
				this.avatar = get(json, "avatar");
				this.nickname = get(json, "nickname");
				this.regdate = get(json, "regdate");
				this.replycontent = get(json, "replycontent");
			}
			catch (Exception e)
			{
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * @return the toString
	 */
	public String toString()
	{
		return "MAppraiseInfo [avatar=" + avatar + ", nickname=" + nickname + ", replycontent=" + replycontent + ", regdate=" + regdate + "]";
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar()
	{
		return avatar;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname()
	{
		return nickname;
	}

	/**
	 * @return the replycontent
	 */
	public String getReplycontent()
	{
		return replycontent;
	}

	/**
	 * @return the regdate
	 */
	public String getRegdate()
	{
		return regdate;
	}

}
