/*
 * Pairs each server request with an endpoint path and an integer task ID, and builds the full URL
 * on request. The two base entries hold absolute prefixes made from the yyzj.server system
 * property, which is read once when the enum class loads, and they carry task ID -1. getUrlPath
 * returns those prefixes as they are and joins GET_INIT's path to BASEPATH. Every other path is
 * joined to the root held in SysCache's SysInfo, falling back to BASEPATH when none is held. Task
 * IDs and paths repeat across entries, so callers that dispatch on either must allow for shared
 * values.
 */
package net.belrirel.constant;

import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SysInfo;

/**
 * <p>
 * <b>类名称：</b><i>RequestInformation</i>
 * </p>
 * <p>
 * <b>描 述：</b>请求服务器基本信息封装
 * </p>
 */
public enum RequestInformation {
	// 服务器根请求路径
	BASEPATH(System.getProperty("yyzj.server", "http://203.0.113.10/") + "yyzj/webservice/", -1),
	/**
	 * Built like BASEPATH from the same property and default, but stopping at the "yyzj/" segment.
	 * Its -1 ID makes getUrlPath return it unchanged, and setting the property after class load
	 * changes neither prefix.
	 */
	BASEPATH_WEB(System.getProperty("yyzj.server", "http://203.0.113.10/") + "yyzj/", -1),
	// 服务器请求路径
	UNIONPAY_PATH("UnionPay/SubmitService.php", 72),
	ACCOUNT_PAYMENT("system_service.php?action=get_membership", 233),
	/**
	 * Same URL as M_SAVE_SERVICE; only its task ID, 242 against 102, tells the two requests apart.
	 */
	SIGN_ACCOUNT_PAY("mother_service.php?action=save_service", 242),
	/**
	 * getUrlPath recognizes this entry by comparing path strings and joins it to BASEPATH, so its
	 * URL ignores any root cached in SysCache.
	 */
	GET_INIT("index.php?action=get_init", 15),
	/**
	 * Typical resolution: with a cached root R the URL is R +
	 * "system_service.php?action=get_code". With no SysInfo or a null root it is BASEPATH's value
	 * followed by that same path.
	 */
	GET_CODE("system_service.php?action=get_code", 1),
	VERIFY_CODE("system_service.php?action=verify_code", 2),
	REG("system_service.php?action=reg", 3),
	LOGIN("system_service.php?action=login", 4),
	LOGIN_OUT("system_service.php?action=login_out", 5),
	UPLOAD_FILE("system_service.php?action=upload_file", 6),
	M_ZIXUN("system_service.php?action=submit_question", 229),
	SAVE_AVATAR("system_service.php?action=save_avatar", 7),
	SAVE_PASSWORD("system_service.php?action=save_password", 8),
	VERIFY_USER("system_service.php?action=verify_user", 9),
	RESET_PASSWORD("system_service.php?action=reset_password", 10),
	GET_INFOR("system_service.php?action=get_infor", 11),
	GET_DISTRICT("system_service.php?action=get_district", 12),
	GET_HOSPITAL("system_service.php?action=get_hospital", 13),
	GET_BANK("system_service.php?action=get_bank", 14),
	REMOVE_FILE("system_service.php?action=remove_file", 16),
	SAVE_ORDERBY("system_service.php?action=save_orderby", 17),
	SAVE_ADD_TOPIC("system_service.php?action=save_add_topic", 18),
	GET_SYSTYPE("system_service.php?action=get_systype", 19),
	SAVE_SELF_SYSTYPE("system_service.php?action=save_self_systype", 20),
	GET_TOPIC_LIST("system_service.php?action=get_topic_list", 21),
	GET_TOPIC_ADS("mother_service.php?action=get_topicads_list", 268),
	/**
	 * Same URL as GET_TOPIC_LIST; the task ID, 239 instead of 21, is the only difference.
	 */
	GET_TOPIC_LIST1("system_service.php?action=get_topic_list", 239),
	GET_PACKTYPE_LIST("doctor_service.php?action=get_packtype_list", 241),
	GET_TOPIC_DETAIL("system_service.php?action=get_topic_detail", 22),
	CHECK_TOPIC("system_service.php?action=check_topic", 23),
	GET_EDIT_TOPIC("system_service.php?action=get_edit_topic", 24),
	SAVE_EDIT_TOPIC("system_service.php?action=save_edit_topic", 25),
	JOIN_TOPIC("system_service.php?action=join_topic", 26),
	QUIT_TOPIC("system_service.php?action=quit_topic", 27),
	GET_CLIENT_LIST("system_service.php?action=get_client_list", 28),
	GET_MOTHER_SAMESTATUS("mother_service.php?action=get_topicmother_samestatus",
			270),
	GET_BLOG_LIST("system_service.php?action=get_blog_list", 29),
	/**
	 * GET_BLOG_LIST, GET_BLOG_LIST1 and GET_BLOG_LIST2 share one URL and differ only in task ID:
	 * 29, 245 and 246.
	 */
	GET_BLOG_LIST1("system_service.php?action=get_blog_list", 245),
	GET_BLOG_LIST2("system_service.php?action=get_blog_list", 246),
	CHANGE_IMAGE("system_service.php?action=change_bgimg", 240),
	SAVE_BLOG("system_service.php?action=save_blog", 30),
	GET_BLOG_DETAIL("system_service.php?action=get_blog_detail", 31),
	GET_REPLY_LIST("system_service.php?action=get_reply_list", 32),
	SAVE_REPLY("system_service.php?action=save_reply", 33),
	SAVE_FAVORITE("system_service.php?action=save_favorite", 34),
	SAVE_GOOD("system_service.php?action=save_good", 35),
	/**
	 * REMOVE_CONTENT further down requests the same URL under task ID 250.
	 */
	REMOVE_DATA("system_service.php?action=remove_data", 36),
	GET_SERVICE_DETAIL("system_service.php?action=get_service_detail", 37),
	SAVE_ADDRESS("system_service.php?action=save_address", 271),
	
