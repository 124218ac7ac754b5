package net.belrirel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import net.belrirel.model.entity.FirPagCount;

/**
 * 对首页消息数据库操作
 *
 */
public class FirPagDBClient extends DBHelper{
	
	/**
	 * Lock shared by every FirPagDBClient method; selectForMot and selectForConsult take it and
	 * then call select and update, which re-enter it on the same thread, as Java monitors are
	 * reentrant.
	 */
	private Object obj = new Object();

	/**
	 * Process-wide single instance; get creates it without locking, so two threads calling get at
	 * once can each build one.
	 */
	private static FirPagDBClient mClient;
    /**
     * Replaced by every get call; the unread-count helpers hand this latest context to
     * ChatDBClient.get.
     */
    private static Context mContext;
    
    private FirPagDBClient(Context context) {
        super(context);
        Log.w("tempMsg---->", "执行修改首页数据库之前");
    }
    
    public static FirPagDBClient get(Context context) {
        mContext = context;
        if (mClient == null) {
            mClient = new FirPagDBClient(context);
        }
        return mClient;
    }
    
	/**
	 * 插入or更新
	 * @param chat
	 * @return 
	 */
	public boolean insertOrUpdate(FirPagCount chat){
		// Exists-then-write is two separate lock holds, so another thread can insert the same
		// type, id and owner in between and a duplicate row can result.
		if(isExist(chat)){
			return update(chat);
		}else{
			return insert(chat);
		}
	}
	/**
	 * 插入消息记录
	 * @param chat
	 * @return 
	 */
	public boolean insert(FirPagCount chat){
		Log.w("tempMsg-首页->", "进入insert");
		synchronized (obj) {
			SQLiteDatabase db=this.getWritableDatabase();
			boolean isSaveOk = true;
			try {
				Log.w("tempMsg-首页->", "前execSQL");
				// ownerid comes from getUser() at write time, not from chat, so rows always belong
				// to whoever is the current user.
				db.execSQL(
						"insert into first_page_count(type,id,title,content,time,count,clienttype,clientavator,clientid,clientmobile,clientnickname,ownerid,isQuestion) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
		                new Object[]{chat.getType(),chat.getId(),chat.getTitle(),chat.getContent(),chat.getTime(),chat.getCount(),chat.getClienttype(),chat.getClientavator(),chat.getClientid(),chat.getClientmobile(),chat.getClientnickname(),getUser().getId(),chat.getIsQuestion()});
				Log.w("tempMsg-首页->", "后execSQL");
			} catch (SQLException e) {
				isSaveOk = false;
			}
			db.close();
			return isSaveOk;
		}
	}
	/**
	 * 更新消息记录
	 * 
	 * @param chat
	 * @return
	 */
	public boolean update(FirPagCount chat) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			boolean isSaveOk = true;
			try {
				// The where clause matches on the values chat holds now, so changing type or id
				// here rewrites only a row that already has the new key; the old key's row is left
				// as it was.
				db.execSQL(
								"update first_page_count set type=?,id=?,title=?,content=?,time=?,count=?,clienttype=?,clientavator=?,clientid=?,clientmobile=?,clientnickname=?,isQuestion=? where type=? and id=? and ownerid=?",
								new Object[] { chat.getType(), chat.getId(),
										chat.getTitle(), chat.getContent(),
										chat.getTime(), chat.getCount(),
										chat.getClienttype(),
										chat.getClientavator(),
										chat.getClientid(),
										chat.getClientmobile(),
										chat.getClientnickname(),chat.getIsQuestion(),
										String.valueOf(chat.getType()),
										String.valueOf(chat.getId()),
										String.valueOf(getUser().getId()) });
			} catch (SQLException e) {
				isSaveOk = false;
			}
			db.close();
			return isSaveOk;
		}
	}
	
	/**
	 * 将消息的未读数置为0
	 * 
	 * @param type 消息类型
	 * @param id
	 * @return
	 */
	public boolean updateCount0(String type,String id) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			boolean isSaveOk = true;
			try {
				// Count is stored as the text '0', matching the string counts written by insert
				// and update.
				db.execSQL(
						"update first_page_count set count='0' where type=? and id=? and ownerid=?",
								new Object[] { String.valueOf(type), String.valueOf(id),
										String.valueOf(getUser().getId()) });
			} catch (SQLException e) {
				isSaveOk = false;
			}
			db.close();
			return isSaveOk;
		}
	}
	/**
	 * 查询对话是否已存在
	 * @param chat
	 * @return
	 */
	public boolean isExist(FirPagCount chat){
		synchronized (obj) {
			// A row's key is the triple type, id and ownerid; every per-row method matches on all
			// three.
			String sql="select * from first_page_count where type=? and id=? and ownerid=?";
			String[] args=new String[]{String.valueOf(chat.getType()),String.valueOf(chat.getId()),String.valueOf(getUser().getId())};
			SQLiteDatabase db=this.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, args);
			boolean isExist=false;
			if(cursor != null && cursor.getCount()>0){
				isExist= true;
			}
			cursor.close();
			db.close();
			return isExist;
		}
	}
	/**
	 * 删除对话
	 * @param chat
	 * @return
	 */
	public boolean delete(FirPagCount chat){
		synchronized (obj) {
			SQLiteDatabase db=this.getWritableDatabase();
			boolean isOk = true;
			
				try {
					db.execSQL("delete from first_page_count where type=? and id=? and ownerid=?",
							new Object[]{String.valueOf(chat.getType()),String.valueOf(chat.getId()),String.valueOf(getUser().getId())});
				} catch (SQLException e) {
					isOk = false;
				}
			db.close();
			return isOk;
		}
	}
	
	/**
	 * 删除首页所有对话
	 */
	public void clear(){
		synchronized (obj) {
			SQLiteDatabase db=this.getWritableDatabase();
			// Removes rows of every owner, unlike clearTalk, which limits itself to the current
			// user.
			db.execSQL("delete from first_page_count");
			db.close();
		}
	}
	
	/**
	 * 删除当前用户的首页所有对话
	 */
	public void clearTalk(){
		synchronized (obj) {
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL("delete from first_page_count where ownerid=?",new Object[]{String.valueOf(getUser().getId())});
			db.close();
		}
	}
	
	/**
	 * 查询对话是否为空
	 * @return true为空，false不为空
	 */
	public boolean isEmpty(){
		synchronized (obj) {
			SQLiteDatabase db=this.getWritableDatabase();
			// Counts rows of all owners, so this reports false while any user still has rows.
			String sql = "select * from first_page_count";
		    Cursor cursor = db.rawQuery(sql, null);
		    boolean empty=false;
		    if(cursor.getCount()==0)
		    	empty=true;
		    cursor.close();
			db.close();
			return empty;
		}
	}
	
	/**
	 * 根据type
	 * @param type 消息类型
	 */
	public ArrayList<FirPagCount> selectByTtype(String type){
		synchronized (obj) {
			String sql = "select type,id,title,content,time,count,clienttype,clientavator,clientid,clientmobile,clientnickname,isQuestion from first_page_count where type=? and ownerid=?";
			String[] args=new String[]{String.valueOf(type),String.valueOf(getUser().getId())};
			SQLiteDatabase db=this.getWritableDatabase();
		    Cursor cursor = db.rawQuery(sql, args);
		    FirPagCount chat=null;
		    // Returns null, not an empty list, when nothing matches; callers must check for null.
		    ArrayList<FirPagCount> chats=null;
		    if(cursor != null && cursor.getCount()>0){
		    	chats=new ArrayList<FirPagCount>();
		    	cursor.moveToFirst();
				// Iterates by count and moveToNext rather than checking moveToNext's result, so
				// the loop relies on the count staying fixed while the cursor is open.
				for(int i=0;i<cursor.getCount();i++){
					// 该查询不含ownerid，isQuestion位于第11列
					chat=new FirPagCount(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),cursor.getString(11));
					chats.add(chat);
					cursor.moveToNext();
				}
		    }
		    cursor.close();
			db.close();
			return chats;
		}
	}
	
	/**
	 * 根据type
	 * @param type 消息类型
	 */
	public FirPagCount select(String type,String id){
		synchronized (obj) {
			String sqlwhere="";
			String[] args;
			// With a null id the lookup matches any row of that type and the first row the cursor
			// yields is returned.
			if(id!=null){
				sqlwhere="type=? and id=? and ownerid=?";
				args=new String[]{String.valueOf(type),id,String.valueOf(getUser().getId())};
			}else{
				sqlwhere="type=? and ownerid=?";
				args=new String[]{String.valueOf(type),String.valueOf(getUser().getId())};
			}
			String sql = "select type,id,title,content,time,count,clienttype,clientavator,clientid,clientmobile,clientnickname,ownerid,isQuestion from first_page_count where "+sqlwhere;
			SQLiteDatabase db=this.getWritableDatabase();
		    Cursor cursor = db.rawQuery(sql, args);
		    FirPagCount chat=null;
		    if(cursor != null && cursor.getCount()>0){
		    	cursor.moveToFirst();
				// Column 11 is ownerid in this select list, so isQuestion is read from column 12.
				chat=new FirPagCount(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
				cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),cursor.getString(12));
		    }
		    cursor.close();
			db.close();
			return chat;
		}
	}
	
	/**
	 * 查询首页所有对话
	 * @return 对话集合
	 */
	public ArrayList<FirPagCount> select(){
		synchronized (obj) {
			String sql = "select type,id,title,content,time,count,clienttype,clientavator,clientid,clientmobile,clientnickname,ownerid,isQuestion from first_page_count where ownerid=? order by time desc";
			String[] args=new String[]{String.valueOf(getUser().getId())};
			SQLiteDatabase db=this.getWritableDatabase();
		    Cursor cursor = db.rawQuery(sql, args);
		    FirPagCount chat=null;
		    ArrayList<FirPagCount> chats=null;
		    // Ordered newest first by time; time is passed as a string, so this order depends on
		    // how it compares as text.
		    if(cursor != null && cursor.getCount()>0){
		    	chats=new ArrayList<FirPagCount>();
		    	cursor.moveToFirst();
				for(int i=0;i<cursor.getCount();i++){
					chat=new FirPagCount(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),cursor.getString(12));
					Log.w("xiaoxi-->i", i+"--"+chat.toString()+"");
					chats.add(chat);
					cursor.moveToNext();
				}
		    }
		    cursor.close();
			db.close();
			return chats;
		}
	}
	
	/**
	 * 查询首页所有消息
	 */
	public ArrayList<FirPagCount> selectForMot(){
		synchronized (obj) {
			ArrayList<FirPagCount> chats = select();
			ArrayList<FirPagCount> chatstemp = null;
			if(chats == null){
				return null;
			}
			// Filtering works on a copy so that chats can be iterated while entries are removed;
			// removing from chats itself inside the for-each would throw
			// ConcurrentModificationException.
			chatstemp = new ArrayList<FirPagCount>();
			chatstemp.addAll(chats);
			// Each mom, doc or top row gets its count recomputed from ChatDBClient and written
			// back, so a call to this method also updates the table.
			for(FirPagCount chat:chats){
				//去掉系统消息中的4，7，8，16
				if("sys".equals(chat.getType())&&("4".equals(chat.getId())||"7".equals(chat.getId())||"8".equals(chat.getId())||"16".equals(chat.getId()))){
					chatstemp.remove(chat);
				}
				//计算真正的未读数，先妈妈的
				if("mom".equals(chat.getType())){
					// For mom rows, unread count is looked up by the client's mobile; for doc
					// rows, by the row id.
					int unreadCount = ChatDBClient.get(mContext).getNotReadCount("0",chat.getClientmobile(),null);
					chat.setCount(String.valueOf(unreadCount));
					update(chat);
				}
				if("doc".equals(chat.getType())){
					int unreadCount = ChatDBClient.get(mContext).getNotReadCount("0",null,chat.getId());
					chat.setCount(String.valueOf(unreadCount));
					update(chat);
				}
				if("top".equals(chat.getType())){
					int unreadCount = ChatDBClient.get(mContext).getNotReadCountForAllTopic();
					chat.setCount(String.valueOf(unreadCount));
					update(chat);
				}
			}
			return chatstemp;
		}
	}
	
	/**
	 * 查询首页所有消息，去掉话题和系统消息
	 */
	public ArrayList<FirPagCount> selectForConsult(){
		synchronized (obj) {
			ArrayList<FirPagCount> chats = select();
			ArrayList<FirPagCount> chatstemp = null;
			if(chats == null){
				return null;
			}
			chatstemp = new ArrayList<FirPagCount>();
			chatstemp.addAll(chats);
			for(FirPagCount chat:chats){
				//计算真正的未读数，先妈妈的
				if("mom".equals(chat.getType())){
					int unreadCount = ChatDBClient.get(mContext).getNotReadCount("0",chat.getClientmobile(),null);
					chat.setCount(String.valueOf(unreadCount));
					update(chat);
				}
				if("doc".equals(chat.getType())){
					int unreadCount = ChatDBClient.get(mContext).getNotReadCount("0",null,chat.getId());
					chat.setCount(String.valueOf(unreadCount));
					update(chat);
				}
				// Topic and system rows are dropped after the count updates, which only touch mom
				// and doc rows, so top counts are not refreshed here.
				if("top".equals(chat.getType())){
					chatstemp.remove(chat);
				}
				if("sys".equals(chat.getType())){
					chatstemp.remove(chat);
				}
			}
			return chatstemp;
		}
	}
	
}
