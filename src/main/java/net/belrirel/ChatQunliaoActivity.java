/*
 * Runs a group chat screen for one topic. ChatMessageHelper, keyed by topic_id, loads stored,
 * newer and older messages and hands them to MessageHelperListener, which merges them by
 * xtompackid into chatMessages, the list the adapter shows. To send, the screen builds a
 * ChatMessage, marks it as sending and passes it to ChatClient; the ChatSendListener callbacks
 * then set it to sent or failed, and a successful send also posts a chat record to the server.
 * ChatFresh notifications trigger a fetch of new messages only between onResume and onStop.
 * atSomeone and OnTextChangedListener together keep a single "@name：" mention at the front of the
 * input.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.adapter.ChatQunliaoAdapter;
import net.belrirel.chat.ChatClient;
import net.belrirel.chat.ChatFresh;
import net.belrirel.chat.ChatFunction;
import net.belrirel.chat.ChatMessageHelper;
import net.belrirel.chat.ChatSendListener;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.ChatDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.ChatMessage;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.view.ChatLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ChatQunliaoActivity extends BaseActivity implements ChatSendListener, ChatFresh.ChatFreshListener {

	/**
	 * Shared message list in display order, read by the adapter and changed only by
	 * MessageHelperListener. Entries with the same xtompackid replace each other, so there is at
	 * most one entry per pack id.
	 */
	private ArrayList<ChatMessage> chatMessages=new ArrayList<ChatMessage>();
	private ChatQunliaoAdapter mAdapter;
	private TextView mtitle;
	private Button left;
	private Button right;
	private ChatLoadmoreLayout layout;
	private EditText mEditText;
	private Button sendButton;
	private XtomListView listView;
	private String isQuestion;
	private String topic_id;
	private String topic_name;
	private String topic_avator;
	private ChatMessageHelper messageHelper;
	private ChatClient mClient;
	private ChatDBClient mDbClient;
	/**
	 * A single watcher instance, so that atSomeone can detach it, reattach it and read the last
	 * mention it inserted.
	 */
	private OnTextChangedListener onTextChangedListener=new OnTextChangedListener();
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_qunliao);
		super.onCreate(savedInstanceState);
		mDbClient=ChatDBClient.get(getApplication());
		// The client is created with the user's mobile number and with this activity, which
		// implements ChatSendListener.
		mClient=new ChatClient(getUser_2().getMobile(), this, getApplicationContext());
		// Uses topic_id, which getExras fills from the intent. The listener is set here, before
		// any page or update is requested.
		messageHelper=ChatMessageHelper.getGroupInstance(getApplicationContext(), topic_id);
		messageHelper.setHelperListener(new MessageHelperListener());
	}
	
	/**
	 * Asks the server for one client's profile, with keytype "2" and keyid set to the given id.
	 * The reply is parsed into MMotherInfo and handled under GET_INFOR in
	 * callBackForServerSuccess, which opens a home page.
	 */
	public void getClientInfo(String client_id){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "2");
		params.put("keyid", client_id);
		RequestInformation requestInfo = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(), requestInfo.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new MResult<MMotherInfo>(object) {
					@Override
					public MMotherInfo parse(JSONObject object) throws DataParseException {
						return new MMotherInfo(object);
					}
				};
			}
		});
	}
	
	public void hideSoftInput(){
		mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	protected boolean onKeyBack() {
		// finish is overridden below, so this also marks the topic as read.
		finish();
		return false;
	}

	protected boolean onKeyMenu() {
		return false;
	}
	
	protected void findView() {
		mtitle = (TextView)findViewById(R.id.text_title);
		left=(Button) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		
		mEditText=(EditText) findViewById(R.id.edittext);
		sendButton=(Button) findViewById(R.id.button);
		
		layout=(ChatLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView=(XtomListView) layout.findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		topic_id=mIntent.getStringExtra("topic_id");	
		topic_name=mIntent.getStringExtra("topic_name");	
		topic_avator=mIntent.getStringExtra("topic_avator");
		isQuestion=mIntent.getStringExtra("isQuestion");
	}
	
	protected void setListener() {
		mtitle.setText(R.string.talk);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The right title button has no role here, so it is hidden, but it still takes up its
		// space.
		right.setVisibility(View.INVISIBLE);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String content=mEditText.getText().toString();
				// Blank input only shows a toast. No message is built and no pack id is used.
				if(isNull(content)){
					XtomToastUtil.showShortToast(mContext, "请输入聊天内容^_^");
				}else{
					sendText(content);
				}
			}
		});
		
		listView.setXtomScrollListener(new XtomListView.XtomScrollListener() {
			
			@Override
			public void onStop(XtomListView list) {
			}
			
			@Override
			public void onStart(XtomListView list) {
				// Closes the keyboard as soon as the list starts scrolling.
				hideSoftInput();
			}
		});
		
		listView.setXtomSizeChangedListener(new XtomListView.XtomSizeChangedListener() {
			
			@Override
			public void onSizeChanged(XtomListView list, int w, int h, int oldw, int oldh) {
				ListAdapter adapter = list.getAdapter();
				if(adapter!=null){
					// A smaller new height, for example when the keyboard opens, jumps to the end
					// so the newest message stays visible. Growth in height leaves the position as
					// it is.
					if(oldh>h){
						list.setSelection(adapter.getCount());
					}
				}
			}
		});
		
		// Pulling down loads an older page through getNextPage, and the result arrives in
		// onNextPage. Load-more at the bottom is turned off because older history only comes in at
		// the top.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
				messageHelper.getNextPage();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
			}
		});
		layout.setLoadmoreable(false);
	}
	
	/**
	 * Called after each successful send. It posts a RECORD_CHAT request for this topic with mode
	 * "1" and devicetype "2". callBackForServerSuccess has no case for this task, so the reply is
	 * parsed and then ignored.
	 */
	private void recordChat() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		params.put("other_username", "群聊");
		params.put("mode", "1");
		params.put("devicetype", "2");
		RequestInformation requestInfo = RequestInformation.RECORD_CHAT;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(), requestInfo.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new BaseResult(object);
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
	protected void callBackForServerSuccess(int taskID, BaseResult baseResult) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			MResult<MMotherInfo> result2=(MResult<MMotherInfo>) baseResult;
			// Takes the first parsed object, or null when the result holds none, in which case
			// nothing is opened.
			MMotherInfo info2=result2.getObjects()==null?null:result2.getObjects().get(0);
			if(info2!=null){
				Intent it=null;
				// Client type "1" opens the mother home page and any other value opens the doctor
				// page. Both are given the client id and keytype "1".
				if("1".equals(info2.getClienttype())){
					it=new Intent(this, MMotherHomePageActivity.class);
				}else{
					it=new Intent(this, DoctorHomePageReplaceActivity.class);
				}
				it.putExtra("client_id", info2.getId());
				it.putExtra("keytype", "1");
				startActivity(it);					
			}
			break;

		default:
			break;
		}
	}
	
	public void atSomeone(ChatMessage cMessage){
		mEditText.removeTextChangedListener(onTextChangedListener);
		
		String name=cMessage.getXtomnickname();
		
		String at="@"+name+"：";
		
		String oldMsg=mEditText.getText().toString();
		if(oldMsg.contains(at)){
			
		}else{
			if(onTextChangedListener.getAt()!=null){
				oldMsg=oldMsg.replace(onTextChangedListener.getAt(), "");
			}
			mEditText.setText(at+oldMsg);
		}
		onTextChangedListener.setAt(at);
		String lastContent=mEditText.getText().toString();
		mEditText.setSelection(lastContent.length());	
		mEditText.addTextChangedListener(onTextChangedListener);
	}
	
	public void sendText(String content){
		// A fresh pack id identifies this message. Later status updates and server echoes are
		// matched to it through contains().
		String xtompackid=ChatFunction.getPackIdStr();
		ChatMessage cMessage = new ChatMessage(
				getUser_2().getMobile(), topic_id, content,
				XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
				null, "text", xtompackid, "1", "0",
				getUser_2().getAvatar(), getUser_2().getNickname(),
				topic_id, getUser_2().getClienttype(), 
				topic_name, topic_avator,
				null,
				"0", "0", "2", 
				null, null,
				isQuestion);
		showSendState(cMessage, "2");//先显示状态为发送中
		// The status change goes through messageHelper and not straight into chatMessages, so the
		// list is only ever updated from the helper's callbacks.
		mClient.sendMsg(cMessage,ChatClient.GROUP);
		// Clearing the input also runs the watcher. The new text is empty, so checkAt does
		// nothing.
		mEditText.setText(null);
	}
	
	/**
	 * Resends the same object under its old pack id, so the existing row is updated and no new row
	 * is added.
	 */
	public void sendAgain(ChatMessage cMessage){
		showSendState(cMessage, "2");//先显示状态为发送中
		mClient.sendMsg(cMessage,ChatClient.GROUP);
	}
	
	/**
	 * Status codes used in this class: "2" means sending, "1" means sent and "0" means failed.
	 */
	private void showSendState(ChatMessage cMessage,String issend){
		cMessage.setIssend(issend);
		messageHelper.updateMessage(cMessage);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseResult) {

	}

	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
		showSendState(cMessage, "0");
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		showSendState(cMessage, "1");
		recordChat();
	}

	@Override
	public void failed(ChatMessage cMessage) {
		showSendState(cMessage, "0");
	}

	/**
	 * Fetches any messages that arrived while the screen was not visible, then listens for further
	 * notices. onStop unregisters, so nothing is pushed while the screen is stopped.
	 */
	@Override
	public void onResume() {
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Marks every message of the topic as read in the local database, on each path that closes
		// the screen.
		mDbClient.updateRead(topic_id);
		super.finish();
	}

	@Override
	public void chatFresh() {
		messageHelper.getNewMessages();
	}
	
	/**
	 * Creates the adapter on the first delivery of data. After that, the shared list is changed in
	 * place and the adapter is only told that it changed.
	 */
	private void freshUI(){
		if(mAdapter==null){
			mAdapter=new ChatQunliaoAdapter(mContext, chatMessages, listView);
			mAdapter.setEmptyString("没有聊天记录");
			listView.setAdapter(mAdapter);		
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class MessageHelperListener implements ChatMessageHelper.HelperListener{
		/**
		 * A single Runnable instance lets removeCallbacks cancel a scroll that is still pending.
		 * As a result, several updates within 300 ms lead to one scroll.
		 */
		private Runnable bottomRunable=new Runnable() {
			@Override
			public void run() {
				toBottom();
			}
		};
		
		@Override
		public void onNextPage(ArrayList<ChatMessage> messages) {
			// A null page means no older messages are left, so pull-to-refresh is turned off.
			// Otherwise, selecting index size keeps the row that was at the top in view. Example:
			// 20 older rows are added, and the old first row is now at index 20.
			layout.stopRefresh();
			addAll(messages,true);
			freshUI();
			if(messages==null){
				layout.setRefreshable(false);
			}else{
				int size=messages.size();
				listView.setSelection(size);
			}
		}
		
		@Override
		public void onNewMessages(ArrayList<ChatMessage> messages) {
			// The bottom check comes before the add. After the add, the last visible position
			// would no longer match the last index.
			boolean isBottom=isNeedToBottom();
			addAll(messages,false);
			freshUI();
			if(isBottom){
				toBottom();
			}
		}

		@Override
		public void onUpdate(ChatMessage cMessage) {
			boolean isBottom=isNeedToBottom();
			addOrUpdate(cMessage,false);
			freshUI();
			if(isBottom){
				listView.removeCallbacks(bottomRunable);
				listView.postDelayed(bottomRunable, 300);
			}
		}
		
		/**
		 * Returns true when there is no adapter yet or when the last row is visible. Example: with
		 * 10 rows, the list counts as at the bottom only if position 9 is the last one visible.
		 */
		private boolean isNeedToBottom(){
			boolean isBottom=true;
			if(mAdapter!=null){
				int last=listView.getLastVisiblePosition();
				int count=mAdapter.getCount()-1;
				log_i("last="+last+" count="+count);
				if(last!=count){
					isBottom=false;
				}
			}
			return isBottom;
		}
		
		private void toBottom(){
			listView.setSelection(mAdapter.getCount());
		}
		
		/**
		 * The top case walks the page backwards and puts each message at index 0, which keeps the
		 * page's own order. Example: [a,b,c] is inserted as c, then b, then a, giving a,b,c ahead
		 * of the existing rows.
		 */
		private void addAll(ArrayList<ChatMessage> messages,boolean isTop){
			if(messages!=null){
				int size=messages.size();
				if(isTop){
					for(int i=size-1;i>=0;i--){
						ChatMessage cm=messages.get(i);
						addOrUpdate(cm,isTop);
					}
				}else{
					for(ChatMessage cm:messages){
						addOrUpdate(cm,isTop);
					}
				}
			}
		}
		
		/**
		 * A known pack id replaces the old entry at the same index, so a status change never moves
		 * a row. An unknown pack id is added at the front or at the end.
		 */
		private void addOrUpdate(ChatMessage message,boolean isTop){
			if(message!=null){
				ChatMessage cm=contains(message);
				if(cm==null){//不存在
					if(isTop){
						chatMessages.add(0, message);
					}else{
						chatMessages.add(message);
					}
				}else{//存在
					int index=chatMessages.indexOf(cm);
					chatMessages.remove(index);
					chatMessages.add(index, message);
				}
			}
		}
		
		/**
		 * A linear scan that compares pack ids. Every stored message must have a non-null
		 * xtompackid, because equals is called on it.
		 */
		private ChatMessage contains(ChatMessage message){
			ChatMessage cm=null;
			for(Iterator<ChatMessage> iterator=chatMessages.iterator();iterator.hasNext();){
				cm=iterator.next();
				if(cm.getXtompackid().equals(message.getXtompackid())){
					return cm;
				}
			}
			return null;
		}
	}
	
	private class OnTextChangedListener implements TextWatcher{
		private String before,after,at;
		private void checkAt(){
			if(at!=null){
				boolean beforContains=before.contains(at);
				boolean afterContains=after.contains(at);
				if(!isNull(after)){//不为空时
					if(beforContains&&!afterContains){
						String newText=before.replace(at, "");
						mEditText.setText(newText);
					}
				}
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			before=s.toString();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			after=s.toString();
			checkAt();
		}
		
		public void setAt(String at) {
			this.at = at;
		}
		
		public String getAt() {
			return at;
		}
	}
}
