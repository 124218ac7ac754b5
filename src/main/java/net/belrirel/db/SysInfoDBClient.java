/*
 * Keeps the server's system settings as a single row in the sysinfo table. insertOrUpdate replaces
 * whatever is there, and select rebuilds a SysInfo from that row or returns null. Both methods are
 * synchronized on the one instance that get() hands out.
 */
package net.belrirel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.belrirel.model.entity.SysInfo;

/**
 * 系统信息(sysinfo)只保存一行
 */
public class SysInfoDBClient extends DBHelper {

	private static SysInfoDBClient mClient;

	private SysInfoDBClient(Context context) {
		super(context);
	}

	public static SysInfoDBClient get(Context context) {
		if (mClient == null) {
			mClient = new SysInfoDBClient(context);
		}
		return mClient;
	}

	/**
	 * The delete first, then insert, keeps at most one row, whatever was stored before.
	 */
	public synchronized void insertOrUpdate(SysInfo info) {
		ContentValues v = new ContentValues();
		v.put("sys_web_root", info.getSys_web_root());
		v.put("sys_root_path", info.getSys_root_path());
		v.put("sys_chat_ip", info.getSys_chat_ip());
		v.put("sys_chat_port", info.getSys_chat_port());
		// The page size is stored as text, and select reads it back with getInt.
		v.put("sys_pagesize", String.valueOf(info.getSys_pagesize()));
		v.put("sys_share_flag", info.getSys_share_flag());
		v.put("sys_must_update", info.getSys_must_update());
		// The Android version goes into the last_version column, and select passes it to the
		// constructor at index 7.
		v.put("last_version", info.getAndroid_version());
		v.put("service_phone", info.getService_phone());
		v.put("doctor_phone", info.getDoctor_phone());
		v.put("msg_invite", info.getMsg_invite());
		v.put("iphone_update_url", info.getIphone_update_url());
		v.put("iphone_comment_url", info.getIphone_comment_url());
		v.put("update_log", info.getUpdate_log());
		v.put("doctor_avatar", info.getDoctor_avatar());
		v.put("doctor_nickname", info.getDoctor_nickname());
		v.put("doctor_tag", info.getDoctor_tag());
		v.put("doctor_homepage_desc", info.getDoctor_homepage_desc());
		v.put("mother_topic_max", info.getMother_topic_max());
		v.put("doctor_topic_max", info.getDoctor_topic_max());
		v.put("android_update_url", info.getAndroid_update_url());
		SQLiteDatabase db = getWritableDatabase();
		db.delete(SYSINFO, null, null);
		db.insert(SYSINFO, null, v);
		db.close();
	}

	/**
	 * 没有保存过时返回null
	 */
	public synchronized SysInfo select() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select sys_web_root,sys_root_path,sys_chat_ip,sys_chat_port,"
				+ "sys_pagesize,sys_share_flag,sys_must_update,last_version,service_phone,"
				+ "doctor_phone,msg_invite,iphone_update_url,iphone_comment_url,update_log,"
				+ "doctor_avatar,doctor_nickname,doctor_tag,doctor_homepage_desc,"
				+ "mother_topic_max,doctor_topic_max,android_update_url from sysinfo", null);
		SysInfo info = null;
		// The select list follows the SysInfo constructor order. Index 4 (sys_pagesize) is read as
		// an int, and the rest are read as strings.
		if (c.moveToFirst()) {
			info = new SysInfo(c.getString(0), c.getString(1), c.getString(2),
					c.getString(3), c.getInt(4), c.getString(5), c.getString(6),
					c.getString(7), c.getString(8), c.getString(9), c.getString(10),
					c.getString(11), c.getString(12), c.getString(13),
					c.getString(14), c.getString(15), c.getString(16),
					c.getString(17), c.getString(18), c.getString(19),
					c.getString(20));
		}
		c.close();
		db.close();
		return info;
	}
}
