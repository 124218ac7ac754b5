/*
 * Reads a client profile from JSON, where client_type decides which extra fields are read: "1"
 * adds age and sectiontype, "2" adds the four doctor fields. The fields of the branch not taken
 * stay null, and toString prints all of them either way.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ClientInfor extends XtomObject{
	private String client_id;
	private String client_type;
	private String nickname;
	private String age;
	private String sectiontype;
	private String doctordept;
	private String doctorlevel;
	private String doctorscore;
	private String doctorhospital;
    public ClientInfor(JSONObject json) throws DataParseException{
    	if (null != json) {
			try {
				client_id = get(json,"client_id");
				client_type = get(json,"client_type");
				nickname = get(json,"nickname");
				// The comparison is on exact strings, so "1" matches but " 1" or "01" does not.
				// Any other value fills only the three common fields.
				if(client_type.equals("1")){
					age = get(json,"age");
					sectiontype = get(json,"sectiontype");
				}
				// This is a separate if rather than an else, but the two values exclude each
				// other, so at most one branch runs.
				if(client_type.equals("2")){
					doctordept = get(json,"doctordept");
					doctorlevel = get(json,"doctorlevel");
					doctorscore = get(json,"doctorscore");
					doctorhospital = get(json,"doctorhospital");
				}
				// Logged after both branches so the output shows which optional fields were
				// filled. Example: a type "2" client prints age=null.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
    }
    @Override
	public String toString() {
		// The label reads client_infor, not the class name.
		return "client_infor [client_id=" + client_id + ",client_type=" + client_type + ",nickname=" + nickname
    			+",age=" + age + ",sectiontype=" + sectiontype + ",doctordept=" + doctordept
    			+",doctorlevel=" + doctorlevel + ",doctorscore=" + doctorscore + ",doctorhospital=" + doctorhospital
				+ "]";
	}
	public String getClient_id() {
		return client_id;
	}
	public String getClient_type() {
		return client_type;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAge() {
		return age;
	}
	public String getSectiontype() {
		return sectiontype;
	}
	public String getDoctordept() {
		return doctordept;
	}
	public String getDoctorlevel() {
		return doctorlevel;
	}
	public String getDoctorscore() {
		return doctorscore;
	}
	public String getDoctorhospital() {
		return doctorhospital;
	}
	
}
