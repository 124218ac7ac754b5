/*
 * Parses a verification record's id, email and contact phone from JSON. Any JSON error is wrapped
 * in DataParseException, and the parsed values are logged.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/*
 *验证的信息  
 */
public class VerifyInfo extends XtomObject{
	private  String id; 			//用户ID
	private  String email; 			//邮箱
	private  String linkmobile; 	//联系电话
	public VerifyInfo(JSONObject jsn) throws DataParseException {
		// Null input leaves all three fields null and skips the log line.
		if(jsn != null){
		try {
			this.id = get(jsn,"id");
			this.email = get(jsn,"email");
			this.linkmobile = get(jsn,"linkmobile");
			this.log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}}
	}
	
	@Override
	public String toString() {
		return "VerifyInfo [id=" + id + ", email=" + email + ", linkmobile="
				+ linkmobile + "]";
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getLinkmobile() {
		return linkmobile;
	}
}
