/*
 * Robolectric tests of the mother's home feed, message centre, replies, followed dynamics,
 * contacts, doctor chat and hospital promotions, run on a screen 1600dp high so long lists lay out
 * more rows. Tests seed the server with newDoctor and newBlog and use act to send requests as
 * other users, so the app sees others' actions. waitCount polls the local FirPagDBClient counts
 * that pushed notices raise. Failure tests stop the server and restart it on the same port in
 * finally. The chat-service test starts ChatService itself and, in finally, waits for
 * ChatConnection to be null again.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.belrirel.chat.ChatConnection;
import net.belrirel.chat.ChatService;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.model.SysCache;
import net.belrirel.expert.MainActivity;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMessageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** Mother: home feed, message centre, replies, dynamics, contacts, chat, promotions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MotherHomeJobsTest extends AppTestBase {

	/**
	 * "2", "1" is the doctor pair for addUser. onlineflag "1" is what lets the feed test find him
	 * among online doctors.
	 */
	private static String newDoctor(String nickname) {
		String id = server.addUser(newMobile(), "123456", "2", "1", nickname);
		server.set("users", id, "doctorhospital", "北京协和医院", "doctordept", "儿科", "onlineflag", "1");
		return id;
	}

	private static String newBlog(String author, String headline, String content) {
		// Each blog gets its own topic row first, and the blog refers to it by topic_id.
		String topic = server.add("topics", "client_id", author, "title", "育儿问答", "content", "问答", "checkflag", "0");
		// Counters and flags start at 0, so the post carries no elite or top marking and no
		// counts.
		return server.add("blogs", "topic_id", topic, "client_id", author, "headline", headline, "content", content,
				"imgurl", "", "replycount", "0", "goodcount", "0", "favoritecount", "0", "iselite", "0", "istop", "0");
	}

	@Test
	public void homeFeedShowsPostsAndOnlineDoctorsAndOpensThem() throws Exception {
		String doctor = newDoctor("王明远");
		String blog = newBlog(doctor, "宝宝发烧怎么办", "多喝水，勤观察");
		Activity main = loginNewUser("1", "0");
		waitText(main, "宝宝发烧怎么办");
		waitText(main, "王明远");
		clickText(main, "宝宝发烧怎么办");
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(blog, it.getStringExtra("blog_id"));
		waitText(open(BlogInfoActivity.class, it), "多喝水，勤观察");
		clickText(main, "王明远");
		it = shadowOf(main).getNextStartedActivity();
		assertEquals(MDoctorHomePageActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(doctor, it.getStringExtra("client_id"));
		// a post of a later second comes with a pull to refresh
		Thread.sleep(1100);
		newBlog(doctor, "辅食添加顺序", "先米粉后蔬菜");
		RefreshLoadmoreLayout layout = find(main, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		// Calling the listener directly stands in for the user's pull gesture.
		layout.getOnStartListener().onStartRefresh(layout);
		// "1条" means exactly the one post added after the first load.
		waitText(main, "为你更新了1条数据");
		waitText(main, "辅食添加顺序");
	}

	/** Waits until the chat server's notice of that systype was counted n times. */
	private void waitCount(final String systype, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The row is keyed by "sys" and the systype and is null until the first such
				// notice is counted.
				FirPagCount c = FirPagDBClient.get(RuntimeEnvironment.getApplication()).select("sys", systype);
				// The stored count is compared as a number, so the wait ends only at exactly n.
				return c != null && Integer.valueOf(c.getCount()) == n;
			}
		});
	}

	@Test
	public void messageCentreCountsPushedNoticesAndOpensTheirScreens() throws Exception {
		Activity main = loginNewUser("1", "0");
		// the notice ring: any sound plays
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// the main screen starts the chat service, which logs her in to the chat server
		Intent started;
		// Skips other started services until ChatService's intent. The loop ends on null if none
		// is left.
		do
			started = shadowOf(main).getNextStartedService();
		while (started != null && !ChatService.class.getName().equals(started.getComponent().getClassName()));
		// create then startCommand runs the service as the system would on start.
		ServiceController<ChatService> service = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ChatConnection.getConnection() != null;
				}
			});
			String me = SysCache.getUser().getId(), blog = newBlog(me, "孕期饮食", "每天吃什么好");
			// Each reply by another mother raises the systype "3" count by one, checked after
			// each.
			act(server.addUser(newMobile(), "123456", "1", "0", "小红"), "system_service.php?action=save_reply", "blog_id", blog, "content", "多吃蔬菜");
			waitCount("3", 1);
			act(server.addUser(newMobile(), "123456", "1", "0", "小丽"), "system_service.php?action=save_reply", "blog_id", blog, "content", "多喝水");
			waitCount("3", 2);
			String doctor = newDoctor("王明远");
			String track = server.add("tracks", "client_id", me, "doctor_id", doctor, "status", "0", "intro", "黄疸", "content", "宝宝黄疸复查");
			// The doctor accepting the track sends the systype "15" notice.
			act(doctor, "doctor_service.php?action=deal_with_track", "track_id", track, "client_id", me, "status", "1");
			waitCount("15", 1);
			final Activity centre = open(MMessageActivity.class, new Intent());
			waitText(centre, "小丽回复了你的帖子");
			String texts = visibleTexts(centre);
			assertTrue(texts, texts.contains("回复\n小丽回复了你的帖子") && texts.contains("诊后跟踪处理"));
			// "\n2\n" is the unread count of the two replies, shown alone on its own line.
			assertTrue(texts, texts.contains("\n2\n"));
			clickText(centre, "小丽回复了你的帖子");
			next(ReplyActivity.class);
			// Opening the replies clears that count on the centre screen.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !visibleTexts(centre).contains("\n2\n");
				}
			});
			clickText(centre, "王明远同意了您的跟踪申请");
			next(MApplyTrackListActivity.class);
		} finally {
			// The service is destroyed even when the test fails, and the wait for a null
			// connection means no chat connection is left open after this test.
			service.destroy();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ChatConnection.getConnection() == null;
				}
			});
		}
	}

	@Test
	public void replyOfAnotherMotherToMyPostShowsUntilCleared() throws Exception {
		String mobile = newMobile();
		// Her mobile is kept so the test can log in as her later and read the replies to her post.
		String me = server.addUser(mobile, "123456", "1", "0", "小芳");
		String blog = newBlog(me, "孕期饮食", "每天吃什么好");
		// A second mother is logged in to reply through the post screen.
		loginNewUser("1", "0");
		Intent it = new Intent();
		it.putExtra("blog_id", blog);
		Activity post = open(BlogInfoActivity.class, it);
		waitText(post, "每天吃什么好");
		find(post, R.id.edittext, EditText.class).setText("多吃蔬菜水果");
		post.findViewById(R.id.button).performClick();
		// Waits until the reply's notice has reached the server before more replies are added.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.rows("notices").toString().contains("多吃蔬菜水果");
			}
		});
		String other = server.addUser(newMobile(), "123456", "1", "0", "小红");
		// Ten more replies make 11 in all. The first page holds the 10 newest, 追问9 down to 追问0, so
		// the first reply comes only with load more, at row 10.
		for (int i = 0; i < 10; i++)
			act(other, "system_service.php?action=save_reply", "blog_id", blog, "content", "追问" + i);
		login(mobile, "123456");
		final Activity replies = open(ReplyActivity.class, new Intent());
		// the tenth newest reply fills the first page; the first reply comes with the second
		RefreshLoadmoreLayout layout = find(replies, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		final ListView list = (ListView) layout.findViewById(R.id.listview);
		rowWith(list, "追问9");
		layout.getOnStartListener().onStartLoadmore(layout);
		rowWith(list, "多吃蔬菜水果");
		assertTrue(texts(row(list, 10)).contains("回复我的帖子 : 每天吃什么好"));
		// one reply deleted by a long press: the list starts again from the first page
		list.getChildAt(0).findViewById(R.id.layout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(row(list, 0)).contains("追问9");
			}
		});
		rowWith(list, "多吃蔬菜水果");
		assertEquals(10, list.getAdapter().getCount());
		// 清空 with confirmation removes every notice on the server and every row on screen.
		replies.findViewById(R.id.button_title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.rows("notices").toString().contains("多吃蔬菜水果");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !visibleTexts(replies).contains("多吃蔬菜水果");
			}
		});
		// a reply after the clearing comes with a pull to refresh
		act(other, "system_service.php?action=save_reply", "blog_id", blog, "content", "清空后的回复");
		layout.getOnStartListener().onStartRefresh(layout);
		waitText(replies, "清空后的回复");
	}

	/** 清空 after a full first page of replies turns load more off (a pull up over the emptied list crashed). */
	@Test
	public void clearingAFullPageOfRepliesTurnsLoadMoreOff() throws Exception {
		// The post's author is element 1 of mother()'s result, and this screen lists the replies
		// to that author's post.
		String blog = newBlog((String) mother()[1], "孕期饮食", "每天吃什么好");
		String other = server.addUser(newMobile(), "123456", "1", "0", "小红");
		// Ten replies make a full first page, so load more starts turned on.
		for (int i = 0; i < 10; i++)
			act(other, "system_service.php?action=save_reply", "blog_id", blog, "content", "追问" + i);
		final Activity replies = open(ReplyActivity.class, new Intent());
		RefreshLoadmoreLayout layout = find(replies, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		rowWith((ListView) layout.findViewById(R.id.listview), "追问0");
		// loadmoreable is a private field of the XtomRefreshLoadmoreLayout superclass, so it is
		// read by reflection.
		Field loadmoreable = XtomRefreshLoadmoreLayout.class.getDeclaredField("loadmoreable");
		loadmoreable.setAccessible(true);
		assertTrue((Boolean) loadmoreable.get(layout)); // a full first page
		replies.findViewById(R.id.button_title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the server rows and the screen rows must be gone before the flag is
				// checked.
				return server.rows("notices").isEmpty() && !visibleTexts(replies).contains("追问");
			}
		});
		assertFalse("load more is on over the emptied list", (Boolean) loadmoreable.get(layout));
	}

	@Test
	public void followedDoctorsAndMothersDynamicsShowOnTheirTabs() throws Exception {
		String doctor = newDoctor("赵子衡");
		String mother = server.addUser(newMobile(), "123456", "1", "0", "小雨");
		String blog = newBlog(doctor, "春季过敏预防", "少去花粉多的地方");
		server.add("dynamics", "client_id", doctor, "keytype", "11", "keyid", blog, "field0", "春季过敏预防", "field1", "育儿问答",
				"field2", "", "field3", "少去花粉多的地方");
		// The doctor publishing a service at fee 20 produces the dynamic shown as "服务价格  20.00元".
		act(doctor, "doctor_service.php?action=save_show_service", "packtype", "2", "totalcount", "3", "needfee", "20", "validdays", "30");
		// The followed mother's new topic belongs on the second tab, not the first.
		act(mother, "system_service.php?action=save_add_topic", "title", "同城妈妈圈", "content", "北京妈妈交流", "grouptype_id", "1",
				"group_name", "生活杂谈", "district_name", "北京市");
		Activity main = loginNewUser("1", "0");
		String me = SysCache.getUser().getId();
		// The relations are added after login, and the dynamics screen opened afterwards still
		// shows both followed users.
		server.add("relations", "client_id", me, "friendid", doctor, "friendtype", "1");
		server.add("relations", "client_id", me, "friendid", mother, "friendtype", "1");
		Activity dy = open(GuanzhuDyActivity.class, new Intent());
		waitText(dy, "少去花粉多的地方");
		waitText(dy, "服务价格  20.00元"); // a new service: a service row
		assertFalse(visibleTexts(dy).contains("同城妈妈圈"));
		clickText(dy, "春季过敏预防");
		assertEquals(blog, shadowOf(dy).getNextStartedActivity().getStringExtra("blog_id"));
		dy.findViewById(R.id.radiobutton_02).performClick();
		waitText(dy, "同城妈妈圈");
		waitText(dy, "#生活杂谈"); // a new topic: a topic row
		// a followed mother's avatar opens her home page
		ListView mothers = (ListView) ((ViewGroup) dy.findViewById(R.id.viewpager2)).getChildAt(1).findViewById(R.id.listview);
		row(mothers, "同城妈妈圈").findViewById(R.id.imageview).performClick();
		Intent home = shadowOf(dy).getNextStartedActivity();
		assertEquals(MMotherHomePageActivity.class.getName() + " " + mother, home.getComponent().getClassName() + " " + home.getStringExtra("client_id"));
	}

	/** A followed mother's new post joins the first page by its time, though ten newer posts fill the page. */
	@Test
	public void followedMothersNewPostIsMergedIntoTheFirstPage() throws Exception {
		String mother = server.addUser(newMobile(), "123456", "1", "0", "小溪");
		newBlog(mother, "宝宝出牙晚正常吗", "一岁前出牙都正常");
		String doctor = newDoctor("孙立言");
		// Ten doctor posts newer than hers fill the first page, so her post must be merged in by
		// time rather than arriving by count.
		for (int i = 0; i < 10; i++)
			newBlog(doctor, "育儿小贴士" + i, "内容");
		String mobile = newMobile();
		// The new mother follows 小溪 before logging in.
		server.add("relations", "client_id", server.addUser(mobile, "123456", "1", "0", "妈妈"), "friendid", mother, "friendtype", "1");
		Activity main = login(mobile, "123456");
		waitText(main, "育儿小贴士9");
		waitText(main, "宝宝出牙晚正常吗");
		// she posts again: a pull to refresh brings it (and its followed copy), and every row of the feed draws
		Thread.sleep(1100);
		newBlog(mother, "宝宝夜醒怎么办", "睡前少喂");
		RefreshLoadmoreLayout layout = find(main, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		layout.getOnStartListener().onStartRefresh(layout);
		// "2条" counts the new post and its copy from the followed source.
		waitText(main, "为你更新了2条数据");
		ListView feed = (ListView) layout.findViewById(R.id.listview);
		// Drawing every row by index makes any row that fails to bind throw here.
		for (int i = 0; i < feed.getAdapter().getCount(); i++)
			row(feed, i);
		waitText(main, "宝宝夜醒怎么办");
	}

	/** A feed whose first request fails shows its empty row, and the posts that a later page brings. */
	@Test
	public void feedShowsItsEmptyTextWhenTheServerIsDownAndPostsOnceItIsBack() throws Exception {
		String mobile = newMobile();
		server.addUser(mobile, "123456", "1", "0", "妈妈");
		// The server is stopped after login but before the main screen opens, so the feed's first
		// request fails.
		Intent it = started(sendLogin(mobile, "123456"));
		server.stop();
		Activity main;
		try {
			main = open(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
			waitText(main, "抱歉 目前\n没有数据");
		} finally {
			// Restarting on the same port lets the app reach the server again at its base address.
			// Being in finally, it runs even if the wait fails.
			server.start(server.getPort());
		}
		newBlog(server.addUser(newMobile(), "123456", "1", "0", "小溪"), "宝宝湿疹护理", "保湿为主");
		RefreshLoadmoreLayout layout = find(main, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		// A load-more request after the restart brings the post into the list that showed the
		// empty row.
		layout.getOnStartListener().onStartLoadmore(layout);
		waitText(main, "宝宝湿疹护理");
	}

	@Test
	public void contactsFromTheMessagesTabListFollowsAndFans() throws Exception {
		String doctor = newDoctor("钱文博");
		String fan = server.addUser(newMobile(), "123456", "1", "0", "小雪");
		Activity main = loginNewUser("1", "0");
		String me = SysCache.getUser().getId();
		server.add("relations", "client_id", me, "friendid", doctor, "friendtype", "1");
		// The reverse relation makes 小雪 a fan of the logged-in mother.
		server.add("relations", "client_id", fan, "friendid", me, "friendtype", "1");
		main.findViewById(R.id.id_indicator_four).performClick();
		// Runs pending main-looper work so the messages tab is shown before its contacts button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_contacts).performClick();
		Activity contacts = next(LianXiActivity.class);
		waitText(contacts, "钱文博");
		clickText(contacts, "钱文博");
		Intent home = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MDoctorHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(doctor, home.getStringExtra("client_id"));
		// radiobutton_03 switches the list from follows to fans.
		contacts.findViewById(R.id.radiobutton_03).performClick();
		waitText(contacts, "小雪");
	}

	/** A message from the doctor's phone, as easemob delivers it to this one. */
	private static void sendFrom(String from, String to, String type, String pack, String nickname, String text) {
		// The message is built as sent by the doctor to the mother. Its attributes carry the
		// service type, the packdetail id, the nickname and an empty avatar, and the mother's chat
		// screen reads them.
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.setReceipt(to);
		m.addBody(new TextMessageBody(text));
		m.setAttribute("chatservice_type", type);
		m.setAttribute("packdetail_id", pack);
		m.setAttribute("nickname", nickname);
		m.setAttribute("avatar", "");
		EMChatManager.getInstance().sendMessage(m, null);
	}

	@Test
	public void chatWithDoctorReachesTheLoggedInMotherAndIsKeptOnBothSides() throws Exception {
		String doctorMobile = newMobile();
		String doctor = server.addUser(doctorMobile, "123456", "2", "1", "孙立群");
		final Activity main = loginNewUser("1", "0");
		String me = SysCache.getUser().getId();
		// The purchase, with an end date far ahead and an open use (endflag "0"), is what lets the
		// two chat.
		String pay = server.add("packpay", "mother_id", me, "doctor_id", doctor, "packtype", "2", "totalcount", "3", "currentcount", "1",
				"needfee", "30.00", "enddate", "2099-01-01 00:00:00", "is_sign", "0");
		String use = server.add("packdetail", "packpay_id", pay, "mother_id", me, "doctor_id", doctor, "packtype", "2", "endflag", "0");
		sendFrom(doctor, me, "1", use, "孙立群", "请问宝宝哪里不舒服");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The unread badge on the main screen reaching "1" shows the message was
				// delivered.
				return "1".equals(find(main, R.id.msg_count, TextView.class).getText().toString());
			}
		});
		main.findViewById(R.id.id_indicator_four).performClick();
		waitText(main, "请问宝宝哪里不舒服");
		ListView sessions = find(main, R.id.list, ListView.class);
		sessions.performItemClick(sessions.getChildAt(0), 0, 0);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(doctor, it.getStringExtra("client_id"));
		Activity chat = open(ChatActivity.class, it);
		waitText(chat, "请问宝宝哪里不舒服");
		find(chat, R.id.edittext, EditText.class).setText("发烧两天了");
		chat.findViewById(R.id.button_send).performClick();
		waitText(chat, "发烧两天了");
		// The send button is enabled again after a send, so a second message can follow.
		assertTrue(chat.findViewById(R.id.button_send).isEnabled());
		find(chat, R.id.edittext, EditText.class).setText("还有点咳嗽");
		chat.findViewById(R.id.button_send).performClick();
		waitText(chat, "还有点咳嗽");
		// his answer, read in her open chat, leaves her session no unread count
		sendFrom(doctor, me, "1", use, "孙立群", "量过体温吗");
		waitText(chat, "量过体温吗");
		// Lets the session list take in the answer read in the open chat before its badge is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row(sessions, 0).findViewById(R.id.m_textview_3).getVisibility());
		// the doctor logs in after she wrote twice: her session is on his service tab, with both messages
		String nickname = SysCache.getUser().getNickname();
		MainActivity doctorMain = (MainActivity) login(doctorMobile, "123456");
		clickText(doctorMain, nickname);
		it = started(doctorMain);
		// The doctor's chat intent carries her id, the service type "1" and the use id, taken from
		// her session.
		assertEquals(me + " 1 " + use, it.getStringExtra("client_id") + " " + it.getStringExtra("chatservice_type") + " " + it.getStringExtra("packdetail_id"));
		Activity doctorChat = open(ChatActivity.class, it);
		waitText(doctorChat, "请问宝宝哪里不舒服");
		waitText(doctorChat, "发烧两天了");
		waitText(doctorChat, "还有点咳嗽");
	}

	@Test
	public void motherWithoutAServiceOfTheDoctorMayNotChat() throws Exception {
		String doctor = newDoctor("周景行");
		loginNewUser("1", "0");
		// Type and packdetail "0" mean no purchased service, so sending is disabled with a toast.
		Intent it = new Intent();
		it.putExtra("client_id", doctor);
		it.putExtra("chatservice_type", "0");
		it.putExtra("packdetail_id", "0");
		it.putExtra("tonickname", "周景行");
		final Activity chat = open(ChatActivity.class, it);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !chat.findViewById(R.id.button_send).isEnabled();
			}
		});
		assertEquals("请先购买该医生的服务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joiningAHospitalPromotionGrantsItsServiceOnce() throws Exception {
		newDoctor("吴启航");
		loginNewUser("1", "0");
		Activity list = open(SalespromotionActivity.class, new Intent());
		waitText(list, "新用户免费图文咨询");
		assertTrue(visibleTexts(list).contains("\n2015-03-01\n")); // the day it was posted
		clickText(list, "新用户免费图文咨询");
		final Activity detail = next(SalePromotionDetailActivity.class);
		waitText(detail, "新用户免费图文咨询");
		WebView page = find(detail, R.id.webview, WebView.class);
		// The detail loads the promotion's page, with id=1 in its address.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("links/marketing/detail.php?id=1"));
		// the page's 立即参加 form posts to join_marketing
		String join = server.getRootPath() + "system_service.php?action=join_marketing";
		// Reporting the join_marketing address as a finished page stands in for submitting the
		// page's form.
		shadowOf(page).getWebViewClient().onPageFinished(page, join);
		Activity services = follow(detail);
		assertTrue(services instanceof MServiceActivity);
		assertEquals(SysCache.getUser().getId(), services.getIntent().getStringExtra("client_id"));
		// The granted service is listed for her as "0元1次".
		waitText(services, "0元1次");
		clickText(list, "新用户免费图文咨询");
		final Activity again = next(SalePromotionDetailActivity.class);
		waitText(again, "新用户免费图文咨询");
		WebView page2 = find(again, R.id.webview, WebView.class);
		shadowOf(page2).getWebViewClient().onPageFinished(page2, join);
		waitForToast("此活动已经参与过了");
		// A second join only gives the toast and starts no screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	/** A promotion list whose first request fails says so, and a pull to refresh brings the promotions once the server is back. */
	@Test
	public void promotionsShowTheirFailureAndComeWithARefresh() throws Exception {
		loginNewUser("1", "0");
		// Stopping the server before the list opens makes its first request fail. The restart in
		// finally runs even if the wait fails.
		server.stop();
		Activity list;
		try {
			list = open(SalespromotionActivity.class, new Intent());
			waitText(list, "获取数据失败啦");
		} finally {
			server.start(server.getPort());
		}
		RefreshLoadmoreLayout layout = find(list, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		layout.getOnStartListener().onStartRefresh(layout);
		waitText(list, "新用户免费图文咨询");
	}
}
