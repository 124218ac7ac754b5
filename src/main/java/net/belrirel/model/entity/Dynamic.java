/*
 * Parses one activity post from JSON and splits its comma-separated client_infor string to get the
 * poster's type and name. Those two fields are derived; the others are copied directly from keys
 * of the same name.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Dynamic extends XtomObject{
	 private String id;
	 private String client_id;
	 private String keyid;
	 private String keytype;
	 private String content;
	 private String regdate;
	 private String request_time;
	 private String client_infor;
	 private String avatar;
	 private String client_type;
	 private String name;
    public Dynamic(JSONObject json) throws DataParseException{
    	if (null != json) {
			try {
			   id = get(json, "id");
			   client_id = get(json, "client_id");
			   keyid = get(json, "keyid");
			   keytype = get(json, "keytype");
			   content = get(json, "content");
			   regdate = get(json,"regdate");
			   request_time = get(json,"request_time");
			   client_infor = get(json, "client_infor");
			   avatar = get(json, "avatar");
			   // split drops trailing empty strings, so a value that ends in empty fields can give
			   // fewer parts than its commas suggest.
			   String[] strs =client_infor.split(",");
			  
			   // At least seven parts are required even though only indexes 1 and 2 are used; with
			   // fewer, client_type and name stay null. Example: "7,2,abc,a,b,c,d" gives
			   // client_type "2" and name "abc", while "7,2,abc" gives neither.
			   if(strs!=null&&strs.length>=7){
				   client_type = strs[1];
				   name = strs[2];
			   }
			    log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
    }
	public String getId() {
		return id;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getKeyid() {
		return keyid;
	}
	public String getKeytype() {
		return keytype;
	}
	public String getContent() {
		return content;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getRequest_time() {
		return request_time;
	}
	public String getClient_infor() {
		return client_infor;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getName() {
		return name;
	}
	public String getClient_type() {
		return client_type;
	}
	
	public String toString() {
		// Leaves out regdate, avatar and the derived client_type and name.
		return "Dynamic [id=" + id + ",client_id=" + client_id + ",content" + content + ",keytype" + keytype+",client_infor=" + client_infor + "]";
	}
}
