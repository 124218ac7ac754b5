/*
 * Carries the server's system settings, such as the web and file roots, chat host and port, page
 * size, update flags and URLs, contact numbers and doctor profile text. The JSON constructor reads
 * each setting by key and then registers the new instance through SysCache.setSysInfo so other
 * code can fetch it there. After that it logs the instance. A second constructor fills most of the
 * same settings directly from arguments and does not call SysCache or log_i. Every setting except
 * the page size is kept as a string, so callers parse numbers and flags themselves.
 */
package net.belrirel.model.entity;

import net.belrirel.model.SysCache;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 系统信息
 */
public class SysInfo extends XtomObject {

	private String sys_web_root;
	private String sys_root_path;
	private String sys_chat_ip;
	private String sys_chat_port;
	/**
	 * This is the only numeric setting. It stays 0 when the JSON key is missing or null, so any
	 * code that pages or divides by it has to handle zero.
	 */
	private int sys_pagesize;
	private String sys_share_flag;
	private String sys_must_update;
	private String android_version;
	private String service_phone;
	private String doctor_phone;
	private String msg_invite;
	private String iphone_update_url;
	private String iphone_comment_url;
	private String update_log;
	private String doctor_avatar;
	private String doctor_nickname;
	private String doctor_tag;
	private String doctor_homepage_desc;
	private String mother_topic_max;
	private String doctor_topic_max;
	private String android_update_url;
	// 注册通知
	private String reg_tip;
	// 在创建SysInfo时候同时，放在SysCache缓存中，该成员变量主要描述，该App的版本iPhone的最新版本
	private String iphone_version;

