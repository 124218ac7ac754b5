/*
 * Creates and opens the app's local SQLite database through Android's SQLiteOpenHelper, at file
 * name yyzj.db and schema version 1. When the helper builds a new file, onCreate sets up nine
 * tables in one pass, while onUpgrade does nothing. The static copyDataBase writes a bundled asset
 * of the same name over that file path. getUser does not touch the database and reads the user
 * from SysCache.
 */
package net.belrirel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * One name serves two roles: the database file under the app's database directory, and the
	 * asset that copyDataBase reads.
	 */
	private static final String DBNAME = "yyzj.db";
	/**
	 * These name seven of the tables built in onCreate; chat_session and Chat_M have no constant
	 * here.
	 */
	protected static final String USER = "user";
	protected static final String SYSINFO = "sysinfo";
	protected static final String ZJFW = "zjfw";
	protected static final String DISTRICT = "sys_cascade_district";
	protected static final String HOSPITAL = "pro_hospital";
	protected static final String CHAT_HISTORY = "pro_chat_history";
	protected static final String FIRST_PAGE_COUNT = "first_page_count";

	public DBHelper(Context context) {
		// Version 1 and a null cursor factory; raising the version makes the helper call
		// onUpgrade, which currently leaves the schema untouched.
		super(context, DBNAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Apart from the integer id, which SQLite uses as the rowid, every sysinfo column is text,
		// so numeric settings are stored as strings.
		String sqlinfo = "create table sysinfo (" + "id integer primary key,"
				+ "sys_web_root text," + "sys_root_path text,"
				+ "sys_chat_ip text ," + "sys_chat_port text,"
				+ "sys_pagesize text," + "sys_share_flag text,"
				+ "sys_must_update text," + "last_version text,"
				+ "service_phone text," + "doctor_phone text,"
				+ "msg_invite text," + "iphone_update_url text,"
				+ "iphone_comment_url text," + "update_log text, "
				+ "doctor_avatar text," + "doctor_nickname text ,"
				+ "doctor_tag text ," + "doctor_homepage_desc text ,"
				+ "mother_topic_max text ," + "doctor_topic_max text ,"
				+ "android_update_url text" + ")";
		db.execSQL(sqlinfo);
		// The integer key is id_, while id is a separate text column, so two rows can hold the
		// same id value.
		String sql = "create table user (" + "id_ integer primary key,"
				+ "id text," + "clienttype text," + "regendflag text ,"
				+ "mobile text," + "email text," + "linkmobile text,"
				+ "password text," + "accountpwd text" + "," + "nickname text,"
				+ "age text," + "sectionname text," + "district_name text,"
				+ "avatar text," + "avatarbig text," + "accountfee text,"
				+ "viewcount text ," + "fanscount text," + "friendcount text,"
				+ "topiccount text," + "blogcount text," + "lng text,"
				+ "lat text," + "doctorsex text," + "doctorlevel text,"
				+ "doctorscore text," + "doctorhospital text,"
				+ "doctordept text," + "doctorskills text,"
				+ "selfskills text," + "doctormemo text," + "doctortime text,"
				+ "doctorday text," + "doctorflag text ,"
				+ "lastlogintime text," + "lastloginversion text,"
				+ "regdate text," + "token text,"
				+ "birthday text," + "servicecount text,"
				+ "replycount text," + "onlineflag text," +
				"distance text," +
				"friendflag text" + ")";
		db.execSQL(sql);

		// zjfw, the district and hospital tables and first_page_count declare no primary key, so
		// inserting the same data twice stores two rows.
		String zj = "create table zjfw (" + "id text,"
				+ "avatar text, clienttype text, nickname text,"
				+ "doctorscore text," + "doctordept text,doctorlevel text,"
				+ "doctorhospital text," + "ownerid text" + ")";
		db.execSQL(zj);
		// SQLite gives varchar columns text affinity, so these behave like the text columns in the
		// other tables.
		String district = "create table sys_cascade_district (id varchar,name varchar, charindex varchar, parentid varchar,leaf varchar,orderby varchar,level varchar,nodepath varchar)";
		db.execSQL(district);
		String hospital = "create table pro_hospital (id varchar,name varchar, shortname varchar, charindex varchar,district_id varchar,orderby varchar)";
		db.execSQL(hospital);
		// The flag columns are ints that default to 0, so a row inserted without them starts with
		// every flag at 0.
		String chatSql = "create table pro_chat_history("
				+ "id integer primary key," + "fromjid text, " + "tojid text, "
				+ "stanza text ," + "regdatedatetime text,"
				+ "packdetail_id text, " + "xtompacktype text, "
				+ "xtompackid text, " + "xtompackcount text, "
				+ "xtompackseq text, " + "xtomavatar text, "
				+ "xtomnickname text, " + "xtomchattype text, "
				+ "xtomclienttype text," + "xtomgroupname text,"
				+ "xtomgroupimage text," + "endflag int default 0, "
				+ "isread int default 0," + "islisten int default 0,"
				+ "issend int default 0," + "toavatar text,"
				+ "tonickname text ," + "ownerid text," + "isQuestion text" + ") ";
		db.execSQL(chatSql);

		String firstPageSql="create table first_page_count(" +
				"type text," +
				"id text," +
				"title text, " +
				"content text ," +
				"time datetime," +
				"count text, " +
				"clienttype text, " +
				"clientavator text, " +
				"clientid text, " +
				"clientmobile text, " +
				"clientnickname text ," +
				"ownerid text," +
				"isQuestion text" +
				")";
		db.execSQL(firstPageSql);
		// 环信会话及消息索引(HuanXinChatDBClient)
		db.execSQL("create table chat_session(chatter text, nickname text, chatservice_type text,"
				+ " packdetail_id text, avatar text, ownerid text)");
		db.execSQL("create table Chat_M(msgid text, chatter text, isread int default 0, ownerid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns whatever SysCache currently holds and runs no query on the user table.
	 */
	public User getUser() {
		return SysCache.getUser();
	}

	public static boolean copyDataBase(Context context) {
		boolean re = false;
		// Example: a path ending in databases/yyzj.db gives a directory ending in databases/. Note
		// that replace removes every occurrence of the name from the path.
		String filename = context.getDatabasePath(DBNAME).getPath();
		String filedir = filename.replace(DBNAME, "");
		// assets文件夹下的数据库文件名
		try {
			InputStream is = context.getAssets().open(DBNAME);
			File file = new File(filedir);
			if (!file.exists()) {
				// mkdir creates only the last directory level, so the copy fails if the parent
				// directory is missing.
				file.mkdir();
			}
			file = new File(filename);
			file.createNewFile();
			// Opening the stream truncates any existing file, so the asset fully replaces an
			// earlier database.
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			// Reached only after the whole asset is written; any IOException skips this step,
			// prints the trace, and returns false.
			re = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return re;
	}
}
