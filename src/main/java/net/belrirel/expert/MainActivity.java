/*
 * Main screen of the app. Four tab indicators switch fragments inside one content frame; each
 * fragment is tagged with its class name and is hidden or shown rather than replaced. onCreate
 * registers three broadcast receivers, for new chat messages, push binding and topic creation, and
 * onDestroy unregisters them. Requests go out through getDataFromServer and come back in
 * callBackForGetDataSuccess, keyed by task id; the topic-list result decides what the third tab
 * shows. Session timing and chat sessions are shared through SysCache: onResume starts timing and
 * onStop reports the duration once the app leaves the foreground.
 */
package net.belrirel.expert;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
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
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.fragment.ECenterFragment;
import net.belrirel.expert.fragment.ECreateTopicFragment;
import net.belrirel.expert.fragment.ECreateTopicSucessFragment;
import net.belrirel.expert.fragment.EFirstServiceFragment;
import net.belrirel.expert.fragment.EMyTopicFragment;
import net.belrirel.expert.fragment.EPatientFragment;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.DynamicCount;
import net.belrirel.model.entity.Topic;
import net.belrirel.model.entity.User;
import net.belrirel.mother.ChangeFragmentByView;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 主界面
 */
@SuppressLint("NewApi") 
public class MainActivity extends XtomFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,ActiveTimeListener {

	 /**
	  * Its adapter is built in initDatas over mTabs; onClick and onPageScrolled keep its page
	  * index in step with the tab indicators.
	  */
	 private ViewPager mViewPager;   
	    private FragmentPagerAdapter mAdapter;
	   
	    //用于对Fragment进行管理
	    private List<Fragment> mTabs = new ArrayList<Fragment>();

		/**
		 * Filter and receiver for the push-binding broadcasts, which are routed to handleEvent.
		 */
		private IntentFilter mFilter;
		private BroadcastReceiver mReceiver;

		/**
		 * Listens on the chat manager's new-message action; handled by
		 * NewMessageBroadcastReceiver.
		 */
		IntentFilter intentFilter;
		NewMessageBroadcastReceiver msgReceiver;

