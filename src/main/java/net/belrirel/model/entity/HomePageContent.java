/*
 * Carries one home-page list item assembled by the caller from sixteen strings. Unlike the
 * JSON-backed entities, it parses nothing and throws nothing. Three setters let count, time and
 * content change after construction, while every other field keeps the value it was built with.
 */
package net.belrirel.model.entity;

import xtom.frame.XtomObject;

public class HomePageContent extends XtomObject{
	//类型
	private String type;
	//ID
	private String id;
	//TITLE
	private String title;
	//CONTENT
	private String content;
	//TIME
	private String time;
	//信息数(最新) 或者 时间(最新)
	private String count;
	//客户类型
	private String clienttype;
	//客户头像
	private String clientavator;
	//客户ID
	private String clientid;
	//客户手机号
	private String clientmobile;
	//客户昵称
	private String clientnickname;
	//头像
	private String avatar;
	//大头像
	private String avatarbig;
	//医院
	private String doctorhospital;
	//回复数
	private String huifucount;
	//是否与我相关
	private String belongTo;
	
    /**
     * All sixteen parameters are Strings and are matched by position, so swapping two of them in a
     * call still compiles. The order, type through belongTo, follows the field declarations. Nulls
     * are stored as given.
     */
    public HomePageContent(String type,
    						String id, 
    						String title,
    						String content, 
    						String time,
    						String count,
    						String clienttype,
    						String clientavator, 
    						String clientid,
    						String clientmobile,
    						String clientnickname,
    						String avatar,
    						String avatarbig,
    						String doctorhospital,
    						String huifucount,
    						String belongTo){
					  this.type = type;
				   	  this.id = id;
					  this.title = title;
					  this.content = content;
					  this.time = time;
					  this.count = count;
					  this.clienttype = clienttype;
					  this.clientavator = clientavator;
					  this.clientid = clientid;
					  this.clientmobile = clientmobile;
					  this.clientnickname = clientnickname;
					  this.avatar = avatar;
					  this.avatarbig = avatarbig;
					  this.doctorhospital = doctorhospital;
					  this.huifucount = huifucount;
					  this.belongTo = belongTo;
    }
    
    /**
     * The three setters are the only mutators, so a caller can update an item's count, time and
     * content without building a new object.
     */
    public void setCount(String count) {
		this.count =count;
	}
    
    public void setTime(String time) {
		this.time =time;
	}
    
    public void setContent(String content) {
		this.content =content;
	}
    
    @Override
	public String toString() {
		// The output is labelled FirPagCount rather than with the class name, which is the label
		// to look for in logs.
		return "FirPagCount [type=" + type + ", id=" + id + ", title=" + title 
    			+", content=" + content + ", time=" + time + ", count=" + count
    			+", clienttype=" + clienttype + ", clientavator=" + clientavator + ", clientid=" + clientid
    			+", clientmobile=" + clientmobile + ", clientnickname=" + clientnickname
    			+",avatar=" + avatar + ",avatarbig=" + avatarbig + ",doctorhospital=" + doctorhospital
    			+",huifucount=" + huifucount + ",belongTo=" + belongTo
				+ "]";
	}
    /**
     * Lower-case b in getbelongTo, unlike the other getters; callers must use this exact name.
     */
    public String getbelongTo() {
		return belongTo;
	}
    public String getHuifucount() {
		return huifucount;
	}
    /**
     * Named getDoctorHospital, while the field it returns is doctorhospital.
     */
    public String getDoctorHospital() {
		return doctorhospital;
	}
    public String getAvatarbig() {
		return avatarbig;
	}
    public String getAvatar() {
		return avatar;
	}
    public String getType() {
		return type;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	public String getCount() {
		return count;
	}
	public String getClienttype() {
		return clienttype;
	}
	public String getClientavator() {
		return clientavator;
	}
	public String getClientid() {
		return clientid;
	}
	public String getClientmobile() {
		return clientmobile;
	}
	public String getClientnickname() {
		return clientnickname;
	}
	
}