	GET_SIGN_DETAIL("system_service.php?action=get_sign_detail", 38),
	GET_PACKDETAIL_COUNT("system_service.php?action=get_packdetail_count", 39),
	GET_SERVICEREPLY_COUNT("system_service.php?action=get_servicereply_count",
			40),
	GET_PACKDETAIL_LIST("system_service.php?action=get_packdetail_list", 41),
	/**
	 * Requests the get_appraise_list action, not get_reply_list.
	 */
	GET_REPLY_LIST1("system_service.php?action=get_appraise_list", 236),
	
	GET_XTOMBANK("system_service.php?action=get_xtombank", 42),
	GET_BANK_LIST("system_service.php?action=get_bank_list", 43),
	GET_ACCOUNT("system_service.php?action=get_account", 44),
	SAVE_WITHDRAW("system_service.php?action=save_withdraw", 45),
	SAVE_BANKCARD("system_service.php?action=save_bankcard", 46),
	GET_WITHDRAW_LIST("system_service.php?action=get_withdraw_list", 47),
	GET_TRADE_NO("AliSecurity/trade_sign.php?action=get_trade_no", 48),
	
	/**
	 * A different script from GET_TRADE_NO but the same task ID 48, so code that branches on the
	 * ID sees both as one request.
	 */
	GET_SIGN_TRADE_NO("AliSecurity/privateservice_trade_sign.php?action=get_trade_no", 48),
	
	GET_SIGN_LIST("mother_service.php?action=get_show_list",243),
	GET_TRADE_LIST("system_service.php?action=get_trade_list", 49),
	REMOVE_FRIEND("system_service.php?action=remove_friend", 50),
	SAVE_FRIEND("system_service.php?action=save_friend", 51),
	SAVE_REPORT("system_service.php?action=save_report", 52),
	GET_DYNAMIC("system_service.php?action=get_dynamic", 53),

