/*
 * Reads chat messages from the local ChatDBClient, older pages on request and newer ones as they
 * arrive, and saves changed messages, for one of three conversation kinds fixed by the factory
 * method used. Each public request starts a HelperTask. Its background step holds a lock on this
 * helper, picks a query by conversation kind and then by task kind, and reads and advances the
 * shared Params cursor (page, maxid, minid). Results reach the listener in onPostExecute on the UI
 * thread. If no listener is set when a task finishes, its result is dropped.
 */
package net.belrirel.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.belrirel.db.ChatDBClient;
import net.belrirel.model.entity.ChatMessage;

import xtom.frame.XtomObject;

public class ChatMessageHelper extends XtomObject {

	private int chatType;
	private Params params;
	private ChatDBClient chatDBClient;
	private HelperListener helperListener;

	private static final int CHAT_TYPE_MTM = 0;// 会员 到 会员 ，无组

	private static final int CHAT_TYPE_MTD = 1;// 会员 到 医生 ，无组

	private static final int CHAT_TYPE_GROUP = 2;// 群聊

	/**
	 * Base constructor that the other constructors chain through. It fixes the conversation kind
	 * and creates an empty cursor.
	 */
	private ChatMessageHelper(Context context, int chatType) {
		this.chatType = chatType;
		params = new Params();
		chatDBClient = ChatDBClient.get(context);
	}

	private ChatMessageHelper(Context context, int chatType, String oneJid,
			String anotherJid) {
		this(context, chatType);
		this.params.oneJid = oneJid;
		this.params.anotherJid = anotherJid;
	}

	/**
	 * Chains through the two-party constructor and adds packdetail_id, which only the MTD queries
	 * read.
	 */
	private ChatMessageHelper(Context context, int chatType, String oneJid,
			String anotherJid, String packdetail_id) {
		this(context, chatType, oneJid, anotherJid);
		this.params.packdetail_id = packdetail_id;
	}

	private ChatMessageHelper(Context context, int chatType, String group_id) {
		this(context, chatType);
		this.params.group_id = group_id;
	}

	public static ChatMessageHelper getMTMInstance(Context context,
			String oneJid, String anotherJid) {
		return new ChatMessageHelper(context, CHAT_TYPE_MTM, oneJid, anotherJid);
	}

	public static ChatMessageHelper getMTDInstance(Context context,
			String oneJid, String anotherJid, String packdetail_id) {
		return new ChatMessageHelper(context, CHAT_TYPE_MTD, oneJid,
				anotherJid, packdetail_id);
	}

	public static ChatMessageHelper getGroupInstance(Context context,
			String group_id) {
		return new ChatMessageHelper(context, CHAT_TYPE_GROUP, group_id);
	}

	/**
	 * Each call queues its own task. For MTM and group chats the page counter moves on only after
	 * a non-null result, so repeated calls read successive pages.
	 */
	public void getNextPage() {

		new HelperTask(HelperTask.TASK_TYPE_NEXT).execute();
	}

	public void getNewMessages() {
		new HelperTask(HelperTask.TASK_TYPE_NEW).execute();
	}

	/**
	 * The message goes in as the task parameter. The same object is written with insertOrUpdate
	 * and then handed to onUpdate.
	 */
	public void updateMessage(ChatMessage message) {
		new HelperTask(HelperTask.TASK_TYPE_UPDATE).execute(message);
	}

	/**
	 * A mutable query cursor shared by every task of one helper. It is read and written only
	 * inside blocks synchronized on the helper.
	 */
	private class Params {

		String anotherJid;

		String oneJid;

		String packdetail_id;

		String group_id;

		/**
		 * The first getNextPage call asks for page 2. Each counted call then adds one.
		 */
		int page = 2;

		/**
		 * The highest message id seen so far through checkId. It is passed to the new-message
		 * queries, so loading ids 5, 9 and 7 sets it to 9 for the next getNewMessages.
		 */
		int maxid = 0;

		/**
		 * Passed to the paging queries. checkId lowers it only when a message id is below its
		 * current value.
		 */
		int minid = 0;

	}

	public interface HelperListener {
		/**
		 * 读取上一页
		 * 
		 * @param chatMessages
		 */
		void onNextPage(ArrayList<ChatMessage> chatMessages);

		/**
		 * 读取新会话
		 * 
		 * @param chatMessages
		 */
		void onNewMessages(ArrayList<ChatMessage> chatMessages);

		/**
		 * 更新该条数据时
		 * 
		 * @param chatMessage
		 */
		void onUpdate(ChatMessage chatMessage);
	}

	private class HelperTask extends AsyncTask<Object, Object, Object> {

