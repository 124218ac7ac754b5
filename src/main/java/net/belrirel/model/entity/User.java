/*
 * Holds one user account record as plain string fields, filled from a server JSON object or from
 * positional arguments, and read back mostly through getters. The JSON constructor reads each key
 * through the get helper inherited from XtomObject. It wraps any JSONException in
 * DataParseException, then logs a masked dump built by toString1. Both positional constructors
 * fill only a subset of the fields and leave the rest null. After construction only city name,
 * token, account fee, the two coordinates and the two skill texts can change, each through its own
 * setter. toString gives a wider masked dump than the one that is logged.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class User extends XtomObject{
	/**
	 * Every field is a String, counts, coordinates, flags and dates included, so callers must
	 * parse values themselves before doing arithmetic or comparisons. Any field that a constructor
	 * does not assign stays null.
	 */
	private  String 	id 	; // user ID
	private  String     clienttype; // client type
    /**
     * Not read by the JSON constructor, set by neither positional constructor, and printed by
     * neither dump. setCityname is the only way it gets a value.
     */
    private String cityname;
	private  String     regendflag; 		// deregistered flag
	private  String     mobile; 		// mobile phone
	private  String     email; 		// e-mail
	private  String     linkmobile; 	// link mobile phone
	private  String     password; 		// password
	private  String     accountpwd; 	// account password
	private  String     nickname; 		// nickname
	private  String     age; 		// age
	private  String     sectionname; 	// sectionname
	private  String     district_name; 	// district_name
	private  String     avatar; 		// avatar id
	private  String     avatarbig; 		// avatar big id
	private  String     accountfee; 	// account fee
	private  String     viewcount; 		// view content count
	private  String     fanscount; 		// fans count
	private  String     friendcount; 	// friend count
	private  String     topiccount; 	// topic count
	private  String     blogcount; 		// blog count
	private  String     lng; 		// lng
	private  String     lat; 		// lat
	private  String     doctorsex; 		// doctor sex
	private  String     doctorskills; 	// doctor skills
	private  String     selfskills; 	// self skills
	private  String     doctormemo; 	// doctor memo
	private  String     doctortime; 	// doctor work time
	private  String     doctorday; 		// doctor work day
	private  String     doctorflag; 	// doctor flag
	private  String     lastlogintime;	// last login time
	private  String     lastloginversion;// last login client version
	private  String     regdate;		// register datatime
	private  String     token; 		// login token id
	private  String     birthday; 		// birthday
	private  String     servicecount;  	// service count
	private  String     replycount; 	// reply count
	private  String     onlineflag; 	// online flag  1在线，0离线
	private  String     distance; 		// distance
	private  String     friendflag; 	// friend flag
	private  String     doctorserv; 	// doctor service
	private  String     doctormobile; 	// doctor mobile
	private  String     groupflag; 		// group flag
	private  String     patientcount; 	// 患者数量
	private  String     myhospital_id;	// 所在医院
	private  String     myhospital_name;	// 所在医院
	private  String     mydoctor_id;	// 所在科室
	private  String     mydoctor_name;	// 所在科室
	private  String     city_id;	// 所在城市
	private  String     community;	// 所在小区
	private  String     community_lat;	// 所在小区坐标
	private  String     community_lng;	// 所在小区坐标
	private  String     membership;	// 普通用户能否成为付费会员，0不能，1能
	private  String     member_start;	// 付费会员开始时间
	private  String     member_end;	// 付费会员结束时间
	private  String     tag;	// 个人成就
    private String ishealthlog;// 是否开通健康日志，0没有，1有
    /**
     * Reads easemob_pwd, which is declared further below; a method body may refer to a field
     * declared later. toString prints this value as *** and toString1 leaves it out, so this
     * getter is the only way to read it.
     */
    public String getEasemob_pwd() {
		return easemob_pwd;
	}

	private String backgroundimg;// 个人背景图
	private String doctordeptid;// 医生科室id
	private String doctorhospital;
	private String doctordept;
	private String doctorscore;
	private String doctorlevel;
	private  String     istopic; 	//是否显示订阅主题菜单，0否，1是
	private  String     isservice; 	//是否显示添加服务号码菜单，0否，1是
	private  String     patienttrack_count; 	//关注我的数量(圈子)
	private  String     patientservice_count; 	//我的记录数量(圈子)
	private  String     patientquestion_count; 	//我的问题数量(圈子)
	private  String     easemob_pwd; 	//环信密码

	/**
	 * Returns null unless setCityname was called earlier on this instance.
	 */
	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getMember_start() {
		return member_start;
	}

	public String getMember_end() {
		return member_end;
	}

	public String getPatienttrack_count() {
		return patienttrack_count;
	}

	public String getPatientquestion_count() {
		return patientquestion_count;
	}
	
	public String getPatientservice_count() {
		return patientservice_count;
	}

	public String getIsservice() {
		return isservice;
	}

	public String getIstopic() {
		return istopic;
	}

	public String getDoctordeptid() {
		return doctordeptid;
	}

	public String getIshealthlog() {
		return ishealthlog;
	}

	public String getBackgroundimg() {
		return backgroundimg;
	}

	/**
	 * Builds a user from a server JSON object. With null input nothing is read or logged and every
	 * field stays null, so the caller gets an empty object rather than an exception.
	 */
	public User(JSONObject jsn) throws DataParseException{
		super();
		if(jsn != null){
		try {
			// Keys match field names, with two exceptions further down: doctorscore and
			// doctormobile are read under other keys. No key is read for cityname.
			this.id 	= get(jsn,"id");
			this.clienttype = get(jsn,"clienttype");
			this.regendflag = get(jsn,"regendflag");
			this.mobile = get(jsn,"mobile");
			this.email = get(jsn,"email");
			this.linkmobile = get(jsn,"linkmobile");
			this.password = get(jsn,"password");
			this.accountpwd = get(jsn,"accountpwd");
			this.nickname = get(jsn,"nickname");
			this.age = get(jsn,"age");
			this.sectionname = get(jsn,"sectionname");
			this.district_name = get(jsn,"district_name");
			this.avatar = get(jsn,"avatar");
			this.avatarbig = get(jsn,"avatarbig");
			this.accountfee = get(jsn,"accountfee");
			this.viewcount = get(jsn,"viewcount");
			this.fanscount = get(jsn,"fanscount");
			this.friendcount = get(jsn,"friendcount");
			this.topiccount = get(jsn,"topiccount");
			this.blogcount = get(jsn,"blogcount");
			this.lng = get(jsn,"lng");
			this.lat = get(jsn,"lat");
			this.doctorsex = get(jsn,"doctorsex");
			this.doctorlevel = get(jsn,"doctorlevel");
			// doctorscore is read from the key clientscore, so a response carrying only a
			// doctorscore key leaves this field as the helper returns for a missing key.
			this.doctorscore = get(jsn,"clientscore");
			this.doctorhospital = get(jsn,"doctorhospital");
			this.doctordept = get(jsn,"doctordept");
			this.doctorskills = get(jsn,"doctorskills");
			this.selfskills = get(jsn,"selfskills");
			this.doctorflag = get(jsn,"doctorflag");
			this.doctortime = get(jsn,"doctortime");
			this.doctorday = get(jsn,"doctorday");
			this.doctormemo = get(jsn,"doctormemo");
			this.lastlogintime = get(jsn,"lastlogintime");
			this.lastloginversion = get(jsn,"lastloginversion");
			this.regdate = get(jsn,"regdate");
			this.token = get(jsn,"token");
			this.birthday = get(jsn,"birthday");
			this.servicecount = get(jsn,"servicecount");
			this.replycount = get(jsn,"replycount");
			this.onlineflag = get(jsn,"onlineflag");
			this.distance = get(jsn,"distance");
			this.friendflag = get(jsn,"friendflag");
			this.doctorserv = get(jsn,"doctorserv");
			// The key begins with a digit and differs from the field name; toString1 prints it
			// under this same key, while toString uses the field name.
			this.doctormobile = get(jsn,"24hdoctormobile");
			this.groupflag = get(jsn,"groupflag");
			this.patientcount = get(jsn,"patientcount");
			this.myhospital_id = get(jsn,"myhospital_id");
			this.myhospital_name = get(jsn,"myhospital_name");
			this.mydoctor_id = get(jsn,"mydoctor_id");
			this.mydoctor_name = get(jsn,"mydoctor_name");
			this.city_id = get(jsn,"city_id");
			this.community = get(jsn,"community");
			this.community_lat = get(jsn,"community_lat");
			this.community_lng = get(jsn,"community_lng");
			// From membership onward none of these values appear in toString1, so the construction
			// log never shows them; call toString to see them.
			this.membership = get(jsn,"membership");
			this.member_start = get(jsn,"member_start");
			this.member_end = get(jsn,"member_end");
			this.tag = get(jsn,"tag");
			this.ishealthlog =get(jsn,"ishealthlog");
			this.backgroundimg =get(jsn,"backgroundimg");
			this.doctordeptid =get(jsn,"doctordeptid");
			this.istopic =get(jsn,"istopic");
			this.isservice =get(jsn,"isservice");
			this.patienttrack_count =get(jsn,"patienttrack_count");
			this.patientservice_count =get(jsn,"patientservice_count");
			this.patientquestion_count =get(jsn,"patientquestion_count");
			this.easemob_pwd =get(jsn,"easemob_pwd");
		
			// Reached only after every assignment has succeeded, so a partially parsed object is
			// never logged. The dump masks the password, the account password and the token.
			this.log_i(toString1());
		} catch (JSONException e) {
			// Wraps the checked JSON error so callers handle a single parse exception type.
			// Because the constructor throws, the half-filled instance is never returned.
			throw new DataParseException(e);
		}}
	}

	/**
	 * Full dump of every field, with credentials masked, including ones that toString1 leaves out,
	 * such as tag, membership and the circle counts.
	 */
	@Override
	public String toString() {
		// Unlike toString1, this labels doctormobile by its field name and appends easemob_pwd as
		// ***. cityname is left out here as well.
		return "User [id=" + id + ", clienttype=" + clienttype
				+ ", regendflag=" + regendflag + ", mobile=" + mobile
				+ ", email=" + email + ", linkmobile=" + linkmobile
				+ ", password=" + "***" + ", accountpwd=" + "***"
				+ ", nickname=" + nickname + ", age=" + age + ", sectionname="
				+ sectionname + ", district_name=" + district_name
				+ ", avatar=" + avatar + ", avatarbig=" + avatarbig
				+ ", accountfee=" + accountfee + ", viewcount=" + viewcount
				+ ", fanscount=" + fanscount + ", friendcount=" + friendcount
				+ ", topiccount=" + topiccount + ", blogcount=" + blogcount
				+ ", lng=" + lng + ", lat=" + lat + ", doctorsex=" + doctorsex
				+ ", doctorlevel=" + doctorlevel + ", doctorscore="
				+ doctorscore + ", doctorhospital=" + doctorhospital
				+ ", doctordept=" + doctordept + ", doctorskills="
				+ doctorskills + ", selfskills=" + selfskills
				+ ", doctormemo=" + doctormemo + ", doctortime=" + doctortime
				+ ", doctorday=" + doctorday + ", doctorflag=" + doctorflag
				+ ", lastlogintime=" + lastlogintime + ", lastloginversion="
				+ lastloginversion + ", regdate=" + regdate + ", token="
				+ "***" + ", birthday=" + birthday + ", servicecount="
				+ servicecount + ", replycount=" + replycount
				+ ", onlineflag=" + onlineflag + ", distance=" + distance
				+ ", friendflag=" + friendflag + ", doctorserv=" + doctorserv
				+ ", doctormobile=" + doctormobile + ", groupflag=" + groupflag
				+ ", myhospital_id=" + myhospital_id + ", myhospital_name="
				+ myhospital_name + ", mydoctor_id=" + mydoctor_id
				+ ", mydoctor_name=" + mydoctor_name + ", city_id=" + city_id
				+ ", community=" + community + ", community_lng="
				+ community_lng + ", community_lat=" + community_lat
				+ ", ishealthlog=" + ishealthlog + ", backgroundimg="
				+ backgroundimg + ", tag=" + tag+", doctordeptid="+doctordeptid+", membership=" + membership+
				", member_start=" + member_start+
					", member_end=" + member_end+
					", isservice=" + isservice+
					", istopic=" + istopic+
						", patientcount=" + patientcount+", patienttrack_count="+patienttrack_count+", patientquestion_count="+patientquestion_count
						+", patientservice_count="+patientservice_count+", easemob_pwd="+"***"
				+ "]";
	}

	public String getTag() {
		return tag;
	}

	public String getMembership() {
		return membership;
	}

	/**
	 * Takes 43 strings of one type, so the compiler cannot catch swapped arguments. The order runs
	 * from id to friendflag, with doctorlevel, doctorscore, doctorhospital and doctordept placed
	 * between doctorsex and doctorskills. Fields after friendflag, such as doctorserv, membership
	 * and the circle counts, stay null, and nothing is logged.
	 */
	public User(String id, String clienttype, String regendflag,
			String mobile, String email, String linkmobile, String password,
			String accountpwd, String nickname, String age,
			String sectionname, String district_name, String avatar,
			String avatarbig, String accountfee, String viewcount,
			String fanscount, String friendcount, String topiccount,
			String blogcount, String lng, String lat, String doctorsex,
			String doctorlevel, String doctorscore, String doctorhospital,
			String doctordept, String doctorskills, String selfskills,
			String doctormemo, String doctortime, String doctorday,
			String doctorflag, String lastlogintime, String lastloginversion,
			String regdate, String token, String birthday, String servicecount,
			String replycount, String onlineflag, String distance,
			String friendflag) {
		super();
		this.id = id;
		this.clienttype = clienttype;
		this.regendflag = regendflag;
		this.mobile = mobile;
		this.email = email;
		this.linkmobile = linkmobile;
		this.password = password;
		this.accountpwd = accountpwd;
		this.nickname = nickname;
		this.age = age;
		this.sectionname = sectionname;
		this.district_name = district_name;
		this.avatar = avatar;
		this.avatarbig = avatarbig;
		this.accountfee = accountfee;
		this.viewcount = viewcount;
		this.fanscount = fanscount;
		this.friendcount = friendcount;
		this.topiccount = topiccount;
		this.blogcount = blogcount;
		this.lng = lng;
		this.lat = lat;
		this.doctorsex = doctorsex;
		this.doctorlevel = doctorlevel;
		this.doctorscore = doctorscore;
		this.doctorhospital = doctorhospital;
		this.doctordept = doctordept;
		this.doctorskills = doctorskills;
		this.selfskills = selfskills;
		this.doctormemo = doctormemo;
		this.doctortime = doctortime;
		this.doctorday = doctorday;
		this.doctorflag = doctorflag;
		this.lastlogintime = lastlogintime;
		this.lastloginversion = lastloginversion;
		this.regdate = regdate;
		this.token = token;
		this.birthday = birthday;
		this.servicecount = servicecount;
		this.replycount = replycount;
		this.onlineflag = onlineflag;
		this.distance = distance;
		this.friendflag = friendflag;
	}
	
	/**
	 * Sets only eight fields, in the order id, avatar, clienttype, nickname, score, department,
	 * level, hospital. This order differs from the long constructor, so new User("7", "a.png",
	 * "2", "nick", ...) stores a.png as the avatar and 2 as the client type. Every other field,
	 * token included, stays null.
	 */
	public User(String id,String avatar,String clienttype,String nickname,
			String doctorscore,String doctordept,String doctorlevel,String doctorhospital) {
		super();
		this.id 	= id;
		this.avatar = avatar;
		this.clienttype = clienttype;
		this.nickname = nickname;
		this.doctorscore = doctorscore;
		this.doctordept = doctordept;
		this.doctorlevel = doctorlevel;
		this.doctorhospital = doctorhospital;
		
	}

	// Used for logging, so credentials are masked
	public String toString1() {
		// Called by the JSON constructor to build its log line. Separators switch between ", " and
		// "," and later labels use " = ", so the format is not uniform across fields.
		return "User [id=" + id + ", clienttype=" + clienttype
				+ ", regendflag=" + regendflag + ", mobile=" + mobile
				+ ", email=" + email + ", linkmobile=" + linkmobile + ", password="
				+ "***" + ", accountpwd=" + "***" + ", nickname="
				+ nickname + ", age=" + age + ", sectionname=" + sectionname
				+ ", district_name=" + district_name + ", avatar=" + avatar
				+ ", avatarbig=" + avatarbig + ", accountfee=" + accountfee
				+ ", viewcount=" + viewcount + ", fanscount=" + fanscount
				+ ", friendcount=" + friendcount + ", topiccount=" + topiccount
				+ ", blogcount=" + blogcount + ", lng=" + lng + ", lat=" + lat
				+ ", doctorsex=" + doctorsex
				+ ", doctorlevel=" + doctorlevel + ", doctorscore=" + doctorscore
				+ ", doctorhospital=" + doctorhospital + ", doctordept="
				+ doctordept + ", doctorskills=" + doctorskills
				+ ", selfskills=" + selfskills + ", doctormemo=" + doctormemo
				+ ", doctortime=" + doctortime + ", doctorday=" + doctorday
				+ ", doctorflag=" + doctorflag + ", lastlogintime="
				+ lastlogintime + ", lastloginversion=" + lastloginversion
				+ ", regdate=" + regdate + ", token=" + "***" + ", birthday="
				+ birthday + ",servicecount=" + servicecount + ",replycount="
				+ replycount + ",onlineflag=" + onlineflag + ", distance="
				+ distance + ",friendflag=" + friendflag + ",doctorserv="+doctorserv+
				",24hdoctormobile="+doctormobile+",groupflag="+groupflag+",patientcount="+patientcount+", myhospital_name = " + myhospital_name + ", mydoctor_name = " + mydoctor_name
				+ ", city_id = " + city_id + ", community = " + community + ", community_lat = " + community_lat + ", community_lng = " + community_lng+", myhospital_id = " + myhospital_id+", mydoctor_id = " + mydoctor_id+
				"]";
	}

	public String getMyhospital_id() {
		return myhospital_id;
	}

	public String getMydoctor_id() {
		return mydoctor_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCommunity() {
		return community;
	}

	public String getCommunity_lng() {
		return community_lng;
	}

	public String getCommunity_lat() {
		return community_lat;
	}

	public String getPatientcount() {
		return patientcount;
	}

	public String getMyhospital_name() {
		return myhospital_name;
	}

	public String getMydoctor_name() {
		return mydoctor_name;
	}

	public String getGroupflag() {
		return groupflag;
	}

	public String getDoctormobile() {
		return doctormobile;
	}

	public String getDoctorserv() {
		return doctorserv;
	}

	/**
	 * @return the friendflag
	 */
	public String getFriendflag() {
		return friendflag;
	}

	public String getId() {
		return id;
	}
	public String getClienttype() {
		return clienttype;
	}
	public String getRegendflag() {
		return regendflag;
	}
	public String getMobile() {
		return mobile;
	}
	public String getEmail() {
		return email;
	}
	public String getLinkmobile() {
		return linkmobile;
	}
	/**
	 * Returns the unmasked value; only the two dumps hide it.
	 */
	public String getPassword() {
		return password;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAge() {
		return age;
	}
	public String getSectionname() {
		return sectionname;
	}
	public String getDistrict_name() {
		return district_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getAvatarbig() {
		return avatarbig;
	}
	public String getAccountfee() {
		return accountfee;
	}
	public String getViewcount() {
		return viewcount;
	}
	public String getFanscount() {
		return fanscount;
	}
	public String getFriendcount() {
		return friendcount;
	}
	public String getTopiccount() {
		return topiccount;
	}
	public String getBlogcount() {
		return blogcount;
	}
	public String getLng() {
		return lng;
	}
	public String getLat() {
		return lat;
	}
	public String getDoctorsex() {
		return doctorsex;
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
	public String getDoctordept() {
		return doctordept;
	}
	public String getDoctorskills() {
		return doctorskills;
	}
	public String getSelfskills() {
		return selfskills;
	}
	public String getDoctormemo() {
		return doctormemo;
	}
	public String getDoctortime() {
		return doctortime;
	}
	public String getDoctorday() {
		return doctorday;
	}
	public String getDoctorflag() {
		return doctorflag;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public String getLastloginversion() {
		return lastloginversion;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getToken() {
		return token;
	}
	public String getBirthday() {
		return birthday;
	}
	/**
	 * token is one of only seven fields with a setter, so it can be replaced after login. Both
	 * dumps still print it as ***.
	 */
	public void setToken(String token) {
		this.token = token;
	}
	public String getAccountpwd() {
		return accountpwd;
	}
	public String getServicecount() {
		return servicecount;
	}
	public String getReplycount() {
		return replycount;
	}
	public String getOnlineflag() {
		return onlineflag;
	}
	/**
	 * Replaces the stored fee text as given; nothing here checks that it is numeric.
	 */
	public void setAccountfee(String accountfee) {
		this.accountfee = accountfee;
	}
    /**
     * Longitude and latitude are set by separate calls, so between the two calls they can describe
     * different positions.
     */
    public void setLng(String lng) {
        this.lng = lng;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }
	public String getDistance() {
		return distance;
	}

	/**
	 * The skill texts can be edited after construction, and the change shows in both dumps.
	 */
	public void setDoctorskills(String doctorskills) {
		this.doctorskills = doctorskills;
	}

	public void setSelfskills(String selfskills) {
		this.selfskills = selfskills;
	}

	/**
	 * Returns the same tag field as getTag; the two getters differ only in letter case.
	 */
	public String gettag() {
		return tag;
	}

}