	GET_CLIENT_NEAR("system_service.php?action=get_client_near", 54),
	GET_MOTHER_NEAR("mother_service.php?action=get_topicmother_near", 269),
	SAVE_POSITION("system_service.php?action=save_position", 55),
	GET_NOTICE_LIST("system_service.php?action=get_notice_list", 56),
	SAVE_LOOKFLAG("system_service.php?action=save_lookflag", 57),
	REMOVE_NOTICE("system_service.php?action=remove_notice", 58),
	CLEAR_NOTICE("system_service.php?action=clear_notice", 59),
	SAVE_ONLINEFLAG("system_service.php?action=save_onlineflag", 60),
	GET_REPLY_DETAIL("system_service.php?action=get_reply_detail", 61),
	GET_JOIN_LIST("system_service.php?action=get_join_list", 62),
	CHECK_JOIN("system_service.php?action=check_join", 63),
	GET_HOMEPAGE("system_service.php?action=get_homepage", 64),
	/**
	 * Uses the is_membership action with ID 232, while ACCOUNT_PAYMENT uses get_membership with ID
	 * 233.
	 */
	GET_VIP("system_service.php?action=is_membership", 232),
	GET_ZIXUN_NUM("system_service.php?action=submit_question_nums",234),
	GET_PICK_DOCTOR("system_service.php?action=get_pick_doctor", 65),
	SAVE_USE_TIME("system_service.php?action=save_use_time", 66),
	GET_CHAT_LIST("system_service.php?action=get_chat_list", 67),
	GET_APP_LIST("system_service.php?action=get_app_list", 68),
	GET_GROUP("system_service.php?action=get_group", 69),
	VISITOR_LOGIN("system_service.php?action=visitor_login", 70),
	GET_SERVICE_STATUS("system_service.php?action=get_service_status", 71),
	SAVE_FEEDBACK("system_service.php?action=save_feedback", 73),
	GET_MARKETING_LIST("system_service.php?action=get_marketing_list", 74),
	GET_MARKETING_DETAIL("system_service.php?action=get_marketing_detail", 75),
	JOIN_MARKETING("system_service.php?action=join_marketing", 76),
	PUSH_MSG("system_service.php?action=push_msg", 77),
	GET_SERVICE_TABLE("system_service.php?action=get_service_table", 78),
	GET_SURGERY_TABLE("system_service.php?action=get_surgery_table", 258),
	GET_GROUPTYPE("system_service.php?action=get_grouptype", 79),
	GET_GROUPTYPE_TIME("system_service.php?action=get_grouptype_time", 80),
	GET_GROUPTYPE_CITY("system_service.php?action=get_grouptype_city", 81),
	GET_GROUPTYPE_HOSPITAL("system_service.php?action=get_grouptype_hospital", 82),
	/**
	 * Shares task ID 82 with GET_GROUPTYPE_HOSPITAL although it calls the get_hospital_list
	 * action.
	 */
	GET_GROUPTYPE_HOSPITAL1("system_service.php?action=get_hospital_list", 82), 
	GET_CASCADE_HOSPITAL("system_service.php?action=get_cascadehospital_list", 238),
	GET_TOPIC_NEAR("system_service.php?action=get_topic_near", 83),
	GET_GROUPTYPE_DISEASE("system_service.php?action=get_grouptype_disease", 84),
	GET_GROUP_DISEASE("system_service.php?action=get_category_disease", 237),
	GET_GROUPTYPE_EMOTION("system_service.php?action=get_grouptype_emotion", 85),
	GET_GROUPTYPE_AREA("system_service.php?action=get_cascade_district", 230),
	
	GET_DOCTOR_LIST("mother_service.php?action=get_doctor_list", 263),
	GET_DOC_TOPIC_LIST("mother_service.php?action=get_doctortopic_list", 266),
	GET_MOT_TOPIC_LIST("mother_service.php?action=get_mothertopic_list", 267),
	GET_HOSPITAL_LIST("mother_service.php?action=get_hospital_list", 264),
	
	GET_PATIENT_LIST("system_service.php?action=get_patient_list", 86),
	GET_DYNAMIC_LIST("system_service.php?action=get_follow_dynamic", 87),
	GET_DYNAMIC_COUNT("system_service.php?action=get_dynamic_count", 88),
	PUSH_BLOG("system_service.php?action=push_blog", 89),
	RECORD_CHAT("system_service.php?action=record_chat", 90),
	/**
	 * Despite the SAVE name, the action requested is get_telephone_service.
	 */
	SAVE_TELEPHONE_SERVICE("system_service.php?action=get_telephone_service", 244),
	GET_QRCODE("system_service.php?action=get_qrcode", 91),
	GET_NEW_BLOG_LIST("system_service.php?action=get_new_blog_list", 92),
	GET_FLOOR_DETAIL("system_service.php?action=get_floor_detail", 93),
	GET_REPLY_FLOOR_LIST("system_service.php?action=get_reply_floor_list", 94),
	SAVE_PUSH_BIND("system_service.php?action=save_push_bind", 95),
	GET_HOME_DYNAMIC("system_service.php?action=get_home_dynamic", 96),
	/**
	 * One of five entries calling get_client_list; the others are GET_CLIENT_LIST,
	 * M_GET_HOTEXPERT, M_GET_ONLINENUMBER and M_GET_ONLINEDOCTOR.
	 */
	GET_ONLINE_DOCTOR("system_service.php?action=get_client_list", 97),

