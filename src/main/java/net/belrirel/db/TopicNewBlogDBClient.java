package net.belrirel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import net.belrirel.model.entity.TopicNewBlogInfo;

/**
 * 话题新帖数据库，每个用户一张表
 *
 */
public class TopicNewBlogDBClient extends DBHelper {

	private static TopicNewBlogDBClient mClient;
	private static Context mContext;

	private TopicNewBlogDBClient(Context context) {
		super(context);
	}

	public static TopicNewBlogDBClient get(Context context) {
		mContext = context;
		if (mClient == null) {
			mClient = new TopicNewBlogDBClient(context);
		}
		return mClient;
	}

	/**
	 * 插入消息记录，表不存在时先建表
	 * 
	 * @param topicnewblog
	 * @param userid 用户id
	 * @return
	 */
	public boolean insert(TopicNewBlogInfo topicnewblog,String userid) {
		// userid is concatenated into the table name, so it must form a valid SQL identifier
		// suffix; it cannot be bound as a parameter.
		String name = "topicnewblog_" + userid;
		SQLiteDatabase db = this.getWritableDatabase();
		boolean isSaveOk = true;
		try {
			// Creating on demand means a user's table only exists after the first insert; the
			// query methods must tolerate its absence.
			db.execSQL("create table if not exists "+name+" (topicname text,blogtitle text,clientname text, clienttype text ,time text,topicid text, blogid text)");
			db.execSQL(
					"insert into "+name+"(topicname,blogtitle,clientname,clienttype,time,topicid,blogid) values (?,?,?,?,?,?,?)",
					new Object[] { topicnewblog.getTopicname(),topicnewblog.getBlogtitle(),topicnewblog.getClientname(),
							topicnewblog.getClienttype(),topicnewblog.getTime(),topicnewblog.getTopicid(),topicnewblog.getBlogid() });
		} catch (SQLException e) {
			isSaveOk = false;
		}
		db.close();
		return isSaveOk;
	}
	
	public boolean delete(TopicNewBlogInfo topicnewblog,String userid) {
		String tableName = "topicnewblog_" + userid;
		SQLiteDatabase db = this.getWritableDatabase();
		boolean isOk = true;
		try {
			// Throws SQLException when the user's table has not been created yet; that case
			// returns false.
			db.execSQL("delete from "+tableName+" where topicid=? and blogid=?",
					new Object[] { String.valueOf(topicnewblog.getTopicid()), String.valueOf(topicnewblog.getBlogid()) });
		} catch (SQLException e) {
			isOk = false;
		}
		db.close();
		return isOk;
	}

	/**
	 * 删除消息记录
	 */
	public void clear(String userid) {
		SQLiteDatabase db = this.getWritableDatabase();

		// 删除表
		try {
			String tableName = "topicnewblog_" + userid;
			// Dropping a table that does not exist throws; that failure is swallowed, so clearing
			// an absent table is a no-op.
			db.execSQL("drop table " + tableName);
		} catch (SQLiteException e) {
		} catch (SQLException e) {
		}
		db.close();
	}

	/**
	 * 查询对话是否为空
	 * 
	 * @param userid
	 *            用户id
	 * @return true为空，false不为空
	 */
	public boolean isEmpty(String userid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String tableName = "topicnewblog_" + userid;
		String sql = "select * from " + tableName;
		// If the user's table does not exist, rawQuery throws; that case is reported as empty.
		Cursor cursor;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			db.close();
			return true;
		}
		boolean empty = false;
		if (cursor.getCount() == 0)
			empty = true;
		cursor.close();
		db.close();
		return empty;
	}

	/**
	 * 查询新帖消息，最后插入的排在最前
	 * 
	 * @param userid
	 *            用户id
	 * @return
	 */
	public ArrayList<TopicNewBlogInfo> select(String userid) {
		String tableName = "topicnewblog_" + userid;
		ArrayList<TopicNewBlogInfo> chats = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			// A missing table is caught below and yields null, the same result as an empty table.
			cursor = db.rawQuery("select * from " + tableName, null);

			if (cursor != null && cursor.getCount() > 0) {
				chats = new ArrayList<TopicNewBlogInfo>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					TopicNewBlogInfo chat = new TopicNewBlogInfo(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor.getString(5),
							cursor.getString(6));
					// Inserting each row at index 0 reverses cursor order, so rows come out
					// last-inserted first as long as the cursor yields them in insertion order.
					chats.add(0,chat);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {

		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return chats;
	}

}
