/*
 * Holds one pricing option as strings: minfee, maxfee, packtype, needfee and status.
 * SignDetailInfo builds one of these for each period.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class SignDetailInfo2 extends XtomObject{
	private String minfee;
	private String maxfee;
	private String packtype;//保健方案
	private String needfee;
	private String status;//状态
	/**
	 * A null object leaves all five fields null, which also happens if a caller passes null. Any
	 * exception during the reads becomes DataParseException.
	 */
	public SignDetailInfo2(JSONObject jsonObject)throws DataParseException{
		if (jsonObject!=null) {
			try {
				this.minfee=get(jsonObject, "minfee");
				this.maxfee=get(jsonObject, "maxfee");
				this.packtype=get(jsonObject, "packtype");
				this.needfee=get(jsonObject, "needfee");
				this.status=get(jsonObject, "status");
			} catch (Exception e) {
				throw new DataParseException(e);
				}
		   }
		}
	public String getMinfee() {
		return minfee;
	}
	public String getMaxfee() {
		return maxfee;
	}
	public String getPacktype() {
		return packtype;
	}
	public String getNeedfee() {
		return needfee;
	}
	public String getStatus() {
		return status;
	}
	@Override
	public String toString() {
		return "SignDetailInfo2 [minfee=" + minfee + ", maxfee=" + maxfee
				+ ", packtype=" + packtype + ", needfee=" + needfee
				+ ", status=" + status + "]";
	}
	
}
