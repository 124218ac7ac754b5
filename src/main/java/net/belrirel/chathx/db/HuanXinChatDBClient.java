/*
 * A singleton SQLite helper in which every row is tagged with the current user's id, so several
 * accounts can share one database without seeing each other's chats. Session rows hold the peer
 * key, nickname, service type, packdetail id and avatar. Every public method is synchronized on
 * the single instance, and each one opens and closes the database itself.
 */
package net.belrirel.chathx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import net.belrirel.db.DBHelper;

/**
 * 环信会话(chat_session)及消息索引(Chat_M：msgid→chatter，isread)，按当前用户(ownerid)区分；
 * 消息内容在环信SDK中，按msgid取
 */
public class HuanXinChatDBClient extends DBHelper {

	private static HuanXinChatDBClient mClient;

	private HuanXinChatDBClient(Context context) {
		super(context);
	}

	public static HuanXinChatDBClient get(Context context) {
		// The instance is created lazily from the first context passed in. Contexts passed on
		// later calls are ignored.
		if (mClient == null) {
			mClient = new HuanXinChatDBClient(context);
		}
		return mClient;
	}

	private String owner() {
		// The owner is read on every call, so after a user switch every query sees only the new
		// user's rows.
		return String.valueOf(getUser().getId());
	}

	/**
	 * 会话是否已存在
	 */
	public synchronized boolean isExist(String chatter) {
		// count binds two parameters in this order: the chatter, then the owner.
		return count("select count(*) from chat_session where chatter=? and ownerid=?",
				chatter) > 0;
	}

	public synchronized void insert(ChatSession s) {
		ContentValues v = new ContentValues();
		v.put("chatter", s.getChatter());
		v.put("nickname", s.getNickname());
		v.put("chatservice_type", s.getChatservice_type());
		v.put("packdetail_id", s.getPackdetail_id());
		v.put("avatar", s.getAvatar());
		v.put("ownerid", owner());
		SQLiteDatabase db = getWritableDatabase();
		db.insert("chat_session", null, v);
		db.close();
	}

	public synchronized ChatSession getChatAboutChatter(String chatter) {
		// insert does not check isExist itself, so callers must check first; if duplicates exist,
		// only the first row in storage order is returned.
		List<ChatSession> list = select(" and chatter=?", chatter);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 当前用户的所有会话，没有时为空列表
	 */
	public synchronized List<ChatSession> selectAll() {
		return select("");
	}

	private List<ChatSession> select(String where, String... args) {
		// The owner is always bound first, to match the ownerid=? placed before the where
		// fragment. For example, select(" and chatter=?", "u7") binds [owner, "u7"].
		String[] all = new String[args.length + 1];
		all[0] = owner();
		System.arraycopy(args, 0, all, 1, args.length);
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select chatter,nickname,chatservice_type,packdetail_id,avatar"
				+ " from chat_session where ownerid=?" + where, all);
		List<ChatSession> list = new ArrayList<ChatSession>();
		while (c.moveToNext()) {
			list.add(new ChatSession(c.getString(0), c.getString(1), c
					.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * 删除会话
	 */
	public synchronized void deleteChat_M(String chatter) {
		delete("chat_session", chatter);
	}

	/**
	 * 删除会话的消息记录
	 */
	public synchronized void deleteMsg(String chatter) {
		delete("Chat_M", chatter);
	}

	private void delete(String table, String chatter) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "chatter=? and ownerid=?", new String[] { chatter, owner() });
		db.close();
	}

	/**
	 * 消息是否已记录
	 */
	public synchronized boolean isExistChat_M(String msgid) {
		return count("select count(*) from Chat_M where msgid=? and ownerid=?", msgid) > 0;
	}

	/**
	 * 记录一条收到的消息(未读)
	 */
	public synchronized void insertChat_M(String msgid, String chatter) {
		ContentValues v = new ContentValues();
		v.put("msgid", msgid);
		v.put("chatter", chatter);
		v.put("ownerid", owner());
		SQLiteDatabase db = getWritableDatabase();
		db.insert("Chat_M", null, v);
		db.close();
	}

	public synchronized int getMsgCount(String chatter) {
		return count("select count(*) from Chat_M where chatter=? and ownerid=?", chatter);
	}

	public synchronized int getUnReadCount(String chatter) {
		return count("select count(*) from Chat_M where chatter=? and ownerid=? and isread=0",
				chatter);
	}

	/**
	 * This marks every message of the session read at once. Read state cannot be set per message.
	 */
	public synchronized void updateUnreadStatus(String chatter) {
		ContentValues v = new ContentValues();
		v.put("isread", 1);
		SQLiteDatabase db = getWritableDatabase();
		db.update("Chat_M", v, "chatter=? and ownerid=?", new String[] { chatter, owner() });
		db.close();
	}

	/**
	 * 会话的所有消息id(按收到顺序)
	 */
	public synchronized List<String> getAllMsgAboutChatter(String chatter) {
		SQLiteDatabase db = getWritableDatabase();
		// The rows are ordered by rowid, and getLastMsg relies on this to treat the final id as
		// the newest message.
		Cursor c = db.rawQuery("select msgid from Chat_M where chatter=? and ownerid=? order by rowid",
				new String[] { chatter, owner() });
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		db.close();
		return ids;
	}

	/**
	 * 会话的最后一条消息，没有时为null
	 */
	public synchronized EMMessage getLastMsg(String chatter) {
		List<String> ids = getAllMsgAboutChatter(chatter);
		if (ids.isEmpty())
			return null;
		return EMChatManager.getInstance().getMessage(ids.get(ids.size() - 1));
	}

	/** sql的参数为chatter(或msgid)和ownerid */
	private int count(String sql, String key) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { key, owner() });
		// count(*) always returns exactly one row, even when nothing matches, so moveToFirst needs
		// no check.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
