/*
 * Receives incoming XMPP chat messages, records them in the local databases, and raises
 * notifications. Each chat gets a MesListener, which drops duplicate packs and body-less messages
 * and hands the rest to dealMessage. dealMessage sends messages from the admin JID down the system
 * path (dealSysMess, then notice) and everything else down the chat path (dealChatMess, then
 * dealFirPag). Image and audio arrive as numbered string fragments held in xtomHashMap until the
 * last one, so a pack's fragments must all pass through the same receiver instance.
 */
package net.belrirel.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.belrirel.ApplyMyTopicActivity;
import net.belrirel.BlogInfoActivity;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.ContactsActivity;
import net.belrirel.GuanzhuDyActivity;
import net.belrirel.MServiceActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.ReplyActivity;
import net.belrirel.db.ChatDBClient;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.db.TopicNewBlogDBClient;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.EPatientListActivity;
import net.belrirel.expert.EServiceForMotherActivity;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatMessage;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.model.entity.TopicNewBlogInfo;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.util.BaseUtil;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;

public class ChatReceiver extends XtomObject implements ChatManagerListener{
	private String cacheDir;
	private ChatDBClient mChatDbClient;
	private FirPagDBClient mFirPagDbClient;
	private Context appContext;
	private TopicNewBlogDBClient mtopicblogDbClient;
	/**
	 * Maps a pack id to the body fragments received so far for an image or audio pack. An entry is
	 * removed once the last fragment has been written to a file.
	 */
	private HashMap<String, String> xtomHashMap = new HashMap<String, String>();
	private ChatNotice mChatNotice;
	private ChatFresh mChatFresh;
	public ChatReceiver(Context context) {
		this.appContext=context;
		this.mChatDbClient =ChatDBClient.get(appContext);
		this.mFirPagDbClient=FirPagDBClient.get(context);
		this.mtopicblogDbClient = TopicNewBlogDBClient.get(context);
		// Each user's chat files sit in their own folder, chat/<mobile>/ under the cache dir, so
		// media from different accounts stays separate.
		cacheDir=XtomFileUtil.getCacheDir(context)+"chat/"+SysCache.getUser().getMobile()+"/";
		mChatNotice=new ChatNotice(context);
		mChatFresh=new ChatFresh(context);
		//初始化目录
		File dir =new File(cacheDir);
		// The directory is created up front because media files are later written straight into
		// it.
		if(!dir.exists()){
			dir.mkdirs();
		}
	}

	@Override
	public void chatCreated(Chat chat, boolean create) {
		// Each chat, whether opened locally or by the remote side, gets its own listener, so every
		// incoming message reaches processMessage.
		chat.addMessageListener(new MesListener());
	}
	private class MesListener implements MessageListener {

		@Override
		public void processMessage(Chat chat, Message message) {
			log_d("tempMsg-接收到来自"+message.getFrom()+"的消息");
			log_d(message.toXML());
			// Only messages of type "chat" are handled; other message types are logged and
			// ignored.
			if("chat".equals(message.getType().toString())){
				// A pack id already stored in the chat table means the message was processed
				// before, which prevents stored duplicates and double notifications.
				if(!mChatDbClient.isExist(get(message, "xtompackid"))){
					if(message.getBody()!=null){
						dealMessage(message,false);
					}else{
						log_w("tempMsg-message==null");
					}
				}
			}
		}
	}
	/**
	 * 处理接受到的消息的方法
	 */
	public void dealMessage(Message message,boolean isOffline){
		// On the system path the counters are updated first, then the notification is posted. The
		// sound plays for every type except 4, whose only visible effect is a broadcast.
		if(isSysMess(message)){
			dealSysMess(message);
			notice(message);
			String systype= message.getBody().substring(0,2);
			if(Integer.valueOf(systype)!=4){
				mChatNotice.mediaNotice();
			}
			mChatFresh.fresh();
		}else{
			dealChatMess(message,isOffline);
			// Fragments of an image or audio pack other than the last return here, so a multi-part
			// file triggers one sound and one notification, not one per fragment.
			if(isPartialPack(message)){
				return;
			}
			// In the background the user gets a status-bar notification plus a sound. In the
			// foreground the open screens are refreshed instead of posting a notification.
			if(!BaseUtil.isAppOnForeground(appContext)){
				notice(message);
				mChatNotice.mediaNotice();
			}else{
				mChatNotice.mediaNotice();
				mChatFresh.fresh();
			}
		}
	}
	