	/**
	 * Entries with IDs 101 to 116 all target mother_service.php except M_GET_CHAT_GRANT (109),
	 * which targets system_service.php. The script comes from each path, not from the name prefix.
	 */
	M_SAVE("mother_service.php?action=save", 101),
	M_SAVE_SERVICE("mother_service.php?action=save_service", 102),
	M_GET_SERVICE_LIST("mother_service.php?action=get_service_list", 103),
	M_GET_SIGNDOC_LIST("mother_service.php?action=get_privatedoctor_list", 260),
	M_GET_NOTICEDOC_LIST("mother_service.php?action=get_frienddoctor_list", 261),
	M_GET_RECOMMEND_LIST("mother_service.php?action=get_recommonddoctor_list", 262),
	M_SAVE_SERVICE_DETAIL("mother_service.php?action=save_service_detail", 104),
	M_SAVE_SERVICE_REPLY("mother_service.php?action=save_service_reply", 105),
	M_SAVE_PROBLEM_REPLY("system_service.php?action=save_question_reply", 231),
	M_GET_PACKDETAIL_LIST("mother_service.php?action=get_packdetail_list", 106),
	M_SAVE_RECORD("mother_service.php?action=save_record", 107),
	M_GET_RECORD_LIST("mother_service.php?action=get_record_list", 108),
	M_GET_CHAT_GRANT("system_service.php?action=get_chat_grant", 109),
	M_SAVE240("mother_service.php?action=save240", 110),
	M_APPLY_TRACK("mother_service.php?action=apply_track", 111),
	M_GET_TRACK_LIST("mother_service.php?action=get_track_list", 112),
	M_GET_TRACK_GRANT("mother_service.php?action=get_track_grant", 113),
	M_CHECK_MCODE("mother_service.php?action=check_mcode", 114),
	M_SPEND_MCODE("mother_service.php?action=spend_mcode", 115),
	M_GET_TRACK_DETAIL("mother_service.php?action=get_track_detail", 116),
	
	
	

