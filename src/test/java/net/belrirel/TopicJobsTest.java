package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Store;

import com.amap.api.location.LocationManagerProxy;
import com.iflytek.cloud.ui.RecognizerDialog;

import net.belrirel.adapter.BlogNewReplaceAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MBlogListActivity;
import net.belrirel.mother.MSearchTopicActivity;
import net.belrirel.util.XtomLocation;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Topics and posts, on a tall screen so that lists show all their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp", shadows = AppTestBase.MediaScanner.class)
public class TopicJobsTest extends AppTestBase {

	/** No location fix and a silent microphone for the next test. */
	@After
	public void resetDevices() {
		LocationManagerProxy.latitude = null;
		LocationManagerProxy.longitude = null;
		RecognizerDialog.setMicrophoneInput(null);
	}

	/** A doctor of the department, at the hospital; returns the id. */
	private static String doctor(String dept, String hospital) {
		String id = server.addUser(newMobile(), "123456", "2", "1", "医生" + dept);
		server.set("users", id, "doctordept", dept, "doctorhospital", hospital);
		return id;
	}

	/** A topic of the owner (a member of it), with more fields; returns the id. */
	private static String topic(String owner, String title, String... kv) {
		String id = server.add("topics", "client_id", owner, "title", title, "content", title + "的介绍", "checkflag", "0",
				"checktype", "2", "imgurl", "");
		server.set("topics", id, kv);
		server.add("members", "topic_id", id, "client_id", owner, "state", "2");
		return id;
	}

	/** A post of the author in the topic, with more fields; returns the id. */
	private static String blog(String topic, String author, String headline, String... kv) {
		String id = server.add("blogs", "topic_id", topic, "client_id", author, "headline", headline, "content", headline + "？",
				"updatetime", Store.now(), "iselite", "0", "istop", "0");
		server.set("blogs", id, kv);
		return id;
	}

