/*
 * Stores and reads chat messages in a local SQLite table, and every read and write is limited to
 * the rows whose ownerid is the current user's id. Writes go through values(), which tags each row
 * with the owner. Reads go through count(), select() or lastOfEach(). Those queries compose SQL
 * fragments in which each "?" is filled, in order, from the argument arrays. Every database call
 * runs while holding the single lock object. insertOrUpdate chooses between insert and update by
 * first checking whether the xtompackid is already stored.
 */
package net.belrirel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.belrirel.model.entity.ChatMessage;
import net.belrirel.model.entity.CountMessage;

/**
 * 聊天记录(pro_chat_history)操作；所有记录按当前用户(ownerid)区分，xtompackid为消息标识，
 * xtomchattype为"0"是单聊，否则为专题id(群聊)
 */
public class ChatDBClient extends DBHelper {

	/** 每页条数 */
	private static final int PAGESIZE = 20;
	/**
	 * The order of this list fixes the cursor indexes: 0 is the local id, and 1 to 22 are the
	 * message fields in the order the ChatMessage constructor takes them. ownerid is not selected;
	 * it is only used as a filter.
	 */
	private static final String COLUMNS = "id,fromjid,tojid,stanza,regdatedatetime,packdetail_id,"
			+ "xtompacktype,xtompackid,xtompackcount,xtompackseq,xtomavatar,xtomnickname,"
			+ "xtomchattype,xtomclienttype,xtomgroupname,xtomgroupimage,endflag,isread,"
			+ "islisten,issend,toavatar,tonickname,isQuestion";
	/** 单聊双方 */
	private static final String PAIR = "xtomchattype='0' and ((fromjid=? and tojid=?) or (fromjid=? and tojid=?))";

	/**
	 * There is one instance for every caller of get(); it is built from the context given on the
	 * first call.
	 */
	private static ChatDBClient mClient;
	/**
	 * Every database call in this client locks on this object. Java monitors are reentrant, so
	 * insertOrUpdate can call isExist and update while it already holds the lock.
	 */
	private Object obj = new Object();

	private ChatDBClient(Context context) {
		super(context);
	}

	/**
	 * Once the instance exists, the context argument is ignored.
	 */
	public static ChatDBClient get(Context context) {
		if (mClient == null) {
			mClient = new ChatDBClient(context);
		}
		return mClient;
	}

	/**
	 * Returns the current user's id as text. Every where clause and every written row uses it, so
	 * several accounts on one device see only their own messages.
	 */
	private String owner() {
		return String.valueOf(getUser().getId());
	}

	/**
	 * The local id is left out, so insert lets SQLite assign it, and update never changes it.
	 * ownerid is written on every update as well.
	 */
	private ContentValues values(ChatMessage m) {
		ContentValues v = new ContentValues();
		v.put("fromjid", m.getFromjid());
		v.put("tojid", m.getTojid());
		v.put("stanza", m.getStanza());
		v.put("regdatedatetime", m.getRegdatedatetime());
		v.put("packdetail_id", m.getPackdetail_id());
		v.put("xtompacktype", m.getXtompacktype());
		v.put("xtompackid", m.getXtompackid());
		v.put("xtompackcount", m.getXtompackcount());
		v.put("xtompackseq", m.getXtompackseq());
		v.put("xtomavatar", m.getXtomavatar());
		v.put("xtomnickname", m.getXtomnickname());
		v.put("xtomchattype", m.getXtomchattype());
		v.put("xtomclienttype", m.getXtomclienttype());
		v.put("xtomgroupname", m.getXtomgroupname());
		v.put("xtomgroupimage", m.getXtomgroupimage());
		v.put("endflag", m.getEndflag());
		v.put("isread", m.getIsread());
		v.put("islisten", m.getIslisten());
		v.put("issend", m.getIssend());
		v.put("toavatar", m.getToavatar());
		v.put("tonickname", m.getTonickname());
		v.put("isQuestion", m.getIsQuestion());
		v.put("ownerid", owner());
		return v;
	}

