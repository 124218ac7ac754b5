/*
 * Runs a one-to-one chat screen between the signed-in user and a peer identified by `mobile`. The
 * chat is either tied to a service package (`packdetail_id`) or is a plain chat when the intent
 * carries no package id. Outgoing text, voice and image messages are built as `ChatMessage`
 * objects, marked as sending and handed to `ChatClient`, whose `sucess`/`failed`/`noConnect`
 * callbacks rewrite the send state through `ChatMessageHelper`. The helper reports pages, new
 * messages and updates to `MessageHelperListener`, which merges them into `chatMessages` by pack
 * id and refreshes the adapter. Server requests go through `getDataFromServer` and return by task
 * id to `callBackForServerSuccess`/`Failed`, which switch the bottom bar between running, ended
 * and evaluation states and drive the phone-consultation flow.
 */
package net.belrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.ChatSiliaoAdapter;
import net.belrirel.chat.ChatClient;
import net.belrirel.chat.ChatFresh;
import net.belrirel.chat.ChatFunction;
import net.belrirel.chat.ChatMessageHelper;
import net.belrirel.chat.ChatSendListener;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.ChatDBClient;
import net.belrirel.expert.EExpertInfoActivity;
import net.belrirel.expert.entity.EExpertInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatMessage;
import net.belrirel.model.entity.ReplyInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MMotherInfoActivity;
import net.belrirel.mother.MPingJiaActivity;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.ChatLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ChatSiliaoActivity extends BaseActivity implements ChatSendListener, ChatFresh.ChatFreshListener{

	public static String problem_id;
	
	/**
	 * Peer profile from the GET_INFOR result. It stays null until that request returns or when the
	 * result has no objects, and the profile button does nothing while it is null.
	 */
	private User client;
	/**
	 * The displayed list, handed by reference to the adapter in `freshUI`. `MessageHelperListener`
	 * keeps it ordered oldest first and holds at most one entry per non-empty pack id.
	 */
	private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private ChatSiliaoAdapter mAdapter;
	private String dept;
	private ChatSiliaoInput mInput;
	private ChatClient mClient;
	private ChatMessageHelper messageHelper;
	
	private TextView mtitle;
	private Button left,right;
	private FrameLayout layout_right;
	private ImageView iv_call;
	private ChatLoadmoreLayout layout;
	private XtomListView listView;
	private FrameLayout frameLayout;
	private Button pingjia;
	private String client_id;
	private String mobile;
	private String avatar;
	private String nickname;
	/**
	 * True when the intent has no `packdetail_id`: a plain chat with no reply-detail fetch and
	 * with the evaluation bar hidden.
	 */
	private boolean isMtoM;

	/**
	 * True when the signed-in user's clienttype is "1". This side gets the evaluate entry, and the
	 * other side gets the end-service button.
	 */
	private boolean isAuthorM;
	private String packdetail_id;
	/**
	 * Copied into every outgoing message. It becomes "1" only after the stop-service request
	 * succeeds, and from then on `showSendState` no longer writes send states.
	 */
	private String endflag = "0";
	private ChatDBClient mDbClient;
	/**
	 * Set by `ended`, by `recEndflag` and by a successful stop-service request, and cleared by
	 * `notend`. `pingjia` branches on it to choose between evaluating and ending the service.
	 */
	private boolean isEnded;
	/**
	 * First `ReplyInfo` from the reply-detail request. It is left unchanged when the result list
	 * is null or empty, so it can still be null when `ended` runs.
	 */
	private ReplyInfo info;
	private boolean isPingjiaed = false;
	private String isQuestion;
	private String acv_flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_chat_siliao);
		super.onCreate(savedInstanceState);
		mDbClient = ChatDBClient.get(getApplication());
		mClient = new ChatClient(mobile, this,getApplicationContext());
		mInput  =  new ChatSiliaoInput(this);
		mInput.setOnSendListener(new OnSendListener());
		// A package chat loads its reply detail and uses the package-scoped helper. A plain chat
		// uses the helper keyed only by the two phone numbers.
		if(!isMtoM){
			getInfo();
			messageHelper = ChatMessageHelper.getMTDInstance(getApplicationContext(),getUser_2().getMobile(),mobile,packdetail_id);
		}else{
			messageHelper = ChatMessageHelper.getMTMInstance(getApplicationContext(),getUser_2().getMobile(), mobile);
		}
		// Attached here so that pages, new messages and send-state updates from the helper reach
		// `chatMessages` and the list view.
		messageHelper.setHelperListener(new MessageHelperListener());
		getClientInfo(mobile);
	}

	/**
	 * 结束专家服务
	 */
	private void endService() {
		// On success, `callBackForServerSuccess` sets `endflag` to "1", locks the button at
		// "等待评价", sends the "[服务结束]" text and calls `ended`.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packdetail_id", packdetail_id);
		RequestInformation information = RequestInformation.E_STOP_SERVICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<MMotherInfo>(json) {

					@Override
					public MMotherInfo parse(JSONObject json)
							throws DataParseException {
						return new MMotherInfo(json);
					}
				};
			}
		});
	}
	public void getClientInfo(final String mobile){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// A peer mobile containing "24hdoctor" is looked up with keytype "1" and keyid "1". Any
		// other peer is looked up with keytype "2" and its mobile. The result fills `client` in
		// `callBackForServerSuccess`.
		if(mobile.contains("24hdoctor")){
			params.put("keytype", "1");
			params.put("keyid", "1");
		}
		else{
			params.put("keytype", "2");
			params.put("keyid", mobile);
		}
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<MMotherInfo>(jsonObject){
					@Override
					public MMotherInfo parse(JSONObject jsonObject)
							throws DataParseException {							
						return new MMotherInfo(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * 查看医生详细信息
	 */
	private void getClientHomePage() {
		// Looks up the doctor by `client_id` with keytype "1". The GET_HOMEPAGE branch then checks
		// `onlineflag`: "0" shows a toast, and any other value opens the call dialog in
		// `newDialog`.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("clienttype-->"+jsonObject);
				return new MResult<EExpertInfo>(jsonObject){
					@Override
					public EExpertInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new EExpertInfo(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * Question consultations (`isQuestion` "1") also send keytype "1". Whether the request
	 * succeeds or fails, its objects decide through `ended` or `notend` how the bottom bar looks.
	 */
	private void getInfo(){//获取咨询详情
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("token", getUser_2().getToken());
    	params.put("packdetail_id", packdetail_id);
    	if ("1".equals(isQuestion)) {
    		params.put("keytype", "1");
		}
    	RequestInformation information = RequestInformation.GET_REPLY_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<ReplyInfo>(json) {

					@Override
					public ReplyInfo parse(JSONObject json) throws DataParseException {
						return new ReplyInfo(json);
					}
				};
			}
		});
    }
	
	@Override
	protected boolean onKeyBack() {
		// Starts `BothMainActivity` when the activity manager tracks no instance of it, so leaving
		// the chat lands on the main screen. It then finishes, and `finish` also updates the read
		// state.
		if (!"2".equals("1")) {
			Activity ac = XtomActivityManager.getActivityByClass(BothMainActivity.class);
			if(ac == null){
				Intent it = new Intent(mContext, BothMainActivity.class);
				startActivity(it);
			}
		}
		this.finish();
		return true;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		mtitle = (TextView)findViewById(R.id.text_title);
		left = (Button)findViewById(R.id.button_title_left);
		right = (Button)findViewById(R.id.button_title_right);
		layout = (ChatLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);	
		layout_right = (FrameLayout) findViewById(R.id.layout_right);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		listView = (XtomListView)layout.findViewById(R.id.listview);
		frameLayout = (FrameLayout)findViewById(R.id.framelayout);
		pingjia = (Button) frameLayout.findViewById(R.id.button) ;
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		nickname = mIntent.getStringExtra("nickname");
		mobile = mIntent.getStringExtra("mobile");
		avatar = mIntent.getStringExtra("avatar");
		packdetail_id = mIntent.getStringExtra("packdetail_id");
		// Chat mode is derived only from whether `packdetail_id` was passed, and later code never
		// re-evaluates it.
		isMtoM = (packdetail_id == null);
		isAuthorM = getUser_2().getClienttype().equals("1");
		isQuestion = mIntent.getStringExtra("isQuestion");
		// A missing `isQuestion` becomes "0", so the `"0".equals` checks in `setListener` treat it
		// as a normal package consultation.
		if (isQuestion == null) {
			isQuestion = "0";
		}
		acv_flag = mIntent.getStringExtra("acv_flag");
	}
	
	@Override
	protected void setListener() {
		mtitle.setText(nickname);
		left.setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInput.hideSoftInput();
					onKeyBack();
				}
			}
		);
		
		// Plain chats and question chats show a profile button instead of the call icon. Only a
		// package chat with `isQuestion` "0" shows the call icon.
		if (isMtoM || !"0".equals(isQuestion)) {
			iv_call.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
			right.setText("查看资料");
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					log_w("clienttype-->"+"查看资料");
					if(client == null) return;
					log_w("clienttype-->"+client.getClienttype());
					// Clienttype "1" opens `MMotherInfoActivity` and "2" opens
					// `EExpertInfoActivity`, both with the peer mobile and keytype "2". Any other
					// clienttype opens nothing.
					if("1".equals(client.getClienttype())){
						Intent it = new Intent(mContext, MMotherInfoActivity.class);
						it.putExtra("token", SysCache.getUser().getToken());
						it.putExtra("client_id", mobile);
						it.putExtra("keytype", "2");
						startActivity(it);
					}
					if("2".equals(client.getClienttype())){
						Intent it = new Intent(mContext,EExpertInfoActivity.class);
						it.putExtra("token", SysCache.getUser().getToken());
						it.putExtra("client_id", mobile);
						it.putExtra("keytype", "2");
						startActivity(it);
					}
				}
			});
		}else{
			iv_call.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
		}
		// Starts the call flow: homepage lookup, online check, confirmation dialog, `saveService`,
		// and then an ACTION_CALL intent on success.
		layout_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClientHomePage();
			}
		});
		listView.setXtomScrollListener(new XtomListView.XtomScrollListener() {
			
			@Override
			public void onStop(XtomListView listView) {
			
			}
			
			@Override
			public void onStart(XtomListView listView) {
				// Hides the soft keyboard as soon as the user starts scrolling the history.
				mInput.hideSoftInput();
			}
		});
		listView.setXtomSizeChangedListener(new XtomListView.XtomSizeChangedListener() {
			
			@Override
			public void onSizeChanged(XtomListView listView, int w, int h, int oldw,int oldh) {
				ListAdapter adapter = listView.getAdapter();
				// A shrinking height, for example when the keyboard opens, jumps to the end of the
				// list so the newest message stays visible.
				if(adapter != null && oldh > h) listView.setSelection(adapter.getCount());
				
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				// Pulling down at the top asks the helper for the next older page, which arrives
				// in `onNextPage`.
				messageHelper.getNextPage();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
			
			}
		});
		// Load-more at the bottom is off: older history comes only through pull-to-refresh, and
		// new messages come through `chatFresh`.
		layout.setLoadmoreable(false);
		// Plain chats have no service to end or evaluate, so the whole bar is hidden. Package
		// chats route the button to `pingjia`.
		if(isMtoM){
			frameLayout.setVisibility(View.GONE);
		}else{
			pingjia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					pingjia();
				}
			});
		}
	}
	
	/**
	 * Called after every successful send. It reports the chat with the peer mobile and fixed
	 * values: topic_id "0", mode "2" and devicetype "2".
	 */
	private void recordChat() { 
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", "0");
		params.put("other_username", mobile);
		params.put("mode", "2");
		params.put("devicetype", "2");
		RequestInformation information = RequestInformation.RECORD_CHAT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		});
	}
	/**
	 * 保存电话咨询记录
	 */
	private void saveService(){
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("token", getUser_2().getToken());
    	params.put("packdetail_id", packdetail_id);
    	// A missing link mobile is sent as the text "无" rather than leaving the parameter out.
    	if(getUser_2().getLinkmobile() !=null){
    		params.put("tempmobile", getUser_2().getLinkmobile());
    	}else{
    		params.put("tempmobile", "无");
    	}
    	RequestInformation information = RequestInformation.SAVE_TELEPHONE_SERVICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				log_w("result-->"+json);
				return new BaseResult(json);
			}
		});
    }
	/**
	 * 消息推送
	 * @param chatMessage 要推送的消息
	 */
	private void tuiSongMess(ChatMessage chatMessage) {
		String type = chatMessage.getXtompacktype();
		String content = chatMessage.getStanza();
		String tojid = chatMessage.getTojid();
		// Builds the notification text as "nickname : content" for text and uses a fixed phrase
		// for image and audio. Any other pack type leaves `con` null.
		String con = null;
	    if ("text".equals(type)) {
			con = getUser_2().getNickname() + " : "+ content;
		}
	    if ("image".equals(type)) {
	    	con = getUser_2().getNickname() + " : "+ "发送了一张图片";
		}
	    if ("audio".equals(type)) {
	    	con = getUser_2().getNickname() + " : "+ "发送了一段语音";
		}
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", tojid);
		params.put("content", con);
		RequestInformation information = RequestInformation.PUSH_MSG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		});
    }
	
	/**
	 * Fills a new `ChatMessage` for the peer with a fresh pack id from `ChatFunction`. Pack id is
	 * the key that later updates and resends use to find the same list row.
	 */
	public void sendText(String str) {
		String fromjid = getUser_2().getMobile();
		String tojid = mobile;
		String stanza = str;
		String regdatedatetime = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		String packdetail_id  = this.packdetail_id;
		String xtompacktype  = "text";
		String xtompackid = ChatFunction.getPackIdStr();
		String xtompackcount = "1";
		String xtompackseq  = "0";
		String xtomavatar  = getUser_2().getAvatar();
		// When the signed-in mobile contains "24hdoctor", the avatar and nickname come from the
		// system doctor settings instead of the user profile. The same substitution is repeated in
		// `sendVoice` and `sendImage`.
		if(getUser_2().getMobile().contains("24hdoctor")){
			xtomavatar = SysCache.getSysInfo().getDoctor_avatar();
		}
		String xtomnickname = getUser_2().getNickname();
		if(getUser_2().getMobile().contains("24hdoctor")){
			xtomnickname = SysCache.getSysInfo().getDoctor_nickname();
		}
		String xtomchattype = "0";
		String xtomclienttype = getUser_2().getClienttype();
		String xtomgroupname = "";
		String xtomgroupimage = "";
		String isread = "1";
		String islisten = "0";
		// issend follows the states used throughout this class: "2" while sending, "1" after
		// `sucess`, and "0" after `failed` or `noConnect`.
		String issend = "2";					
		ChatMessage cMessage = new ChatMessage(fromjid, tojid, stanza, regdatedatetime, packdetail_id, xtompacktype, xtompackid, xtompackcount, xtompackseq, 
		xtomavatar,xtomnickname, xtomchattype, xtomclienttype,  xtomgroupname, xtomgroupimage,endflag,isread,islisten,issend,avatar,nickname,isQuestion);
		// Shows the message as sending before the network call, so it appears in the list even if
		// the send then fails.
		showSendState(cMessage, issend);
		mClient.sendMsg(cMessage,ChatClient.PRIVATE_TEXT);//发送消息
	}

	private void showSendState(ChatMessage cMessage, String flag) {
		// Once `endflag` is "1", send states are no longer pushed to the helper. The closing
		// "[服务结束]" text is therefore sent without a local state update.
		if(!"1".equals(endflag)){
			cMessage.setIssend(flag);
			messageHelper.updateMessage(cMessage);
		}
	}
	
	/**
	 * Resends reuse the existing message and its pack id, so the helper update replaces the old
	 * row instead of adding a new one.
	 */
	public void sendAgainText(ChatMessage cMessage) {
		showSendState(cMessage, "2");
		mClient.sendMsg(cMessage,ChatClient.PRIVATE_TEXT);//发送消息
	}

	public void sendAgainAudioOrImage(ChatMessage cMessage) {
		showSendState(cMessage, "2");
		mClient.sendMsg(cMessage,ChatClient.PRIVATE_FILE);//发送消息
	}
	
	private void recEndflag(){
		// Only the side with clienttype "1" reacts to an end marker, and only once per screen
		// because `isEnded` blocks repeats. Only the newest message in the list is checked.
		if(isAuthorM && !isEnded){
			if(chatMessages.size() >= 1){	
				ChatMessage message = chatMessages.get(chatMessages.size() - 1);
				if("1".equals(message.getEndflag())){
					isEnded = true;
					mInput.unEnabled();
					pingjia.setText("去评价");
					frameLayout.setVisibility(View.VISIBLE);
					// The end-marker message is deleted from the chat database after the bar has
					// switched to "去评价".
					mDbClient.delete(message);
				}
			}
		}
	}

	/**
	 * Same construction as `sendText`, but the stanza is the recorded file path and the type is
	 * "audio". It is sent as PRIVATE_FILE.
	 */
	private void sendVoice(String voicePath) {
		String fromjid = getUser_2().getMobile();
		String tojid = mobile;
		String stanza = voicePath;
		String regdatedatetime = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		String packdetail_id  =  this.packdetail_id;
		String xtompacktype  = "audio";
		String xtompackid = ChatFunction.getPackIdStr();
		String xtompackcount = "1";
		String xtompackseq  = "0";
		String xtomavatar  = getUser_2().getAvatar();
		if(getUser_2().getMobile().contains("24hdoctor")){
			xtomavatar = SysCache.getSysInfo().getDoctor_avatar();
		}
		String xtomnickname = getUser_2().getNickname();
		if(getUser_2().getMobile().contains("24hdoctor")){
			xtomnickname = SysCache.getSysInfo().getDoctor_nickname();
		}
		String xtomchattype = "0";
		String xtomclienttype = getUser_2().getClienttype();
		String xtomgroupname  = "";
		String xtomgroupimage = "";
		String isread = "1";
		String islisten = "0";
		String issend = "2";				
		ChatMessage cMessage = new ChatMessage(fromjid, tojid, stanza, regdatedatetime, packdetail_id, xtompacktype, xtompackid, xtompackcount, xtompackseq, 
		xtomavatar,xtomnickname, xtomchattype, xtomclienttype, xtomgroupname, xtomgroupimage,endflag,isread,islisten,issend,avatar,nickname,isQuestion);
		showSendState(cMessage, issend);
		mClient.sendMsg(cMessage,ChatClient.PRIVATE_FILE);//发送消息
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, camera shots and evaluations are ignored.
		// super.onActivityResult is only reached on OK as well.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case R.id.M_ALBUM_M:
				album(data);
				break;
			case R.id.M_CAMERA_M:
				camera();
				break;
			// `R.id.button` is the request code that `pingjia` uses for the evaluation screen. A
			// returned name of "已评价" changes the label to "查看评价" and stores the new replytype, so
			// the next tap opens the view mode.
			case R.id.button:
				String name = data.getStringExtra("name");
				String replytype = data.getStringExtra("replytype");
				log_i("name="+name);
				if("已评价".equals(name)){
					pingjia.setText("查看评价");
					info.setReplytype(replytype);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Resolves the picked image Uri to a file path through the MediaStore DATA column. A null
	 * result intent does nothing.
	 */
	private void album(Intent data) {
		if(data != null){
			Uri selectedImageUri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				
				@Override
				public void onLoadComplete(Loader<Cursor> completedLoader, Cursor data) {
					int column_index = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					data.moveToFirst();
					String imagepath = data.getString(column_index);
					mInput.sendImage(imagepath);
					// The loader is stopped and the cursor closed after the single path has been
					// read and passed to `mInput.sendImage`.
					loader.stopLoading();
					data.close();
				}
			});
			loader.startLoading();
		}
	}
	
	private void camera() {
		// The camera result carries no data here: the photo is read from the temp directory under
		// the fixed name `AlertImageWay.imagenamebycamera`.
		String imagepath = XtomFileUtil.getTempFileDir(mContext) + AlertImageWay.imagenamebycamera;
		mInput.sendImage(imagepath);
	}
	
	/**
	 * Compresses the picture into a per-user cache folder, "chat/<own mobile>/" under the cache
	 * dir, creating the folder if needed, and sends the compressed file's path as the stanza.
	 */
	private void sendImage(String path) {
		String cacheDir = XtomFileUtil.getCacheDir(mContext) +"chat/"+getUser_2().getMobile()+"/";
		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fp = null;
		try{
			XtomProcessDialog.show(mContext, "正在压缩图片");
		    // The `finally` block cancels the progress dialog on both success and failure.
		    fp = XtomImageUtil.compressPictureWithSaveDir(path, 640, 640, 60, cacheDir,mContext);
		}catch(IOException e){
			XtomToastUtil.showShortToast(mContext, "压缩图片失败请重新操作.");
			// If compression throws, a toast is shown and nothing is sent or added to the list.
			return;
		}finally{
			XtomProcessDialog.cancel();
		}
		String fromjid = getUser_2().getMobile();
		String tojid = mobile;
		String stanza = fp;
		String regdatedatetime = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		String packdetail_id  =  this.packdetail_id;
		String xtompacktype  = "image";
		String xtompackid = ChatFunction.getPackIdStr();
		String xtompackcount = "1";
		String xtompackseq  = "0";
		String xtomavatar  = getUser_2().getAvatar();
		if(getUser_2().getMobile().contains("24hdoctor")){
			xtomavatar = SysCache.getSysInfo().getDoctor_avatar();
		}
		String xtomnickname = getUser_2().getNickname();
		if(getUser_2().getMobile().contains("24hdoctor")){
			xtomnickname = SysCache.getSysInfo().getDoctor_nickname();
		}
		String xtomchattype = "0";
		String xtomclienttype = getUser_2().getClienttype();
		String xtomgroupname  = "";
		String xtomgroupimage = "";
		String isread = "1";
		String islisten = "0";
		String issend = "2";				
		ChatMessage cMessage = new ChatMessage(fromjid, tojid, stanza, regdatedatetime, packdetail_id, xtompacktype, xtompackid, xtompackcount, xtompackseq, 
		xtomavatar,xtomnickname, xtomchattype, xtomclienttype,  xtomgroupname, xtomgroupimage,endflag,isread,islisten,issend,avatar,nickname,isQuestion);
		showSendState(cMessage, issend);
		mClient.sendMsg(cMessage,ChatClient.PRIVATE_FILE);//发送消息
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Only the profile, reply-detail and stop-service requests show a blocking progress dialog
		// while they run.
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.GET_REPLY_DETAIL:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.E_STOP_SERVICE:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(int taskID) {
		// Push and chat-record requests also cancel the shared progress dialog when they finish,
		// even though they never show it.
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.cancel();				
			break;	
		case TaskConstant.GET_REPLY_DETAIL:
			XtomProcessDialog.cancel();				
			break;
		case TaskConstant.PUSH_MSG:
			XtomProcessDialog.cancel();				
			break;
		case TaskConstant.RECORD_CHAT:
			XtomProcessDialog.cancel();				
			break;
		case TaskConstant.E_STOP_SERVICE:
			XtomProcessDialog.cancel();				
			break;
		}
	}
	
	/**
	 * Ended package: clienttype "1" opens the evaluation for input when replytype is "1" and in
	 * view mode otherwise. The other side can only view, and only when replytype is not "1".
	 * Running package: only the other side can stop the service.
	 */
	private void pingjia() {
		if(isEnded){
			if(isAuthorM){
				if("1".equals(info.getReplytype())){
					Intent it = new Intent(mContext, MPingJiaActivity.class);
					it.putExtra("packdetail_id", packdetail_id);
					it.putExtra("showtype", "1");
					it.putExtra("name", "ChatSiliaoActivity");
					it.putExtra("isQuestion", isQuestion);
					// Started for a result so that `onActivityResult` can update the label and
					// replytype after an evaluation is submitted.
					startActivityForResult(it, R.id.button);
				}else{
					Intent it = new Intent(mContext, MPingJiaActivity.class);
					it.putExtra("packdetail_id", packdetail_id);
					it.putExtra("showtype", "2");
					it.putExtra("isQuestion", isQuestion);
					startActivity(it);
				}
			}else{
				if(!"1".equals(info.getReplytype())){
					Intent it = new Intent(mContext, MPingJiaActivity.class);
					it.putExtra("packdetail_id", packdetail_id);
					it.putExtra("showtype", "2");
					startActivity(it);
				}
			}
		}else{
			if(!isAuthorM){
				endService();
			}
		}
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			MResult<MMotherInfo> baseResult = (MResult<MMotherInfo>) result;
			// Takes the first profile, or keeps `client` null when the result has no object list.
			client = baseResult.getObjects() == null ? null : baseResult.getObjects().get(0);
			break;
		case TaskConstant.SAVE_TELEPHONE_SERVICE:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The call is placed only after the server has saved the telephone consultation.
				// Other statuses do nothing.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+SysCache.getSysInfo().getDoctor_phone()));
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
			break;
		case TaskConstant.GET_REPLY_DETAIL:
			MResult<ReplyInfo> mResult = (MResult<ReplyInfo>) result;
			log_w("tempMsg-result->"+mResult.getObjects());
			// An empty or missing list keeps any earlier `info`. With no `info`, the screen is
			// treated as not ended.
			if(mResult.getObjects() != null && mResult.getObjects().size() != 0){
				info = mResult.getObjects().get(0);
			}
			if(info != null && "1".equals(info.getEndflag())){
				ended();
			}else{
				notend();
			}
			break;
		case TaskConstant.E_STOP_SERVICE:
			// `endflag` is set before `sendText` runs, so the closing message itself carries
			// endflag "1". The receiving side's `recEndflag` looks for exactly that marker.
			endflag = "1";
			isEnded = true;
			pingjia.setText("等待评价");
			pingjia.setEnabled(false);
			sendText("[服务结束]");
			ended();
			break;
		case TaskConstant.GET_HOMEPAGE:
			MResult<EExpertInfo> baseResult1 = (MResult<EExpertInfo>) result;		
			// Reads the first returned expert's `onlineflag`. "0" means the doctor is outside
			// consultation hours, and no dialog is shown.
			if ("0".equals(baseResult1.getObjects().get(0).getOnlineflag())) {
				XtomToastUtil.showShortToast(mContext, "医生不在接诊时间");
			} else {
				newDialog();		
			}
			break;
		}
	}
	/**
	 * Shows the doctor phone from the system settings in a dialog. Cancel only closes it, and
	 * confirm closes it and calls `saveService`, whose success places the call.
	 */
	public void newDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.e_dialog_item, null);
		builder.setView(view);
		TextView tv = (TextView)view.findViewById(R.id.e_textview);
		tv.setText(SysCache.getSysInfo().getDoctor_phone());
		tv.setTextColor(mContext.getResources().getColor(R.color.white));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		builder.setPositiveButton(R.string.makephone, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The call is not dialled here. It waits for SAVE_TELEPHONE_SERVICE to succeed.
				saveService();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Disables the input and sets the bar label from `info`'s replytype.
	 */
	private void ended(){
		isEnded = true;
		// A missing `info` counts the same as replytype "1". Then clienttype "1" sees "去评价", and
		// the other side sees a disabled "等待评价". Any other replytype gives "查看评价" on both sides.
		isPingjiaed = info == null || "1".equals(info.getReplytype());
		mInput.unEnabled();
		if(isAuthorM){
			if(isPingjiaed){
				pingjia.setText("去评价");
			}else{
				pingjia.setText("查看评价");
			}
		}else{
			if(isPingjiaed){
				pingjia.setText("等待评价");
				pingjia.setEnabled(false);
			}else{
				pingjia.setText("查看评价");
			}
		}
	}
	
	/**
	 * A running service hides the bar for clienttype "1". The other side gets "结束服务", which
	 * `pingjia` turns into a stop-service request.
	 */
	private void notend(){
		isEnded = false;
		if(isAuthorM){
			frameLayout.setVisibility(View.GONE);
		}else{
			pingjia.setText("结束服务");
		}
	}
	
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		// A failed reply-detail request still applies whatever objects the result carries, so the
		// bar state is set either way.
		case TaskConstant.GET_REPLY_DETAIL:
			MResult<ReplyInfo> mResult = (MResult<ReplyInfo>) result;
			if(mResult.getObjects() != null && mResult.getObjects().size() != 0){
				info = mResult.getObjects().get(0);
			}
			if(info != null && info.getEndflag().equals("1")){
				ended();
			}else{
				notend();
			}
			break;
		}
	}
	
	@Override
	protected void noNetWork(XtomNetTask task) {
		super.noNetWork(task);
	}
	
	/**
	 * Shows a toast and marks the message failed ("0"). A later `sendAgainText` or
	 * `sendAgainAudioOrImage` can retry with the same pack id.
	 */
	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
		showSendState(cMessage, "0");
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		showSendState(cMessage, "1");
		tuiSongMess(cMessage);
		recordChat();
	}

	@Override
	public void failed(ChatMessage cMessage) {
		showSendState(cMessage, "0");
	}
	
	@Override
	public void onResume() {
		// Pulls messages that arrived while the screen was away, then listens for further fresh
		// events while visible.
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}
	@Override
	public void onStop() {
		// Unregistered in both `onStop` and `onDestroy`. `onResume` registers again when the
		// screen returns.
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		if(mAdapter != null){
			// The adapter is created lazily in `freshUI`, so it can still be null if no data ever
			// arrived.
			mAdapter.releaseMedia();
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Passes the peer mobile and "0" to `updateRead` on every finish, including the back
		// button path.
		mDbClient.updateRead(mobile,"0");
		super.finish();
	}

	@Override
	public void chatFresh() {
		messageHelper.getNewMessages();
	}
	
	/**
	 * Checks for the end marker first, then builds the adapter on the first data or notifies it on
	 * later changes.
	 */
	private void freshUI(){
		recEndflag();
		if(mAdapter == null){
			// The adapter receives `chatMessages` itself, so changes made by
			// `MessageHelperListener` show after `notifyDataSetChanged`.
			mAdapter =  new ChatSiliaoAdapter(mContext, chatMessages,listView,mDbClient,client_id,getUser_2().getId(),isMtoM);
			mAdapter.setEmptyString("没有聊天记录");
			listView.setAdapter(mAdapter);
			listView.setSelection(mAdapter.getCount());
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class OnSendListener implements ChatSiliaoInput.OnSendListener{
		
		@Override
		public void onSendText(String text) {
			// Empty input is rejected with a toast instead of sending a blank message.
			if(isNull(text)){
				XtomToastUtil.showShortToast(mContext, "请您输入聊天内容");
			}else{
				sendText(text);
			}
		}
		
		@Override
		public void onSendImage(String imagePath) {
			sendImage(imagePath);
		}

		@Override
		public void onSendVoice(String voicePath) {
			sendVoice(voicePath);
		}
	}

	/**
	 * Receives helper results on the chat list and keeps the scroll position sensible: older pages
	 * keep the reader's place, and new messages follow the bottom only if the user was already
	 * there.
	 */
	private class MessageHelperListener implements ChatMessageHelper.HelperListener{
		/**
		 * A single shared instance lets `onUpdate` drop a pending scroll before posting a new one.
		 */
		private Runnable bottomRunable = new Runnable() {
			
			@Override
			public void run() {
				toBottom();
			}
		};
		@Override
		public void onNextPage(ArrayList<ChatMessage> messages) {
			layout.stopRefresh();
			addAll(messages, true);
			freshUI();
			// A null page means no older history, so pull-to-refresh is switched off.
			if(messages == null){
				layout.setRefreshable(false);
			}else{
				int size = messages.size();
				// Selecting the page size keeps the formerly first row in view. For example, 10
				// older messages prepended put the old top row at position 10.
				listView.setSelection(size);
			}
		}

		@Override
		public void onNewMessages(ArrayList<ChatMessage> messages) {
			// The bottom check is made before merging, because merging changes the item count the
			// check compares against.
			boolean isBottom = isNeedToBottom();
			addAll(messages, false);
			freshUI();
			if(isBottom) toBottom();
		}

		@Override
		public void onUpdate(ChatMessage message) {
			boolean isBottom = isNeedToBottom();
			addOrUpdate(message, false);
			freshUI();
			if(isBottom){
				listView.removeCallbacks(bottomRunable);
				// Rapid updates within 300 ms collapse into one scroll to the end.
				listView.postDelayed(bottomRunable, 300);
			}
		}

		/**
		 * True when there is no adapter yet, or when the last visible position is the final item.
		 * For example, with 20 items the last visible position must be 19.
		 */
		private boolean isNeedToBottom(){
			boolean result = true;
			if(mAdapter != null){
				int last = listView.getLastVisiblePosition();
				int count = mAdapter.getCount()-1;
				if(last != count) result = false;
			}
			return result;
		}
		
		private void toBottom(){
			listView.setSelection(mAdapter.getCount());
		}
		
		private void addAll(ArrayList<ChatMessage> messages, boolean isTop){
			if(messages != null){
				int size = messages.size();
				if(isTop){
					// Older pages are inserted one by one at index 0, so walking from the end
					// keeps their order. For example, page [a,b,c] becomes [a,b,c, …existing].
					for(int i = size-1; i >= 0; i--){
						ChatMessage cm = messages.get(i);
						addOrUpdate(cm, isTop);
					}
				}else{
					for(ChatMessage cm : messages){
						addOrUpdate(cm, isTop);
					}
				}
			}
			
		}
		
		/**
		 * Null messages are ignored. A message whose pack id is already present replaces the old
		 * entry in place, and any other message is prepended or appended.
		 */
		private void addOrUpdate(ChatMessage message,boolean isTop){
			if(message != null){
				ChatMessage cm = contains(message);
				if(cm == null){
					if(isTop){
						chatMessages.add(0, message);
					}else{
						chatMessages.add(message);
					}
				}else{
					// Remove-then-add at the same index keeps the row position, so a state change
					// from "2" to "1" does not move the message.
					int index = chatMessages.indexOf(cm);
					chatMessages.remove(index);
					chatMessages.add(index, message);
				}
			}
		}
		
		/**
		 * Linear scan by pack id, returning the first match. List entries whose pack id `isNull`
		 * rejects never match, so such messages are always added rather than replaced.
		 */
		private ChatMessage contains(ChatMessage message){
			ChatMessage result = null;
			for(ChatMessage cm : chatMessages){
				String packid = message.getXtompackid();
				String cmpackid = null;
				if(cm != null) cmpackid = cm.getXtompackid();
				if(!isNull(cmpackid) && cmpackid.equals(packid)){
					result = cm;
					break;
				}
			}
			return result;
		}
	}

}
