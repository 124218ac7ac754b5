/*
 * Shows the chat sessions held in SysCache and routes taps and long presses on them. The list
 * handed to MChatAllAdapter is refilled from SysCache.getChatS() by refresh, which runs on resume,
 * on pause and whenever an "action_msg" broadcast arrives. A tap opens ChatActivity for ordinary
 * chats or, for system messages, a screen picked by the message's packdetail_id. Deleting from the
 * context menu removes the session through remove_session, from SysCache and from the adapter.
 */
package net.belrirel.mother.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.belrirel.ApplyMyTopicActivity;
import net.belrirel.BaseFragment;
import net.belrirel.ContactsActivity;
import net.belrirel.LianXiActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.ReplyActivity;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.chathx.db.ChatSession;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.expert.EServiceHallActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.mother.adapter.MChatAllAdapter;

import xtom.frame.net.XtomNetTask;

public class MMessageFragment extends BaseFragment {

	private ImageButton btn_right;
	private TextView tv_title;
	private ListView listView;
	private MChatAllAdapter adapter;
	private List<ChatSession> conversationList = new ArrayList<ChatSession>();
	private MsgRefreshReceiver receiver;
	private IntentFilter filter;
	private BothMainActivity activity;
	private boolean hidden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.m_msg_activity);
		activity = (BothMainActivity) getActivity();
		super.onCreate(savedInstanceState);
		receiver = new MsgRefreshReceiver();
		filter = new IntentFilter("action_msg");
		// The receiver is registered here and unregistered in onDestroy with the same activity, so
		// broadcasts refresh the list for the whole life of the fragment, even while it is paused.
		activity.registerReceiver(receiver, filter);
	}

	@Override
	protected void findView() {
		btn_right = (ImageButton) rootView.findViewById(R.id.btn_contacts);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
		// Seeds the list with the cached sessions before the adapter is created, and later updates
		// go through refresh.
		if (SysCache.getChatS().size() != 0) {
			conversationList.addAll(SysCache.getChatS());
		}

		listView = (ListView) rootView.findViewById(R.id.list);
		adapter = new MChatAllAdapter(activity, 1, conversationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ChatSession session = adapter.getItem(position);
				// The clicked row's message comes from its view tag under the R.id.button key, and
				// the routing attributes below are read from that message.
				EMMessage msg = (EMMessage) view.getTag(R.id.button);
				log_w("msg-->" + msg.toString());
				String username = session.getChatter();
				// Chatter ids longer than six characters are cut at the first underscore, so
				// "12345_67" becomes "12345", while shorter ids pass unchanged.
				if (username.length() > 6) {
					username = username.substring(0, username.indexOf("_"));
				}

				String chatservice_type = null;
				String packdetail_id = null;
				// If an attribute lookup throws, the error is printed and the values not yet read
				// stay null.
				try {
					chatservice_type = msg.getStringAttribute("chatservice_type");
					packdetail_id = msg.getStringAttribute("packdetail_id");
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}

				// A missing chatservice_type counts as 0, so the tap opens an ordinary chat.
				int type = 0;
				if (chatservice_type != null) {
					type = Integer.parseInt(chatservice_type);
				}
				Intent intent = null;
				switch (type) {
				// Types 0, 1 and 2 all open ChatActivity with the same extras: the shortened id,
				// the session's nickname and avatar, and both raw attributes.
				case 0:
					Intent it = new Intent(activity, ChatActivity.class);
					it.putExtra("client_id", username);
					it.putExtra("tonickname", session.getNickname());
					it.putExtra("toAvatar", session.getAvatar());
					it.putExtra("chatservice_type", chatservice_type);
					it.putExtra("packdetail_id", packdetail_id);
					startActivity(it);
					break;
				case 1:
					Intent intent1 = new Intent(activity, ChatActivity.class);
					intent1.putExtra("client_id", username);
					intent1.putExtra("tonickname", session.getNickname());
					intent1.putExtra("toAvatar", session.getAvatar());
					intent1.putExtra("chatservice_type", chatservice_type);
					intent1.putExtra("packdetail_id", packdetail_id);
					startActivity(intent1);
					break;
				case 2:
					intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("client_id", username);
					intent.putExtra("tonickname", session.getNickname());
					intent.putExtra("toAvatar", session.getAvatar());
					intent.putExtra("chatservice_type", chatservice_type);
					intent.putExtra("packdetail_id", packdetail_id);
					startActivity(intent);
					break;
				case 3:
					// 系统消息，按packdetail_id跳转
					int packid = Integer.parseInt(packdetail_id);
					// updateUnread runs for the chatter before any screen opens. For example,
					// packdetail_id "12" opens ContactsActivity with keytype "2" and the current
					// user's id, and ids without a case open nothing.
					session.updateUnread(activity, session.getChatter());
					switch (packid) {
					case 1:

						Intent it_topic = new Intent(activity, NoticeActivity.class);
						it_topic.putExtra("keytype", "1");
						activity.startActivity(it_topic);
						break;
					case 3:
						Intent it_comment = new Intent(activity, ReplyActivity.class);
						activity.startActivity(it_comment);
						break;
					case 5:

						Intent it_apply = new Intent(activity, ApplyMyTopicActivity.class);
						it_apply.putExtra("keytype", "1");
						activity.startActivity(it_apply);

						break;
					case 12:
						Intent it_contacts = new Intent(activity, ContactsActivity.class);
						it_contacts.putExtra("keytype", "2");
						it_contacts.putExtra("keyid", getUser().getId());
						activity.startActivity(it_contacts);
						break;
					case 15:
						Intent tp = new Intent(activity, MApplyTrackListActivity.class);
						activity.startActivity(tp);
						break;
					case 100:
						MobclickAgent.onEvent(activity, "24");

						Intent it_ma = new Intent(activity, EServiceHallActivity.class);
						activity.startActivity(it_ma);

						break;
					default:
						break;
					}
					// Turned on after every type 3 tap, whether or not a screen was opened.
					EMChatManager.getInstance().getChatOptions().setRequireAck(true);
					break;
				}
			}
		});
		
		registerForContextMenu(listView);
	}

	private List<ChatSession> loadConversationsWithRecentChat() {
		// 获取所有会话
		List<ChatSession> conversations = HuanXinChatDBClient.get(activity).selectAll();
		// 过滤掉messages size为0的conversation
		/**
		 * 如果在排序过程中有新消息收到，lastMsgTime会发生变化 影响排序过程，Collection.sort会产生异常
		 * 保证Conversation在Sort过程中最后一条消息的时间不变 避免lastMsgTime会发生变化而导致排序产生异常
		 */
		List<Pair<Long, ChatSession>> sortList = new ArrayList<Pair<Long, ChatSession>>();
		synchronized (conversations) {
			for (ChatSession conversation : conversations) {
				if (conversation.getMsgCount(activity) != 0) {
					// Each session's last message time is captured in its pair before sorting, and
					// sessions with a message count of zero are left out.
					sortList.add(new Pair<Long, ChatSession>(conversation.getLastMsg(activity)
							.getMsgTime(), conversation));
				}
			}
		}
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ChatSession> list = new ArrayList<ChatSession>();
		for (Pair<Long, ChatSession> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<Pair<Long, ChatSession>> conversationList) {
		// Orders pairs by the captured time, newest first, so times 100 and 200 sort as 200 then
		// 100, and equal times compare as 0.
		Collections.sort(conversationList, new Comparator<Pair<Long, ChatSession>>() {
			@Override
			public int compare(final Pair<Long, ChatSession> con1, final Pair<Long, ChatSession> con2) {

				if (con1.first.equals(con2.first)) {
					return 0;
				} else if (con2.first > con1.first) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		activity.getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.delete_message) {
			handled = true;
		}
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// menuInfo.position is the long-pressed row, and the session is looked up from the adapter
		// by that position.
		ChatSession tobeDeleteCons = adapter.getItem(menuInfo.position);
		// 删除此会话
		String username = tobeDeleteCons.getChatter();
		if (username.length() > 6) {
			username = username.substring(0, username.indexOf("_"));
		}
		
		// The session is removed through remove_session, from the SysCache copy and from the
		// adapter, and then the list view is redrawn.
		tobeDeleteCons.remove_session(activity, tobeDeleteCons.getChatter());
		SysCache.deleteChatSession(tobeDeleteCons);
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();
		// Returns true for the delete item, and other items get the base class's answer.
		return handled ? true : super.onContextItemSelected(item);
	}

	public void refresh() {
		// Clears and refills the list in place, so the list object handed to the adapter stays the
		// same; the null check covers calls made before the adapter exists.
		conversationList.clear();
		conversationList.addAll(SysCache.getChatS());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		// initMsgButton is called only after the list has been reloaded from SysCache.
		activity.initMsgButton();
	}

	@Override
	public void onPause() {
		super.onPause();
		refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	@Override
	protected void setListener() {
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(activity, LianXiActivity.class);
				activity.startActivity(it);
			}
		});

		tv_title.setText("消息");
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {

	}

	private class MsgRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent matching the "action_msg" filter reloads the list from SysCache.
			refresh();
		}

	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}
}
