/*
 * A one-to-one chat screen with client_id that shows only the messages whose chatservice_type and
 * packdetail_id attributes match this screen's. It rereads the whole SDK conversation on resume,
 * on each action_msg broadcast and after each successful send. Each reread marks the session
 * client_id_type_packdetail as read. Sent text carries both attributes plus the sender's nickname
 * and avatar. Server replies for the grant and stop requests arrive in the callBack methods, keyed
 * by task id. Both possible outcomes end in input being disabled, or in a toast.
 */
package net.belrirel.chathx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.chathx.utils.CommonUtils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 环信单聊：与client_id在同一服务(chatservice_type, packdetail_id)下的对话
 */
public class ChatActivity extends BaseActivity {

	private TextView mtitle;
	private Button left, right;
	private ListView listView;
	private EditText editText;
	private Button send;

	private String client_id;
	private String tonickname;
	private String chatservice_type;
	private String packdetail_id;

	private ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter mAdapter;
	private BroadcastReceiver msgReceiver;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_hx);
		super.onCreate(savedInstanceState);
		// listView is assigned only in findView and is used just after super.onCreate, so findView
		// must already have run by this point.
		mAdapter = new MessageAdapter();
		listView.setAdapter(mAdapter);
		// The receiver is created once here, but it is registered only between onResume and
		// onPause.
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The main screen behind has filed the message under its session: read now.
				freshMessages();
			}
		};
		// A mother asks first whether she may chat here.
		if ("1".equals(getUser_2().getClienttype())) {
			getChatGrant();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the screen is visible. The freshMessages call
		// below catches up on anything that arrived while it was paused.
		IntentFilter filter = new IntentFilter("action_msg");
		registerReceiver(msgReceiver, filter);
		freshMessages();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(msgReceiver);
		super.onPause();
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		tonickname = mIntent.getStringExtra("tonickname");
		chatservice_type = mIntent.getStringExtra("chatservice_type");
		packdetail_id = mIntent.getStringExtra("packdetail_id");
		// The receiving side parses both as numbers.
		if (isNull(chatservice_type)) {
			chatservice_type = "0";
		}
		if (isNull(packdetail_id)) {
			packdetail_id = "0";
		}
	}

	@Override
	protected void findView() {
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		listView = (ListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edittext);
		send = (Button) findViewById(R.id.button_send);
	}

	@Override
	protected void setListener() {
		mtitle.setText(tonickname);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A doctor answering a question can end it.
		if ("2".equals(getUser_2().getClienttype()) && "2".equals(chatservice_type)) {
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopQuestion();
				}
			});
		}
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				// Input made only of whitespace is refused, but the text that is sent is the
				// original, untrimmed text.
				if (isNull(text.trim())) {
					XtomToastUtil.showShortToast(mContext, "请您输入聊天内容");
				} else {
					sendText(text);
					// The box is cleared at once. If the send fails, only a toast is shown.
					editText.setText("");
				}
			}
		});
	}

	/**
	 * 重新读取本对话的消息，并把该会话标为已读
	 */
	private void freshMessages() {
		// Each call is a full reload: clear the list, then keep only the messages tagged with this
		// screen's type and packdetail. For example, two services with the same client share one
		// SDK conversation but appear as separate lists.
		messages.clear();
		for (EMMessage m : EMChatManager.getInstance().getConversation(client_id).getAllMessages()) {
			if (isThisChat(m)) {
				messages.add(m);
			}
		}
		mAdapter.notifyDataSetChanged();
		// Selecting index size, one past the last item, scrolls the list to the bottom.
		listView.setSelection(messages.size());
		// The session key is client_id_type_packdetail, for example "u7_2_15". It must match the
		// chatter under which incoming messages were filed, or the unread count never clears.
		HuanXinChatDBClient.get(mContext).updateUnreadStatus(client_id + "_" + chatservice_type + "_" + packdetail_id);
	}

	private boolean isThisChat(EMMessage m) {
		// A message whose attribute cannot be read is left out rather than stopping the reload.
		try {
			return chatservice_type.equals(m.getStringAttribute("chatservice_type"))
					&& packdetail_id.equals(m.getStringAttribute("packdetail_id"));
		} catch (EaseMobException e) {
			return false;
		}
	}

	private void sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(client_id);
		// The receiver files the message under from_type_packdetail and names the session with these.
		message.setAttribute("chatservice_type", chatservice_type);
		message.setAttribute("packdetail_id", packdetail_id);
		message.setAttribute("nickname", getUser_2().getNickname());
		message.setAttribute("avatar", getUser_2().getAvatar());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// SDK callbacks arrive off the UI thread, so the reload is posted back to it and
				// skipped if the screen has already been destroyed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							freshMessages();
						}
					}
				});
			}

			@Override
			public void onError(int code, String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						XtomToastUtil.showShortToast(mContext, "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void enableInput(boolean enabled) {
		editText.setEnabled(enabled);
		send.setEnabled(enabled);
	}

	/**
	 * Only a failed reply triggers any action here: callBackForServerFailed disables input.
	 */
	private void getChatGrant() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("client_id", client_id);
		params.put("chatservice_type", chatservice_type);
		params.put("packdetail_id", packdetail_id);
		RequestInformation information = RequestInformation.M_GET_CHAT_GRANT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		});
	}

	/**
	 * 医生结束问题(packdetail_id即问题id)
	 */
	private void stopQuestion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("question_id", packdetail_id);
		RequestInformation information = RequestInformation.E_STOP_QUESTION;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
	}

	@Override
	protected void callAfterDataBack(int taskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		if (taskID == RequestInformation.E_STOP_QUESTION.getTaskID()) {
			// The closing text goes out through the normal send path before input is disabled, so
			// it carries the same attributes as every other message.
			sendText("[服务结束]");
			right.setVisibility(View.GONE);
			enableInput(false);
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A refused grant keeps the history readable but stops sending.
		if (taskID == RequestInformation.M_GET_CHAT_GRANT.getTaskID()) {
			enableInput(false);
		}
		// Every failed request shows the server's message, whichever task it was.
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	/**
	 * The adapter reads the activity's messages list directly, so it always shows whatever
	 * freshMessages loaded last.
	 */
	private class MessageAdapter extends android.widget.BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The root of listitem_chat_hx is cast to LinearLayout below, so that layout must
				// keep a LinearLayout root.
				convertView = getLayoutInflater().inflate(R.layout.listitem_chat_hx, parent, false);
			}
			EMMessage m = messages.get(position);
			// A message counts as mine when its sender equals the user's id. It is then aligned
			// right with the user's own nickname; every other message is aligned left with the
			// peer's nickname.
			boolean mine = getUser_2().getId().equals(m.getFrom());
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.m_textview_0))
					.setText(BaseUtil.transTimeChat(format.format(new Date(m.getMsgTime()))));
			((TextView) convertView.findViewById(R.id.m_textview_2))
					.setText(mine ? getUser_2().getNickname() : tonickname);
			((TextView) convertView.findViewById(R.id.textview))
					.setText(CommonUtils.getMessageDigest(m, mContext));
			return convertView;
		}
	}
}
