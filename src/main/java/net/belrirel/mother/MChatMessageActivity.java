/*
 * Shows the user's chat sessions as a list filled from the session cache in SysCache, and sends a
 * tapped row either to a chat screen or, for system sessions, to a matching feature screen.
 * conversationList is the list behind the adapter. refresh clears it and refills it from the cache
 * on resume, on pause and on each "action_msg" broadcast. A long-press context menu removes a
 * session from the chat database, the cache and the adapter. loadConversationsWithRecentChat
 * builds its own time-ordered list straight from the chat database.
 */
package net.belrirel.mother;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import net.belrirel.BaseActivity;
import net.belrirel.ContactsActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.ReplyActivity;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.chathx.db.ChatSession;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.expert.EServiceHallActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MChatAllAdapter;

/**
 * 聊天 act
 * 
 */
public class MChatMessageActivity extends BaseActivity {
	private Button btn_left, btn_right;
	private TextView tv_title;

	private MChatAllAdapter adapter;
	/**
	 * This list is handed to the adapter in findView. refresh clears and refills this same
	 * instance rather than assigning a new one, so the reference the adapter was built with stays
	 * current.
	 */
	private List<ChatSession> conversationList = new ArrayList<ChatSession>();

	private ListView listView;
	
	private String flag = "";
	/**
	 * Created in onCreate, registered in onResume and unregistered in onDestroy.
	 */
	private MsgRefreshReceiver receiver;
	private IntentFilter filter;
	private boolean hidden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_msg_activity);
		super.onCreate(savedInstanceState);
		receiver=new MsgRefreshReceiver();
		filter=new IntentFilter("action_msg");
	}

	@Override
	protected void getExras() {
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void setListener() {
		btn_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("消息");
	}

	@Override
	protected void findView() {
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		if (SysCache.getChatS().size() != 0) {
			conversationList.addAll(SysCache.getChatS());
		}

		listView = (ListView) findViewById(R.id.list);
		// The adapter is built on conversationList, which at this point holds the cached sessions
		// copied above.
		adapter = new MChatAllAdapter(this, 1, conversationList);
		// 设置adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				ChatSession chat = adapter.getItem(position);
				// The row view carries a message under the R.id.button tag, and its attributes
				// choose where the tap leads below.
				EMMessage em=(EMMessage)view.getTag(R.id.button);
				String username = chat.getChatter();
				// Chatter ids longer than six characters keep only the part before the first
				// underscore, so "12345_abc" becomes "12345". Shorter ids pass unchanged.
				if (username.length() > 6) {
					username = username.substring(0, username.indexOf("_"));
				}
				String chatservice_type=null;
				String packdetail_id=null;
				// If an attribute read throws, the error is printed and any value not yet read
				// stays null.
				try {
					chatservice_type=em.getStringAttribute("chatservice_type");
					packdetail_id=em.getStringAttribute("packdetail_id");
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
				// A missing service type counts as 0, which opens a plain chat.
				int type=0;
				if(chatservice_type!=null){
					type=Integer.parseInt(chatservice_type);
				}
				// Types 0, 1 and 2 open ChatActivity with the same five extras. Type 3 is a system
				// session routed by packdetail_id. Any other type does nothing.
				switch (type) {
				case 0:
					Intent intent1 = new Intent(mContext,
							ChatActivity.class);
					intent1.putExtra("client_id",
							username);
					intent1.putExtra("tonickname", chat.getNickname());
					intent1.putExtra("toAvatar", chat.getAvatar());
					intent1.putExtra("chatservice_type", chatservice_type);
					intent1.putExtra("packdetail_id", packdetail_id);
					startActivity(intent1);
					break;
				case 1:
					Intent intent2 = new Intent(mContext,
							ChatActivity.class);
					intent2.putExtra("client_id",username);
					intent2.putExtra("tonickname", chat.getNickname());
					intent2.putExtra("toAvatar", chat.getAvatar());
					intent2.putExtra("chatservice_type", chatservice_type);
					intent2.putExtra("packdetail_id", packdetail_id);
					startActivity(intent2);
					break;
				case 2:
					intent = new Intent(mContext,
							ChatActivity.class);
					intent.putExtra("client_id",username);
					intent.putExtra("tonickname", chat.getNickname());
					intent.putExtra("toAvatar", chat.getAvatar());
					intent.putExtra("chatservice_type", chatservice_type);
					intent.putExtra("packdetail_id", packdetail_id);
					startActivity(intent);
					break;
				case 3:
					// packdetail_id must be numeric here. The session's unread state is updated
					// before navigating. For example, 12 opens contacts for the current user's id,
					// and 100 also logs analytics event "24" before opening the service hall.
					int packid=Integer.parseInt(packdetail_id);
					chat.updateUnread(mContext,chat.getChatter());
					switch (packid) {
					case 1: {
						Intent it = new Intent(mContext, NoticeActivity.class);
						it.putExtra("keytype", "1");
						mContext.startActivity(it);
						break;
					}
					case 5: {
						Intent it = new Intent(mContext, ApplyMyTopicActivity.class);
						it.putExtra("keytype", "1");
						mContext.startActivity(it);
						break;
					}
					case 12:
						Intent it = new Intent(mContext,
								ContactsActivity.class);
						it.putExtra("keytype", "2");
						it.putExtra("keyid", getUser_2().getId());
						mContext.startActivity(it);
						break;
					case 3:
						Intent myreplyit = new Intent(mContext, ReplyActivity.class);
						mContext.startActivity(myreplyit);
						break;
					case 15:
						Intent trackit = new Intent(mContext,
								MApplyTrackListActivity.class);
						mContext.startActivity(trackit);
						break;
					case 100:
						MobclickAgent.onEvent(mContext, "24");
						Intent doctorit = new Intent(mContext,
							EServiceHallActivity.class);
						mContext.startActivity(doctorit);
						break;
					default:
						break;
					}
					// This runs after every type-3 tap, whether or not packid matched a case.
					EMChatManager.getInstance().getChatOptions()
							.setRequireAck(true);
					break;
				}

			}
		});
		// A long press on a row opens the delete menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	/**
	 * 获取所有会话
	 * 
	 * @return 按最后一条消息时间排序的会话列表
	 */
	private List<ChatSession> loadConversationsWithRecentChat() {
		// The sessions come straight from the chat database, not from SysCache.
		List<ChatSession> conversations = HuanXinChatDBClient.get(mContext)
				.selectAll();
		List<Pair<Long, ChatSession>> sortList = new ArrayList<Pair<Long, ChatSession>>();
		// The loop holds the returned list's lock while it walks it. Sessions with no messages are
		// dropped, and each kept one is paired with its last message time.
		synchronized (conversations) {
			for (ChatSession conversation : conversations) {
				if (conversation.getMsgCount(mContext) != 0) {
					sortList.add(new Pair<Long, ChatSession>(
							conversation.getLastMsg(mContext).getMsgTime(),
							conversation));
				}
			}
		}
		// If sorting fails, the error is only printed and the pairs stay in database order.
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
	private void sortConversationByLastChatTime(
			List<Pair<Long, ChatSession>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, ChatSession>>() {
					@Override
					public int compare(final Pair<Long, ChatSession> con1,
							final Pair<Long, ChatSession> con2) {

						// Sorts newest first. For times 100 and 200, comparing (100, 200) returns
						// 1, so the 200 pair is placed ahead.
						if (con1.first.longValue() == con2.first.longValue()) {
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
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.mContext.getMenuInflater();
		inflater.inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// This local flag shadows the field and only decides the return value. The removal below
		// runs for whichever item was chosen.
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.delete_message:
			flag = true;
			break;

		default:
			break;
		}
		// position is the long-pressed row's index in the adapter.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ChatSession tobeDeleteCons = adapter
				.getItem(menuInfo.position);
		String username = tobeDeleteCons.getChatter();

		if (username.length() > 6) {
			username = username.substring(0, username.indexOf("_"));
		}

		// The session is dropped from the chat database, then from the SysCache list, then from
		// the adapter. Removing it from the cache means a later refresh does not bring it back.
		tobeDeleteCons.remove_session(mContext, tobeDeleteCons.getChatter());
		SysCache.deleteChatSession(tobeDeleteCons);
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();

		if (flag) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// The cache is the source of truth here. Any row added to the list some other way is lost
		// on the next refresh.
		conversationList.clear();
		conversationList.addAll(SysCache.getChatS());
		// adapter is null until findView has run, but the list is refilled either way.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// From here on, each "action_msg" broadcast calls refresh.
		registerReceiver(receiver, filter);				
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The list is also rebuilt from the cache when the screen is paused.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);		
	}

	/**
	 * It reacts to broadcasts that match the "action_msg" filter by reloading the list from
	 * SysCache.
	 */
	private class MsgRefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();

		}
		
	}
}
