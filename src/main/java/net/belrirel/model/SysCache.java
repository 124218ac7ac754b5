/*
 * Holds process-wide static state: the logged-in user, the system info, an in-memory chat session
 * list and area lists. The user and system info load lazily from their database clients using
 * mContext, so setContext must be called before any method that reaches a database client. The
 * chat list lives only in memory; setChats merges stored sessions into it, skipping chatters
 * already present. None of the members are synchronized.
 */
package net.belrirel.model;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import net.belrirel.chathx.db.ChatSession;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.db.SysInfoDBClient;
import net.belrirel.db.UserDBClient;
import net.belrirel.model.entity.SysInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.model.entity.AreaTypeInfo;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class SysCache {
	private static User user;
	private static SysInfo sysInfo;
	private static Context mContext;

	private  static List<ChatSession> chats=new ArrayList<ChatSession>();
	private static ArrayList<AreaTypeInfo> areas = new ArrayList<AreaTypeInfo>();
	private static SparseArray<ArrayList<AreaTypeInfo>> children = new SparseArray<ArrayList<AreaTypeInfo>>();
	
	/**
	 * Public mutable timestamps, all starting at 0, that any caller may read or overwrite.
	 */
	public static long startTime=0, endTime=0, dynamicTime = 0;
	
	/**
	 * Loads the user once by the mobile value saved in shared preferences and caches it; if the
	 * lookup yields null, the next call tries the database again.
	 */
	public static User getUser() {
		if (user == null) {
			UserDBClient userDBClient = UserDBClient.get(mContext);
			user =userDBClient.selectByMobile(XtomSharedPreferencesUtil.get(mContext, "mobile"));
		}
		return user;
	}
	
	/**
	 * Linear search comparing chatter against each session's getChatter(); it costs one pass over
	 * the list.
	 */
	public static boolean isExist(String chatter){
		if(chats==null){
			chats=new ArrayList<ChatSession>();
		}
		for (int i = 0; i < chats.size(); i++) {
			if(chatter.equals(chats.get(i).getChatter())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the stored sessions not yet in the current list (it is not cleared).
	 */
	public static void setChats(){
		if(chats==null){
			chats=new ArrayList<ChatSession>();
		}
		if(chats!=null){
			HuanXinChatDBClient client=HuanXinChatDBClient.get(mContext);
			if(client.selectAll()!=null){
				// Because isExist checks the growing list, a chatter that appears twice in the
				// stored sessions is added only once. For example, with A in memory and stored
				// sessions A, B, B, only one B is added.
				for (ChatSession c : client.selectAll())
					if (!isExist(c.getChatter()))
						chats.add(c);
			}
		}
	}
	
	public static List<ChatSession> getChatS(){
		if(chats==null){
			chats=new ArrayList<ChatSession>();
		}
		return chats;
	}
	
	/**
	 * Appends without the chatter check that setChats uses, so duplicates are possible through
	 * this path.
	 */
	public static void addChatSession(ChatSession chatSession){
		if(chats==null){
			chats=new ArrayList<ChatSession>();
		}
		chats.add(chatSession);
	}
	
	/**
	 * List.remove removes only the first element equal to chatSession.
	 */
	public static void deleteChatSession(ChatSession chatSession){
		if(chats!=null){
			 chats.remove(chatSession);
		}else{
			chats = new ArrayList<ChatSession>();
		}
	}

	/**
	 * A non-null user is written to the database. Null instead calls updateToken and clears the
	 * cached user, so the next getUser reloads by the stored mobile.
	 */
	public static void setUser(User user_tmp) {
		if (user_tmp != null) {
			UserDBClient userDBClient = UserDBClient.get(mContext);
			userDBClient.insertOrUpdate(user_tmp);
		}else{
			UserDBClient userDBClient = UserDBClient.get(mContext);
			userDBClient.updateToken();
		}
		user = user_tmp;
	}

	public static SysInfo getSysInfo() {
		if (sysInfo == null) {
			SysInfoDBClient sysInfoDBClient = SysInfoDBClient.get(mContext);
			sysInfo = sysInfoDBClient.select();
		}
		return sysInfo;
	}

	/**
	 * Writes to the database first, then replaces the cached value.
	 */
	public static void setSysInfo(SysInfo sysInfo_tmp) {
		SysInfoDBClient sysInfoDBClient = SysInfoDBClient.get(mContext);
		sysInfoDBClient.insertOrUpdate(sysInfo_tmp);
		sysInfo = sysInfo_tmp;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext_tmp) {
		mContext = mContext_tmp;
	}
	/**
	 * Only the chat list is emptied; the cached user, system info, areas and children stay in
	 * place.
	 */
	public static void clearSys(){
		if(chats!=null){
			chats.clear();
		}
	}

	public static ArrayList<AreaTypeInfo> getAreas() {
		return areas;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show up here.
	 */
	public static void setAreas(ArrayList<AreaTypeInfo> areas) {
		SysCache.areas = areas;
	}

	public static SparseArray<ArrayList<AreaTypeInfo>> getChildren() {
		return children;
	}

	/**
	 * Replaces the whole map and prints its size to standard output.
	 */
	public static void setChildren(SparseArray<ArrayList<AreaTypeInfo>> children) {
		System.out.println("Child-->+setChild"+children.size());
		SysCache.children = children;
	}
	
}
