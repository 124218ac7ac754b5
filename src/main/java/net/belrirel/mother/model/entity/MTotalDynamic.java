/*
 * Parses one feed entry into ten strings: a content id, an image, typeid and keytype, and six
 * generic slots named field0 to field5. This class attaches no meaning to the slots and only
 * stores them. Callers read the values through the getters.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MTotalDynamic extends XtomObject{
	private String contentid;
	private String img;
	private String typeid;
	private String keytype;
	private String field0;
	private String field1;
	private String field2;
	private String field3;
	private String field4;
	private String field5;
	/**
	 * A null object leaves every field null. The keys are read in order from contentid to field5,
	 * and an exception at any key stops parsing there. Every exception, checked or not, is wrapped
	 * in DataParseException.
	 */
	public MTotalDynamic(JSONObject jsonObject) throws DataParseException {
		if (jsonObject!=null) {
			try {
				this.contentid=get(jsonObject, "contentid");
				this.img=get(jsonObject, "img");
				this.typeid=get(jsonObject, "typeid");
				this.keytype=get(jsonObject, "keytype");
				this.field0=get(jsonObject, "field0");
				this.field1=get(jsonObject, "field1");
				this.field2=get(jsonObject, "field2");
				this.field3=get(jsonObject, "field3");
				this.field4=get(jsonObject, "field4");
				this.field5=get(jsonObject, "field5");
			} catch (Exception e) {
				throw new DataParseException(e);
				}
		   }
	    }
	public String getField5() {
		return field5;
	}
	public String getContentid() {
		return contentid;
	}
	public String getImg() {
		return img;
	}
	public String getKeytype() {
		return keytype;
	}
	public String getField0() {
		return field0;
	}
	public String getField1() {
		return field1;
	}
	public String getField2() {
		return field2;
	}
	public String getField3() {
		return field3;
	}
	public String getField4() {
		return field4;
	}
	public String getTypeid() {
		return typeid;
	}
	@Override
	public String toString() {
		return "MTotalDynamic [contentid=" + contentid + ", img=" + img
				+ ", typeid=" + typeid + ", keytype=" + keytype + ", field0="
				+ field0 + ", field1=" + field1 + ", field2=" + field2
				+ ", field3=" + field3 + ", field4=" + field4 + ", field5="
				+ field5 + "]";
	}
}
