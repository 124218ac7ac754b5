/*
 * Saves and loads users in the user table, with the mobile number as the key. insertOrUpdate
 * updates the row with the same mobile and inserts one when none exists. selectByMobile rebuilds a
 * User by reading the cursor in COLUMNS order. updateToken clears the stored token. All methods
 * are synchronized on the single instance from get().
 */
package net.belrirel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.belrirel.model.entity.User;

/**
 * 登录用户(user表)，按手机号区分
 */
public class UserDBClient extends DBHelper {

	/** 与user表及User字段构造器的参数顺序一致 */
	private static final String[] COLUMNS = { "id", "clienttype", "regendflag",
			"mobile", "email", "linkmobile", "password", "accountpwd", "nickname",
			"age", "sectionname", "district_name", "avatar", "avatarbig",
			"accountfee", "viewcount", "fanscount", "friendcount", "topiccount",
			"blogcount", "lng", "lat", "doctorsex", "doctorlevel", "doctorscore",
			"doctorhospital", "doctordept", "doctorskills", "selfskills",
			"doctormemo", "doctortime", "doctorday", "doctorflag",
			"lastlogintime", "lastloginversion", "regdate", "token", "birthday",
			"servicecount", "replycount", "onlineflag", "distance", "friendflag" };

	/**
	 * There is one instance for all callers, built from the first context passed to get().
	 */
	private static UserDBClient mClient;

	private UserDBClient(Context context) {
		super(context);
	}

	public static UserDBClient get(Context context) {
		if (mClient == null) {
			mClient = new UserDBClient(context);
		}
		return mClient;
	}

	public synchronized void insertOrUpdate(User u) {
		// This array must keep the same length and order as COLUMNS, because the loop pairs them
		// by index. A new column has to be added in both places.
		String[] values = { u.getId(), u.getClienttype(), u.getRegendflag(),
				u.getMobile(), u.getEmail(), u.getLinkmobile(), u.getPassword(),
				u.getAccountpwd(), u.getNickname(), u.getAge(),
				u.getSectionname(), u.getDistrict_name(), u.getAvatar(),
				u.getAvatarbig(), u.getAccountfee(), u.getViewcount(),
				u.getFanscount(), u.getFriendcount(), u.getTopiccount(),
				u.getBlogcount(), u.getLng(), u.getLat(), u.getDoctorsex(),
				u.getDoctorlevel(), u.getDoctorscore(), u.getDoctorhospital(),
				u.getDoctordept(), u.getDoctorskills(), u.getSelfskills(),
				u.getDoctormemo(), u.getDoctortime(), u.getDoctorday(),
				u.getDoctorflag(), u.getLastlogintime(), u.getLastloginversion(),
				u.getRegdate(), u.getToken(), u.getBirthday(),
				u.getServicecount(), u.getReplycount(), u.getOnlineflag(),
				u.getDistance(), u.getFriendflag() };
		ContentValues v = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++)
			v.put(COLUMNS[i], values[i]);
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { String.valueOf(u.getMobile()) };
		// The whole row of the user with this mobile is overwritten. The insert happens only when
		// no row matched.
		if (db.update(USER, v, "mobile=?", args) == 0)
			db.insert(USER, null, v);
		db.close();
	}

	/**
	 * 没有该手机号的用户时返回null
	 */
	public synchronized User selectByMobile(String mobile) {
		// A null mobile returns null without touching the database.
		if (mobile == null)
			return null;
		SQLiteDatabase db = getWritableDatabase();
		// Querying with COLUMNS makes cursor index i match COLUMNS[i], so s[0] to s[42] follow the
		// User constructor order.
		Cursor c = db.query(USER, COLUMNS, "mobile=?", new String[] { mobile },
				null, null, null);
		User u = null;
		if (c.moveToFirst()) {
			String[] s = new String[COLUMNS.length];
			for (int i = 0; i < s.length; i++)
				s[i] = c.getString(i);
			u = new User(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8],
					s[9], s[10], s[11], s[12], s[13], s[14], s[15], s[16], s[17],
					s[18], s[19], s[20], s[21], s[22], s[23], s[24], s[25], s[26],
					s[27], s[28], s[29], s[30], s[31], s[32], s[33], s[34], s[35],
					s[36], s[37], s[38], s[39], s[40], s[41], s[42]);
		}
		c.close();
		db.close();
		return u;
	}

	/**
	 * 退出登录：清除保存的token
	 */
	public synchronized void updateToken() {
		ContentValues v = new ContentValues();
		v.putNull("token");
		SQLiteDatabase db = getWritableDatabase();
		// There is no where clause, so the token is cleared on every stored user row.
		db.update(USER, v, null, null);
		db.close();
	}
}