	/**
	 * 插入or更新(按xtompackid)
	 */
	public boolean insertOrUpdate(ChatMessage chat) {
		// The existence check and the insert run under one lock, so another call of this client
		// cannot insert the same xtompackid in between.
		synchronized (obj) {
			// A null xtompackid makes isExist return false, so such a message is always inserted
			// as a new row.
			if (isExist(chat.getXtompackid())) {
				return update(chat);
			}
			SQLiteDatabase db = getWritableDatabase();
			long id = db.insert(CHAT_HISTORY, null, values(chat));
			db.close();
			// SQLite's insert returns -1 on failure. On success the new row id is copied into the
			// message so that id-based paging can use it.
			if (id != -1)
				chat.setId((int) id);
			return id != -1;
		}
	}

	/**
	 * 更新消息(发送状态、已听等)
	 */
	public boolean update(ChatMessage chat) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			// Rewrites every row of this owner that has the same xtompackid. It returns false when
			// no row matched, and in that case it does not insert one.
			int n = db.update(CHAT_HISTORY, values(chat),
					"xtompackid=? and ownerid=?",
					new String[] { chat.getXtompackid(), owner() });
			db.close();
			return n > 0;
		}
	}

	public boolean isExist(String xtompackid) {
		if (xtompackid == null)
			return false;
		synchronized (obj) {
			return count("xtompackid=? and ownerid=?", xtompackid, owner()) > 0;
		}
	}

	public void delete(ChatMessage chat) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(CHAT_HISTORY, "xtompackid=? and ownerid=?", new String[] {
					chat.getXtompackid(), owner() });
			db.close();
		}
	}

	/**
	 * 删除当前用户的所有聊天记录
	 */
	public void clear() {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(CHAT_HISTORY, "ownerid=?", new String[] { owner() });
			db.close();
		}
	}

	/**
	 * 专题消息置为已读
	 */
	public void updateRead(String xtomchattype) {
		// Marks as read every unread message of this owner whose xtomchattype matches; "0" would
		// cover all single chats.
		setRead("xtomchattype=? and ownerid=?", xtomchattype, owner());
	}

	/**
	 * 来自fromjid的消息置为已读
	 */
	public void updateRead(String fromjid, String xtomchattype) {
		setRead("fromjid=? and xtomchattype=? and ownerid=?", fromjid,
				xtomchattype, owner());
	}

	/**
	 * The appended "isread=0" limits the update to unread rows. The args must follow the order of
	 * the placeholders in where.
	 */
	private void setRead(String where, String... args) {
		synchronized (obj) {
			ContentValues v = new ContentValues();
			v.put("isread", 1);
			SQLiteDatabase db = getWritableDatabase();
			db.update(CHAT_HISTORY, v, where + " and isread=0", args);
			db.close();
		}
	}

	/**
	 * 未读数；fromjid、packdetail_id为null时不作条件
	 */
	public int getNotReadCount(String xtomchattype, String fromjid,
			String packdetail_id) {
		ArrayList<String> args = new ArrayList<String>();
		// The optional filters add their placeholder and their argument in the same order. For
		// example, fromjid "a" with a null packdetail_id gives "isread=0 and ownerid=? and
		// xtomchattype=? and fromjid=?" bound to [owner, type, "a"].
		StringBuilder where = new StringBuilder("isread=0 and ownerid=? and xtomchattype=?");
		args.add(owner());
		args.add(xtomchattype);
		if (fromjid != null) {
			where.append(" and fromjid=?");
			args.add(fromjid);
		}
		if (packdetail_id != null) {
			where.append(" and packdetail_id=?");
			args.add(packdetail_id);
		}
		synchronized (obj) {
			return count(where.toString(), args.toArray(new String[args.size()]));
		}
	}

	/**
	 * 所有专题的未读数
	 */
	public int getNotReadCountForAllTopic() {
		synchronized (obj) {
			// Any xtomchattype other than '0' counts as a topic, so this totals unread messages
			// across all topics.
			return count("isread=0 and ownerid=? and xtomchattype<>'0'", owner());
		}
	}

	/**
	 * Callers hold the lock before calling this. count(*) always yields exactly one row, so
	 * moveToFirst succeeds even when nothing matches, and the result is then 0.
	 */
	private int count(String where, String... args) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + CHAT_HISTORY
				+ " where " + where, args);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		db.close();
		return n;
	}

	/**
	 * 咨询列表：每个单聊会话(对方+服务)的最后一条消息及未读数
	 */
	public ArrayList<CountMessage> getNotReadChatsForConsult() {
		// The "?" in the group key is bound to the user's mobile, so each conversation is keyed by
		// the other party. ifnull puts a null packdetail_id and '' into the same group.
		String me = getUser().getMobile();
		return lastOfEach("xtomchattype='0'",
				"case when fromjid=? then tojid else fromjid end, ifnull(packdetail_id,'')",
				"h.xtomchattype='0' and (h.fromjid=c.fromjid and h.tojid=c.tojid or h.fromjid=c.tojid and h.tojid=c.fromjid)"
						+ " and ifnull(h.packdetail_id,'')=ifnull(c.packdetail_id,'')",
				me);
	}

	/**
	 * 聊天列表：与mobile单聊(无服务)的每个对方的最后一条消息及未读数
	 */
	public ArrayList<CountMessage> getNotReadChatsForTalk(String mobile) {
		// Only rows with a null packdetail_id are included, and they are grouped by the other
		// party, which is the side that is not mobile.
		return lastOfEach("xtomchattype='0' and packdetail_id is null",
				"case when fromjid=? then tojid else fromjid end",
				"h.xtomchattype='0' and h.packdetail_id is null"
						+ " and (h.fromjid=c.fromjid and h.tojid=c.tojid or h.fromjid=c.tojid and h.tojid=c.fromjid)",
				mobile);
	}

	/**
	 * 专题列表：每个专题的最后一条消息及未读数
	 */
	public ArrayList<CountMessage> getNotReadChatsForTopic() {
		// One entry per topic, keyed by xtomchattype, so unread counts are compared on that column
		// alone.
		return lastOfEach("xtomchattype<>'0'", "xtomchattype",
				"h.xtomchattype=c.xtomchattype");
	}

	/**
	 * 按groupBy分组取每组最后一条(c)，并统计同组(h，由same判定)未读数
	 */
	private ArrayList<CountMessage> lastOfEach(String filter, String groupBy,
			String same, String... groupArgs) {
		synchronized (obj) {
			// replaceAll puts "c." before each column, so "id,fromjid" becomes "c.id,c.fromjid".
			// The inner select keeps the highest id of each group. The correlated subquery counts
			// this owner's unread rows h that the same clause ties to that row. Results come
			// newest group first.
			String sql = "select " + COLUMNS.replaceAll("(\\w+)", "c.$1")
					+ ",(select count(*) from " + CHAT_HISTORY
					+ " h where h.ownerid=c.ownerid and h.isread=0 and " + same
					+ ") from " + CHAT_HISTORY + " c where c.id in (select max(id) from "
					+ CHAT_HISTORY + " where ownerid=? and " + filter + " group by "
					+ groupBy + ") order by c.id desc";
			ArrayList<String> args = new ArrayList<String>();
			// The owner fills the first placeholder, the ownerid in the inner where, and groupArgs
			// fill those in groupBy. filter and same add no arguments.
			args.add(owner());
			args.addAll(Arrays.asList(groupArgs));
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
			ArrayList<CountMessage> list = new ArrayList<CountMessage>();
			// Cursor column 23 is the unread count from the subquery. It is passed before column
			// 22 (isQuestion), and column 0 becomes the id.
			while (cursor.moveToNext()) {
				CountMessage m = new CountMessage(cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9), cursor.getString(10),
						cursor.getString(11), cursor.getString(12), cursor.getString(13),
						cursor.getString(14), cursor.getString(15), cursor.getString(16),
						cursor.getString(17), cursor.getString(18), cursor.getString(19),
						cursor.getString(20), cursor.getString(21), cursor.getString(23),
						cursor.getString(22));
				m.setId(cursor.getInt(0));
				list.add(m);
			}
			cursor.close();
			db.close();
			return list;
		}
	}

	/**
	 * 单聊中id大于maxid的消息；maxid为0时取最新一页
	 */
	public ArrayList<ChatMessage> selectNew(String oneJid, String anotherJid, int maxid) {
		// PAIR is bound as oneJid, anotherJid, anotherJid, oneJid, so messages in both directions
		// match.
		return selectNew(PAIR, maxid, oneJid, anotherJid, anotherJid, oneJid);
	}

	public ArrayList<ChatMessage> selectNew(String oneJid, String anotherJid,
			String packdetail_id, int maxid) {
		return selectNew(PAIR + " and packdetail_id=?", maxid, oneJid,
				anotherJid, anotherJid, oneJid, packdetail_id);
	}

	public ArrayList<ChatMessage> selectGroupNew(String group_id, int maxid) {
		// group_id is compared with xtomchattype, which holds the topic id for group messages.
		return selectNew("xtomchattype=?", maxid, group_id);
	}

	/**
	 * 单聊第page页(从最新往前数，1为最新一页)；minid大于0时取其之前的一页
	 */
	public ArrayList<ChatMessage> selectPaging(String oneJid, String anotherJid,
			int page, int minid) {
		return selectPaging(PAIR, page, minid, oneJid, anotherJid, anotherJid,
				oneJid);
	}

	public ArrayList<ChatMessage> selectPaging(String oneJid, String anotherJid,
			String packdetail_id, int page, int minid) {
		return selectPaging(PAIR + " and packdetail_id=?", page, minid, oneJid,
				anotherJid, anotherJid, oneJid, packdetail_id);
	}

	public ArrayList<ChatMessage> selectGroupPaging(String group_id, int page,
			int minid) {
		return selectPaging("xtomchattype=?", page, minid, group_id);
	}

	/**
	 * With maxid 0, this returns the latest 20 rows. Otherwise it returns every row above maxid
	 * with no limit; for example, maxid 57 returns ids 58 and up.
	 */
	private ArrayList<ChatMessage> selectNew(String where, int maxid,
			String... args) {
		if (maxid == 0)
			return select(where, " order by id desc limit " + PAGESIZE, args);
		return select(where + " and id>" + maxid, " order by id desc", args);
	}

	/**
	 * A positive minid returns the 20 rows just below it. Otherwise page 3 uses offset (3-1)*20 =
	 * 40, which gives the 41st to 60th rows counted from the newest.
	 */
	private ArrayList<ChatMessage> selectPaging(String where, int page,
			int minid, String... args) {
		if (minid > 0)
			return select(where + " and id<" + minid, " order by id desc limit "
					+ PAGESIZE, args);
		return select(where, " order by id desc limit " + PAGESIZE + " offset "
				+ (page - 1) * PAGESIZE, args);
	}

	/**
	 * 查询后按id升序返回，无数据时返回null
	 */
	private ArrayList<ChatMessage> select(String where, String order,
			String... args) {
		synchronized (obj) {
			// The owner goes last because " and ownerid=?" is placed after the caller's where.
			String[] all = Arrays.copyOf(args, args.length + 1);
			all[args.length] = owner();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery("select " + COLUMNS + " from "
					+ CHAT_HISTORY + " where " + where + " and ownerid=?" + order,
					all);
			// The list stays null when the cursor is empty, so callers get null, not an empty
			// list.
			ArrayList<ChatMessage> list = null;
			while (cursor.moveToNext()) {
				if (list == null)
					list = new ArrayList<ChatMessage>();
				ChatMessage m = new ChatMessage(cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9), cursor.getString(10),
						cursor.getString(11), cursor.getString(12), cursor.getString(13),
						cursor.getString(14), cursor.getString(15), cursor.getString(16),
						cursor.getString(17), cursor.getString(18), cursor.getString(19),
						cursor.getString(20), cursor.getString(21), cursor.getString(22));
				m.setId(cursor.getInt(0));
				list.add(m);
			}
			cursor.close();
			db.close();
			// Rows are read newest first and reversed here, so callers get ascending ids.
			if (list != null)
				Collections.reverse(list);
			return list;
		}
	}
}