	/**
	 * Null input leaves every field at its default, meaning null strings and a page size of 0, and
	 * skips SysCache registration. Any JSONException is rethrown as DataParseException, including
	 * one from reading sys_pagesize as an int.
	 */
	public SysInfo(JSONObject object) throws DataParseException {
		if (null != object) {
			try {
				// The isNull guard is needed because getInt throws on a missing or JSON-null key.
				// For example, {"sys_pagesize":20} gives 20, while {} leaves 0.
				if (!object.isNull("sys_pagesize")) {
					sys_pagesize = object.getInt("sys_pagesize");
				}
				sys_root_path = get(object, "sys_root_path");
				service_phone = get(object, "service_phone");
				doctor_phone = get(object, "doctor_phone");
				msg_invite = get(object, "msg_invite");
				iphone_update_url = get(object, "iphone_update_url");
				iphone_comment_url = get(object, "iphone_comment_url");
				sys_web_root = get(object, "sys_web_root");
				sys_chat_ip = get(object, "sys_chat_ip");
				sys_chat_port = get(object, "sys_chat_port");
				sys_share_flag = get(object, "sys_share_flag");
				sys_must_update = get(object, "sys_must_update");
				update_log = get(object, "update_log");
				doctor_avatar = get(object, "doctor_avatar");
				doctor_nickname = get(object, "doctor_nickname");
				doctor_tag = get(object, "doctor_tag");
				doctor_homepage_desc = get(object, "doctor_homepage_desc");
				mother_topic_max = get(object, "mother_topic_max");
				doctor_topic_max = get(object, "doctor_topic_max");
				android_update_url = get(object, "android_update_url");
				reg_tip = get(object, "reg_tip");
				iphone_version = get(object, "iphone_version");
				android_version = get(object, "android_version");
				
				// Registration happens only after every field is assigned, so the cached object is
				// complete. If a read throws before this point, this constructor leaves the cache
				// unchanged.
				SysCache.setSysInfo(this);
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	

	/**
	 * Builds the settings from values already in hand. reg_tip and iphone_version are not
	 * parameters, so they stay null. The instance is not passed to SysCache.setSysInfo.
	 */
	public SysInfo(String sys_web_root, String sys_root_path, String sys_chat_ip, String sys_chat_port,
			int sys_pagesize, String sys_share_flag, String sys_must_update, String android_version,
			String service_phone, String doctor_phone, String msg_invite, String iphone_update_url,
			String iphone_comment_url, String update_log, String doctor_avatar, String doctor_nickname,
			String doctor_tag, String doctor_homepage_desc, String mother_topic_max, String doctor_topic_max,
			String android_update_url) {
		super();
		this.sys_web_root = sys_web_root;
		this.sys_root_path = sys_root_path;
		this.sys_chat_ip = sys_chat_ip;
		this.sys_chat_port = sys_chat_port;
		this.sys_pagesize = sys_pagesize;
		this.sys_share_flag = sys_share_flag;
		this.sys_must_update = sys_must_update;
		this.android_version = android_version;
		this.service_phone = service_phone;
		this.doctor_phone = doctor_phone;
		this.msg_invite = msg_invite;
		this.iphone_update_url = iphone_update_url;
		this.iphone_comment_url = iphone_comment_url;
		this.update_log = update_log;
		this.doctor_avatar = doctor_avatar;
		this.doctor_nickname = doctor_nickname;
		this.doctor_tag = doctor_tag;
		this.doctor_homepage_desc = doctor_homepage_desc;
		this.mother_topic_max = mother_topic_max;
		this.doctor_topic_max = doctor_topic_max;
		this.android_update_url = android_update_url;
	}

	/**
	 * Lists every field, including reg_tip and iphone_version, and is the text the JSON
	 * constructor logs.
	 */
	@Override
	public String toString() {
		return "SysInfo [sys_web_root=" + sys_web_root + ", sys_root_path=" + sys_root_path + ", sys_chat_ip="
				+ sys_chat_ip + ", sys_chat_port=" + sys_chat_port + ", sys_pagesize=" + sys_pagesize
				+ ", sys_share_flag=" + sys_share_flag + ", sys_must_update=" + sys_must_update + ", android_version="
				+ android_version + ", service_phone=" + service_phone + ", doctor_phone=" + doctor_phone
				+ ", msg_invite=" + msg_invite + ", iphone_update_url=" + iphone_update_url + ", iphone_comment_url="
				+ iphone_comment_url + ", update_log=" + update_log + ", doctor_avatar=" + doctor_avatar
				+ ", doctor_nickname=" + doctor_nickname + ", doctor_tag=" + doctor_tag + ", doctor_homepage_desc="
				+ doctor_homepage_desc + ", mother_topic_max=" + mother_topic_max + ", doctor_topic_max="
				+ doctor_topic_max + ", android_update_url=" + android_update_url 
				+ ", reg_tip = " + reg_tip+ ", iphone_version = " + iphone_version+ "]";
	}

	public String getMother_topic_max() {
		return mother_topic_max;
	}
	
	
	public String getDoctor_topic_max() {
		return doctor_topic_max;
	}
	
	public String getDoctor_tag() {
		return doctor_tag;
	}
	
	
	public String getReg_tip() {
		return reg_tip;
	}

	public String getDoctor_homepage_desc() {
		return doctor_homepage_desc;
	}


	public String getDoctor_avatar() {
		return doctor_avatar;
	}

	public String getDoctor_nickname() {
		return doctor_nickname;
	}

	public String getUpdate_log() {
		return update_log;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public int getSys_pagesize() {
		return sys_pagesize;
	}

	public String getSys_root_path() {
		return sys_root_path;
	}

	public String getService_phone() {
		return service_phone;
	}

	public String getDoctor_phone() {
		return doctor_phone;
	}

	public String getMsg_invite() {
		return msg_invite;
	}

	public String getIphone_update_url() {
		return iphone_update_url;
	}

	public String getIphone_comment_url() {
		return iphone_comment_url;
	}

	public String getSys_web_root() {
		return sys_web_root;
	}

	public String getSys_chat_ip() {
		return sys_chat_ip;
	}

	/**
	 * The port comes back as a string, so a caller that needs a number must parse it and handle a
	 * non-numeric value.
	 */
	public String getSys_chat_port() {
		return sys_chat_port;
	}

	public String getSys_share_flag() {
		return sys_share_flag;
	}

	/**
	 * This is the raw string from the server; no conversion to a boolean happens here.
	 */
	public String getSys_must_update() {
		return sys_must_update;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

}