		public HelperTask(int taskType) {
			this.taskType = taskType;
		}

		private static final int TASK_TYPE_NEXT = 0;

		private static final int TASK_TYPE_NEW = 1;

		private static final int TASK_TYPE_UPDATE = 2;

		private int taskType;

		@Override
		protected Object doInBackground(Object... params) {
			// Locks on the outer helper so tasks cannot update Params at the same time.
			synchronized (ChatMessageHelper.this) {
				Object result = null;
				// Any other chatType leaves the result null.
				switch (chatType) {
				case CHAT_TYPE_MTM:
					result = doInBgMTM(params);
					break;
				case CHAT_TYPE_MTD:
					result = doInBgMTD(params);
					break;
				case CHAT_TYPE_GROUP:
					result = doInBgGroup(params);
					break;
				default:
					break;
				}
				return result;
			}
		}

		/**
		 * Widens maxid and minid over every message in the list. It returns the same list, and a
		 * null list passes through untouched.
		 */
		private ArrayList<ChatMessage> checkId(ArrayList<ChatMessage> arrayList) {
			if (arrayList != null) {
				for (ChatMessage cm : arrayList) {
					int id = cm.getId();
					if (id > params.maxid) {
						params.maxid = id;
					}
					if (id < params.minid) {
						params.minid = id;
					}
				}
			}
			return arrayList;
		}

		private Object doInBgMTM(Object... param) {
			Object result = null;
			switch (taskType) {
			case TASK_TYPE_NEXT:
				result = checkId(chatDBClient.selectPaging(params.oneJid,
						params.anotherJid, params.page, params.minid));
				if (result != null) {
					params.page++;
				}
				break;
			case TASK_TYPE_NEW:
				result = checkId(chatDBClient.selectNew(params.oneJid,
						params.anotherJid, params.maxid));
				break;
			case TASK_TYPE_UPDATE:
				// param[0] must be a ChatMessage. Any other type fails the cast, and calling with
				// no argument fails on the array index.
				result = param[0];
				chatDBClient.insertOrUpdate((ChatMessage) result);
				break;
			default:
				break;
			}
			return result;
		}

		private Object doInBgMTD(Object... param) {
			Object result = null;
			switch (taskType) {
			case TASK_TYPE_NEXT:
				// Adds packdetail_id to the pair filter. Unlike the other paths, page advances
				// even when the result is null.
				result = checkId(chatDBClient.selectPaging(params.oneJid,
						params.anotherJid, params.packdetail_id, params.page,
						params.minid));
				params.page++;
				break;
			case TASK_TYPE_NEW:
				result = checkId(chatDBClient.selectNew(params.oneJid,
						params.anotherJid, params.packdetail_id, params.maxid));
				break;
			case TASK_TYPE_UPDATE:
				result = param[0];
				chatDBClient.insertOrUpdate((ChatMessage) result);
				break;
			default:
				break;
			}
			return result;
		}

		private Object doInBgGroup(Object... param) {
			Object result = null;
			switch (taskType) {
			case TASK_TYPE_NEXT:
				// Group pages are chosen by group_id alone, with the same paging cursor.
				result = checkId(chatDBClient.selectGroupPaging(
						params.group_id, params.page, params.minid));
				if (result != null) {
					params.page++;
				}
				break;
			case TASK_TYPE_NEW:
				result = checkId(chatDBClient.selectGroupNew(params.group_id,
						params.maxid));
				break;
			case TASK_TYPE_UPDATE:
				result = param[0];
				chatDBClient.insertOrUpdate((ChatMessage) result);
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Runs on the UI thread under the same lock, so it waits while another task's
			// background step holds it.
			synchronized (ChatMessageHelper.this) {
				if (helperListener != null) {
					switch (taskType) {
					case TASK_TYPE_NEXT:
						// Unchecked cast: for NEXT and NEW tasks the result is either the list
						// from checkId or null.
						helperListener
								.onNextPage(result == null ? null
										: (ArrayList<ChatMessage>) result);
						break;
					case TASK_TYPE_NEW:
						helperListener
								.onNewMessages(result == null ? null
										: (ArrayList<ChatMessage>) result);
						break;
					case TASK_TYPE_UPDATE:
						helperListener.onUpdate((ChatMessage) result);
						break;
					default:
						break;
					}
				}
			}
		}

	}

	public HelperListener getHelperListener() {
		return helperListener;
	}

	/**
	 * Can be set or replaced at any time. It is checked only when each task finishes.
	 */
	public void setHelperListener(HelperListener helperListener) {
		this.helperListener = helperListener;
	}

}
