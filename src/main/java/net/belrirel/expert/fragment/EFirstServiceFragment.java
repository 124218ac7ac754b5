/*
 * Shows the chat-session list for the service tab and routes taps on it. Sessions come from
 * SysCache into conversationList, the same list the adapter renders. refresh reloads that list on
 * resume, on pause and whenever an "action_msg" broadcast arrives. A tap reads the row's service
 * type and package id, either from the message tagged on the row or from fixed values for the
 * first row, and opens a chat screen or one of several system screens. A long press opens a menu
 * that deletes the session from storage, the cache and the list.
 */
package net.belrirel.expert.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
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
import java.util.List;

import net.belrirel.ApplyMyTopicActivity;
import net.belrirel.ContactsActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.ReplyActivity;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.chathx.db.ChatSession;
import net.belrirel.expert.EEServiceActivity;
import net.belrirel.expert.EErweimaActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.EServiceHallActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.mother.adapter.MChatAllAdapter;

import xtom.frame.net.XtomNetTask;

/**
 * @ClassName: EFirstServiceFragment
 * @Description: 专家服务
 */
public class EFirstServiceFragment extends EBaseFragment {
	private ListView listView;
	private Button btn_left,btn_right;
	private TextView tv_title;
	/**
	 * Created here and handed to the adapter; refresh mutates it in place rather than replacing
	 * it, so the adapter always renders the current contents.
	 */
	private List<ChatSession> conversationList = new ArrayList<ChatSession>();
	private Activity activity;
	private MChatAllAdapter adapter;
	private MsgRefreshReceiver receiver;
	private IntentFilter filter;
	private boolean hidden;
	private String flag="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view and activity are set before super.onCreate. The receiver is registered
		// on the activity here and unregistered in onDestroy, which ties the registration to this
		// fragment's lifetime.
		setContentView(R.layout.m_msg_activity);
		activity = getActivity();
		super.onCreate(savedInstanceState);
		receiver = new MsgRefreshReceiver();
		filter = new IntentFilter("action_msg");
		activity.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates the delete menu for the list registered in findView.
		activity.getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.delete_message) {
			handled = true;
		}
		// The session under the long-pressed row is deleted whichever menu item was chosen;
		// handled only decides whether the base class is also called.
		ChatSession tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		String username = tobeDeleteCons.getChatter();
		if (username.length() > 6) {
			username = username.substring(0, username.indexOf("_"));
		}
		// Removes the session in three places: the ChatSession store through remove_session, the
		// SysCache copy, and the adapter, then redraws the list.
		tobeDeleteCons.remove_session(activity,tobeDeleteCons.getChatter());
		SysCache.deleteChatSession(tobeDeleteCons);
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();
		return handled ? true : super.onContextItemSelected(item);
	}

	public void refresh() {
		// Clearing and refilling keeps the adapter's list reference valid; if the adapter does not
		// exist yet, only the list is filled.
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

	private class MsgRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action "action_msg" reloads the sessions from SysCache.
			refresh();
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
	
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
	}

	@Override
	protected void findView() {
		btn_left = (Button) rootView.findViewById(R.id.button_title_left);
		btn_right = (Button) rootView.findViewById(R.id.button_title_right);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
	
		// Cached sessions are copied in before the adapter is built, so the first draw already
		// shows them.
		if (SysCache.getChatS().size()!=0) {
			conversationList.addAll(SysCache.getChatS());
		}
		listView = (ListView) rootView.findViewById(R.id.list);
		adapter = new MChatAllAdapter(activity, 1, conversationList);
		// 设置adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ChatSession chatSession = adapter.getItem(position);
				// The row view carries an EMMessage as a tag under R.id.button, and the service
				// metadata is read from that message's string attributes.
				EMMessage chatMessage = (EMMessage)view.getTag(R.id.button);
				String username = chatSession.getChatter();
				// Chatter names longer than six characters keep only the part before the first
				// "_", so "12345_abc" becomes "12345"; shorter names are used unchanged.
				if (username.length() > 6) {
					username = username.substring(0, username.indexOf("_"));
				}
				
				String chatservice_type = null;
				String packdetail_id = null;
				// 第一条固定为服务大厅入口
				if (position ==0) {
					chatservice_type = "3";
					packdetail_id = "100";
				}else {
					try {
						chatservice_type = chatMessage.getStringAttribute("chatservice_type");
						packdetail_id = chatMessage.getStringAttribute("packdetail_id");
					} catch (EaseMobException e1) {
						e1.printStackTrace();
					}
				}
				
				// A null service type falls back to 0, a plain chat; a message without the
				// attribute therefore opens ChatActivity.
				int type = 0;
				if(chatservice_type != null)
				type = Integer.parseInt(chatservice_type);
				switch (type) {
				
				// Types 0, 1 and 2 launch ChatActivity with identical extras, and the raw type and
				// package id strings are forwarded.
				case 0:
					Intent chat = new Intent(activity, ChatActivity.class);
					chat.putExtra("client_id", username);
					chat.putExtra("tonickname", chatSession.getNickname());
					chat.putExtra("toAvatar", chatSession.getAvatar());
					chat.putExtra("chatservice_type", chatservice_type);
					chat.putExtra("packdetail_id", packdetail_id);
					startActivity(chat);
					break;
				case 1:
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("client_id", username);
					intent.putExtra("tonickname", chatSession.getNickname());
					intent.putExtra("toAvatar", chatSession.getAvatar());
					intent.putExtra("chatservice_type", chatservice_type);
					intent.putExtra("packdetail_id", packdetail_id);
					startActivity(intent);
					
					break;
				case 2:
					Intent it1 = new Intent(activity, ChatActivity.class);
					it1.putExtra("client_id", username);
					it1.putExtra("tonickname", chatSession.getNickname());
					it1.putExtra("toAvatar", chatSession.getAvatar());
					it1.putExtra("chatservice_type", chatservice_type);
					it1.putExtra("packdetail_id", packdetail_id);
					startActivity(it1);
					
					break;
				case 3:
					
					// Type 3 rows are system entries: packdetail_id picks the target screen, and
					// the session's unread state is updated before the switch runs.
					int packid = Integer.parseInt(packdetail_id);
					chatSession.updateUnread(activity, chatSession.getChatter());
					switch (packid) {
					case 12:
						
						Intent it2 = new Intent(activity, ContactsActivity.class); 
						it2.putExtra("keytype", "2");
						it2.putExtra("keyid", getUser().getId());
						activity.startActivity(it2);
						break;
					//通知	
					case 1:
						Intent it = new Intent(activity, NoticeActivity.class);
						it.putExtra("keytype", "1");
						activity.startActivity(it);
					
					
						break;
					case 3:
						Intent it4= new Intent(activity, ReplyActivity.class);
						activity.startActivity(it4);
						break;
					case 5:
						Intent it8 = new Intent(activity,ApplyMyTopicActivity.class);
						it8.putExtra("keytype", "1");
						activity.startActivity(it8);
						
						break;
					case 7:
						Intent it3 = new Intent(activity, EMotherPingJiaActivity.class);
						it3.putExtra("client_id", getUser().getId());
						activity.startActivity(it3);
						
						break;
					case 100:
						MobclickAgent.onEvent(activity, "24");
						Intent it5 = new Intent(activity, EServiceHallActivity.class);
						activity.startActivity(it5);
						
						break;
					
					case 15:
						Intent it10 = new Intent(activity, MApplyTrackListActivity.class);//申请追踪列表
						activity.startActivity(it10);
						break;

					default:
						break;
					}
					// Ack is switched on in the chat SDK after every type 3 tap, even when no
					// package id matched.
					EMChatManager.getInstance().getChatOptions().setRequireAck(true);
					break;
				
				// Any other service type opens nothing.
				default:
					break;
				}
			}
		});
		// Enables the long-press menu handled by onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listView);
		
		
	}

	@Override
	protected void setListener() {
		// Sets the header texts; the left button opens EErweimaActivity and the right one opens
		// EEServiceActivity.
		btn_left.setText("二维码");
		btn_right.setText("服务设置");
		tv_title.setText("服务");
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(activity, EErweimaActivity.class);
		        activity.startActivity(it);
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(activity, EEServiceActivity.class);
		        activity.startActivity(it);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		
	}
	
	
}
