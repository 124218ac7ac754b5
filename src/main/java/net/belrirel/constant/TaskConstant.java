/*
 * Declares the integer ids that name each kind of task in the app, as plain public constants with
 * no methods or state. The values fall into three blocks: 1 to 97, 201 to 271, then 101 to 116,
 * with the last block declared after the higher one. No value repeats across the file, so each id
 * picks out exactly one task name.
 */
package net.belrirel.constant;

/**
 * The class holds only static constants, so callers read the ids through the class name and never
 * need an instance.
 */
public class TaskConstant {
	/**
	 * Each constant is a static final int set to a literal, so Java inlines the number into every
	 * class that reads it; after changing a value, recompile all users or they keep the old
	 * number.
	 */
	public final static int GET_CODE = 1;
	public final static int VERIFY_CODE = 2;
	public final static int REG = 3;
	public final static int LOGIN = 4;
	public final static int LOGIN_OUT = 5;
	public final static int UPLOAD_FILE = 6;
	public final static int SAVE_AVATAR = 7;
	public final static int SAVE_PASSWORD = 8;
	public final static int VERIFY_USER = 9;
	public final static int RESET_PASSWORD = 10;
	public final static int GET_INFOR = 11;
	public final static int GET_DISTRICT = 12;
	public final static int GET_HOSPITAL = 13;
	public final static int GET_BANK = 14;
	public final static int GET_INIT = 15;
	public final static int REMOVE_FILE = 16;
	public final static int SAVE_ORDERBY = 17;
	public final static int SAVE_ADD_TOPIC = 18;
	public final static int GET_SYSTYPE = 19;
	public final static int SAVE_SELF_SYSTYPE = 20;
	public final static int GET_TOPIC_LIST = 21;
	public final static int GET_TOPIC_DETAIL = 22;
	public final static int CHECK_TOPIC = 23;
	public final static int GET_EDIT_TOPIC = 24;
	public final static int SAVE_EDIT_TOPIC = 25;
	public final static int JOIN_TOPIC = 26;
	public final static int QUIT_TOPIC = 27;
	public final static int GET_CLIENT_LIST = 28;
	public final static int GET_BLOG_LIST = 29;
	public final static int SAVE_BLOG = 30;
	public final static int GET_BLOG_DETAIL = 31;
	public final static int GET_REPLY_LIST = 32;
	public final static int SAVE_REPLY = 33;
	public final static int SAVE_FAVORITE = 34;
	public final static int SAVE_GOOD = 35;
	public final static int REMOVE_DATA = 36;
	public final static int GET_SERVICE_DETAIL = 37;
	public final static int GET_SIGN_DETAIL = 38;
	public final static int GET_PACKDETAIL_COUNT = 39;
	public final static int GET_SERVICEREPLY_COUNT = 40;
	public final static int GET_PACKDETAIL_LIST = 41;
	public final static int GET_XTOMBANK = 42;
	public final static int GET_BANK_LIST = 43;
	public final static int GET_ACCOUNT = 44;
	public final static int SAVE_WITHDRAW = 45;
	public final static int SAVE_BANKCARD = 46;
	public final static int GET_WITHDRAW_LIST = 47;
	public final static int GET_TRADE_NO = 48;
	public final static int GET_TRADE_LIST = 49;
	public final static int REMOVE_FRIEND = 50;
	public final static int SAVE_FRIEND = 51;
	public final static int SAVE_REPORT = 52;
	public final static int GET_DYNAMIC = 53;
	public final static int GET_CLIENT_NEAR = 54;
	public final static int SAVE_POSITION = 55;
	public final static int GET_NOTICE_LIST = 56;
	public final static int SAVE_LOOKFLAG = 57;
	public final static int REMOVE_NOTICE = 58;
	public final static int CLEAR_NOTICE = 59;
	public final static int SAVE_ONLINEFLAG = 60;
	public final static int GET_REPLY_DETAIL = 61;
	public final static int GET_JOIN_LIST = 62;
	public final static int CHECK_JOIN = 63;
	public final static int GET_HOMEPAGE = 64;
	public final static int GET_PICK_DOCTOR = 65;
	public final static int SAVE_USE_TIME = 66;
	public final static int GET_CHAT_LIST = 67;
	public final static int GET_APP_LIST = 68;
	public final static int GET_GROUP = 69;
	public final static int VISITOR_LOGIN = 70;
	public final static int GET_SERVICE_STATUS = 71;
	public final static int UNIONPAY_PATH = 72;
	public final static int SAVE_FEEDBACK = 73;
	public final static int GET_MARKETING_LIST = 74;
	public final static int GET_MARKETING_DETAIL = 75;
	public final static int JOIN_MARKETING = 76;
	/**
	 * The PUSH_ names share this block's plain sequence with the request-style ids around them, so
	 * the values alone do not separate them into their own group.
	 */
	public final static int PUSH_MSG = 77;
	public final static int GET_SERVICE_TABLE = 78;
	public final static int GET_GROUPTYPE = 79;
	public final static int GET_GROUPTYPE_TIME = 80;
	public final static int GET_GROUPTYPE_CITY = 81;
	public final static int GET_GROUPTYPE_HOSPITAL = 82;
	public final static int GET_TOPIC_NEAR = 83;
	public final static int GET_GROUPTYPE_DISEASE = 84;
	public final static int GET_GROUPTYPE_EMOTION = 85;
	public final static int GET_PATIENT_LIST = 86;
	public final static int GET_DYNAMIC_LIST = 87;
	public final static int GET_DYNAMIC_COUNT = 88;
	public final static int PUSH_BLOG = 89;
	public final static int RECORD_CHAT = 90;
	public final static int GET_QRCODE = 91;
	public final static int GET_NEW_BLOG_LIST = 92;
	public final static int GET_FLOOR_DETAIL = 93;
	public final static int GET_REPLY_FLOOR_LIST = 94;
	public final static int SAVE_PUSH_BIND = 95;
	public final static int GET_HOME_DYNAMIC = 96;
	/**
	 * The first block ends at 97, so 98, 99 and 100 are free and sit just below the third block
	 * that starts at 101.
	 */
	public final static int GET_ONLINE_DOCTOR = 97;
	
	
	/**
	 * The second block starts a fresh count at 201 and climbs by one to 271, 71 constants in all,
	 * with no gap between.
	 */
	public final static int E_SAVE = 201;
	public final static int E_GET_DEPT = 202;
	public final static int E_SAVE_SHOW_SERVICE = 203;
	public final static int E_REMOVE_SHOW_SERVICE = 204;
	public final static int E_GET_SHOW_LIST = 205;
	public final static int E_GET_SHOW_DETAIL = 206;
	public final static int E_CHECK_SERVICE = 207;
	public final static int E_GET_SERVICE_LIST = 208;
	public final static int E_CHECK_SIGN = 209;
	public final static int E_STOP_SERVICE = 210;
	public final static int E_SAVE_SERVICE_TABLE = 211;
	public final static int E_GET_DR_TRACK_LIST = 212;
	public final static int E_GET_DR_TRACK_DETAIL = 213;
	public final static int E_DEAL_WITH_TRACK = 214;
	public final static int E_GET_DR_DEPT = 215;
	public final static int E_GET_DR_SURGERY = 216;
	public final static int E_ADD_DR_SURGERY = 217;
	public final static int E_EDIT_DR_SURGERY = 218;
	public final static int E_GET_REMARK = 219;
	public final static int E_SAVE_REMARK = 220;
	public final static int E_REMOVE_SURGERY = 221;
	/**
	 * Names with an M_ prefix and names with no prefix also get numbers in this range. A value's
	 * range therefore does not tell which prefix its name carries.
	 */
	public final static int M_GET_TOPIC_GRANT = 222;
	public final static int E_SAVE240 = 223;
	public final static int E_GET_DR_DISEASE = 224;
	public final static int M_GET_HOT_SERVICE = 225;
	public final static int M_ONLINE_NUMBER = 226;
	public final static int M_ONLINE_DOCTOR = 227;
	public final static int M_DYNAMICLIST = 228;
	public final static int M_ZIXUN = 229;
	public final static int M_AREA = 230;
	public final static int M_SAVE_PROBLEM_REPLY = 231;
	/**
	 * GET_VIP through GET_TOPIC_LIST1 carry no prefix but continue the 2xx count from 231 to 239
	 * without skipping.
	 */
	public final static int GET_VIP = 232;
	public final static int GET_MEMBER_SHIP = 233;
	public final static int GET_ZIXUN_NUM = 234;
	public final static int M_GET_REFRESHLIST = 235;
	/**
	 * Names ending in 1 or 2, such as GET_REPLY_LIST1 here, are separate ids with their own
	 * values. They do not share a number with the name they resemble, for example GET_REPLY_LIST
	 * is 32.
	 */
	public final static int GET_REPLY_LIST1 = 236;
	public final static int GET_GROUP_DISEASE = 237;
	public final static int GET_CASCADE_HOSPITAL = 238;
	public final static int GET_TOPIC_LIST1 = 239;
	public final static int CHANGE_IMAGE = 240;
	public final static int GET_PACKTYPE_LIST = 241;
	public final static int SIGN_ACCOUNT_PAY = 242;
	public final static int GET_SIGN_LIST = 243;
	public final static int SAVE_TELEPHONE_SERVICE = 244;
	public final static int GET_BLOG_LIST1 = 245;
	public final static int GET_BLOG_LIST2= 246;
	public final static int SET_BLOG_ENSSENCE = 247;
	public final static int SET_BLOG_TOP = 248;
	public final static int CANCEL_BLOG_TOP = 249;
	public final static int REMOVE_CONTENT = 250;
	public final static int GET_DOCTOR_STATUS = 251;
	public final static int GET_DOCTOR_STATUS1 = 252;
	public final static int GET_PATIENT_NUM = 253;
	public final static int GET_PROBLEM = 254;
	public final static int GET_QUESTION = 255;
	public final static int SAVE_SIGN = 256;
	public final static int E_SAVE_SURGERY_TABLE = 257;
	public final static int GET_SURGERY_TABLE = 258;
	public final static int E_STOP_QUESTION = 259;
	public final static int M_GET_SIGNDOC_LIST = 260;
	public final static int M_GET_NOTICEDOC_LIST = 261;
	public final static int M_GET_RECOMMEND_LIST = 262;
	public final static int GET_DOCTOR_LIST = 263;
	public final static int GET_HOSPITAL_LIST = 264;
	public final static int GET_TOTAL_TOPIC = 265;
	public final static int GET_DOC_TOPIC_LIST = 266;
	public final static int GET_MOT_TOPIC_LIST = 267;
	public final static int GET_TOPIC_ADS = 268;
	public final static int GET_MOTHER_NEAR = 269;
	public final static int GET_MOTHER_SAMESTATUS = 270;
	/**
	 * This is the highest id in the class, so a new id added after it would be 272 if it keeps the
	 * block consecutive.
	 */
	public final static int SAVE_ADDRESS = 271;
	
