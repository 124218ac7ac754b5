/*
 * Holds one surgery record read from a JSON object. The constructor copies six string fields by
 * key through the inherited get helper, logs the result, and wraps any JSONException in a
 * DataParseException. A null object is accepted and leaves every field null. The getters only read
 * the fields after construction.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 用户的手术信息
 * **/
public class SurgeryInfo extends XtomObject {

	private String id; //  手术数据id
	
	private String hospital_name; // 医院名
	private String dept_name; // 科室名
	private String work_day; //  时间 日期
	private String work_time; // 时间 
	private String tel; // 电话号码
	
	
	
	
	public SurgeryInfo(JSONObject o) throws DataParseException {
		if (o != null) {
			try {
				this.id = get(o, "id");
				this.hospital_name = get(o, "hospital_name");
				this.dept_name = get(o, "dept_name");
				this.work_day = get(o, "work_day");
				this.work_time = get(o, "work_time");
				this.tel = get(o, "tel");
			
				log_i(this.toString()) ;

			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	
	
	/**
	 * Lists every field except dept_name; this is the text the constructor logs.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SurgeryInfo [");
		sb.append("id=" + id);
		sb.append(",hospital_name=" + hospital_name);
		sb.append(",work_day=" + work_day);
		sb.append(",work_time=" + work_time);
		sb.append(",tel=" + tel);
		sb.append("]");
		return sb.toString();
	}
	
		
	public String getid() {
		return id;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public String getDept_name() {
		return dept_name;
	}
	
	public String getWork_day() {
		return work_day;
	}
	public String getWork_time() {
		return work_time;
	}
	public String getTel() {
		return tel;
	}

}
