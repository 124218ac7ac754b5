/*
 * Hosts the mother-side screen, where five bottom tabs and a sliding menu switch one content area
 * between fragments. Each fragment is created once, tagged with its class name, and afterwards
 * only hidden or shown. The activity also binds Baidu push ids and tags to the logged-in user and
 * reports session length to the server. Incoming Easemob chat broadcasts become cached and stored
 * chat sessions, and their unread total drives the badge on the message tab. SysCache carries the
 * shared user, the chat list and the session timer; this class sets startTime and endTime in
 * onResume, onStop and saveTime to mark one foreground session.
 */
package net.belrirel.mother;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.belrirel.ActiveTimeListener;
import net.belrirel.R;
import net.belrirel.UpGrade;
import net.belrirel.baidupush.Utils;
import net.belrirel.chat.ChatService;
import net.belrirel.chathx.db.ChatSession;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.fragment.MCenterFragment;
import net.belrirel.mother.fragment.MDoctorListFragment;
import net.belrirel.mother.fragment.MFirstServiceFragment;
import net.belrirel.mother.fragment.MFirstpageFragment;
import net.belrirel.mother.fragment.MHotServiceFragment;
import net.belrirel.mother.fragment.MMessageFragment;
import net.belrirel.mother.fragment.MMessagesFragment;
import net.belrirel.mother.fragment.MMotherFragment;
import net.belrirel.mother.fragment.MNewBlogFragment;
import net.belrirel.mother.fragment.MNewTopicFragment;
import net.belrirel.mother.fragment.MServiceFragment;
import net.belrirel.mother.fragment.MSetFragment;
import net.belrirel.mother.fragment.MTopicFragment;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomSlidingPaneLayout;

/**
 * 妈咪端主界面：首页、专题、妈友、消息、个人中心五个标签，侧滑菜单放其余页面
 */
