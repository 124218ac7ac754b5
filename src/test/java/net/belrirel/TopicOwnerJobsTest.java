/*
 * Drives topic-owner features end to end under Robolectric: creating a topic in five screens,
 * editing, renaming and dissolving it, adding a photo, removing members, answering join requests,
 * and the lists of topic alerts, topic chat and a user's posts. Each test seeds rows through
 * server.add and server.set or the static helpers topic and blog, works the screens by clicking
 * views and following the activities they start, then checks the stored rows with rows or stored.
 * fiveSteps sets static location fields of LocationManagerProxy, and the @After hook clears them
 * so a fix never carries into the next test.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;

import java.util.Map;
import java.util.concurrent.Callable;

import net.belrirel.chat.ChatReceiver;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.MVIPActivity;
import net.belrirel.mother.fragment.MCenterFragment;
import net.belrirel.mother.fragment.MTopicFragment;
import net.belrirel.view.MyDialog;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topic owner jobs: create, edit, dissolve, approve joins, topic alerts, my posts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.MediaScanner.class)
public class TopicOwnerJobsTest extends AppTestBase {

	@After
	public void noLocation() {
		// The chained assignment nulls both coordinates in one statement.
		LocationManagerProxy.latitude = LocationManagerProxy.longitude = null;
		// Province and city are cleared too, since fiveSteps sets them so that the map tap gets a
		// place name.
		LocationManagerProxy.province = LocationManagerProxy.city = null;
	}

	/** Clicks an item of the latest list dialog. */
	static void clickItem(int which) {
		// The cast throws ClassCastException when the latest dialog is not an AlertDialog; which
		// counts from 0.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
	}

	/** Taps a row of the screen's list once loaded; returns the screen it opened, if any. */
	static Activity pick(final Activity screen, int position) throws Exception {
		final ListView lv = find(screen, R.id.listview, ListView.class);
		// Polls until the adapter exists and holds at least one row, so the tap never lands on a
		// list that is still loading.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && !lv.getAdapter().isEmpty();
			}
		});
		// The item id passed is always 0, whatever id the adapter gives that row.
		lv.performItemClick(row(lv, position), position, 0);
		// peekNextStartedActivity leaves the intent in place so follow can still take it; a null
		// means the tap opened nothing, as with the month row in fiveSteps.
		return shadowOf(screen).peekNextStartedActivity() == null ? null : follow(screen);
	}


	/** Fills the five steps of a topic from the first (朝阳妈妈圈 at 北京市朝阳区) and saves it; returns the last step. */
	static Activity fiveSteps(Activity c1) throws Exception {
		// community: a tap on the map, named by the geocoder
		LocationManagerProxy.latitude = 39.9;
		// The fix is set before the map screen opens, so it is there once that screen asks for it.
		LocationManagerProxy.longitude = 116.4;
		LocationManagerProxy.province = "北京市";
		LocationManagerProxy.city = "朝阳区";
		c1.findViewById(R.id.m_button_0).performClick();
		Activity circle = follow(c1);
		// Advances the main looper by one second so the delayed fix arrives before the map is
		// tapped.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the fix
		((SupportMapFragment) ((FragmentActivity) circle).getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap().performMapClick(new LatLng(39.91, 116.41));
		// The tapped point is named as province followed by city, 北京市 + 朝阳区.
		waitText(circle, "北京市朝阳区");
		circle.findViewById(R.id.button_title_right).performClick();
		back(c1, circle);
		// Cleared as soon as the community is chosen, so the later steps run without a fix.
		LocationManagerProxy.latitude = LocationManagerProxy.longitude = null; // the device as before
		LocationManagerProxy.province = LocationManagerProxy.city = null;
		c1.findViewById(R.id.button_title_right).performClick();
		Activity c2 = follow(c1);
		find(c2, R.id.m_edittext_0, EditText.class).setText("朝阳妈妈圈");
		c2.findViewById(R.id.button_title_right).performClick();
		Activity c3 = follow(c2);
		c3.findViewById(R.id.m_button_0).performClick();
		Activity types = follow(c3);
		// Type row 1, then year row 0, then month row 2; memberCreatesATopicInFiveSteps expects a
		// group_name ending in -03, so index 2 stands for the third month.
		Activity year = pick(types, 1), month = pick(year, 0); // 同孕期: due year, then month
		pick(month, 2);
		// Each back returns to the screen that opened the next one, in reverse order of opening.
		back(year, month);
		back(types, year);
		back(c3, types);
		c3.findViewById(R.id.button_title_right).performClick();
		Activity c4 = follow(c3);
		c4.findViewById(R.id.m_imageview_0).performClick();
		takePhoto(c4, picture());
		c4.findViewById(R.id.button_title_right).performClick();
		Activity c5 = follow(c4);
		find(c5, R.id.m_edittext_0, EditText.class).setText("朝阳区的妈妈们一起聊聊育儿和生活");
		c5.findViewById(R.id.button_title_right).performClick();
		// The save is finished once a MyDialog shows; that dialog holds the new topic's number.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof MyDialog;
			}
		});
		return c5;
	}

	@Test
	public void memberCreatesATopicInFiveSteps() throws Exception {
		// A membership flag with an end far in the future makes the account a member; without them
		// creation leads to MVIPActivity, as the next test shows.
		Object[] m = mother("membership", "1", "member_end", "2099-01-01 00:00:00");
		FragmentActivity main = (FragmentActivity) m[0];
		tab(main, R.id.id_indicator_two, MTopicFragment.class).findViewById(R.id.button_title_right).performClick();
		Activity c1 = follow(main); // CreatTopicActivity
		Activity c5 = fiveSteps(c1);
		// The title is unique in this test, so the first matching row is the new topic.
		Map<String, String> t = rows("topics", "title", "朝阳妈妈圈").get(0);
		assertEquals("北京市朝阳区", t.get("circle"));
		assertEquals("北京市朝阳区", t.get("district_name"));
		assertEquals("2", t.get("grouptype_id"));
		// Follows from month row 2 picked in fiveSteps.
		assertTrue(t.get("group_name").endsWith("-03"));
		// The photo taken in step four is stored as a single image with keytype 3, the type
		// topic() also uses for topic pictures.
		assertEquals(1, rows("images", "keytype", "3", "keyid", t.get("id")).size());
		// the dialog names the new topic; its button closes all five steps
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// The dialog shows the stored row's id as the topic number.
		assertEquals(t.get("id"), ((TextView) d.findViewById(R.id.topicnumber)).getText().toString());
		d.findViewById(R.id.m_button_0).performClick();
		// Both the first and the fifth step are finishing, so one button closes the whole chain.
		assertTrue(c1.isFinishing() && c5.isFinishing());
	}

	@Test
	public void onlyMembersUnderTheLimitMayCreate() throws Exception {
		// A plain account without membership fields.
		FragmentActivity main = (FragmentActivity) mother()[0];
		tab(main, R.id.id_indicator_two, MTopicFragment.class).findViewById(R.id.button_title_right).performClick();
		assertTrue(follow(main) instanceof MVIPActivity);
		assertEquals("只有会员才可以创建专题哦", ShadowToast.getTextOfLatestToast());
		Object[] m = mother("membership", "1", "member_end", "2099-01-01 00:00:00");
		// Five owned topics are enough to trigger the limit toast below.
		for (int i = 0; i < 5; i++)
			topic((String) m[1], "0");
		main = (FragmentActivity) m[0];
		tab(main, R.id.id_indicator_two, MTopicFragment.class).findViewById(R.id.button_title_right).performClick();
		waitForToast("您创建的专题已达上限");
		// No screen was started after the toast, so creation stopped at the check.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** A topic of the owner with a picture, as SAVE_ADD_TOPIC and UPLOAD_FILE store it; returns its id. */
	static String topic(String owner, String checkflag) {
		String id = server.add("topics", "client_id", owner, "title", "专题" + owner, "content", "一个专题的简介",
				"district_name", "北京市", "circle", "望京", "checkflag", checkflag, "checktype", "2");
		// State 2 marks a joined member; elsewhere in this class 1 is a pending request and 3 a
		// refused one.
		server.add("members", "topic_id", id, "client_id", owner, "state", "2");
		// One picture per topic, so adding a photo on the edit screen brings the count to 2.
		server.add("images", "client_id", owner, "keytype", "3", "keyid", id, "imgurl", server.getBaseUrl() + "yyzj/images/default.png");
		return id;
	}

	static Activity topicInfo(String topicId) throws Exception {
		Activity info = open(TopicInfoActivity.class, new Intent().putExtra("topic_id", topicId));
		// Waiting for 编辑 ensures the page has loaded the topic as its owner sees it; a non-owner
		// sees 加入专题 there instead.
		waitText(info, "编辑");
		return info;
	}

	/** The topic's edit screen, opened from its page's 编辑, with the topic loaded. */
	static Activity editScreen(Activity info) throws Exception {
		info.findViewById(R.id.button_title_right).performClick();
		Activity edit = follow(info);
		// Waiting for the intro set by topic() ensures the fields are filled before any of them is
		// changed.
		waitText(edit, "一个专题的简介");
		return edit;
	}

	@Test
	public void ownerEditsThenDissolvesTheTopic() throws Exception {
		Object[] m = mother();
		String id = topic((String) m[1], "0");
		Activity info = topicInfo(id);
		Activity edit = editScreen(info);
		edit.findViewById(R.id.m_button_2).performClick();
		Activity input = follow(edit);
		find(input, R.id.edittext, EditText.class).setText("新的简介：望京妈妈交流");
		input.findViewById(R.id.button_title_right).performClick();
		back(edit, input);
		// Checking the toggle is what stores checkflag 1 below.
		find(edit, R.id.togglebutton, android.widget.ToggleButton.class).setChecked(true); // joins need approval
		edit.findViewById(R.id.button_title_right).performClick();
		waitFinished(edit);
		Map<String, String> t = rows("topics", "id", id).get(0);
		assertEquals("新的简介：望京妈妈交流", t.get("content"));
		assertEquals("1", t.get("checkflag"));
		// back on the topic's page: it shows the new text; dissolved from there, the page closes
		back(info, edit);
		// The new intro shows once the page is back in front, so it reloaded the topic.
		waitText(info, "新的简介：望京妈妈交流");
		info.findViewById(R.id.button_title_right).performClick();
		edit = follow(info);
		waitText(edit, "新的简介：望京妈妈交流");
		// The edit screen's button dissolves the topic only after the confirm dialog's positive
		// button.
		edit.findViewById(R.id.button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinished(edit);
		assertEquals("专题解散成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("topics", "id", id).size());
		back(info, edit);
		// The topic page finishes once the edit screen returns from a dissolved topic.
		assertTrue(info.isFinishing());
	}

	/** The owner adds a photo on the edit screen and saves: the screen closes once the photo is uploaded. */
	@Test
	public void ownerAddsAPictureToTheTopic() throws Exception {
		Object[] m = mother();
		String id = topic((String) m[1], "0");
		Activity info = topicInfo(id);
		Activity edit = editScreen(info);
		AdapterView<?> grid = find(edit, R.id.gridview, AdapterView.class);
		// The last cell of the grid is taken as the add-photo tile; a fresh view is built with a
		// null convertView and clicked.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		takePhoto(edit, picture());
		// After the photo a crop is started; writing a PNG to its EXTRA_OUTPUT path gives the crop
		// result a real file.
		Intent crop = shadowOf(edit).getNextStartedActivity();
		writePng(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		edit.findViewById(R.id.button_title_right).performClick();
		waitFinished(edit);
		// One picture from topic() plus the uploaded one: 1 + 1 = 2.
		assertEquals(2, rows("images", "keytype", "3", "keyid", id).size());
	}

	/** The owner renames his topic, not yet approved, on its edit screen (its title row opened nothing). */
	@Test
	public void ownerRenamesTheTopic() throws Exception {
		Object[] m = mother();
		String id = topic((String) m[1], "0");
		server.set("topics", id, "checktype", "1"); // only checktype 2 locks the name
		Activity info = topicInfo(id);
		Activity edit = editScreen(info);
		edit.findViewById(R.id.m_button_1).performClick();
		Activity input = follow(edit);
		// The title row must open the text input screen.
		assertTrue(input instanceof TopicInputActivity);
		find(input, R.id.edittext, EditText.class).setText("望京妈妈圈");
		input.findViewById(R.id.button_title_right).performClick();
		back(edit, input);
		edit.findViewById(R.id.button_title_right).performClick();
		waitFinished(edit);
		assertEquals("望京妈妈圈", rows("topics", "id", id).get(0).get("title"));
	}

	/** The owner's member list shows 移除 in edit mode only, on the other members' rows; it removes one. */
	@Test
	public void ownerRemovesAMemberInEditMode() throws Exception {
		Object[] m = mother();
		final String id = topic((String) m[1], "0");
		final String other = server.addUser(newMobile(), "123456", "1", "0", "邻居妈妈");
		server.add("members", "topic_id", id, "client_id", other, "state", "2");
		Activity info = topicInfo(id);
		info.findViewById(R.id.m_temp_1).performClick(); // 妈咪
		Activity members = follow(info);
		waitText(members, "邻居妈妈");
		// 移除 is hidden until the list enters edit mode.
		assertFalse(visibleTexts(members).contains("移除"));
		clickText(members, "编辑");
		String shown = visibleTexts(members);
		// The owner's own row is listed too: the nickname is 妈妈 followed by m[2] from its eighth
		// character on.
		assertTrue(shown.contains("邻居妈妈") && shown.contains("妈妈" + ((String) m[2]).substring(7)));
		// With two members listed, first and last index agreeing means only one row, the other
		// member's, carries 移除.
		assertEquals(shown.indexOf("移除"), shown.lastIndexOf("移除")); // not on my own row
		clickText(members, "移除");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Removal is answered asynchronously, so the test polls the store until the row is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("members", "topic_id", id, "client_id", other).isEmpty();
			}
		});
	}


	@Test
	public void ownerAcceptsOneJoinRequestAndRefusesAnother() throws Exception {
		Object[] owner = mother();
		// checkflag 1 makes joins wait for approval.
		final String id = topic((String) owner[1], "1");
		// an applicant asks to join: approval is needed
		Object[] a = mother();
		Activity info = open(TopicInfoActivity.class, new Intent().putExtra("topic_id", id));
		waitText(info, "加入专题");
		info.findViewById(R.id.button_title_right).performClick();
		waitText(info, "等待审核");
		// The applicant's join is stored as pending, state 1.
		assertEquals("1", rows("members", "topic_id", id, "client_id", (String) a[1]).get(0).get("state"));
		String b = server.addUser(newMobile(), "123456", "1", "0", "申请妈妈");
		// A second applicant is stored directly as pending, without using the screens.
		server.add("members", "topic_id", id, "client_id", b, "state", "1");

		// Logs back in as the owner with m[2] as login name, so the request list is hers.
		login((String) owner[2], "123456");
		Activity apply = open(ApplyMyTopicActivity.class, new Intent().putExtra("keytype", "1"));
		waitText(apply, "申请妈妈");
		ListView lv = find(apply, R.id.listview, ListView.class);
		// Rows are told apart by name: the second applicant is refused by a tap and the list
		// dialog's item 0, every other row is accepted through its button.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			if ("申请妈妈".equals(((TextView) r.findViewById(R.id.e_textview1)).getText().toString())) {
				r.performClick(); // refuse
				clickItem(0);
			} else
				r.findViewById(R.id.button).performClick(); // accept
		}
		// Done once no pending row is left for the topic.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("members", "topic_id", id, "state", "1").isEmpty();
			}
		});
		assertEquals("2", rows("members", "topic_id", id, "client_id", (String) a[1]).get(0).get("state"));
		// A refused request is kept with state 3, not deleted.
		assertEquals("3", rows("members", "topic_id", id, "client_id", b).get(0).get("state"));
		waitText(apply, "已拒绝");
		waitText(apply, "已同意"); // each answer updates its row
		assertTrue(visibleTexts(apply).contains("已同意"));
	}

	/** A join request reaches the owner as a notice; its row in 消息中心 opens on the requests to her topics. */
	@Test
	public void theJoinRequestRowOpensOnTheRequestsToMyTopics() throws Exception {
		Object[] owner = mother();
		String id = topic((String) owner[1], "1");
		// The owner must be online for the notice to reach 消息中心.
		chatOnline();
		// act sends the join request as that new user.
		act(server.addUser(newMobile(), "123456", "1", "0", "申请妈妈"), "system_service.php?action=join_topic", "topic_id", id);
		row(messageCentre((FragmentActivity) owner[0]), "专题申请").findViewById(R.id.layout1).performClick();
		Activity apply = next(ApplyMyTopicActivity.class);
		waitText(apply, "申请妈妈");
		assertTrue(visibleTexts(apply).contains("申请加入专题："));
	}

	/** An accepted request loses its 同意 at once; one that came in meanwhile shows its 同意 once the list reloads. */
	@Test
	public void aRequestThatCameInMeanwhileCanBeAccepted() throws Exception {
		Object[] owner = mother();
		String id = topic((String) owner[1], "1");
		act(server.addUser(newMobile(), "123456", "1", "0", "先来妈妈"), "system_service.php?action=join_topic", "topic_id", id);
		Activity apply = open(ApplyMyTopicActivity.class, new Intent().putExtra("keytype", "1"));
		waitText(apply, "先来妈妈");
		// This request comes after the list has loaded, so it is not shown yet.
		act(server.addUser(newMobile(), "123456", "1", "0", "后到妈妈"), "system_service.php?action=join_topic", "topic_id", id);
		ListView lv = find(apply, R.id.listview, ListView.class);
		lv.getChildAt(0).findViewById(R.id.button).performClick(); // the list as shown: 先来妈妈's 同意
		// drawn again before the reply, the row shows no 同意 any more
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.button).getVisibility());
		waitText(apply, "后到妈妈");
		String shown = visibleTexts(apply);
		// The substring needs 后到妈妈 listed before 先来妈妈, or it throws; a 同意 line between them means
		// the new row's button shows; the shown text is the failure message.
		assertTrue(shown, shown.substring(shown.indexOf("后到妈妈"), shown.indexOf("先来妈妈")).contains("\n同意\n"));
	}


	/** A message as the chat server delivers it to the logged-in user. */
	static Message xmpp(String from, String body, String... properties) {
		Message msg = new Message("13800000000@127.0.0.1", Message.Type.chat);
		msg.setFrom(from + "@127.0.0.1");
		msg.setBody(body);
		// Properties go in key and value pairs; a trailing key without a value is ignored, e.g.
		// three strings set one property.
		for (int i = 0; i + 1 < properties.length; i += 2)
			msg.setProperty(properties[i], properties[i + 1]);
		return msg;
	}

	@Test
	public void newPostAlertAndTopicChatShowInTheirLists() throws Exception {
		Object[] m = mother();
		String topic = topic((String) m[1], "0");
		String author = server.addUser(newMobile(), "123456", "1", "0", "发帖妈妈");
		// she is online when another mother posts in her topic: the chat server tells her; then a line of the topic's chat
		chatOnline();
		// The post is saved as the author, so the server raises a new-post alert for the topic's
		// owner.
		act(author, "system_service.php?action=save_blog", "topic_id", topic, "headline", "宝宝发烧怎么办", "content", "烧到38度");
		String blog = stored("blogs", "headline", "宝宝发烧怎么办").get("id");
		// The receiver is built directly and handed one message, with no chat connection.
		ChatReceiver receiver = new ChatReceiver(RuntimeEnvironment.getApplication());
		// The chat type and pack id carry the topic id, and the group name matches the title
		// topic() gives.
		receiver.dealMessage(xmpp("13900000000", "大家好", "xtompacktype", "text", "xtompackid", "p" + topic, "xtomchattype",
				topic, "xtomgroupname", "专题" + m[1], "xtomnickname", "发帖妈妈", "xtompackcount", "1", "xtompackseq", "0"), false);

		Activity news = open(TopicNewBlogActivity.class, new Intent().putExtra("client_id", (String) m[1]));
		waitText(news, "宝宝发烧怎么办");
		row(find(news, R.id.listview, ListView.class), 0).performClick();
		Activity read = follow(news);
		// The alert row passes its blog id on to the post page.
		assertEquals(blog, read.getIntent().getStringExtra("blog_id"));
		waitText(read, "宝宝发烧怎么办");

		Activity talks = open(TopicMessageActivity.class, new Intent());
		// A chat line is listed as nickname, colon, body.
		waitText(talks, "发帖妈妈:大家好");
		row(find(talks, R.id.listview, ListView.class), 0).findViewById(R.id.imageview).performClick();
		// The row's image opens the topic that the message names.
		assertEquals(topic, follow(talks).getIntent().getStringExtra("topic_id"));
	}

	/** A post as SAVE_BLOG stores it; returns its id. */
	static String blog(String topic, String author, String headline) {
		return server.add("blogs", "topic_id", topic, "client_id", author, "headline", headline, "content", headline);
	}


	@Test
	public void myPostsRepliesFavouritesAndAnotherMothersPostsAndTopics() throws Exception {
		Object[] m = mother();
		String me = (String) m[1];
		String other = server.addUser(newMobile(), "123456", "1", "0", "邻居妈妈");
		String topic = topic(other, "0");
		blog(topic, me, "我的第一帖");
		String replied = blog(topic, other, "邻居的帖子");
		// reply_id 0 makes this a floor of the post, not a reply within a floor.
		server.add("replies", "blog_id", replied, "client_id", me, "reply_id", "0", "floor", "1", "content", "同问");
		String liked = blog(topic, other, "收藏的好帖");
		server.add("favorites", "client_id", me, "blog_id", liked);

		FragmentActivity main = (FragmentActivity) m[0];
		View center = tab(main, R.id.id_indicator_five, MCenterFragment.class);
		String[] expect = { "我的第一帖", "邻居的帖子", "收藏的好帖" };
		// items and expect pair by index: the i-th entry of the centre tab lists only the i-th
		// headline.
		int[] items = { R.id.m_layout_2, R.id.m_layout_3, R.id.m_layout_4 };
		for (int i = 0; i < 3; i++) {
			center.findViewById(items[i]).performClick();
			Activity list = follow(main);
			waitText(list, expect[i]);
			// For each list, its own headline shows and the other two do not.
			for (int j = 0; j < 3; j++)
				assertEquals(i == j, visibleTexts(list).contains(expect[j]));
		}

		Intent it = new Intent().putExtra("client_id", other).putExtra("keytype", "1");
		Activity home = open(MMotherHomePageActivity.class, it);
		home.findViewById(R.id.rl_blog).performClick();
		Activity posts = follow(home);
		waitText(posts, "收藏的好帖");
		// Both 邻居的帖子 and 收藏的好帖 are by the other mother, so both are in her posts.
		assertTrue(visibleTexts(posts).contains("TA的帖子") && visibleTexts(posts).contains("邻居的帖子"));
		home.findViewById(R.id.rl_jointopic).performClick();
		Activity topics = follow(home);
		// topic() titles a topic 专题 followed by the owner's id.
		waitText(topics, "专题" + other);
		assertTrue(visibleTexts(topics).contains("TA的专题"));
	}
}