	/**
	 * The third block runs from 101 to 116, 16 constants, and is declared last even though its
	 * values lie between the other two blocks. Values from 117 through 200 are unused, so the
	 * three blocks cannot collide as long as new ids stay within their own gaps.
	 */
	public final static int M_SAVE = 101;
	public final static int M_SAVE_SERVICE = 102;
	public final static int M_GET_SERVICE_LIST = 103;
	public final static int M_SAVE_SERVICE_DETAIL = 104;
	public final static int M_SAVE_SERVICE_REPLY = 105;
	public final static int M_GET_PACKDETAIL_LIST = 106;
	public final static int M_SAVE_RECORD = 107;
	public final static int M_GET_RECORD_LIST = 108;
	public final static int M_GET_CHAT_GRANT = 109;
	public final static int M_SAVE240 = 110;
	public final static int M_APPLY_TRACK = 111;
	public final static int M_GET_TRACK_LIST = 112;
	public final static int M_GET_TRACK_GRANT = 113;
	public final static int M_CHECK_MCODE = 114;
	public final static int M_SPEND_MCODE = 115;
	/**
	 * Before adding an id, check all three blocks for the chosen number; any unused value keeps
	 * every id distinct.
	 */
	public final static int M_GET_TRACK_DETAIL = 116;
	
}