	/** Types into the screen's reply box and sends; waits until the sent box is cleared. */
	private static void send(Activity screen, String text) throws Exception {
		final EditText input = find(screen, R.id.edittext, EditText.class);
		input.setText(text);
		clickText(screen, "发送");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return input.length() == 0;
			}
		});
	}

	/** The menu's new 专题 page lists my topics and ads; 全部专题 → 儿科专家 → the topic's posts. */
	@Test
	public void newTopicPageBrowsesCategoriesToATopic() throws Exception {
		final Activity main = loginNewUser("1", "0");
		String doc = doctor("儿科", "北京儿童医院");
		String t = topic(doc, "小儿推拿", "imgurl", server.getBaseUrl() + "yyzj/images/default.png", "lng", "116.35",
				"lat", "39.90");
		server.add("members", "topic_id", t, "client_id", SysCache.getUser().getId(), "state", "2");
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(R.id.menu_topic).performClick();
		waitText(main, "小儿推拿");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager);
				return ads.getAdapter() != null && ads.getAdapter().getCount() == 1;
			}
		});
		main.findViewById(R.id.btn_total).performClick();
		Activity total = follow(main);
		waitText(total, "儿科专家(");
		assertTrue(visibleTexts(total).contains("小儿推拿"));
		clickText(total, "儿科专家");
		Activity search = follow(total);
		waitText(search, "小儿推拿");
		clickText(search, "小儿推拿");
		Activity blogs = follow(search);
		waitText(blogs, "北京儿童医院");
	}

	/** The open drop-down panel of the filter tabs. */
	private static View panel() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Waits for a row with the text in the open drop-down panel and returns it. */
	private static View panelRow(final String text) throws Exception {
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (row[0] = findText(panel(), text)) != null;
			}
		});
		return row[0];
	}

	/** 儿科专家 topics by doctor level, then in the owner's city only. */
	@Test
	public void doctorTopicsSortByDoctorLevelAndFilterByCity() throws Exception {
		loginNewUser("1", "0");
		String bj = doctor("儿科", "北京儿童医院"), sz = doctor("儿科", "深圳市妇幼保健院");
		server.set("users", bj, "district_name", "北京市", "doctorlevel", "主任医师");
		server.set("users", sz, "district_name", "深圳市", "doctorlevel", "主治医师");
		topic(bj, "北京儿保群"); // no position: first by level, never nearby
		topic(sz, "深圳儿保群", "lng", "114.10", "lat", "22.55");
		final Activity search = open(MSearchTopicActivity.class, new Intent().putExtra("title", "儿科专家"));
		waitText(search, "深圳儿保群");
		clickText(search, "按附近");
		panelRow("按医生等级").performClick();
		final AbsListView lv = find(search, R.id.listview, AbsListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(row(lv, 0)).contains("北京儿保群");
			}
		});
		clickText(search, "不限地区");
		panelRow("不限地区");
		panelRow("广东省").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		panelRow("深圳市").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !visibleTexts(search).contains("北京儿保群");
			}
		});
		assertTrue(visibleTexts(search).contains("深圳儿保群"));
	}

	/** With a province without cities at the server, the area filter still offers the other provinces' cities (it got none). */
	@Test
	public void areaFilterOffersCitiesBesideAProvinceWithoutCities() throws Exception {
		loginNewUser("1", "0");
		String sz = doctor("儿科", "深圳市妇幼保健院");
		server.set("users", sz, "district_name", "深圳市");
		topic(sz, "深圳儿保群", "lng", "114.10", "lat", "22.55");
		server.add("area", "parentid", "0", "name", "海南省", "isfinal", "0", "charindex", "H");
		Activity search = open(MSearchTopicActivity.class, new Intent().putExtra("title", "儿科专家"));
		waitText(search, "深圳儿保群");
		clickText(search, "不限地区");
		panelRow("海南省");
		panelRow("广东省").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		panelRow("深圳市");
	}

	/** The 专题 tab: my created and joined topics; 全部: my groups; 附近: located, saved, by distance. */
	@Test
	public void topicTabShowsMineAllAndNearby() throws Exception {
		Field cached = XtomLocation.class.getDeclaredField("lat");
		cached.setAccessible(true);
		cached.set(null, null);
		LocationManagerProxy.latitude = 39.90;
		LocationManagerProxy.longitude = 116.40;
		Activity main = loginNewUser("1", "0");
		String me = SysCache.getUser().getId();
		server.set("users", me, "myhospital_name", "北京协和医院");
		topic(me, "妈妈互助群", "lng", "116.40", "lat", "39.91");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝辅食");
		server.add("members", "topic_id", t, "client_id", me, "state", "2");
		main.findViewById(R.id.id_indicator_two).performClick();
		waitText(main, "宝宝辅食");
		assertTrue(visibleTexts(main).contains("妈妈互助群"));
		main.findViewById(R.id.radiobutton_2).performClick();
		waitText(main, "北京协和医院");
		main.findViewById(R.id.radiobutton_3).performClick();
		waitText(main, "1.1km");
		assertEquals("116.4", stored("users", "id", me).get("lng"));
	}

	/** 附近 without a fix: after 15 s the position falls back to Jinan, saved and measured from there. */
	@Test
	public void nearbyWithoutAFixFallsBackToJinan() throws Exception {
		MotherSocialJobsTest.noFix();
		Activity main = loginNewUser("1", "0");
		String me = SysCache.getUser().getId();
		topic(me, "泉城妈妈群", "lng", "117.00", "lat", "36.01");
		main.findViewById(R.id.id_indicator_two).performClick();
		waitText(main, "泉城妈妈群");
		main.findViewById(R.id.radiobutton_3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitText(main, "1.1km");
		assertEquals("117.0", stored("users", "id", me).get("lng"));
		assertEquals("36.0", stored("users", "id", me).get("lat"));
	}

	/** 全部 → my due-month group → 全部时间 → year → month → keyword search within it. */
	@Test
	public void groupTimeFilterAndKeywordFindTopics() throws Exception {
		Activity main = loginNewUser("1", "0");
		String me = SysCache.getUser().getId(), y = "" + Calendar.getInstance().get(Calendar.YEAR);
		server.set("users", me, "sectiontype", "2");
		server.add("children", "client_id", me, "sectiontype", "2", "babybirthday", y + "-05-20");
		String mom = server.addUser(newMobile(), "123456", "1", "0", "妈妈");
		topic(mom, "五月待产群", "grouptype_id", "2", "group_name", "预产期" + y + "年-05");
		topic(mom, "六月待产群", "grouptype_id", "2", "group_name", "预产期" + y + "年-06");
		topic(mom, "六月育儿群", "grouptype_id", "2", "group_name", "预产期" + y + "年-06");
		main.findViewById(R.id.id_indicator_two).performClick();
		waitText(main, "附近");
		main.findViewById(R.id.radiobutton_2).performClick();
		waitText(main, "预产期" + y + "年-05");
		clickText(main, "预产期" + y + "年-05");
		Activity group = follow(main);
		waitText(group, "五月待产群");
		assertFalse(visibleTexts(group).contains("六月"));
		clickText(group, "全部时间");
		Activity years = follow(group);
		waitText(years, y + "年");
		clickText(years, y + "年");
		Activity months = follow(years);
		waitText(months, "6月");
		clickText(months, "6月");
		Activity june = follow(months);
		waitText(june, "六月育儿群");
		assertFalse(visibleTexts(june).contains("五月"));
		june.findViewById(R.id.button_title_right).performClick();
		Activity search = follow(june);
		find(search, R.id.edittext, EditText.class).setText("待产");
		search.findViewById(R.id.m_button_0).performClick();
		waitText(search, "六月待产群");
		assertFalse(visibleTexts(search).contains("育儿") || visibleTexts(search).contains("五月"));
	}

	/** Join on the topic's post list, see myself among its mothers on the topic info (no 移除: not the owner), quit there. */
	@Test
	public void joinShowsMeAmongMembersAndQuitRemovesMe() throws Exception {
		loginNewUser("1", "0");
		String me = SysCache.getUser().getId(), nick = SysCache.getUser().getNickname();
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝发烧护理");
		Intent it = new Intent().putExtra("topic_id", t).putExtra("isDoc", "2").putExtra("hospital", "北京儿童医院");
		Activity blogs = open(MBlogListActivity.class, it);
		waitText(blogs, "宝宝发烧护理");
		blogs.findViewById(R.id.iv_addtopic).performClick();
		waitForToast("加入成功,您可以开始发帖啦");
		assertEquals("2", stored("members", "topic_id", t, "client_id", me).get("state"));
		final Activity info = open(TopicInfoActivity.class, new Intent().putExtra("topic_id", t));
		waitText(info, "妈咪(1人)");
		assertEquals("退出专题", find(info, R.id.button_title_right, Button.class).getText().toString());
		info.findViewById(R.id.m_temp_1).performClick();
		Activity members = follow(info);
		waitText(members, nick);
		assertFalse(visibleTexts(members).contains("移除"));
		info.findViewById(R.id.button_title_right).performClick();
		waitText(info, "加入专题");
		assertNull(stored("members", "topic_id", t, "client_id", me));
	}

	/** A topic with approval leaves the join pending; a full topic refuses it. */
	@Test
	public void joinWaitsForApprovalAndFullTopicRefuses() throws Exception {
		loginNewUser("1", "0");
		String me = SysCache.getUser().getId(), doc = doctor("儿科", "北京儿童医院");
		String checked = topic(doc, "早产儿护理", "checkflag", "1"), full = topic(doc, "新手妈妈群");
		for (int i = 1; i < 500; i++)
			server.add("members", "topic_id", full, "client_id", "0", "state", "2");
		Activity info = open(TopicInfoActivity.class, new Intent().putExtra("topic_id", checked));
		waitText(info, "加入专题");
		info.findViewById(R.id.button_title_right).performClick();
		waitText(info, "等待审核");
		assertEquals("1", stored("members", "topic_id", checked, "client_id", me).get("state"));
		Intent it = new Intent().putExtra("topic_id", full).putExtra("isDoc", "2").putExtra("hospital", "北京儿童医院");
		Activity blogs = open(MBlogListActivity.class, it);
		waitText(blogs, "新手妈妈群");
		blogs.findViewById(R.id.iv_addtopic).performClick();
		waitForToast("专题成员数量达到上限!请到其他专题吧");
		assertNull(stored("members", "topic_id", full, "client_id", me));
	}

	/** The members page of a topic's post list lists nearby only the topic's mothers. */
	@Test
	public void topicsNearbyMembersAreItsMothersOnly() throws Exception {
		loginNewUser("1", "0");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝湿疹交流");
		String in = server.addUser(newMobile(), "123456", "1", "0", "群里妈妈"), out = server.addUser(newMobile(), "123456", "1", "0", "路过妈妈");
		server.set("users", in, "lng", "117.00", "lat", "36.65");
		server.set("users", out, "lng", "117.01", "lat", "36.66");
		server.add("members", "topic_id", t, "client_id", in, "state", "2");
		Intent it = new Intent().putExtra("topic_id", t).putExtra("isDoc", "2").putExtra("hospital", "北京儿童医院");
		Activity blogs = open(MBlogListActivity.class, it);
		waitText(blogs, "宝宝湿疹交流");
		blogs.findViewById(R.id.ll_mem).performClick();
		Activity members = follow(blogs);
		waitText(members, "群里妈妈");
		assertFalse(visibleTexts(members).contains("路过妈妈"));
	}

	/** A topic's posts, then its 精华帖 (flag 0) and 医生帖 (flag 1) lists; a post opens its page. */
	@Test
	public void topicPostsAndEliteAndDoctorLists() throws Exception {
		loginNewUser("1", "0");
		String doc = doctor("儿科", "北京儿童医院"), mom = server.addUser(newMobile(), "123456", "1", "0", "妈妈");
		String t = topic(doc, "宝宝湿疹");
		blog(t, mom, "宝宝咳嗽怎么办");
		blog(t, doc, "发烧要不要捂汗");
		String elite = blog(t, mom, "退烧贴好用吗", "iselite", "1");
		Intent it = new Intent().putExtra("topic_id", t).putExtra("isDoc", "2").putExtra("hospital", "北京儿童医院");
		Activity blogs = open(MBlogListActivity.class, it);
		waitText(blogs, "宝宝咳嗽怎么办");
		assertTrue(visibleTexts(blogs).contains("发烧要不要捂汗"));
		blogs.findViewById(R.id.ll_elite).performClick();
		Activity elites = follow(blogs);
		waitText(elites, "退烧贴好用吗");
		assertFalse(visibleTexts(elites).contains("捂汗") || visibleTexts(elites).contains("咳嗽"));
		blogs.findViewById(R.id.ll_doc).performClick();
		Activity docs = follow(blogs);
		waitText(docs, "发烧要不要捂汗");
		assertFalse(visibleTexts(docs).contains("退烧贴") || visibleTexts(docs).contains("咳嗽"));
		clickText(elites, "退烧贴好用吗");
		assertEquals(elite, shadowOf(elites).getNextStartedActivity().getStringExtra("blog_id"));
	}

	/** My post with its reply (its author's level); favourite it (twice: refused), share, then delete it. */
	@Test
	public void postShowsRepliesAndIsFavouritedSharedAndDeleted() throws Exception {
		loginNewUser("1", "0");
		String me = SysCache.getUser().getId(), doc = doctor("儿科", "北京儿童医院");
		String b = blog(topic(doc, "宝宝睡眠"), me, "宝宝夜醒多");
		server.add("replies", "blog_id", b, "client_id", doc, "reply_id", "0", "floor", "1", "floor_new", "1", "content",
				"白天多活动", "forbidflag", "0");
		server.set("users", doc, "doctorlevel", "主任医师");
		final Activity post = open(BlogInfoActivity.class, new Intent().putExtra("blog_id", b));
		waitText(post, "白天多活动");
		assertTrue(visibleTexts(post).contains("宝宝夜醒多？"));
		// the reply's author as the floor's page shows him: level and score, not his id and type
		assertTrue(texts(row(find(post, R.id.listview, AbsListView.class), "白天多活动")).contains("主任医师 0"));
		clickText(post, "收藏");
		waitForToast("已收藏!");
		assertEquals("1", stored("blogs", "id", b).get("favoritecount"));
		clickText(post, "收藏");
		waitForToast("已收藏过,请勿重复收藏!");
		post.findViewById(R.id.button_title_right).performClick();
		clickText(post, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFinished(post);
		assertNull(stored("blogs", "id", b));
		assertTrue(shadowOf(post).getResultIntent().getBooleanExtra("needrefresh", false));
		// opened again (as a new-post alert still links it): the notice that it is gone, which closes the page
		final Activity gone = open(BlogInfoActivity.class, new Intent().putExtra("blog_id", b));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), " 您点击的帖子已经被删除了") != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFinished(gone);
	}

	/** Reply to a post (a new floor and a notice to its author), then reply within that floor. */
	@Test
	public void replyToPostAndToItsFloor() throws Exception {
		loginNewUser("1", "0");
		String doc = doctor("儿科", "北京儿童医院");
		String b = blog(topic(doc, "宝宝喂养"), doc, "奶粉怎么选");
		Activity post = open(BlogInfoActivity.class, new Intent().putExtra("blog_id", b));
		waitText(post, "奶粉怎么选？");
		post.findViewById(R.id.e_layout2).performClick();
		send(post, "一段奶粉喝到几个月");
		waitText(post, "一段奶粉喝到几个月");
		Map<String, String> floor = stored("replies", "blog_id", b, "content", "一段奶粉喝到几个月");
		assertEquals("0", floor.get("reply_id"));
		assertEquals("1", stored("blogs", "id", b).get("replycount"));
		assertNotNull(stored("notices", "client_id", doc, "content", "一段奶粉喝到几个月"));
		clickText(post, "回复");
		Activity comment = follow(post);
		waitText(comment, "一段奶粉喝到几个月");
		send(comment, "六个月");
		waitText(comment, "六个月");
		assertEquals(floor.get("id"), stored("replies", "blog_id", b, "content", "六个月").get("reply_id"));
		// a reply to that reply (its text opens the box addressed to it) stays in the floor
		TextView mine = (TextView) findText(row(find(comment, R.id.listview, AbsListView.class), "六个月"), SysCache.getUser().getNickname());
		ClickableSpan[] spans = ((Spanned) mine.getText()).getSpans(0, mine.length(), ClickableSpan.class);
		spans[spans.length - 1].onClick(mine);
		send(comment, "七个月换二段");
		waitText(comment, "七个月换二段");
		assertEquals(floor.get("id"), stored("replies", "blog_id", b, "content", "七个月换二段").get("reply_id"));
	}

	/** A floor holding more replies than a page brings the rest with load more. */
	@Test
	public void floorPastAPageLoadsMore() throws Exception {
		loginNewUser("1", "0");
		String doc = doctor("儿科", "北京儿童医院");
		String b = blog(topic(doc, "宝宝喂养"), doc, "奶粉怎么选");
		String floor = server.add("replies", "blog_id", b, "reply_id", "0", "client_id", doc, "content", "先看月龄", "regdate", Store.now());
		for (int i = 0; i < 11; i++)
			server.add("replies", "blog_id", b, "reply_id", floor, "client_id", doc, "content", "楼中回复" + i, "regdate", Store.now());
		Activity comment = open(SendCommentActivity.class, new Intent().putExtra("blog_id", b).putExtra("reply_id", floor)
				.putExtra("parent_id", doc).putExtra("id", doc).putExtra("flag", "0"));
		AbsListView lv = find(comment, R.id.listview, AbsListView.class);
		rowWith(lv, "楼中回复9");
		loadMore(find(comment, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class));
		rowWith(lv, "楼中回复10");
	}

	/** After a reply the server tells the floor's last page; load more brings that page's replies (they never showed). */
	@Test
	public void floorLoadsItsLastPageAfterAReply() throws Exception {
		loginNewUser("1", "0");
		String doc = doctor("儿科", "北京儿童医院");
		String b = blog(topic(doc, "宝宝喂养"), doc, "奶粉怎么选");
		// the post's 11th floor (the stand-in answers save_reply with the floor number's page: here 1, the floor's last page too)
		String floor = server.add("replies", "blog_id", b, "reply_id", "0", "client_id", doc, "floor", "11", "content", "先看月龄",
				"regdate", Store.now());
		for (int i = 0; i < 11; i++)
			server.add("replies", "blog_id", b, "reply_id", floor, "client_id", doc, "content", "楼中回复" + i, "regdate", Store.now());
		Activity comment = open(SendCommentActivity.class, new Intent().putExtra("blog_id", b).putExtra("reply_id", floor)
				.putExtra("parent_id", doc).putExtra("name", "医生儿科").putExtra("id", doc).putExtra("flag", "1"));
		AbsListView lv = find(comment, R.id.listview, AbsListView.class);
		rowWith(lv, "楼中回复9");
		send(comment, "六个月");
		landRequests(); // the list reloaded from page 0
		loadMore(find(comment, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class));
		rowWith(lv, "楼中回复10");
		rowWith(lv, "六个月");
	}

	/** On a topic's page (as 我的专题 opens it) a post's 回复 box sends a floor; the post's row counts it. */
	@Test
	public void replyFromTheTopicsPage() throws Exception {
		loginNewUser("1", "0");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝喂养");
		server.add("members", "topic_id", t, "client_id", SysCache.getUser().getId(), "state", "2");
		String b = blog(t, stored("topics", "id", t).get("client_id"), "奶粉怎么选", "replycount", "0", "goodcount", "0");
		Activity page = open(BlogNewReplaceActivity.class, new Intent().putExtra("topic_id", t).putExtra("topic_name", "宝宝喂养"));
		waitText(page, "奶粉怎么选");
		View post = find(page, R.id.listview, AbsListView.class).getChildAt(1);
		post.findViewById(R.id.layout_replay).performClick();
		((EditText) post.findViewById(R.id.edittext)).setText("一段奶粉");
		post.findViewById(R.id.button).performClick();
		waitText(page, "回复\n1\n");
		assertEquals("0", stored("replies", "blog_id", b, "content", "一段奶粉").get("reply_id"));
	}

	/** 加入专题 in a topic page's header: once joined, the header shows 发帖 and one more mother. */
	@Test
	public void joinFromTheTopicsPage() throws Exception {
		loginNewUser("1", "0");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝喂养");
		Activity page = open(BlogNewReplaceActivity.class, new Intent().putExtra("topic_id", t).putExtra("topic_name", "宝宝喂养"));
		waitText(page, "加入专题");
		View header = find(page, R.id.listview, AbsListView.class).getChildAt(0);
		header.findViewById(R.id.m_button_0).performClick();
		waitForToast("加入成功,您可以开始发帖啦");
		assertEquals(View.GONE, header.findViewById(R.id.m_button_0).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.m_button_1).getVisibility());
		assertEquals("1", ((TextView) header.findViewById(R.id.e_textview1)).getText().toString());
	}

	/** A like on one post while another post's 回复 box is open, then the reply is sent (its answer crashed the page). */
	@Test
	public void likeWhileReplyingOnTheTopicsPage() throws Exception {
		loginNewUser("1", "0");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝喂养");
		server.add("members", "topic_id", t, "client_id", SysCache.getUser().getId(), "state", "2");
		blog(t, stored("topics", "id", t).get("client_id"), "奶粉怎么选", "replycount", "0", "goodcount", "0");
		blog(t, stored("topics", "id", t).get("client_id"), "辅食怎么加", "replycount", "0", "goodcount", "0");
		Activity page = open(BlogNewReplaceActivity.class, new Intent().putExtra("topic_id", t).putExtra("topic_name", "宝宝喂养"));
		waitText(page, "辅食怎么加");
		AbsListView lv = find(page, R.id.listview, AbsListView.class);
		final View post = lv.getChildAt(1);
		post.findViewById(R.id.layout_replay).performClick();
		lv.getChildAt(2).findViewById(R.id.layout_ding).performClick();
		waitForToast("点赞成功!");
		((EditText) post.findViewById(R.id.edittext)).setText("一段奶粉");
		post.findViewById(R.id.button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(((TextView) post.findViewById(R.id.m_textview_6)).getText().toString());
			}
		});
		assertNotNull(stored("replies", "content", "一段奶粉"));
	}

	/** Pulls to refresh on a topic's page keep its members for the avatar grid. */
	@Test
	public void topicPageRefreshKeepsItsMembers() throws Exception {
		loginNewUser("1", "0");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝喂养");
		server.add("members", "topic_id", t, "client_id", SysCache.getUser().getId(), "state", "2");
		blog(t, SysCache.getUser().getId(), "奶粉怎么选");
		Activity page = open(BlogNewReplaceActivity.class, new Intent().putExtra("topic_id", t).putExtra("topic_name", "宝宝喂养"));
		waitText(page, "奶粉怎么选");
		RefreshLoadmoreLayout layout = find(page, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		for (int i = 0; i < 2; i++) {
			layout.getOnStartListener().onStartRefresh(layout);
			landRequests();
		}
		BlogNewReplaceAdapter adapter = (BlogNewReplaceAdapter) find(page, R.id.listview, AbsListView.class).getAdapter();
		assertEquals(1, adapter.mothers.size());
		assertEquals(1, adapter.doctors.size());
	}

	/** 发帖 asks a non-member to join first; then a post with a dictated title and a photo (seen full screen first) shows in the topic. */
	@Test
	public void joinThenPostWithDictatedTitle() throws Exception {
		loginNewUser("1", "0");
		String me = SysCache.getUser().getId(), t = topic(doctor("儿科", "北京儿童医院"), "宝宝辅食添加");
		Intent it = new Intent().putExtra("topic_id", t).putExtra("isDoc", "2").putExtra("hospital", "北京儿童医院");
		Activity blogs = open(MBlogListActivity.class, it);
		waitText(blogs, "宝宝辅食添加");
		blogs.findViewById(R.id.button_title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("加入成功,您可以开始发帖啦");
		blogs.findViewById(R.id.button_title_right).performClick();
		final Activity send = follow(blogs);
		find(send, R.id.edittext, EditText.class).setText("米粉蛋黄先吃哪个");
		send.findViewById(R.id.button_title_right).performClick();
		waitForToast("请输入贴子标题");
		RecognizerDialog.setMicrophoneInput("六个月辅食");
		send.findViewById(R.id.btn_voice).performClick();
		waitText(send, "六个月辅食");
		send.findViewById(R.id.button).performClick(); // a photo, cropped
		takePhoto(send, picture());
		Intent crop = shadowOf(send).getNextStartedActivity();
		writePng(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture());
		shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent());
		send.findViewById(R.id.m_imageview_0).performClick(); // 查看 shows the cropped photo full screen
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ViewGroup pager = find(follow(send), R.id.gallery, ViewGroup.class);
		assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());
		send.findViewById(R.id.button_title_right).performClick();
		waitFinished(send);
		Map<String, String> b = stored("blogs", "topic_id", t);
		assertEquals(me + " 六个月辅食 米粉蛋黄先吃哪个", b.get("client_id") + " " + b.get("headline") + " " + b.get("content"));
		assertEquals(b.get("imgurl"), stored("images", "keytype", "4", "keyid", b.get("id")).get("imgurl"));
		shadowOf(blogs).receiveResult(send.getIntent(), Activity.RESULT_OK, shadowOf(send).getResultIntent());
		waitText(blogs, "六个月辅食");
	}

	/** A camera photo whose crop is cancelled is not sent with the post (the empty crop file was uploaded as its picture). */
	@Test
	public void cancelledCropSendsNoPicture() throws Exception {
		loginNewUser("1", "0");
		String t = topic(doctor("儿科", "北京儿童医院"), "宝宝辅食添加");
		server.add("members", "topic_id", t, "client_id", SysCache.getUser().getId(), "state", "2");
		Activity send = open(SendBlogActivity.class, new Intent().putExtra("topic_id", t));
		find(send, R.id.edittext1, EditText.class).setText("六个月辅食");
		find(send, R.id.edittext, EditText.class).setText("米粉蛋黄先吃哪个");
		send.findViewById(R.id.button).performClick();
		takePhoto(send, picture());
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		send.findViewById(R.id.button_title_right).performClick();
		waitFinished(send);
		assertNull(stored("images", "keytype", "4", "keyid", stored("blogs", "topic_id", t).get("id")));
	}

	/** After a post the list reloads; load more then brings its second page (it skipped pages). */
	@Test
	public void loadMoreAfterAPostBringsTheSecondPage() throws Exception {
		loginNewUser("1", "0");
		String me = SysCache.getUser().getId(), t = topic(doctor("儿科", "北京儿童医院"), "宝宝辅食添加");
		server.add("members", "topic_id", t, "client_id", me, "state", "2");
		for (int i = 0; i < 25; i++) // three pages, newest first
			blog(t, me, "第" + i + "帖", "updatetime", "2020-01-01 10:" + (34 - i) + ":00");
		Intent it = new Intent().putExtra("topic_id", t).putExtra("isDoc", "2").putExtra("hospital", "北京儿童医院");
		Activity blogs = open(MBlogListActivity.class, it);
		AbsListView lv = find(blogs, R.id.listview, AbsListView.class);
		RefreshLoadmoreLayout layout = find(blogs, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		rowWith(lv, "第9帖");
		loadMore(layout);
		rowWith(lv, "第19帖");
		blogs.findViewById(R.id.button_title_right).performClick();
		Activity send = follow(blogs);
		find(send, R.id.edittext1, EditText.class).setText("六个月辅食");
		find(send, R.id.edittext, EditText.class).setText("米粉蛋黄先吃哪个");
		send.findViewById(R.id.button_title_right).performClick();
		waitFinished(send);
		back(blogs, send);
		rowWith(lv, "六个月辅食");
		loadMore(layout);
		rowWith(lv, "第12帖");
	}
}
