package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import net.belrirel.chathx.ChatActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.MainActivity;
import net.belrirel.expert.SelectPicPopupWindow;
import net.belrirel.expert.fragment.ECreateTopicFragment;
import net.belrirel.expert.fragment.EMyTopicFragment;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The expert's main screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest extends AppTestBase {

	/** Opens the post's manage window from the topic list and presses the button with the word. */
	private static void manage(MainActivity main, String button) throws Exception {
		settle(main, EMyTopicFragment.class);
		main.findViewById(R.id.layout_manage).performClick();
		Activity pop = open(SelectPicPopupWindow.class, started(main));
		clickText(pop, button);
		assertTrue(pop.isFinishing());
	}

	/** Waits until the screen and the named fragments (tags are class names) have no request in flight. */
	private static void settle(final Activity a, final Class<?>... fragments) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The &= does not short-circuit, so every named fragment is checked on each poll
				// even after one is busy.
				boolean idle = idle(a);
				for (Class<?> c : fragments)
					idle &= idle(((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(c.getName()));
				return idle;
			}
		});
	}

	private static boolean idle(Object screen) throws Exception {
		// getDeclaredMethod only sees methods declared on that exact class, so the walk climbs the
		// superclasses until one declares isNetTasksFinished. A null screen (a fragment not added
		// yet) or a chain with no such method counts as idle.
		for (Class<?> c = screen == null ? null : screen.getClass(); c != null; c = c.getSuperclass())
			try {
				Method m = c.getDeclaredMethod("isNetTasksFinished");
				m.setAccessible(true);
				// The first declaration found answers for the screen, even if a superclass also
				// has one.
				return (Boolean) m.invoke(screen);
			} catch (NoSuchMethodException e) {
			}
		return true;
	}

	/** The doctor's stored sign packages as "status needfee", by package type. */
	private static String signs(String doctor) {
		List<String> l = new ArrayList<String>();
		for (Map<String, String> r : rows("signpack", "doctor_id", doctor))
			l.add(r.get("status") + " " + r.get("needfee"));
		return l.toString();
	}

	/** Waits until the QR card has saved its image (in the background on resume) and has no request in flight. */
	private static void saved(final Activity card) throws Exception {
		// getDeclaredField looks at the card's own class only, so pic_saved must be declared there
		// and not inherited.
		final Field f = card.getClass().getDeclaredField("pic_saved");
		f.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) f.get(card);
			}
		});
		// The image is saved first; after that, whatever requests were started on resume must also
		// end before the card is used.
		settle(card);
	}

	/** Opens a sign package with no price yet, switches it if asked, types the price and confirms; hands back a result. */
	private static void signPackage(Activity detail, int row, boolean toggle, String price) throws Exception {
		detail.findViewById(row).performClick();
		Activity pack = follow(detail);
		if (toggle)
			pack.findViewById(R.id.btn_open).performClick();
		// This check only passes on a package with no price yet, so a row can be priced once per
		// test.
		assertEquals("", find(pack, R.id.et_price, EditText.class).getText().toString()); // no price set yet
		find(pack, R.id.et_price, EditText.class).setText(price);
		pack.findViewById(R.id.button_title_right).performClick();
		settle(pack);
		// A refused price leaves the package screen open behind a toast. The next call then opens
		// a fresh screen from the detail instead of returning to it.
		if (pack.isFinishing())
			back(detail, pack);
	}

	/** An approved doctor with these stored fields, logged in by hand; returns the main screen. */
	private static MainActivity doctor(String... kv) throws Exception {
		String mobile = newMobile();
		// This is the same type and flag pair that loginNewUser("2", "1") uses for the doctor.
		String id = server.addUser(mobile, "123456", "2", "1", "赵医生");
		// kv holds alternating field names and values for the new user's row.
		server.set("users", id, kv);
		return (MainActivity) login(mobile, "123456");
	}

	/** Sends an easemob message to the doctor as the server's account does, with its chat type and id. */
	private static void push(String from, String to, String type, String packId) {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.setReceipt(to);
		m.addBody(new TextMessageBody("有人回复了你的帖子"));
		// The tests use packdetail_id to pick the session: 3 is 帖子回复, 7 is 妈咪评价 and 12 is 关注提醒,
		// each under type 3.
		m.setAttribute("chatservice_type", type);
		m.setAttribute("packdetail_id", packId);
		m.setAttribute("nickname", "系统");
		m.setAttribute("avatar", "");
		// There is no callback, so callers wait for the session's text to appear.
		EMChatManager.getInstance().sendMessage(m, null);
	}

	private static void withdraw(Activity draw, String amount, String password) {
		find(draw, R.id.e_edittext1, EditText.class).setText(amount);
		find(draw, R.id.e_edittext2, EditText.class).setText(password);
		draw.findViewById(R.id.e_button1).performClick();
	}

	/** A use of the doctor's service by a new mother, rated (2 good, 4 bad) or not (1). */
	private static void use(String doctor, String mother, String packtype, String replytype, String reply) {
		// Each use adds a fresh mother, so every use shows under its own name.
		String id = server.addUser(newMobile(), "123456", "1", "0", mother);
		server.add("packdetail", "doctor_id", doctor, "mother_id", id, "packtype", packtype, "sequence", "1", "replytype", replytype,
				"replycontent", reply, "duration", "0", "singlefee", "10.00", "imgurl", "");
	}

	/** The service tab's first row opens the hall; a text question offers no 播放; the doctor takes it, the chat opens; taken again it is refused. */
	@Test
	public void hallQuestionIsTakenOnceAndOpensTheChat() throws Exception {
		String mom = server.addUser(newMobile(), "123456", "1", "0", "李妈妈");
		String q = server.add("questions", "client_id", mom, "content", "宝宝发烧38度怎么办", "imgurl", "", "imgurlbig", "",
				"audiourl", "", "ask_time", "2015-03-05 12:30:45", "status", "1", "replytype", "1", "endflag", "0");
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		waitText(main, "24小时问题大厅");
		clickText(main, "24小时问题大厅");
		Activity hall = follow(main);
		waitText(hall, "宝宝发烧38度怎么办");
		clickText(hall, "宝宝发烧38度怎么办");
		Activity problem = follow(hall);
		waitText(problem, "李妈妈");
		assertFalse(visibleTexts(problem).contains("播放")); // a question with no voice has nothing to play
		problem.findViewById(R.id.btn_reply).performClick();
		Intent chat = started(problem);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(mom, chat.getStringExtra("client_id"));
		assertEquals(q, chat.getStringExtra("packdetail_id"));
		// Taking the question stores this doctor on it before the second press, which makes that
		// press a refusal.
		assertEquals(SysCache.getUser().getId(), stored("questions", "id", q).get("doctor_id"));
		problem.findViewById(R.id.btn_reply).performClick();
		waitForToast("该问题已被其他医生解答");
		// A refused take starts no screen.
		assertEquals(null, shadowOf(problem).getNextStartedActivity());
	}

	/** A pushed system message makes a session under the hall (once, also after a resume), which opens its screen. */
	@Test
	public void serviceTabListsPushedSessions() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		waitText(main, "24小时问题大厅");
		push("admin", SysCache.getUser().getId(), "3", "3");
		waitText(main, "帖子回复");
		clickText(main, "帖子回复");
		assertEquals(ReplyActivity.class.getName(), started(main).getComponent().getClassName());
		// The pause and resume check that resuming does not add the existing session a second
		// time.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		push("admin", SysCache.getUser().getId(), "3", "7");
		waitText(main, "妈咪评价");
		// Splitting on the title gives 2 parts only when it appears exactly once in the middle of
		// the text, as in "a帖子回复b". Two copies would give 3 parts.
		assertEquals(2, visibleTexts(main).split("帖子回复").length);
		clickText(main, "妈咪评价");
		Intent reviews = started(main);
		assertEquals(EMotherPingJiaActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals(SysCache.getUser().getId(), reviews.getStringExtra("client_id"));
	}

	/** A pushed follow notice (session 12) is titled 关注提醒 and opens the fans list. */
	@Test
	public void followNoticeSessionIsTitledAndOpensTheFans() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		waitText(main, "24小时问题大厅");
		push("admin", SysCache.getUser().getId(), "3", "12");
		clickText(main, "关注提醒");
		Intent fans = started(main);
		// The class and keytype are joined into one string, so a failure shows both.
		assertEquals(ContactsActivity.class.getName() + " 2", fans.getComponent().getClassName() + " " + fans.getStringExtra("keytype"));
		// The doctor's screens are closed before the mother logs in on the same app.
		new Instrumentation().callActivityOnDestroy(main); // his logout closes his screens
		FragmentActivity mother = (FragmentActivity) loginNewUser("1", "0");
		push("admin", SysCache.getUser().getId(), "3", "12");
		mother.findViewById(R.id.id_indicator_four).performClick();
		clickText(mother, "关注提醒");
		assertEquals(ContactsActivity.class.getName(), started(mother).getComponent().getClassName());
	}

	/** Service settings: the online switch, clinic hours and sign packages (on, off, out of range). */
	@Test
	public void serviceSettingsSwitchHoursAndSignPackages() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		final String me = SysCache.getUser().getId();
		main.findViewById(R.id.button_title_right).performClick();
		Activity settings = follow(main);
		final ToggleButton sw = find(settings, R.id.togglebutton, ToggleButton.class);
		// Clicking only after the switch shows the loaded "on" state means the load cannot
		// overwrite the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sw.isChecked();
			}
		});
		settle(settings);
		sw.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Switching off is stored as "0".
				return "0".equals(stored("users", "id", me).get("switch"));
			}
		});
		settings.findViewById(R.id.e_onlinetime).performClick();
		Activity hours = follow(settings);
		waitText(hours, "08-10");
		hours.findViewById(R.id.e_checkbox0).performClick();
		hours.findViewById(R.id.button).performClick();
		waitForToast("操作成功");
		// Only the start of the stored hours is checked, so the rest may vary.
		assertTrue(stored("users", "id", me).get("surgeryserv").startsWith("1001,1010,"));

		settings.findViewById(R.id.e_onlineservice).performClick();
		final Activity detail = follow(settings);
		waitText(detail, "未开通");
		// 5 falls below the monthly range, so it is refused and nothing is stored.
		signPackage(detail, R.id.rl_mouth, false, "5");
		waitForToast("不在价格区间内");
		signPackage(detail, R.id.rl_mouth, false, "50");
		// Only the yearly package is switched on, so its status is stored as 1. The monthly one
		// keeps 0 and still reads 未开通.
		signPackage(detail, R.id.rl_year, true, "300");
		assertEquals("未开通", find(detail, R.id.tv_price_mouth, TextView.class).getText().toString());
		assertEquals("300", find(detail, R.id.tv_year, TextView.class).getText().toString());
		// The rows come in package type order: monthly "0 50", then yearly "1 300".
		assertEquals("[0 50, 1 300]", signs(me));
	}

	/** Sharing the QR card uploads it once (the saved QR image of the doctor), later shares reuse it; scan opens the scanner. */
	@Test
	public void qrCardIsUploadedOnceForSharing() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		final String me = SysCache.getUser().getId();
		main.findViewById(R.id.button_title_left).performClick();
		Activity card = follow(main);
		assertTrue(visibleTexts(card).contains(SysCache.getUser().getNickname()));
		saved(card);
		card.findViewById(R.id.button_title_right).performClick();
		// The upload runs in the background after the share, so the test polls until exactly one
		// card image (keytype 10) is stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("images", "client_id", me, "keytype", "10").size() == 1;
			}
		});
		Map<String, String> img = rows("images", "client_id", me, "keytype", "10").get(0);
		// The uploaded file is fetched from its URL and decoded as a QR code. This proves the
		// stored image is the doctor's own card.
		BufferedImage png = ImageIO.read(new URL(img.get("imgurl")));
		int[] px = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), px)))).getText();
		assertTrue(text, text.endsWith("?id=" + me + "&t=2"));
		main.findViewById(R.id.button_title_left).performClick();
		Activity again = follow(main);
		saved(again);
		again.findViewById(R.id.button_title_right).performClick();
		settle(again);
		// Sharing again must reuse the stored image, so the count stays at one.
		assertEquals(1, rows("images", "client_id", me, "keytype", "10").size());
		again.findViewById(R.id.btn_scan_barcode).performClick();
		assertEquals(CaptureActivity.class.getName(), started(again).getComponent().getClassName());
	}

	/** My patients: mothers of services in time, of ended ones on the second page; a row opens her home page. */
	@Test
	public void patientsTabSplitsServedAndEndedMothers() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		String me = SysCache.getUser().getId();
		String wang = server.addUser(newMobile(), "123456", "1", "0", "王妈妈");
		String zhang = server.addUser(newMobile(), "123456", "1", "0", "张妈妈");
		// Wang's service ends in the future and Zhang's has ended. The second page (radiobutton_1)
		// lists the ended ones.
		server.add("packpay", "mother_id", wang, "doctor_id", me, "enddate", "2099-01-01 00:00:00");
		server.add("packpay", "mother_id", zhang, "doctor_id", me, "enddate", "2015-01-01 00:00:00");
		main.findViewById(R.id.id_indicator_two).performClick();
		waitText(main, "王妈妈");
		assertFalse(visibleTexts(main).contains("张妈妈"));
		main.findViewById(R.id.radiobutton_1).performClick();
		waitText(main, "张妈妈");
		clickText(main, "王妈妈");
		Intent home = started(main);
		assertEquals(MMotherHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(wang, home.getStringExtra("client_id"));
	}

	/** My approved topic lists its posts; the manage window makes one essence, pins it and removes it. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void myTopicPostIsMadeEssencePinnedAndRemoved() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		String me = SysCache.getUser().getId();
		String t = server.add("topics", "client_id", me, "title", "宝宝睡眠专题", "content", "睡眠问题", "checkflag", "0", "checktype", "2",
				"imgurl", "");
		String mom = server.addUser(newMobile(), "123456", "1", "0", "周妈妈");
		final String b = server.add("blogs", "topic_id", t, "client_id", mom, "headline", "宝宝夜醒怎么办", "content", "每晚醒三次",
				"imgurl", "", "replycount", "0", "goodcount", "0", "iselite", "0", "istop", "0", "updatetime", "2015-03-01 10:00:00");
		main.findViewById(R.id.id_indicator_three).performClick();
		waitText(main, "宝宝夜醒怎么办");
		waitText(main, "宝宝睡眠专题");
		manage(main, "加精华");
		// The manage request must finish before the stored post is read.
		settle(main, EMyTopicFragment.class);
		assertEquals("1", stored("blogs", "id", b).get("iselite"));
		manage(main, "置顶");
		settle(main, EMyTopicFragment.class);
		assertEquals("1", stored("blogs", "id", b).get("istop"));
		manage(main, "删除");
		// Removal is only seen in the store, so the test polls until the row is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stored("blogs", "id", b) == null;
			}
		});
		// twelve posts: load more brings the second page, also after a pull to refresh
		for (int i = 0; i < 12; i++)
			server.add("blogs", "topic_id", t, "client_id", mom, "headline", "帖子" + i, "content", "内容", "imgurl", "", "replycount", "0",
					"goodcount", "0", "iselite", "0", "istop", "0", "updatetime", "2015-03-02 10:" + (10 + i) + ":00");
		android.view.View page = main.getSupportFragmentManager().findFragmentByTag(EMyTopicFragment.class.getName()).getView();
		RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) page.findViewById(R.id.refreshLoadmoreLayout);
		final ListView list = (ListView) page.findViewById(R.id.listview);
		// The second round checks that load more still pages after a pull to refresh.
		for (int i = 0; i < 2; i++) {
			layout.getOnStartListener().onStartRefresh(layout);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// 11 rows means the topic plus a first page of 10 posts. With 12 posts, load
					// more has 2 left to bring.
					return list.getAdapter().getCount() == 11; // the topic and the first page
				}
			});
			layout.getOnStartListener().onStartLoadmore(layout);
			rowWith(list, "帖子0");
		}
	}

	/** Without a topic the tab offers to create one; a topic under review shows the waiting page. */
	@Test
	public void topicTabShowsCreateOrReviewPage() throws Exception {
		final MainActivity main = (MainActivity) loginNewUser("2", "1");
		main.findViewById(R.id.id_indicator_three).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(ECreateTopicFragment.class.getName());
				return f != null && f.isVisible();
			}
		});
		// A topic row with checktype "1" is added after the tab first showed; pressing the tab
		// again reloads it.
		server.add("topics", "client_id", SysCache.getUser().getId(), "title", "产后恢复专题", "checktype", "1");
		main.findViewById(R.id.id_indicator_three).performClick();
		waitText(main, "你的专题已经创建成功，进入审核");
	}

	/** A newer rejected topic leaves the older one under review shown (the loop read the first topic only, so nothing showed). */
	@Test
	public void topicTabShowsTheReviewPageUnderANewerRejectedTopic() throws Exception {
		MainActivity main = (MainActivity) loginNewUser("2", "1");
		server.add("topics", "client_id", SysCache.getUser().getId(), "title", "产后恢复专题", "checktype", "1");
		// The newer topic, checktype "3", is the rejected one. The review page must still come
		// from the older topic.
		server.add("topics", "client_id", SysCache.getUser().getId(), "title", "宝宝辅食专题", "checktype", "3");
		main.findViewById(R.id.id_indicator_three).performClick();
		waitText(main, "你的专题已经创建成功，进入审核");
	}

	/** The tab without a topic opens the five steps of a new one; once it is saved the tab shows it. */
	@Test
	@Config(shadows = AppTestBase.MediaScanner.class)
	public void topicTabCreatesATopic() throws Exception {
		final MainActivity main = (MainActivity) loginNewUser("2", "1");
		main.findViewById(R.id.id_indicator_three).performClick();
		// A one-element array lets the anonymous Callable hand the fragment out, since captured
		// locals must be final.
		final Fragment[] f = new Fragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				f[0] = main.getSupportFragmentManager().findFragmentByTag(ECreateTopicFragment.class.getName());
				return f[0] != null && f[0].isVisible();
			}
		});
		f[0].getView().findViewById(R.id.btn_create_topic).performClick();
		Activity c1 = follow(main);
		assertTrue(c1 instanceof CreatTopicActivity);
		TopicOwnerJobsTest.fiveSteps(c1);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_button_0).performClick();
		waitText(main, "朝阳妈妈圈");
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(EMyTopicFragment.class.getName()).isVisible());
	}

	/** The profile edits a text field and the department, keeps the sex, and saves them. */
	@Test
	public void profileEditsSkillsAndDepartment() throws Exception {
		MainActivity main = doctor("doctorsex", "1", "doctorhospital", "北京协和医院", "district_name", "北京市", "doctordept", "儿科",
				"doctorlevel", "主任医师", "linkmobile", "13900000000", "doctorskills", "小儿感冒", "doctormemo", "从医二十年整");
		String me = SysCache.getUser().getId();
		// The doctor's profile image row (keytype 1) is stored for the profile screen to load.
		server.add("images", "client_id", me, "keytype", "1", "keyid", me, "orderby", "1", "imgurl",
				server.getBaseUrl() + "yyzj/images/default.png");
		main.findViewById(R.id.id_indicator_four).performClick();
		waitText(main, "赵医生");
		main.findViewById(R.id.e_layout10).performClick();
		Activity info = follow(main);
		waitText(info, "小儿感冒");
		info.findViewById(R.id.e_layout19).performClick();
		Activity input = follow(info);
		find(input, R.id.edittext, EditText.class).setText("小儿腹泻");
		input.findViewById(R.id.button_title_right).performClick();
		back(info, input);
		info.findViewById(R.id.e_layout15).performClick();
		Activity depts = follow(info);
		waitText(depts, "中医科");
		clickText(depts, "中医科");
		back(info, depts);
		assertTrue(visibleTexts(info).contains("中医科"));
		// the sex field opens on the doctor's own sex (男), which a 确定 keeps
		info.findViewById(R.id.e_layout12).performClick();
		Activity sex = follow(info);
		assertEquals("男", find(sex, R.id.edittext, EditText.class).getText().toString());
		sex.findViewById(R.id.button_title_right).performClick();
		back(info, sex);
		info.findViewById(R.id.button_title_right).performClick();
		settle(info);
		// Keeping 男 leaves the stored sex at "1".
		assertEquals("1", stored("users", "id", me).get("doctorsex"));
		assertEquals("小儿腹泻", stored("users", "id", me).get("doctorskills"));
		assertEquals("中医科", stored("users", "id", me).get("doctordept"));
		// Fields that are not edited are stored back unchanged.
		assertEquals("北京协和医院", stored("users", "id", me).get("doctorhospital"));
	}

	/** Income list (by buyer) and a sale's detail, bank card binding on the first withdrawal, a withdrawal (wrong password, too much refused) and its record. */
	@Test
	public void incomeBankCardAndWithdrawal() throws Exception {
		MainActivity main = doctor("withdrawfee", "100.00", "accountpwd", "888888");
		String me = SysCache.getUser().getId();
		String mom = server.addUser(newMobile(), "123456", "1", "0", "孙妈妈");
		server.add("packpay", "mother_id", mom, "doctor_id", me, "packtype", "2", "needfee", "20.00", "totalcount", "3", "currentcount", "0",
				"enddate", "2099-01-01 00:00:00");
		main.findViewById(R.id.id_indicator_four).performClick();
		// The stored 100.00 is shown as ￥100.0.
		waitText(main, "￥100.0");
		main.findViewById(R.id.e_layout13).performClick();
		Activity account = follow(main);
		waitText(account, "￥100.0");
		account.findViewById(R.id.button_title_right).performClick();
		Activity income = follow(account);
		waitText(income, "孙妈妈");
		assertTrue(visibleTexts(income).contains("图文咨询"));
		// the title's list of buyers: 孙妈妈 picked, only her sales show
		server.add("packpay", "mother_id", server.addUser(newMobile(), "123456", "1", "0", "周妈妈"), "doctor_id", me, "packtype", "1",
				"needfee", "30.00", "totalcount", "1", "currentcount", "0", "enddate", "2099-01-01 00:00:00");
		income.findViewById(R.id.text_title).performClick();
		tapItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.e_listview1), "孙妈妈");
		settle(income);
		assertEquals(1, find(income, R.id.listview, ListView.class).getAdapter().getCount());
		// the sale's detail shows the package's doctor, whose card opens his home page
		clickText(income, "孙妈妈");
		Activity sale = follow(income);
		// totalcount 3 and currentcount 0 give 0 used and 3 left.
		waitText(sale, "已经使用了0次,剩余3次");
		assertTrue(visibleTexts(sale).contains("赵医生"));
		sale.findViewById(R.id.e_doctor_info).performClick();
		assertEquals(me, started(sale).getStringExtra("client_id"));

		account.findViewById(R.id.e_button0).performClick();
		// Without a bank card, the first withdrawal asks to bind one; the positive button opens
		// the binding.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity bind = follow(account);
		bind.findViewById(R.id.e_layout1).performClick();
		Activity banks = follow(bind);
		waitText(banks, "招商银行");
		clickText(banks, "招商银行");
		back(bind, banks);
		find(bind, R.id.e_edittext2, EditText.class).setText("6225880112345678");
		find(bind, R.id.e_edittext3, EditText.class).setText("赵医生");
		bind.findViewById(R.id.e_button0).performClick();
		waitForToast("操作成功");
		Map<String, String> u = stored("users", "id", me);
		assertEquals("招商银行 6225880112345678 赵医生", u.get("bankname") + " " + u.get("bankcard") + " " + u.get("bankauthor"));

		// The account is reopened so it loads the newly bound card.
		main.findViewById(R.id.e_layout13).performClick();
		account = follow(main);
		settle(account);
		account.findViewById(R.id.e_button0).performClick();
		Activity draw = follow(account);
		// The tail is the card's last five digits: 6225880112345678 ends in 45678.
		assertTrue(visibleTexts(draw).contains("招商银行(尾号45678)"));
		// 200 is more than the 100.00 balance. The wrong password is tried next, and then 30 goes
		// through.
		withdraw(draw, "200", "888888");
		waitForToast("输入的提现金额比能提现的金额大，请重新输入");
		withdraw(draw, "30", "111111");
		waitForToast("提现密码错误");
		withdraw(draw, "30", "888888");
		waitForToast("申请提交成功，正在审核，请稍后");
		// Withdrawing 30 moves it from the balance to pending: 100.00 - 30 = 70.00 left and 30.00
		// cashing.
		assertEquals("70.00 30.00", stored("users", "id", me).get("withdrawfee") + " " + stored("users", "id", me).get("cashingfee"));
		draw.findViewById(R.id.button_title_right).performClick();
		waitText(follow(draw), "￥30.00");
	}

	/** An amount that is no number (".") is refused with a toast (it reached Double.parseDouble and closed the app). */
	@Test
	public void withdrawalOfAnAmountThatIsNoNumberIsRefused() throws Exception {
		MainActivity main = doctor("withdrawfee", "100.00", "accountpwd", "888888", "bankname", "招商银行", "bankcard", "6225880112345678",
				"bankauthor", "赵医生");
		String me = SysCache.getUser().getId();
		main.findViewById(R.id.id_indicator_four).performClick();
		waitText(main, "￥100.0");
		main.findViewById(R.id.e_layout13).performClick();
		Activity account = follow(main);
		settle(account);
		account.findViewById(R.id.e_button0).performClick();
		Activity draw = follow(account);
		// "." has no digits, so it must be refused before any request.
		withdraw(draw, ".", "888888");
		waitForToast("请输入提现金额");
		settle(draw);
		// No withdrawal row is stored and the balance is untouched.
		assertEquals(0, rows("withdrawals", "client_id", me).size());
		assertEquals("100.00", stored("users", "id", me).get("withdrawfee"));
	}

	/** The income list filtered on a buyer loads more of her sales only (load more went back to all buyers). */
	@Test
	public void incomeFilteredOnABuyerLoadsMoreOfHersOnly() throws Exception {
		MainActivity main = doctor("withdrawfee", "100.00");
		String me = SysCache.getUser().getId();
		String sun = server.addUser(newMobile(), "123456", "1", "0", "孙妈妈"), zhou = server.addUser(newMobile(), "123456", "1", "0", "周妈妈");
		server.add("packpay", "mother_id", sun, "doctor_id", me, "packtype", "2", "needfee", "20.00", "totalcount", "3", "currentcount", "0",
				"enddate", "2099-01-01 00:00:00");
		// Eleven sales to Zhou plus one to Sun make 12. Filtered on Zhou, that is a page of 10,
		// then 11 after load more.
		for (int i = 0; i < 11; i++)
			server.add("packpay", "mother_id", zhou, "doctor_id", me, "packtype", "1", "needfee", "30.00", "totalcount", "1", "currentcount",
					"0", "enddate", "2099-01-01 00:00:00");
		main.findViewById(R.id.id_indicator_four).performClick();
		waitText(main, "￥100.0");
		main.findViewById(R.id.e_layout13).performClick();
		Activity account = follow(main);
		account.findViewById(R.id.button_title_right).performClick();
		Activity income = follow(account);
		waitText(income, "周妈妈");
		// The list must finish loading before the buyer dialog opens, so the dialog lists the
		// loaded buyers.
		settle(income);
		income.findViewById(R.id.text_title).performClick();
		settle(income);
		tapItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.e_listview1), "周妈妈");
		settle(income);
		ListView list = find(income, R.id.listview, ListView.class);
		assertEquals(10, list.getAdapter().getCount());
		loadMore(find(income, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class));
		settle(income);
		assertEquals(11, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse(texts(row(list, i)).contains("孙妈妈"));
	}

	/** My reviews (all, then bad only) and my service records, which include unrated uses; a refresh brings new counts. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void reviewsByRatingAndServiceRecords() throws Exception {
		MainActivity main = doctor("doctorhospital", "北京协和医院", "doctordept", "儿科", "doctorlevel", "主任医师");
		String me = SysCache.getUser().getId();
		use(me, "钱妈妈", "2", "2", "很专业");
		use(me, "孙妈妈", "2", "4", "回复太慢");
		// replytype 1 is an unrated use, so it appears in the service records and not among the
		// reviews.
		use(me, "吴妈妈", "2", "1", "");
		main.findViewById(R.id.id_indicator_four).performClick();
		waitText(main, "赵医生");
		main.findViewById(R.id.e_mmpingjia).performClick();
		Activity reviews = follow(main);
		waitText(reviews, "回复太慢");
		assertTrue(visibleTexts(reviews).contains("很专业"));
		// An unrated use appears in no review list.
		assertFalse(visibleTexts(reviews).contains("吴妈妈"));
		clickText(reviews, "差评");
		settle(reviews);
		assertFalse(visibleTexts(reviews).contains("很专业"));
		assertTrue(visibleTexts(reviews).contains("回复太慢"));

		main.findViewById(R.id.e_fuwujkilv).performClick();
		Activity records = follow(main);
		waitText(records, "吴妈妈");
		assertTrue(visibleTexts(records).contains("钱妈妈"));
		clickText(records, "吴妈妈");
		assertEquals(ChatSiliaoRecordActivity.class.getName(), started(records).getComponent().getClassName());

		// ten more reviews: load more brings the second page, also after a pull to refresh
		for (int i = 0; i < 10; i++)
			use(me, "李妈妈" + i, "2", "2", "好" + i);
		RefreshLoadmoreLayout layout = find(reviews, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		final ListView list = find(reviews, R.id.listview, ListView.class);
		for (int i = 0; i < 2; i++) {
			layout.getOnStartListener().onStartRefresh(layout);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// 12 rows means the doctor row, the counts row and a first page of 10 reviews.
					return list.getAdapter().getCount() == 12; // the doctor, the counts and the first page
				}
			});
			assertTrue(texts(row(list, 1)).startsWith("全部\n12\n好评\n11\n")); // the counts the refresh brought
			layout.getOnStartListener().onStartLoadmore(layout);
			rowWith(list, "很专业");
		}
		// the service records refreshed count the new uses too
		RefreshLoadmoreLayout pull = find(records, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		final ListView uses = find(records, R.id.listview, ListView.class);
		pull.getOnStartListener().onStartRefresh(pull);
		rowWith(uses, "李妈妈9");
		// The records count every use, rated or not: 3 + 10 = 13.
		assertTrue(texts(row(uses, 0)).contains("\n13\n"));
	}
}