public class BothMainActivity extends XtomFragmentActivity implements
		View.OnClickListener, ActiveTimeListener {

	/**
	 * Filled by findView in the order of its id array, so index 0 is the first tab. onClick
	 * compares the clicked view against these entries by identity.
	 */
	private List<ChangeFragmentByView> mTabIndicator = new ArrayList<ChangeFragmentByView>();
	private TextView msgCount;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long time;
	private UpGrade upGrade;
	private HuanXinChatDBClient mClient;
	private IntentFilter intentFilter;
	private NewMessageBroadcastReceiver msgReceiver;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private XtomSlidingPaneLayout slidingPaneLayout;
	/** 侧滑菜单的按钮及其页面 */
	private int[] menuIds = { R.id.menu_service, R.id.menu_doctor, R.id.menu_topic,
			R.id.menu_messages, R.id.menu_set, R.id.menu_myservice, R.id.menu_hotservice,
			R.id.menu_newblog };
	/**
	 * Parallel to menuIds: menuIds[i] opens menuPages[i], so both arrays must keep the same length
	 * and order. setListener pairs them by index.
	 */
	private Class<?>[] menuPages = { MFirstServiceFragment.class, MDoctorListFragment.class,
			MNewTopicFragment.class, MMessagesFragment.class, MSetFragment.class,
			MServiceFragment.class, MHotServiceFragment.class, MNewBlogFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the views looked up by findView, and
		// mTabIndicator.get(0) below, depend on it being in place.
		setContentView(R.layout.activity_both_main);
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager brings fragments back under their class-name tags,
		// but mAdded starts empty. Refilling it puts the restored fragments back into
		// toogleFragment's hide loop.
		if (savedInstanceState != null) {
			ArrayList<Class<?>> pages = new ArrayList<Class<?>>(Arrays.asList(menuPages));
			pages.addAll(Arrays.asList(MFirstpageFragment.class, MTopicFragment.class, MMotherFragment.class,
					MMessageFragment.class, MCenterFragment.class));
			for (Class<?> restoredClass : pages) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag(restoredClass.getName());
				if (restored != null) {
					mAdded.add(restored);
				}
			}
		}
		msgReceiver = new NewMessageBroadcastReceiver();
		intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		mClient = HuanXinChatDBClient.get(mContext);
		upGrade = new UpGrade(this);
		// One receiver listens for two push actions, but handleEvent acts only on the userId
		// action.
		mFilter = new IntentFilter("net.belrirel.baidupush.userId");
		mFilter.addAction("net.belrirel.baidupush.msg");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(msgReceiver, intentFilter);
		registerReceiver(mReceiver, mFilter);
		// Without a stored binding, push work is started and the ids are sent later, when a userId
		// broadcast reaches handleEvent. With a binding, the stored ids are sent and the tags
		// synced right away.
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(), 0,
					Utils.getMetaValue(this, "api_key"));
		} else {
			savepushuid(Utils.getuid(getApplicationContext()),
					Utils.getcid(getApplicationContext()));
			settags();
		}
		startService(new Intent(this, ChatService.class));
		// Highlights the first tab so it matches the first page shown below.
		mTabIndicator.get(0).setIconAlpha(1.0f);
		toogleFragment(MFirstpageFragment.class);
	}

	@Override
	protected void onResume() {
		// saveTime resets startTime to 0 after a report. A resume after a report therefore opens a
		// new timed session and clears endTime so the next report can happen.
		if (SysCache.startTime == 0) {// 重新进入，开始计时
			SysCache.startTime = System.currentTimeMillis();
			SysCache.endTime = 0;
		}
		super.onResume();
		// Runs before initMsgButton, which sums unread counts over SysCache.getChatS().
		SysCache.setChats();
		initMsgButton();
		MobclickAgent.onResume(this);
		upGrade.check();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Reports only when the whole app has left the foreground, not when another of its
		// activities covers this one. It also reports only once, because saveTime sets endTime and
		// that stays non-zero until onResume starts a new session.
		if (!isAppOnForeground() && SysCache.endTime == 0) {// app进入后台
			saveTime();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are unregistered here so the system no longer
		// holds this activity through them.
		unregisterReceiver(msgReceiver);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void handleEvent(Intent intent) {
		if ("net.belrirel.baidupush.userId".equals(intent.getAction())) {
			savepushuid(intent.getStringExtra("userId"),
					intent.getStringExtra("channelid"));
			settags();
		}
	}

	/**
	 * 根据当前用户的标签增删推送标签
	 */
	private void settags() {
		User user = getUser_2();
		if (user == null) {
			return;
		}
		String oldtags = XtomSharedPreferencesUtil.get(mContext, "tags");
		String nowtag = user.gettag();
		List<String> olds = isNull(oldtags) ? new ArrayList<String>() : Arrays.asList(oldtags.split(","));
		List<String> nows = isNull(nowtag) ? new ArrayList<String>() : Arrays.asList(nowtag.split(","));
		// For saved "a,b" and current "b,c", "a" is deleted and "c" is set, while "b" is left
		// alone. Lists from Arrays.asList are fixed-size, so both results are built in new
		// ArrayLists before removeAll runs.
		List<String> taglist_del = new ArrayList<String>(olds);
		taglist_del.removeAll(nows);
		List<String> taglist_set = new ArrayList<String>(nows);
		taglist_set.removeAll(olds);
		// The current tags are stored before the push calls, so the next diff starts from them.
		XtomSharedPreferencesUtil.save(mContext, "tags", nowtag);
		if (taglist_del.size() > 0) {
			PushManager.delTags(getApplicationContext(), taglist_del);
		}
		if (taglist_set.size() > 0) {
			PushManager.setTags(getApplicationContext(), taglist_set);
		}
	}

	private User getUser_2() {
		return SysCache.getUser();
	}

	private void save(RequestInformation information, HashMap<String, String> params) {
		// Sends a request for the given endpoint and parses the reply into a BaseResult. The data
		// callbacks below are empty, so the result is not acted on here.
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	public void savepushuid(String user_id, String channel_id) {
		// Push ids are sent only for a logged-in user with a token. The push user id goes into the
		// deviceid parameter.
		if (getUser_2() != null && getUser_2().getToken() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("deviceid", user_id);
			params.put("channel_id", channel_id);
			save(RequestInformation.SAVE_PUSH_BIND, params);
		}
	}

	/** 保存定位到的省市（XtomLocation在后台线程调用） */
	public void saveAddress(String province, String city) {
		if (getUser_2() != null && getUser_2().getToken() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("province", province);
			params.put("city", city);
			save(RequestInformation.SAVE_ADDRESS, params);
		}
	}

	/** 上报本次使用时长 */
	@Override
	public void saveTime() {
		if (getUser_2() != null && getUser_2().getToken() != null) {
			SysCache.endTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			// Duration in whole seconds, truncated: a startTime of 1,000,000 ms and an endTime of
			// 1,095,500 ms give "95".
			params.put("duration", String.valueOf((SysCache.endTime - SysCache.startTime) / 1000));
			params.put("store_name", "应用宝");
			params.put("mobile_type", getMobileType(Build.MANUFACTURER));
			save(RequestInformation.SAVE_USE_TIME, params);
			// Zeroing startTime lets the next onResume start a new session.
			SysCache.startTime = 0;
		}
	}

	private String getMobileType(String value) {
		// keys and names are parallel arrays. Matching uses case-sensitive substrings and the
		// first hit wins, so "Xiaomi" maps to 小米 but "xiaomi" falls through to 其他.
		String[] keys = { "samsung", "Xiaomi", "HUAWEI", "ZTE", "Lenovo", "Haier", "HTC" };
		String[] names = { "三星", "小米", "华为", "中兴", "联想", "海尔", "HTC" };
		for (int i = 0; i < keys.length; i++) {
			if (value.contains(keys[i])) {
				return names[i];
			}
		}
		return "其他";
	}

	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background.
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Foreground means a process named after this package that has IMPORTANCE_FOREGROUND.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every fragment this activity has added, or recovered after recreation. toogleFragment hides
	 * all of them except the target, and nothing is ever removed.
	 */
	private List<Fragment> mAdded = new ArrayList<Fragment>();

	/** 切换Fragment：没有就创建，其他的隐藏 */
	public void toogleFragment(Class<? extends Fragment> fragmentClass) {
		FragmentManager manager = getSupportFragmentManager();
		String tag = fragmentClass.getName();
		FragmentTransaction transaction = manager.beginTransaction();
		// Pages are tagged with their class name, so toogleFragment creates each page class at
		// most once and a hidden page keeps its state.
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				// Pages are built through their public no-argument constructor.
				fragment = fragmentClass.newInstance();
				transaction.add(R.id.content_frame, fragment, tag);
				mAdded.add(fragment);
			} catch (Exception e) {
			}
		}
		for (Fragment f : mAdded) {
			if (!f.equals(fragment)) {
				transaction.hide(f);
			}
		}
		transaction.show(fragment);
		transaction.commit();
		// The pane is closed after every switch, so choosing a menu entry returns the user to the
		// content.
		slidingPaneLayout.closePane();
	}

	/** 标签页里的ViewPager，优先于侧滑菜单横滑 */
	public void setTargetView(View v) {
		slidingPaneLayout.setTargetView(v);
	}

	/**
	 * Sums unread counts over the cached sessions; an empty cache gives 0.
	 */
	public int getUnReaderCount() {
		int count = 0;
		for (ChatSession cs : SysCache.getChatS()) {
			count += cs.getUnreadCount(mContext);
		}
		return count;
	}

	/** 刷新消息标签上的未读数 */
	public void initMsgButton() {
		int count = getUnReaderCount();
		msgCount.setText(String.valueOf(count));
		// A count of 0 hides the badge instead of showing "0".
		msgCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the clicked tab is fully highlighted and the rest are dimmed. Menu entries use
		// their own listeners, so opening a menu page leaves the tab highlight unchanged.
		for (ChangeFragmentByView indicator : mTabIndicator) {
			indicator.setIconAlpha(indicator == v ? 1.0f : 0);
		}
		switch (v.getId()) {
		case R.id.id_indicator_one:
			toogleFragment(MFirstpageFragment.class);
			break;
		case R.id.id_indicator_two:
			// Every tab except the first also logs a Umeng event.
			MobclickAgent.onEvent(this, "topic");
			toogleFragment(MTopicFragment.class);
			break;
		case R.id.id_indicator_three:
			MobclickAgent.onEvent(this, "mother");
			toogleFragment(MMotherFragment.class);
			break;
		case R.id.id_indicator_four:
			MobclickAgent.onEvent(this, "message");
			toogleFragment(MMessageFragment.class);
			break;
		case R.id.id_indicator_five:
			MobclickAgent.onEvent(this, "center");
			toogleFragment(MCenterFragment.class);
			break;
		}
	}

	@Override
	protected void findView() {
		// The order of these ids fixes the mTabIndicator indices used elsewhere.
		int[] ids = { R.id.id_indicator_one, R.id.id_indicator_two,
				R.id.id_indicator_three, R.id.id_indicator_four, R.id.id_indicator_five };
		for (int id : ids) {
			mTabIndicator.add((ChangeFragmentByView) findViewById(id));
		}
		msgCount = (TextView) findViewById(R.id.msg_count);
		slidingPaneLayout = (XtomSlidingPaneLayout) findViewById(R.id.drawer_layout);
	}

	@Override
	protected void setListener() {
		for (ChangeFragmentByView indicator : mTabIndicator) {
			indicator.setOnClickListener(this);
		}
		findViewById(R.id.menu_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingPaneLayout.openPane();
			}
		});
		for (int i = 0; i < menuIds.length; i++) {
			// asSubclass throws ClassCastException at setup if a menuPages entry is not a
			// Fragment. The variable is final so each listener keeps its own page.
			final Class<? extends Fragment> page = menuPages[i].asSubclass(Fragment.class);
			findViewById(menuIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toogleFragment(page);
				}
			});
		}
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes an open menu. Otherwise two presses less than 2000 ms apart exit: a
		// press at t shows the hint, a press at t+1500 calls finishAll, and a press at t+2500
		// shows the hint again.
		if (slidingPaneLayout.isOpen()) {
			slidingPaneLayout.closePane();
		} else if (System.currentTimeMillis() - time >= 2000) {
			XtomToastUtil.showShortToast(mContext, "再按一次返回键退出程序");
			time = System.currentTimeMillis();
		} else {
			XtomActivityManager.finishAll();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {

	}

	/** 环信新消息：存会话并通知列表与未读数 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// abortBroadcast stops this ordered broadcast from reaching receivers of lower
			// priority.
			abortBroadcast();
			String msgId = intent.getStringExtra("msgid");
			String username = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			EMChatManager.getInstance().getConversation(username);
			String nickname = null;
			String avatar = null;
			String packdetail_id = null;
			String chatservice_type = null;
			try {
				// These are custom attributes carried by the message. If reading one throws, the
				// attributes not yet read stay null.
				chatservice_type = message.getStringAttribute("chatservice_type");
				packdetail_id = message.getStringAttribute("packdetail_id");
				nickname = message.getStringAttribute("nickname");
				avatar = message.getStringAttribute("avatar");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			int pack_id = Integer.parseInt(packdetail_id);
			// The session key joins sender, service type and package id, so sender "u100", type
			// "3" and package "5" give "u100_3_5". parseInt normalizes the type, so "03" also
			// gives 3.
			String user_name = username + "_" + Integer.parseInt(chatservice_type) + "_" + pack_id;
			// Records which session this message id belongs to, once per id.
			if (!mClient.isExistChat_M(msgId)) {
				mClient.insertChat_M(msgId, user_name);
			}
			// A session is looked up in the memory cache first, then in the database, and is
			// created only when neither has it.
			if (!SysCache.isExist(user_name)) {
				if (mClient.isExist(user_name)) {
					SysCache.addChatSession(mClient.getChatAboutChatter(user_name));
				} else {
					// 系统消息按packdetail_id命名
					if ("3".equals(chatservice_type)) {
						// Ids not listed here get no nickname; 14 and 15 share one name.
						switch (pack_id) {
						case 1:
							nickname = "系统提醒";
							break;
						case 3:
							nickname = "帖子回复";
							break;
						case 5:
							nickname = "加入专题";
							break;
						case 7:
							nickname = "妈咪评价";
							break;
						case 11:
							nickname = "推荐热帖";
							break;
						case 12:
							nickname = "关注提醒";
							break;
						case 14:
						case 15:
							nickname = "跟踪处理";
							break;
						case 16:
							nickname = "患者提醒";
							break;
						case 80:
							nickname = "推送帖子";
							break;
						default:
							nickname = null;
							break;
						}
					}
					// A new session goes to both the database and the cache, so later messages
					// find it through either lookup.
					ChatSession cs = new ChatSession(user_name, nickname,
							chatservice_type, packdetail_id, avatar);
					mClient.insert(cs);
					SysCache.addChatSession(cs);
				}
			}
			// The "action_msg" broadcast goes out for every message, new session or not, and the
			// badge is recounted.
			sendBroadcast(new Intent("action_msg"));
			initMsgButton();
		}
	}
}