	/**
	 * Among the E_ entries the script varies per path (doctor_service.php or system_service.php),
	 * and IDs 201 to 224 are interleaved with 257 and 259.
	 */
	E_SAVE("doctor_service.php?action=save", 201),
	E_GET_DEPT("system_service.php?action=get_dept", 202),
	E_SAVE_SHOW_SERVICE("doctor_service.php?action=save_show_service", 203),
	E_REMOVE_SHOW_SERVICE("doctor_service.php?action=remove_show_service", 204),
	E_GET_SHOW_LIST("doctor_service.php?action=get_show_list", 205),
	E_GET_SHOW_DETAIL("doctor_service.php?action=get_show_detail", 206),
	E_CHECK_SERVICE("doctor_service.php?action=check_service", 207),
	E_GET_SERVICE_LIST("doctor_service.php?action=get_service_list", 208),
	E_CHECK_SIGN("doctor_service.php?action=check_sign", 209),
	E_STOP_QUESTION("system_service.php?action=stop_question", 259),
	E_STOP_SERVICE("doctor_service.php?action=stop_service", 210),
	E_SAVE_SERVICE_TABLE("doctor_service.php?action=save_service_table", 211),
	E_SAVE_SURGERY_TABLE("doctor_service.php?action=save_surgery_table", 257),
	E_GET_DR_TRACK_LIST("doctor_service.php?action=get_dr_track_list", 212),
	E_GET_DR_TRACK_DETAIL("doctor_service.php?action=get_dr_track_detail", 213),
	E_DEAL_WITH_TRACK("doctor_service.php?action=deal_with_track", 214),
	E_GET_DR_DEPT("doctor_service.php?action=get_dr_dept", 215),
	E_GET_DR_SURGERY("system_service.php?action=get_surgery_list",216),
	E_ADD_DR_SURGERY("doctor_service.php?action=save_add_surgery",217),
	E_EDIT_DR_SURGERY("doctor_service.php?action=save_edit_surgery",218),
	E_GET_REMARK("system_service.php?action=get_doctor_remark", 219),
	E_SAVE_REMARK("doctor_service.php?action=save_doctor_remark", 220),
	E_REMOVE_SURGERY("doctor_service.php?action=remove_surgery", 221),
	/**
	 * Carries ID 222 within the 201-to-224 run despite its M_ prefix.
	 */
	M_GET_TOPIC_GRANT("system_service.php?action=get_topic_grant", 222),
	E_SAVE240("doctor_service.php?action=save240", 223),
	E_GET_DR_DISEASE("doctor_service.php?action=get_dr_disease", 224),
	
	
	M_GET_HOTSERVICE("system_service.php?action=get_hotservice_list",225),
	/**
	 * Identical to GET_CLIENT_LIST in both URL and task ID 28, so neither the path nor the ID
	 * distinguishes the two.
	 */
	M_GET_HOTEXPERT("system_service.php?action=get_client_list", 28),
	/**
	 * These two reuse get_client_list with their own IDs, 226 and 227.
	 */
	M_GET_ONLINENUMBER("system_service.php?action=get_client_list",226),
	M_GET_ONLINEDOCTOR("system_service.php?action=get_client_list",227),
	
	
	/**
	 * SET_BLOG_ENSSENCE and CANCEL_BLOG_ENSSENCE call different actions under the same task ID
	 * 247.
	 */
	SET_BLOG_ENSSENCE("system_service.php?action=set_elite_blog", 247),
	CANCEL_BLOG_ENSSENCE("system_service.php?action=cancel_elite_blog", 247),
	SET_BLOG_TOP("system_service.php?action=set_top_blog", 248),
	CANCEL_BLOG_TOP("system_service.php?action=cancel_top_blog", 249),
	REMOVE_CONTENT("system_service.php?action=remove_data",250),
	/**
	 * GET_DOCTOR_STATUS reads the get_switch action; GET_DOCTOR_STATUS1 calls change_switch.
	 */
	GET_DOCTOR_STATUS("doctor_service.php?action=get_switch",251),
	GET_DOCTOR_STATUS1("doctor_service.php?action=change_switch",252),
	M_GET_REFRESHLIST("system_service.php?action=get_refresh_dynamic",235),
	
	
	GET_PATIENT_NUM("system_service.php?action=reply_question_nums",253),
	GET_PROBLEM("system_service.php?action=push_question",254),
	GET_QUESTION("system_service.php?action=reply_question",255),
	/**
	 * Same URL as E_SAVE_SHOW_SERVICE, told apart only by ID 256 against 203.
	 */
	SAVE_SIGN("doctor_service.php?action=save_show_service",256),
	GET_TOTAL_TOPIC("mother_service.php?action=get_topic_category", 265),
	/**
	 * Same URL as GET_HOME_DYNAMIC, with ID 228 instead of 96.
	 */
	M_GET_DYNAMICLIST("system_service.php?action=get_home_dynamic", 228);

	
	/**
	 * An absolute prefix for the two -1 entries and a path relative to a server root for all
	 * others; set once by the constructor.
	 */
	private String urlPath;
	/**
	 * Request identifier handed to callers; -1 marks the base-prefix entries and is the first
	 * thing getUrlPath tests.
	 */
	private int taskID;

	RequestInformation(String urlPath, int taskID) {
		this.taskID = taskID;
		this.urlPath = urlPath;
	}

	/**
	 * Returns the stored ID unchanged, duplicates and -1 included.
	 */
	public int getTaskID() {
		return taskID;
	}

	/**
	 * Builds the full URL on every call rather than caching it, checking in order: base entry,
	 * GET_INIT's path, then the SysCache root.
	 */
	public String getUrlPath() {
		String path = "";
		// This check also ends the recursion below. The fallbacks call BASEPATH.getUrlPath(),
		// which returns here because BASEPATH carries -1; without it, that call would re-enter the
		// fallback branch endlessly when no root is cached.
		if (taskID == -1) {
			path = urlPath;
		} else if (urlPath.equals(RequestInformation.GET_INIT.urlPath)) {
			// Matching is by string equality, so any entry whose path equals GET_INIT's would take
			// this branch too.
			path = RequestInformation.BASEPATH.getUrlPath() + urlPath;
		} else {
			// Looked up on each call, so the URL follows whatever SysCache holds at that moment.
			SysInfo sysInfo = SysCache.getSysInfo();
			// 为防止服务器根路径为空，防止项目无法启动
			if (sysInfo == null) {
				path = RequestInformation.BASEPATH.getUrlPath() + urlPath;
			} else {
				String rootPath = sysInfo.getSys_root_path();
				// A cached root is joined to the path with no separator, so it has to end with "/"
				// itself. A null root falls back to BASEPATH, just as a missing SysInfo does.
				if (rootPath == null) {
					path = RequestInformation.BASEPATH.getUrlPath() + urlPath;
				} else
					path = rootPath + urlPath;
			}
		}
		return path;

	}
}