		/**
		 * Time of the last back press, in milliseconds; onKeyBack compares against it for its
		 * two-second exit window.
		 */
		private long time;
		private UpGrade upGrade;
		private HuanXinChatDBClient mClient;
		int notice;
		int zixun;
		int apply;
		int replay;
		int newblog;
		int active;
		/**
		 * Dynamic count string from the most recent GET_DYNAMIC_COUNT result.
		 */
		String count1;
		private DynamicCount dycount;
		private Handler handleMsg;
		/**
		 * Startup order matters: initDatas must create mAdapter before setAdapter runs, receivers
		 * are registered once here and released in onDestroy, and the first tab is shown last.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.e_activity_main);
			super.onCreate(savedInstanceState);
			// After recreation the fragment manager restores fragments under their class-name
			// tags, but mAdded starts empty. Re-collecting them lets toogleFragment hide them;
			// otherwise a restored fragment could stay visible over the selected one.
			if (savedInstanceState != null) {
				for (Class<?> restoredClass : new Class<?>[] { EFirstServiceFragment.class, EPatientFragment.class,
						ECenterFragment.class, EMyTopicFragment.class, ECreateTopicFragment.class,
						ECreateTopicSucessFragment.class }) {
					Fragment restored = getSupportFragmentManager().findFragmentByTag(restoredClass.getName());
					if (restored != null) {
						mAdded.add(restored);
					}
				}
			}

			msgReceiver = new NewMessageBroadcastReceiver();
			intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			mClient=HuanXinChatDBClient.get(mContext);
			handleMsg = new Handler();
			//接收创建话题成功广播
			mFilter2 = new IntentFilter("CreateTopicSunccess");
			// A newly created topic triggers a topic-list refresh, and the refreshed list then
			// picks the fragment for the third tab.
			mReceiver2 = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent2(intent);
				}
			};
			
			mViewPager = (ViewPager) findViewById(R.id.id_viewpager);   
		     
		    // Creates mAdapter and wires the tab indicators; it must come before setAdapter below.
		    initDatas();
		    mViewPager.setAdapter(mAdapter);
		    mViewPager.setOnPageChangeListener(this);
			
			init();
			upGrade = new UpGrade(this);
			mFilter = new IntentFilter("net.belrirel.baidupush.userId");
			mFilter.addAction("net.belrirel.baidupush.msg");
			
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			// Each of the three receivers registered here is unregistered in onDestroy.
			registerReceiver(msgReceiver, intentFilter);
			registerReceiver(mReceiver, mFilter);
			registerReceiver(mReceiver2, mFilter2);

			// When the push service is not yet bound, binding starts and its ids arrive later as
			// the "net.belrirel.baidupush.userId" broadcast handled by handleEvent. When it is
			// already bound, the stored ids are sent to the server and tags are synced at once.
			if (!Utils.hasBind(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(),
						0,
						Utils.getMetaValue(this, "api_key"));
			} else {
				String userid = Utils.getuid(getApplicationContext());
				String channelid = Utils.getcid(getApplicationContext());
				savepushuid(userid, channelid); // 更新百度userid到服务器
				settags();
			}
			toogleFragment(EFirstServiceFragment.class, null);
		}


		
		/**
		 * A startTime of 0 means saveTime has reported the previous period, or none has started. A
		 * new period begins here, and clearing endTime lets onStop report again. The chat cache is
		 * then refreshed and the unread total is rebroadcast.
		 */
		@Override
		protected void onResume() {
			if(SysCache.startTime==0){//如果已经回收，进入新的activity，开始计时
				SysCache.startTime=System.currentTimeMillis();
				SysCache.endTime=0;
			}
			
			super.onResume();
			
		    SysCache.setChats();
		    
		    sendMessage();
			leftInRightOut();
			
			MobclickAgent.onResume(this);
			
			// 检查版本更新
			upGrade.check();

			if (mFilter == null) {
				mFilter = new IntentFilter("net.belrirel.baidupush.userId");
				mFilter.addAction("net.belrirel.baidupush.msg");
				log_e("mFilter ==null");
			}
			if (mReceiver == null) {
				mReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						handleEvent(intent);
					}
				};
			}
			
			
			
		}
		/**
		 * Sums the unread counts over the cached chat sessions, so an empty cache gives 0.
		 * sendMessage broadcasts this total.
		 */
		public int getUnReaderCount() {
			int count = 0;
			List<ChatSession> list = SysCache.getChatS();
			for (int i = 0; i < list.size(); i++) {
				ChatSession cs = list.get(i);

				count += cs.getUnreadCount(mContext);
			}
			return count;
		}
		/**
		 * Paired with MobclickAgent.onResume in onResume.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		/**
		 * Sends a request only when flag is set or at least 3 minutes (180000 ms) have passed
		 * since SysCache.dynamicTime. For example, with the last request at 10:00:00 and now
		 * 10:02:59, del is 179000 and nothing is sent. The timestamp is updated when the request
		 * is issued, not when it succeeds.
		 */
		private void getDynamicCount(boolean flag) {
			long nowtime=System.currentTimeMillis();
			long del=nowtime-SysCache.dynamicTime;
			if (flag||del>=3*60*1000) {
				String request_time = XtomSharedPreferencesUtil.get(this,"request_time");
				// With no stored request time, a fixed all-zero timestamp is sent instead.
				if (isNull(request_time)) {
					request_time = "0000-00-00 00:00:00";
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", SysCache.getUser().getToken());
				params.put("request_time", request_time);
				RequestInformation information = RequestInformation.GET_DYNAMIC_COUNT;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						// The result is a list wrapper; callBackForGetDataSuccess reads only its
						// first element.
						return new MResult<DynamicCount>(jsonObject) {
							@Override
							public DynamicCount parse(JSONObject jsonObject)
									throws DataParseException {
								return new DynamicCount(jsonObject);
							}
						};
					}
				});
				SysCache.dynamicTime = nowtime;
			}
		}

		private BroadcastReceiver mReceiver2;
		private IntentFilter mFilter2;
		/**
		 * Latest topic list from the server, replaced by each GET_TOPIC_LIST result.
		 */
		private ArrayList<Topic> topics = new ArrayList<Topic>();
		/**
		 * True when the last "刷新" refresh with keytype "6" returned at least one topic;
		 * goFristPage branches on it.
		 */
		private boolean flag = false;
		
		/**
		 * After a topic is created, the list is fetched again, and its callback calls goFristPage.
		 */
		private void handleEvent2(Intent intent) {
			String action = intent.getAction();
			if("CreateTopicSunccess".equals(action)){
				getCreatTopics("刷新",0);
			}
		}
			/**
			 * Scans the topics in order, and the first one with checktype "2" or "1" decides the
			 * result. "2" opens EMyTopicFragment with that topic's id, title and image; "1" opens
			 * ECreateTopicSucessFragment. If flag is true but no topic matches, nothing changes.
			 * With no topics, the create-topic fragment is shown.
			 */
			public void goFristPage(){
				if(flag){
					for (int i = 0; i < topics.size(); i++) {
						if ("2".equals(topics.get(i).getChecktype())) {
							//审核通过
							Bundle bundle = new Bundle();
							bundle.putString("topic_id", topics.get(i).getId());
							bundle.putString("topic_name", topics.get(i).getTitle());
							bundle.putString("topic_avatar", topics.get(i).getImgurl());
							toogleFragment(EMyTopicFragment.class, bundle);
							return;
						}else if("1".equals(topics.get(i).getChecktype())){
							//审核中
							toogleFragment(ECreateTopicSucessFragment.class, null);
							return;
						}
				}
				}else{
					toogleFragment(ECreateTopicFragment.class, null);
				}
			}
		/**
		 * Asks for the current user's own topics: keytype "6" with the user id as keyid, listtype
		 * "1", at the given page. The description travels with the task so the callback can
		 * recognise refresh requests.
		 */
		public void getCreatTopics(String description,int current_page) {
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("token", getUser_2().getToken());
			params.put("keytype", "6");
			params.put("keyid", getUser_2().getId());
			params.put("listtype", "1");
			params.put("current_page", String.valueOf(current_page));
			RequestInformation information = RequestInformation.GET_TOPIC_LIST;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params,description) 
			{  
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException 
				{
					return new MResult<Topic>(jsonObject) {
						@Override
						public Topic parse(JSONObject jsonObject)
								throws DataParseException {
							return new Topic(jsonObject);
						}
					};
				}
			});
		}

		/**
		 * The userId action carries the push user id and channel id, which are saved to the server
		 * before tags are synced. The msg action is accepted but has no handling.
		 */
		private void handleEvent(Intent intent) {
			String action = intent.getAction();
			if ("net.belrirel.baidupush.userId".equals(action)) {

				String userid = intent.getStringExtra("userId");
				String channelid = intent.getStringExtra("channelid");
				savepushuid(userid, channelid); // 更新百度userid到服务器
				settags();
			} else if ("net.belrirel.baidupush.msg".equals(action)) {

			}

		}

		/**
		 * 根据当前用户的标签增删推送标签
		 */
		private void settags() {
			// Syncs push tags against the comma-separated tag string saved at the last login. For
			// example, with old "a,b" and now "b,c", taglist_del is [a] and taglist_set is [c]. A
			// null or empty string gives an empty list. Duplicates are kept, so old "a,a" with an
			// empty current tag string deletes [a,a].
			User user = getUser_2();
			if (user != null) {
				ArrayList<String> taglist_set = new ArrayList<String>();
				ArrayList<String> taglist_del = new ArrayList<String>();
				String oldtags = XtomSharedPreferencesUtil.get(mContext, "tags"); // 上一次登录时的标签
				String nowtag = user.gettag(); // 当前登录的标签
				String[] taglist_old = null;
				String[] taglist_now = null;
				if (!isNull(oldtags)) {
					taglist_old = oldtags.split(",");
				}
				if (!isNull(nowtag)) {
					taglist_now = nowtag.split(",");
				}
				int i = 0;
				int j = 0;
				int old_num = 0;
				int now_num = 0;
				if (taglist_old != null) {
					old_num = taglist_old.length;
				}
				if (taglist_now != null) {
					now_num = taglist_now.length;
				}
				// Old tags missing from the current list are collected for deletion.
				for (i = 0; i < old_num; i++) {
					String olds = taglist_old[i];
					boolean found = false;
					for (j = 0; j < now_num; j++) {
						String news = taglist_now[j];
						if (news.equals(olds)) { // 标签一致
							found = true;

							break;
						}
					}

					if (!found) {
						taglist_del.add(olds); // 上一次登录的标签，这一次登录的时候没有发现的标签
					}
				}
				// Current tags missing from the old list are collected for adding.
				for (j = 0; j < now_num; j++) {
					String news = taglist_now[j];
					boolean found = false;
					for (i = 0; i < old_num; i++) {
						String olds = taglist_old[i];
						if (olds.equals(news)) { // 标签一致
							found = true;

							break;
						}
					}
					if (!found) {
						taglist_set.add(news); // 上一次登录的标签，这一次登录的时候新加的标签
					}
				}

				// Saved before the push calls, so the next comparison uses this login's tags
				// whatever the push calls do. Empty lists skip their push call.
				XtomSharedPreferencesUtil.save(mContext, "tags", nowtag); // 保存本次登录的标签
				if (taglist_del.size() > 0) {
					log_w("taglist_del size=" + taglist_del.size());
					PushManager.delTags(getApplicationContext(), taglist_del); // 删除标签
				}
				if (taglist_set.size() > 0) {
					log_w("taglist_set size=" + taglist_set.size());
					PushManager.setTags(getApplicationContext(), taglist_set);// 设置标签.
				}
			}
		}
		/**
		 * Current user from SysCache; callers here test it for null before using its token.
		 */
		private User getUser_2() {
			return SysCache.getUser();

		}

		@Override
		protected void onDestroy() {
			// Releases the three receivers registered in onCreate.
			unregisterReceiver(msgReceiver);
			unregisterReceiver(mReceiver);
			unregisterReceiver(mReceiver2);
			super.onDestroy();
		}
		
		/**
		 * Sends the push user id, as "deviceid", and the channel id to the server. The request is
		 * skipped while there is no user or token.
		 */
		public void savepushuid(String user_id, String channel_id) {
			if(getUser_2()!=null&&getUser_2().getToken()!=null){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("deviceid", user_id);
				params.put("channel_id", channel_id);
				RequestInformation information = RequestInformation.SAVE_PUSH_BIND;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		}
		



		@Override
		protected void findView() {

		}

		@Override
		protected void getExras() {

		}

		/**
		 * Starts ChatService and initialises the sharing SDK; initFragmentIndicator has no body.
		 */
		private void init() {
			Intent it = new Intent(mContext, ChatService.class);
			startService(it);

			initFragmentIndicator();
			ShareSDK.initSDK(mContext);
		}

		/**
		 * Every fragment this activity has added or restored; toogleFragment hides all of these
		 * except its target.
		 */
		private List<Fragment> mAdded = new ArrayList<Fragment>();

		/**
		 * Looks the fragment up by its class-name tag and creates it through its no-argument
		 * constructor if absent. It then hides every other fragment in mAdded, shows the target
		 * and commits. Arguments are applied only on creation. For example, the first click on tab
		 * two creates EPatientFragment with doctor_id; later clicks reuse it with those first
		 * arguments and ignore the new bundle.
		 */
		public void toogleFragment(Class<? extends Fragment> fragmentClass,
				Bundle bundle) {
			FragmentManager manager = getSupportFragmentManager();
			String tag = fragmentClass.getName();
			FragmentTransaction transaction = manager.beginTransaction();
			Fragment fragment = manager.findFragmentByTag(tag);
			if (fragment == null) {
				try {
					fragment = fragmentClass.newInstance();
					fragment.setArguments(bundle);
					transaction.add(R.id.content_frame, fragment, tag);
					mAdded.add(fragment);

				} catch (Exception e) {
				}
			} 
			List<Fragment> fragments = mAdded;
			if (fragments != null) {
				for (Fragment f : fragments) {
					if (!f.equals(fragment)) {
						transaction.hide(f);
					}
				}
			}
			transaction.show(fragment);
			transaction.commit();
		}

		  /**
	     * 初始化当前数据
	     */
		private void initDatas()
	    {
	        
	        // Page count and items come straight from mTabs.
	        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
	        {

	            @Override
	            public int getCount()
	            {
	                return mTabs.size();
	            }
	            
	    		@Override
	    		public Fragment getItem(int position)
	    		{
	    			return mTabs.get(position);
	    		}
	        };
	        
	    
	        initTabIndicator();
	    }
		  ///Tab标签
	    private List<ChangeFragmentByView> mTabIndicator = new ArrayList<ChangeFragmentByView>();

		/**
	     * 初始化Tab指示器
	     */
	    private void initTabIndicator()
	    {
	    	// Indicators one to four are stored at indices 0 to 3; onClick and onPageScrolled use
	    	// these indices.
	    	ChangeFragmentByView one = (ChangeFragmentByView) findViewById(R.id.id_indicator_one);
	    	ChangeFragmentByView two = (ChangeFragmentByView) findViewById(R.id.id_indicator_two);
	    	ChangeFragmentByView three = (ChangeFragmentByView) findViewById(R.id.id_indicator_three);
	    	ChangeFragmentByView four = (ChangeFragmentByView) findViewById(R.id.id_indicator_four);
	        
	        mTabIndicator.add(one);
	        mTabIndicator.add(two);
	        mTabIndicator.add(three);
	        mTabIndicator.add(four);
	        //注册点击事件
	        one.setOnClickListener(this);
	        two.setOnClickListener(this);
	        three.setOnClickListener(this);
	        four.setOnClickListener(this);
	        
	        //设置默认tab
	        one.setIconAlpha(1.0f);
	    }


	    private void initFragmentIndicator()
	    {
	    }

	    /**
	     * All tab icons are dimmed first, then the clicked tab is lit and the pager moves to the
	     * same index without animation. The third tab does not switch fragments directly: showFir
	     * requests the topic list, and goFristPage later chooses the fragment from the callback.
	     */
	    @Override
	    public void onClick(View v)
	    {
	        resetOtherTabs();

	        switch (v.getId())
	        {
	        case R.id.id_indicator_one:
	            MobclickAgent.onEvent(this, "message");
	            toogleFragment(EFirstServiceFragment.class, null);
	            mTabIndicator.get(0).setIconAlpha(1.0f);
	            mViewPager.setCurrentItem(0, false);
	            break;
	        case R.id.id_indicator_two:
	        {
	            MobclickAgent.onEvent(this, "topic");
	            Bundle bundle = new Bundle();
	            bundle.putString("doctor_id", SysCache.getUser().getId());
	            toogleFragment(EPatientFragment.class, bundle);
	            mTabIndicator.get(1).setIconAlpha(1.0f);
	            mViewPager.setCurrentItem(1, false);
	            break;
	        }
	        case R.id.id_indicator_three:
	            MobclickAgent.onEvent(this, "topic");
	            MobclickAgent.onEvent(this, "Influence");
	            showFir();
	            mTabIndicator.get(2).setIconAlpha(1.0f);
	            mViewPager.setCurrentItem(2, false);
	            break;
	        case R.id.id_indicator_four:
	            MobclickAgent.onEvent(this, "mother");
	            toogleFragment(ECenterFragment.class, null);
	            mTabIndicator.get(3).setIconAlpha(1.0f);
	            mViewPager.setCurrentItem(3, false);
	            break;
	        default:
	            break;
	        }
	    }

	    /**
	     * 重置所有Tab的图标透明度
	     */
	    private void resetOtherTabs()
	    {
	        // Alpha 0 dims every indicator before one is lit again.
	        for (int i = 0; i < mTabIndicator.size(); i++)
	        {
	            mTabIndicator.get(i).setIconAlpha(0);
	        }
	    }

	    @Override
	    public void onPageScrollStateChanged(int state)
	    {
	    }

	    /**
	     * A positive offset means the pager is between position and position + 1, so their icons
	     * cross-fade. For example, position 1 with offset 0.3 sets tab 1 to 0.7 and tab 2 to 0.3.
	     */
	    @Override
	    public void onPageScrolled(int position, float positionOffset,
	            int positionOffsetPixels)
	    {
	        if (positionOffset > 0)
	        {
	            ChangeFragmentByView left = mTabIndicator.get(position);
	            ChangeFragmentByView right = mTabIndicator.get(position + 1);
	            System.out.println("滑动测试");
	            left.setIconAlpha(1 - positionOffset);
	            right.setIconAlpha(positionOffset);
	        }
	        System.out.println("外层——滑动测试");
	    }

	    @Override
	    public void onPageSelected(int position)
	    {
	    }

		/** 上报本次使用时长 */
		@Override
		public void saveTime() {
			// Reports elapsed time in whole seconds, truncated by integer division: start 1000000
			// ms and end 1095500 ms send "95". Setting endTime makes onStop skip further reports,
			// and resetting startTime to 0 lets onResume begin a new period. Nothing is sent
			// without a user and token.
			if(getUser_2()!=null&&getUser_2().getToken()!=null){
				SysCache.endTime=System.currentTimeMillis();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				String duration = String.valueOf((SysCache.endTime-SysCache.startTime)/1000);
				params.put("duration", duration);
				params.put("store_name", "应用宝");
				params.put("mobile_type", getMobileType(Build.MANUFACTURER));
				RequestInformation information = RequestInformation.SAVE_USE_TIME;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
				SysCache.startTime=0;
			}
		}

		/**
		 * Checks the manufacturer string with case-sensitive contains tests in the listed order,
		 * so the first match wins; anything unmatched gets the fallback label.
		 */
		private String getMobileType(String value) {
			println(value);
			String type;
			if (value.contains("samsung")) {
				type = "三星";
			} else if (value.contains("Xiaomi")) {
				type = "小米";
			} else if (value.contains("HUAWEI")) {
				type = "华为";
			} else if (value.contains("ZTE")) {
				type = "中兴";
			} else if (value.contains("Lenovo")) {
				type = "联想";
			} else if (value.contains("Haier")) {
				type = "海尔";
			} else if (value.contains("HTC")) {
				type = "HTC";
			} else {
				type = "其他";
			}
			return type;
		}

		/**
		 * Two presses within 2000 ms exit. The first press shows a toast and records the time; a
		 * second press inside the window stops the sharing SDK and finishes all tracked
		 * activities. time starts at 0, so the first press always shows the toast. Returning true
		 * consumes the key.
		 */
		@Override
		protected boolean onKeyBack() {
			if (System.currentTimeMillis() - time >= 2000) {
				XtomToastUtil.showShortToast(mContext, "再按一次返回键退出程序");
				time = System.currentTimeMillis();
			} else {
				ShareSDK.stopSDK(this);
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
			// Results are dispatched by task id.
			switch (netTask.getId()) {
				case TaskConstant.GET_DYNAMIC_COUNT: {
					// 获取动态变化数量的监听回调
					MResult<DynamicCount> dynamicResult = (MResult<DynamicCount>) result;
					// Only the first parsed object is used.
					dycount = dynamicResult.getObjects().get(0);
					count1=dycount.getDynamic_count();
					log_w("count1-->"+count1);
					
					break;
				}
				case TaskConstant.GET_TOPIC_LIST: {
					// 获取当前登录用户建的话题列表
					MResult<Topic> cResult = (MResult<Topic>) result;
					// flag is recomputed only for "刷新" requests, and every call made in this class
					// passes that description. goFristPage then runs on the new list.
					topics = cResult.getObjects();
					if("刷新".equals(netTask.getDescription())){
						String keytype = netTask.getParams().get("keytype");
						if("6".equals(keytype)&&topics.size()>0){
							flag = true;
						}else{
							flag = false;
						}
					}
					goFristPage();
					break;
				}
			}
		}

	    @Override
		protected void setListener() {

	    }

		@Override
		protected void onStop() {
			// Reports usage only when the app has left the foreground and this period has not been
			// reported. Moving to another of the app's own activities keeps it in the foreground,
			// so nothing is sent then.
			if (!isAppOnForeground()&& SysCache.endTime==0) {// app进入后台
				saveTime();
			}

			super.onStop();
			rightInLeftOut();
		}
		public boolean isAppOnForeground() {
			// Returns a list of application processes that are running on the
			// device

			ActivityManager activityManager = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// A process counts only if its name equals the package name and its importance is
			// IMPORTANCE_FOREGROUND. A null process list is treated as background.
			String packageName = getApplicationContext().getPackageName();

			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			if (appProcesses == null){
				return false;
			}
			boolean result = false;
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// The name of the process that this object is associated with.
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
			return result;
		}
	    /**
	     * Transition for screens coming back; also applied in onResume and finish.
	     */
	    public void leftInRightOut() {
	    	overridePendingTransition(R.anim.left_in, R.anim.right_out);
	    }
	    
	    public void rightInLeftOut() {
	    	overridePendingTransition(R.anim.right_in, R.anim.left_out);
	    }
	    
	    @Override
	    public void finish() {
	    	super.finish();
	    	leftInRightOut();
	    }
	    
	    @Override
	    public void startActivityForResult(Intent intent, int requestCode) {
			super.startActivityForResult(intent, requestCode);
	    	// When hosted inside a parent activity, the transition is applied on the parent
	    	// instead of on this activity.
	    	if (getParent() != null) {
	    		getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	    	} else {
		    	rightInLeftOut();
	    	}
	    }
	    @Override
	    public void startActivity(Intent intent) {
			super.startActivity(intent);
	    	// Same parent-aware transition as startActivityForResult.
	    	if (getParent() != null) {
	    		getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	    	} else {
		    	rightInLeftOut();
	    	}
	    }
	    /**
	     * 刷新话题列表
	     */
	    public void setMessCount(){
			// Runs the same topic-list refresh as showFir; the result reaches goFristPage through
			// the callback.
			getCreatTopics("刷新",0);
	    }
		/** 更改接收新消息条数 */
		public void sendMessage() {
			// Broadcasts the current unread total so other components can update their counts.
			Intent it = new Intent();
			it.setAction("net.belrirel.doctor.msg");
			it.putExtra("count", getUnReaderCount());
			sendBroadcast(it);
		}

		public void showFir(){
			// Used by the third tab; the fragment is chosen only after the topic list returns.
			getCreatTopics("刷新",0);

		}
		/**
		 * Handles each incoming chat message. It records the message id, makes sure a chat session
		 * exists in the cache and database, and then broadcasts a list refresh and the unread
		 * total.
		 */
		private class NewMessageBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// For an ordered broadcast, this stops delivery to lower-priority receivers.
				abortBroadcast();

				String msgId = intent.getStringExtra("msgid");
				String username = intent.getStringExtra("from");

				EMMessage message = EMChatManager.getInstance().getMessage(msgId);
				//获取会话
				EMChatManager.getInstance().getConversation(username);

				String nickname = null;
				String avatar = null;
				String packdetail_id = null;
				String chatservice_type = null;
				try {
					chatservice_type = message.getStringAttribute("chatservice_type");
					packdetail_id = message.getStringAttribute("packdetail_id");
					nickname = message.getStringAttribute("nickname");
					avatar = message.getStringAttribute("avatar");

				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				log_w("message-->"+message.toString()+"-"+chatservice_type+"-"+packdetail_id+"-"+nickname+"-"+avatar);

				log_w( "receive-->activity");
				// The session key joins the sender, the parsed service type and the parsed pack id
				// with underscores. Parsing normalises the numbers: sender "u1", type "3", pack
				// "05" gives "u1_3_5".
				int service_type = Integer.parseInt(chatservice_type);
				int pack_id = Integer.parseInt(packdetail_id);
				String user_name=username+"_"+service_type+"_"+pack_id;
				// Each message id is stored once; a repeated id is not inserted again.
				if(!mClient.isExistChat_M(msgId)) {
					mClient.insertChat_M(msgId,user_name);
				}
				// The cache is checked first, then the database. Only when both lack the key is a
				// new session created and written to both.
				if (!SysCache.isExist(user_name)) {
					if (mClient.isExist(user_name)) {
						ChatSession chatS = mClient.getChatAboutChatter(user_name);
						SysCache.addChatSession(chatS);
					} else {
						String nick = null;
						ChatSession cs = null;
						// 更新对话列表 不存在则创建
						if ("3".equals(chatservice_type)) {
							// For service type "3", the session name comes from this pack-id
							// table; an unlisted pack id leaves it null. Other types use the
							// sender's nickname attribute.
							switch (pack_id) {
								case 1:
									nick="系统提醒";
									break;
								case 3:
									nick="帖子回复";
									break;
								case 5:
									nick="加入专题";
									break;
								case 7:
									nick="妈咪评价";
									break;
								case 11:
									nick="推荐热帖";
									break;
								case 12:
									nick="关注提醒";
									break;
								case 14:
								case 15:
									nick="跟踪处理";
									break;
								case 16:
									nick="患者提醒";
									break;
								case 80:
									nick="推送帖子";
									break;
							}
							cs = new ChatSession(user_name,nick, chatservice_type,packdetail_id, avatar);

						}else{
							cs = new ChatSession(user_name,nickname, chatservice_type,packdetail_id, avatar);

						}
						//添加数据库
						mClient.insert(cs);
						SysCache.addChatSession(cs);
					}
				}
				//发送广播通知ChatAdapter
				Intent it = new Intent("action_msg");
				sendBroadcast(it);
				//发送动态消息广播
				if(username.equals(username)){
					sendMessage();
				}
			}

		}
		
}
