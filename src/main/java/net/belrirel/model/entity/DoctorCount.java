/*
 * Pairs a count with the token, client type and key it belongs to, either parsed from JSON or
 * passed directly to the second constructor.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class DoctorCount extends XtomObject{
	private String token;
	private String clienttype;
	private String zxysCount;
    private String keytype;
    private String keyid;
    public DoctorCount(JSONObject json) throws DataParseException{
    	if (null != json) {
			try {
					  token = get(json, "token");
				   keytype = get(json, "keytype");
				   keyid = get(json, "keyid");
				   clienttype = get(json, "clienttype");
				   // The count arrives under the key "nums" but is stored as zxysCount.
				   zxysCount = get(json, "nums");
				   log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
    }
    /**
     * Builds the same object without JSON, logging or exceptions, storing each argument as passed,
     * nulls included.
     */
    public DoctorCount(String token,String clienttype,String zxysCount,String keytype,String keyid) { 
		this.token = token;
		this.clienttype = clienttype;
		this.zxysCount = zxysCount;
		this.keytype = keytype;
		this.keyid = keyid;
	}
    public String toString(){
		return "DoctorCount [token=" + token + ", clienttype=" + clienttype +",keyid=" + keyid +",keytype="+ 
				keytype +", zxysCount=" + zxysCount + "]";
	}
	public String getToken() {
		return token;
	}
	public String getClienttype() {
		return clienttype;
	}
	public String getZxysCount() {
		return zxysCount;
	}
	public String getKeyid() {
		return keyid;
	}
	public String getKeytype() {
		return keytype;
	}
    
}
