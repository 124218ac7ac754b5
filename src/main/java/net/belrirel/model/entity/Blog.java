/*
 * Holds one post read from a JSON object, each field taken with the inherited get helper from the
 * key of the same name and stored as a string. A null object leaves all fields null. A
 * JSONException from any key aborts construction as a DataParseException. After parsing, the full
 * record is logged through toString. The class exposes only getters, so a Blog does not change
 * after it is built.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Blog extends XtomObject {
	/**
	 * id, client_id and topic_id are kept as raw strings, linking the post to a poster and a topic
	 * by key only.
	 */
	private String id;
	private String client_id;
	private String topic_id;
	private String title;		//标题
	private String content;		//内容
	private String imgurl;		//中图
	private String imgurlbig;	//大图
	private String replycount;	//回复数
	private String goodcount;	//点赞数
	private String favoritecount;//收藏数
	private String client_infor;//发布者昵称
	private String avatar;		//发布者头像
	private String regdate;		//发布时间
	private String headline;
	private String updatetime;
	/**
	 * Image height and width are kept as strings; callers convert them to numbers themselves
	 * before any layout use.
	 */
	private String imgheight,imgwidth;
	private String istop;	//是否置顶
	private String iselite;	//是否加亮
	/**
	 * Not read by the constructor, so it keeps whatever value it was initialised with.
	 */
	private String orderby;
	public Blog(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				// Keys are read in field order; the first failing key stops the rest from being
				// read.
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				topic_id = get(jsonObject, "topic_id");
				title = get(jsonObject, "title");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				replycount = get(jsonObject, "replycount");
				goodcount = get(jsonObject, "goodcount");
				favoritecount = get(jsonObject, "favoritecount");
				client_infor = get(jsonObject, "client_infor");
				avatar = get(jsonObject, "avatar");
				regdate = get(jsonObject, "regdate");
				headline = get(jsonObject, "headline");
				updatetime = get(jsonObject, "updatetime");
				imgheight = get(jsonObject, "imgheight");
				imgwidth = get(jsonObject, "imgwidth");
				iselite = get(jsonObject, "iselite");
				istop = get(jsonObject, "istop");
				// Runs only after every key was read, so a record that failed to parse is never
				// logged.
				log_i(this.toString());
			} catch (JSONException e) {
				// The JSONException is wrapped rather than swallowed, so one bad element makes the
				// caller's whole parse fail.
				throw new DataParseException(e);
			}
		}
	}
	/**
	 * Prints every field, including the image size and flags, for the info log in the constructor.
	 */
	@Override
	public String toString() {
		return "Blog [id=" + id + ", client_id=" + client_id + ", topic_id="
				+ topic_id + ", title=" + title + ", content=" + content
				+ ", imgurl=" + imgurl + ", imgurlbig=" + imgurlbig
				+ ", replycount=" + replycount + ", goodcount=" + goodcount
				+ ", favoritecount=" + favoritecount + ", client_infor="
				+ client_infor + ", avatar=" + avatar + ", regdate=" + regdate
				+ ", headline=" + headline + ", updatetime=" + updatetime
				+ ", imgwidth=" + imgwidth + ", imgheight=" + imgheight
				+ ", istop=" + istop + ", iselite=" + iselite + ", orderby="
				+ orderby + "]";
	}
	/**
	 * Returns the raw string as the server sent it, with no conversion to a number.
	 */
	public String getImgwidth() {
		return imgwidth;
	}
	public String getImgheight() {
		return imgheight;
	}
	public String getIstop() {
		return istop;
	}
	public String getIselite() {
		return iselite;
	}
	public String getOrderby() {
		return orderby;
	}
	public String getId() {
		return id;
	}
	public String getHeadline() {
		return headline;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getImgurlbig() {
		return imgurlbig;
	}
	public String getReplycount() {
		return replycount;
	}
	public String getGoodcount() {
		return goodcount;
	}
	public String getFavoritecount() {
		return favoritecount;
	}
	public String getClient_infor() {
		return client_infor;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getRegdate() {
		return regdate;
	}
}
