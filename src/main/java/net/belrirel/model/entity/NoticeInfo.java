/*
 * Reads one notification from JSON, holding content, a look flag, a blog id and its content, a
 * title, a message type, a floor, a key type, a reply id and the sender's info string. The
 * constructor copies thirteen keys and logs the result, and the getters read the fields back.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class NoticeInfo extends XtomObject{
	 private String id;
	 private String client_id;
	 private String content;
	 private String lookflag;
	 private String regdate;
	 private String blog_id;
	 private String client_infor;
	 private String avatar;
	 private String blog_content;
	 private String title;
	 private String msgtype;
	 private String floor;
	 private String keytype;
	 private String reply_id;
	
	 
	/**
	 * A null object leaves every field null. Otherwise keys are read in order, and the first
	 * failed lookup aborts construction with DataParseException.
	 */
	public NoticeInfo(JSONObject json) throws DataParseException{
	    	if (null != json) {
				try {
				   id = get(json, "id");
				   content = get(json, "content");
				   lookflag = get(json, "lookflag");
				   regdate = get(json,"regdate");
				   blog_id = get(json,"blog_id");
				   client_infor = get(json, "client_infor");
				   avatar = get(json, "avatar");
				   blog_content = get(json, "blog_content");
				   title = get(json, "title");
				   msgtype = get(json, "msgtype");
				   floor = get(json, "floor");
				   keytype = get(json, "keytype");
				   reply_id = get(json, "reply_id");
				    // Logged after the last assignment so every parsed field shows in the output.
				    log_i(toString());
				} catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
	    }

	/**
	 * Prints all fourteen fields, in an order that differs from their declarations.
	 */
	public  String toString(){
	    		return "NoticeInfo [id=" + id + ", content=" + content + ", lookflag=" + lookflag + ", floor=" + floor
    			+", keytype=" + keytype + ", reply_id=" + reply_id + ", regdate=" + regdate
    			+", blog_id=" + blog_id + ", client_id=" + client_id +", client_infor="
    			+ client_infor + ", avatar=" + avatar + ", blog_content=" + blog_content
				+ ", title=" + title + ", msgtype=" + msgtype +"]";
	    } 
  public String getFloor() {
		return floor;
	}
  public String getKeytype() {
		return keytype;
	}
  public String getReply_id() {
		return reply_id;
	}
    public String getClient_id() {
		return client_id;
	}
    public String getTitle() {
		return title;
	}
	public String getMsgtype() {
		return msgtype;
	}
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getLookflag() {
		return lookflag;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getBlog_id() {
		return blog_id;
	}
	public String getClient_infor() {
		return client_infor;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getBlog_content() {
		return blog_content;
	}
	

}