	/**
	 * 消息通知
	 */
	@SuppressWarnings("deprecation")
	public void notice(Message message){
		NotificationManager nm = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
		Intent it = null;
		String content;
		Integer noticeType;
		// System bodies start with a two-digit type code, e.g. "03some text" gives noticeType 3
		// and content "some text". Chat messages use type 0.
		if(isSysMess(message)){
			String systype= message.getBody().substring(0,2);
			noticeType = Integer.valueOf(systype);
			content=message.getBody().substring(2);
		}else{
			noticeType = 0;
			get(message,"isQuestion");
			String type = get(message, "xtompacktype");
			if("image".equals(type)){
				content="[ 图片 ]";
			}else if("audio".equals(type)){
				content="[ 语音 ]";
			}else{
				content=message.getBody();
			}
		}
		// The default target is the main screen for client type "1" and the expert main screen
		// otherwise. Types that set no intent below (6, 10, 11, 14 and any unlisted code) open
		// that screen.
		if("1".equals(SysCache.getUser().getClienttype())){//选择打开的页面
			it=new Intent(appContext, BothMainActivity.class);
		}else{//expert: his main screen (a null intent crashes PendingIntent.getActivity)
			it=new Intent(appContext, net.belrirel.expert.MainActivity.class);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setContentTitle("妈咪掌中宝");
		//通知种类
		switch (noticeType) {
		case 0:
			String nickname=get(message,"xtomnickname");
			if(nickname==null){//若获取不到发送者昵称则显示医生昵称
				builder.setContentText(SysCache.getSysInfo().getDoctor_nickname());
			}else{
				builder.setContentText(nickname+":"+content);
			}
			String xtomchattype =  get(message,"xtomchattype");
			// Only point-to-point chats ("0") open the private chat screen, with the sender's
			// mobile taken from the JID before "@". Group chat notices keep the main-screen
			// intent.
			if("0".equals(xtomchattype)){
				it=new Intent(appContext, ChatSiliaoActivity.class);
				it.putExtra("nickname",get(message,"xtomnickname"));
				it.putExtra("mobile", message.getFrom().split("@")[0]);
				it.putExtra("avatar", get(message,"xtomavatar"));
				it.putExtra("packdetail_id", get(message,"packdetail_id"));
				it.putExtra("isQuestion",get(message,"isQuestion"));
			}
			break;
		case 1:
			builder.setContentText("系统消息 : "+content);
			it=new Intent(appContext, NoticeActivity.class);
			it.putExtra("keytype", "1");
			break;
		case 2:
			builder.setContentText("动态提醒 : "+content);
			it=new Intent(appContext, GuanzhuDyActivity.class);
			break;
		case 3:
			builder.setContentText("帖子回复 : "+content);
			it=new Intent(appContext, ReplyActivity.class);
			break;
		// Type 4 posts no notification. It only broadcasts so that a listening screen can refresh
		// its new-topic-post list.
		case 4:
			Intent intent = new Intent();
			intent.setAction("net.belrirel.new.TopicNewBlog");
			appContext.sendBroadcast(intent);
			builder.setContentTitle("妈咪掌中宝").setContentText("系统消息 : 您创建的专题有新帖子");
			break;
		case 5:
			builder.setContentText("专题提醒  : "+content);
			it=new Intent(appContext, ApplyMyTopicActivity.class);
			it.putExtra("keytype", "1");
			break;
		case 6:
			builder.setContentText("报到提醒  : "+content);
			break;
		case 7:
			builder.setContentText("妈咪评价  : "+content);
			it=new Intent(appContext, EMotherPingJiaActivity.class);
			it.putExtra("client_id", SysCache.getUser().getId());
			break;
		case 8:
			builder.setContentText("服务记录  : "+content);
			it = new Intent(appContext, EServiceForMotherActivity.class);
			it.putExtra("doctor_id", SysCache.getUser().getId());
			break;
		case 10:
			builder.setContentText("上线提醒  : "+content);
			break;
		case 11:
			builder.setContentText("推荐热帖 : "+content);
			break;
		case 12:
			builder.setContentText("关注提醒: "+content);
			it = new Intent(appContext, ContactsActivity.class);
			it.putExtra("keytype", "2");
			it.putExtra("keyid", SysCache.getUser().getId());
			break;
		case 14:
			builder.setContentText("跟踪申请: "+content);
			break;
		case 15:
			builder.setContentText("跟踪处理 : "+content);
			// The target depends on the reply text: a body containing "同意" opens the service
			// screen, and any other reply opens the application list.
			if (content.contains("同意")) {
				it = new Intent(appContext, MServiceActivity.class);
				it.putExtra("client_id", SysCache.getUser().getId());
				it.putExtra("titile", "我的医生服务");
			}else{
				it = new Intent(appContext, MApplyTrackListActivity.class);
			}
			break;
		case 16:
			builder.setContentText("患者提醒 : "+content);
			it = new Intent(appContext, EPatientListActivity.class);
			it.putExtra("doctor_id", SysCache.getUser().getId());
			break;
		case 80:
			// Type 80 bodies look like "80<blog_id>|<text>", e.g. "80123|hi" opens blog 123.
			String con=message.getBody().substring(2);
			int pos=con.indexOf("|");
			String blog_id=con.substring(0, pos);
			con.substring(pos+1);
			it=new Intent(appContext, BlogInfoActivity.class);
			it.putExtra("blog_id", blog_id);
			break;

		default:
			break;
		}
		if(noticeType!=4){
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the
			// newest notification's extras are the ones delivered.
			PendingIntent pi =PendingIntent.getActivity(appContext, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pi);
			Notification notification = builder.getNotification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// A fixed notification id of 0 means each new notification replaces the previous one
			// instead of stacking.
			nm.notify(0, notification);
		}
	}

	
	private boolean isPartialPack(Message message){
		String type=get(message,"xtompacktype");
		if(!"image".equals(type)&&!"audio".equals(type)) return false;
		// Image or audio from a "24hdoctor" JID without an avatar is not split; dealChatMess
		// rewrites it as single-packet text, so it is treated as complete.
		if(get(message,"xtomavatar")==null&&(message.getFrom().split("@")[0].contains("24hdoctor")||message.getTo().split("@")[0].contains("24hdoctor"))) return false;
		// A fragment is partial unless it is the last: with xtompackcount 3, seq 0 and 1 are
		// partial and seq 2 completes the pack.
		return Integer.parseInt(get(message,"xtompackseq"))!=Integer.parseInt(get(message,"xtompackcount"))-1;
	}

	private boolean isSysMess(Message message){
		// System messages are recognised only by the sender matching "xtomchatadmin@" plus the
		// configured chat server address.
		return message.getFrom().toString().equals("xtomchatadmin@"+SysCache.getSysInfo().getSys_chat_ip());
	}
	
	/**
	 * 获取消息中与UTC时间相关的XML串
	 * @param xml 消息XML串
	 * @return UTC时间串
	 */
	private String getUTCTime(String xml){
		String startString="<item node=",endString="/></offline>";
		// 11 is the length of "<item node=", so the substring starts right after that marker and
		// ends before the closing offline tag. Quotes are then stripped.
		int start=xml.indexOf(startString)+11;
		int end=xml.indexOf(endString);
		return xml.substring(start, end).replace("\"", "").replace("'", "").trim();
	}
	
	/**
	 * 格林尼治时间转当地时间
	 */
	private String transUTCTime(String UTCTime){
		String time;
		try {
			SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			bjSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date UTCDate =bjSdf.parse(UTCTime);
			// The same formatter parses the text as UTC and then formats it in GMT+8. For example,
			// 16:00:00.000Z becomes 00:00:00 on the next day. If parsing fails, the current local
			// time is used instead.
			bjSdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			bjSdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			time=bjSdf.format(UTCDate);
		} catch (ParseException e) {
			time=XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		}
		return time;
	}
	/**
	 *处理系统消息方法
	 */
	private void dealSysMess(Message message){
    	
		log_i("系统消息: message.toXML()="+message.toXML());
		String body=message.getBody();
		log_d("接收到自定义系统消息："+body);
		String type="sys";
		String str=body.substring(0,2);
		Integer i = Integer.valueOf(str);		
		log_w("tempMsg-firbody->"+message.getBody());
		int length = body.length();
		String content=null; 
		//处理80推送帖子消息
		if(i==80){
			String des=body.substring(2);
			int pos=des.indexOf("|");
			content=des.substring(pos+1);
		}else{
			content = body.substring(2, length);
		}
		String id = i.toString();
		String time = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		//处理创建帖络信息提示 有新帖子
		if(i == 4){
			// Type-4 content carries seven fields joined by the fixed literal separator. With
			// fewer than seven fields the method returns before any counter is touched.
			String [] strs =  content.split("\\|M#m@zZ!B\\|");
			if(strs == null || strs.length < 7){
				return;
			}
			String topicname = strs[0];
			String blogtitle = strs[1];
			String clientname = strs[2];
			String clienttype = strs[3];
			String stime = strs[4];
			String topicid = strs[5];
			String blogid = strs[6];
			TopicNewBlogInfo info = new TopicNewBlogInfo(topicname,blogtitle,clientname,clienttype,stime,topicid,blogid);
			boolean istrue = mtopicblogDbClient.insert(info,SysCache.getUser().getId());
			log_w("tempMsg-istrue->"+istrue);
		}
		// System counters are keyed by ("sys", type code), giving one row per system type.
		FirPagCount count= mFirPagDbClient.select(type, id);
		if(count==null){
			String title=null;
			switch (i) {
			case 1:
				title="系统提醒";
				break;
			case 2:
				title="动态提醒";
				break;
			case 3:
				title="帖子回复";
				break;
			case 4:
				title="专题新帖";
				break;
			case 5:
				title="专题申请";
				break;
			case 6:
				title="报到提醒";
				break;
			case 7:
				title="妈咪评价";
				break;
			case 8:
				title = "服务记录";
				break;
			case 10:
				// Type 10 creates no counter row when none exists yet. An existing row, however,
				// is still updated in the else branch.
				return;
			case 12:
				title = "关注";
				break;
			case 13:
				title = "优惠活动";
				break;
			case 14:
				title = "诊后跟踪申请";
				break;
			case 15:
				title = "诊后跟踪处理";
				break;
			case 16:
				title = "患者提醒";
				break;
				
			case 80:
				title="推送帖子";
				break;

			default:
				break;}
			// A new row starts with count "1". Later messages of the same type replace its time
			// and content and add one to the count.
			count=new FirPagCount(type,id,title,content,time,"1",null,null,null,null,null,null);
		}else{
			count.setTime(time);
			count.setContent(content);
			int c=Integer.valueOf(count.getCount());
			count.setCount(String.valueOf(c+1));
		}
		mFirPagDbClient.insertOrUpdate(count);
	}
	/**
	 *处理聊天消息方法     
	 */
	private void dealChatMess(Message message,boolean isOffline){
		//获取所有数据
		
    	String xtompacktype = get(message,"xtompacktype");//消息类型
    	String xtomavatar = get(message,"xtomavatar");//发送者头像
    	String xtompackid = get(message,"xtompackid");//数据包标识
    	// A message without a pack id gets a generated one, so the fragment buffer and the
    	// database row always have a key.
    	xtompackid=isNull(xtompackid)?ChatFunction.getPackIdStr():xtompackid;
    	String xtomnickname = get(message,"xtomnickname");//发送者昵称
    	String xtomchattype = get(message,"xtomchattype");//聊天类型
    	String xtompackcount = get(message,"xtompackcount");//数据包总数
    	String xtompackseq = get(message,"xtompackseq");//数据包序号
    	String xtomclienttype = get(message,"xtomclienttype");//发送者身份
		String xtomgroupname = get(message,"xtomgroupname");//专题名称
		String xtomgroupimage = get(message,"xtomgroupimage");//专题图片
		String packdetail_id = get(message,"packdetail_id");
		String endflag = get(message,"endflag");
    	//消息必要信息
		String fromjid=message.getFrom().split("@")[0];//消息发送者标识
		String tojid=message.getTo().split("@")[0];//消息接收者标识
		String stanza = message.getBody();
		String isread="0";//标记是否被阅读
		String islisten="0";
		String issend="1";
		//手动设置时间
		String regdatedatetime ;
		// Offline messages take their timestamp from the delay element in the XML, converted to
		// GMT+8. Live messages use the time of arrival.
		if(isOffline){
			regdatedatetime= transUTCTime(getUTCTime(message.toXML()));
		}else{
			regdatedatetime=XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		}
		String isQuestion = get(message,"isQuestion");
		log_w("tempMsg-message-->"+isQuestion);
		// Messages to or from a "24hdoctor" JID without an avatar are forced into a single-packet
		// point-to-point text with the system doctor's nickname, so the text branch stores them
		// whole.
		if((fromjid.contains("24hdoctor")||tojid.contains("24hdoctor"))&&xtomavatar==null){
			xtompacktype="text";
			xtomchattype="0";
			xtompackcount="1";
			xtomnickname=SysCache.getSysInfo().getDoctor_nickname();
			xtompackseq="0";
			packdetail_id=null;
			endflag=null;
		}
		//根据消息类型不同处理方法不同
		
		if("text".equals(xtompacktype)){//消息为纯文本
			if("0".equals(xtomchattype)){
				log_d("该消息为自定义点对点消息："+message.getBody()+" [来自]"+message.getFrom());
			}else{
				log_d("该消息为自定义专题组消息，[专题主键]"+xtomchattype+" [来自]"+message.getFrom());
			}
			ChatMessage chatMessage = new ChatMessage(
					fromjid, tojid, stanza, regdatedatetime, packdetail_id, xtompacktype, xtompackid, xtompackcount, xtompackseq,
					xtomavatar, xtomnickname, xtomchattype, xtomclienttype, xtomgroupname, xtomgroupimage,endflag,isread,islisten,issend,null,null,isQuestion);
			boolean isInsert = mChatDbClient.insertOrUpdate(chatMessage);
			log_w("tempMsg-insert-->"+isInsert);
			dealFirPag(chatMessage, stanza);
		}else if("image".equals(xtompacktype) || "audio".equals(xtompacktype)){
			//没在保存器中，就先创建
			if(!xtomHashMap.containsKey(xtompackid)) xtomHashMap.put(xtompackid, "");
			//统计数量判定是否获取齐全了
			int count = Integer.parseInt(xtompackcount);
			int seq = Integer.parseInt(xtompackseq);
			// Fragments are joined in arrival order. With a count of 3, seq 0 stores s0, seq 1
			// stores s0s1, and seq 2 writes s0s1s2 to <packid>.jpg or .amr. A final fragment with
			// no earlier ones writes just its own body.
			if(seq==(count-1)){
				String xtomExtName=".jpg";
				if(xtompacktype.equals("audio")){xtomExtName=".amr";}
				String filePath=cacheDir+xtompackid+xtomExtName;
				// The file path is built from the pack id. A path whose canonical form falls
				// outside cacheDir, such as one containing "../", discards the buffered fragments
				// and stores nothing.
				if(!isInCacheDir(filePath)){
					xtomHashMap.remove(xtompackid);
					log_w("tempMsg-invalid xtompackid->"+xtompackid);
					return;
				}
				//保存成图片或音频文件
				ChatFunction.SaveFileFromStr(xtomHashMap.get(xtompackid)+stanza, filePath);
				//去除保存器的值
				xtomHashMap.remove(xtompackid);
				log_d("成功保存图片或音频文件："+xtompackid+xtomExtName);
				
				ChatMessage chatMessage = new ChatMessage(
						fromjid, tojid, filePath, regdatedatetime, packdetail_id, xtompacktype, xtompackid, xtompackcount, xtompackseq,
						xtomavatar, xtomnickname, xtomchattype, xtomclienttype, xtomgroupname, xtomgroupimage,endflag,isread,islisten,issend,null,null,isQuestion);
				boolean isInsert=mChatDbClient.insertOrUpdate(chatMessage);
				log_w("tempMsg-insert"+isInsert);
				dealFirPag(chatMessage, "image".equals(xtompacktype)?"[ 图片 ]":"[ 语音 ]");
			}else{
				//先把保存器中记录的值取出来
				String tempBody=xtomHashMap.get(xtompackid);
				//再把新的文件字串追加到文件记录中
				xtomHashMap.put(xtompackid, tempBody+stanza);
			}
		}
	}

	/**
	 * 聊天消息的首页会话：专题消息共一行"top"，单聊中服务消息"doc"(按packdetail_id)，其余"mom"(按对方)
	 */
	private void dealFirPag(ChatMessage chat, String content){
		// Group chats share a single "top" row with id "0". Point-to-point chats with a
		// packdetail_id go under "doc" keyed by that id, and the rest go under "mom" keyed by the
		// sender.
		String type=!"0".equals(chat.getXtomchattype())?"top":chat.getPackdetail_id()==null?"mom":"doc";
		String id="top".equals(type)?"0":"mom".equals(type)?chat.getFromjid():chat.getPackdetail_id();
		FirPagCount count= mFirPagDbClient.select(type, id);
		// A first message creates the row with the sender's details and count "1". Later ones only
		// refresh the time and preview and increment the count.
		if(count==null){
			count=new FirPagCount(type,id,"top".equals(type)?"专题聊天":chat.getXtomnickname(),content,chat.getRegdatedatetime(),"1",chat.getXtomclienttype(),
					chat.getXtomavatar(),null,chat.getFromjid(),chat.getXtomnickname(),chat.getIsQuestion());
		}else{
			count.setTime(chat.getRegdatedatetime());
			count.setContent(content);
			count.setCount(String.valueOf(Integer.valueOf(count.getCount())+1));
		}
		mFirPagDbClient.insertOrUpdate(count);
	}

	private String get(Message message, String name) {
		// Custom properties are read as strings; a missing property gives null, which callers use
		// to detect absent fields.
		Object obj = message.getProperty(name);
		return obj==null?null:obj.toString();
	}

	private boolean isInCacheDir(String filePath) {
		try {
			String base = new File(cacheDir).getCanonicalPath() + File.separator;
			// Both paths are canonicalised and the base ends with a separator, so a sibling folder
			// whose name merely starts with the same text does not pass. An IOException counts as
			// outside.
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
