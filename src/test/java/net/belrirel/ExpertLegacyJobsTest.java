/*
 * Robolectric tests that drive the expert-side screens through their real activities and check the
 * toasts, texts and stored rows each action leaves. Each test logs a user in, opens a screen
 * directly or through the sidebar dashboard, clicks its views, and then compares what is shown
 * with the rows read back through rows() or stored(). The helpers at the top chain the steps:
 * expert() logs in, sidebar() opens the shell and returns it once its dashboard has rows,
 * open(side, name) taps a dashboard row and follows the activity it starts, and choose() runs one
 * picker round trip. A user must be logged in before sidebar() or any screen that reads the user
 * from SysCache. The one test that sets the static location coordinates resets them in a finally
 * block so they cannot leak into other tests.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.location.LocationManagerProxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import net.belrirel.chat.ChatConnectionListener;
import net.belrirel.chat.ChatReceiver;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.expert.EApplyTrackListActivity;
import net.belrirel.expert.EDoctorSurgery;
import net.belrirel.expert.EServiceDetailActivity;
import net.belrirel.expert.ESidebarActivity;
import net.belrirel.expert.MainActivity;
import net.belrirel.expert.fragment.EFirstpageFragment;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.view.RefreshLoadmoreLayout;
import net.belrirel.view.wheel.widget.WheelView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.image.cache.XtomImageCache;

/**
 * The expert screens behind the legacy sidebar shell (service packages, clinic times, track requests, consultations,
 * the shell), session keeping and notifications, large pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertLegacyJobsTest extends AppTestBase {

	// ---- helpers

	static String toast() {
		// Text of the latest toast; the assertions call it right after a click, so they rely on
		// the toast being shown during that click.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Clicks the positive button of the most recent dialog and then idles the main looper, so that
	 * work the click posts has run before the caller checks anything.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the form row, picks the value in the list the picker shows, and returns. */
	void choose(Activity form, int rowId, int listId, String value) throws Exception {
		// The row click starts the picker, and follow() returns that started activity.
		form.findViewById(rowId).performClick();
		Activity p = follow(form);
		tapItem(find(p, listId, ListView.class), value);
		// The picker must finish with its chosen value before back() returns to the form, so the
		// form receives the choice.
		waitFinished(p);
		back(form, p);
	}

	/** Logs in a new approved expert (doctorflag 1) by hand; returns his id. */
	static String expert() throws Exception {
		// The session is set up here, so SysCache holds the new user by the next line.
		loginNewUser("2", "1");
		return SysCache.getUser().getId();
	}

	/**
	 * The legacy sidebar shell of the logged-in expert, its dashboard loaded. Its only caller (DoctorHomePageReplaceActivity's
	 * back key) is a dead branch, so it is opened as that would, with no extras.
	 */
	static ESidebarActivity sidebar() throws Exception {
		// An empty intent, so the shell starts without any extras.
		final ESidebarActivity s = open(ESidebarActivity.class, new Intent());
		// Looks up the 妈咪咨询 row so the shell is returned only once its dashboard list has rows.
		rowWith(dashboard(s), "妈咪咨询");
		return s;
	}

	/**
	 * The dashboard fragment is found by its tag, which is its class name, and its own
	 * R.id.listview is returned.
	 */
	static ListView dashboard(ESidebarActivity s) {
		return (ListView) s.getSupportFragmentManager().findFragmentByTag(EFirstpageFragment.class.getName()).getView()
				.findViewById(R.id.listview);
	}

	/** Taps the dashboard row with the name and opens the screen it starts. */
	static Activity open(ESidebarActivity s, String name) throws Exception {
		// Some rows carry their click listener on an inner R.id.layout view; that view is clicked
		// when it has a listener, and the whole row otherwise.
		View row = row(dashboard(s), name), l = row.findViewById(R.id.layout);
		(l != null && l.hasOnClickListeners() ? l : row).performClick();
		// The activity the shell started from that click.
		return follow(s);
	}


	@Test
	public void expertCreatesListsAndDeletesAServicePackage() throws Exception {
		String me = expert();
		ESidebarActivity side = sidebar();
		Activity list = open(side, "我提供的医生服务");
		waitText(list, "您还没有创建服务");
		list.findViewById(R.id.button_title_right).performClick();
		Activity add = follow(list);
		// Fills type, count, price and validity; the price starts at ￥0 so the first save meets
		// the fee rule.
		choose(add, R.id.e_layout1, R.id.e_listview, "电话咨询");
		choose(add, R.id.e_layout2, R.id.e_listview, "3次");
		choose(add, R.id.e_layout3, R.id.e_listview, "￥0");
		choose(add, R.id.e_layout4, R.id.e_listview, "30天");
		add.findViewById(R.id.layout_description).performClick();
		Activity in = follow(add);
		find(in, R.id.edittext, EditText.class).setText("三次电话咨询");
		in.findViewById(R.id.button_title_right).performClick();
		waitFinished(in);
		back(add, in);
		// a phone consultation may not be free
		add.findViewById(R.id.button_title_right).performClick();
		// The save is refused with this toast and the form stays open, so the price can be changed
		// and saved again.
		assertEquals("电话咨询的费用不能为0元", toast());
		choose(add, R.id.e_layout3, R.id.e_listview, "￥50");
		add.findViewById(R.id.button_title_right).performClick();
		waitFinished(add);
		// The stored record: 电话咨询 is kept as packtype "1", 3次 as totalcount 3 and 30天 as validdays
		// 30.
		Map<String, String> s = rows("packshow", "doctor_id", me).get(0);
		assertEquals("1 3 30 三次电话咨询", s.get("packtype") + " " + s.get("totalcount") + " "
				+ s.get("validdays") + " " + s.get("description"));
		// The list is opened again so it reloads and shows the new package as "50元3次" with its
		// validity.
		list = open(side, "我提供的医生服务");
		String shown = texts(row(find(list, R.id.e_listview, ListView.class), "电话咨询"));
		assertTrue(shown, shown.contains("50元3次") && shown.contains("有效期30天"));
		// the detail screen deletes it
		Activity detail = open(EServiceDetailActivity.class, new Intent().putExtra("token", SysCache.getUser().getToken())
				.putExtra("packshow_id", s.get("id")).putExtra("client_id", me));
		waitText(detail, "三次电话咨询");
		detail.findViewById(R.id.button_title_right).performClick();
		// The right title button asks first; confirming deletes the record.
		confirm();
		waitFinished(detail);
		assertEquals(0, rows("packshow", "doctor_id", me).size());
	}


	/** Drags the wheel up by the number of items. */
	static void drag(WheelView w, int items) {
		// The offset is 40 dp per item times the count plus one pixel; at density 1.0 and 16 items
		// it is 641, so the finger goes down at y 651 and moves to y 10, dragging the wheel up.
		float h = 40 * w.getResources().getDisplayMetrics().density * items + 1;
		// All three events share one down time t, with event times 10 ms apart.
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h + 10, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void expertAddsAClinicTimeWithARemarkAndDeletesIt() throws Exception {
		String me = expert();
		Activity table = open(sidebar(), "门诊时间");
		waitText(table, "没有添加门诊时间");
		table.findViewById(R.id.button_title_right).performClick();
		Activity add = follow(table);
		// Saving before a weekday is chosen gives this toast, so the weekday is checked first.
		add.findViewById(R.id.savebtn).performClick();
		assertEquals("请选择星期", toast());
		choose(add, R.id.wendaylay, R.id.listview, "星期三");
		add.findViewById(R.id.timelay).performClick();
		Activity time = follow(add);
		// 08:00; the end wheel follows to 08:30, then on to 12:00
		drag(find(time, R.id.starttime, WheelView.class), 16);
		// The end wheel is dragged after the start wheel, because per the comment above it moves
		// along with the start.
		drag(find(time, R.id.endtime, WheelView.class), 7);
		time.findViewById(R.id.button_title_right).performClick();
		waitFinished(time);
		back(add, time);
		add.findViewById(R.id.hospitallay).performClick();
		Activity city = follow(add);
		// The city picker starts the hospital picker, so they close in reverse order: the hospital
		// first, then the city.
		tapItem(find(city, R.id.listview, ListView.class), "北京市");
		Activity hospital = follow(city);
		tapItem(find(hospital, R.id.listview, ListView.class), "北京协和医院");
		waitFinished(hospital);
		// The hospital goes back to the city screen, which then finishes and passes it on to the
		// form.
		back(city, hospital);
		waitFinished(city);
		back(add, city);
		choose(add, R.id.departmentlay, R.id.listview, "中医科");
		add.findViewById(R.id.savebtn).performClick();
		waitFinished(add);
		back(table, add);
		ListView lv = find(table, R.id.listview, ListView.class);
		String shown = texts(row(lv, "星期三"));
		assertTrue(shown, shown.contains("08:00 - 12:00") && shown.contains("中医科 北京协和医院"));
		// Exactly one surgeries row for this expert after the save.
		assertEquals(1, rows("surgeries", "doctor_id", me).size());
		// the remark under the timetable
		table.findViewById(R.id.remarklay).performClick();
		Activity remark = follow(table);
		find(remark, R.id.edittext, EditText.class).setText("周三上午需预约");
		remark.findViewById(R.id.button_title_right).performClick();
		waitFinished(remark);
		back(table, remark);
		assertEquals("周三上午需预约", find(table, R.id.remark, TextView.class).getText().toString());
		// The remark is stored on the expert's own users row, in doctor_remark, not on the
		// surgery.
		assertEquals("周三上午需预约", rows("users", "id", me).get(0).get("doctor_remark"));
		// the entry opens for editing and is deleted
		row(lv, "星期三").performClick();
		Activity edit = follow(table);
		edit.findViewById(R.id.button_title_right).performClick();
		waitFinished(edit);
		back(table, edit);
		// The empty-table text is back once the list reloads without the entry.
		rowWith(lv, "没有添加门诊时间");
		assertEquals(0, rows("surgeries", "doctor_id", me).size());
	}


	/**
	 * Status of the track between doctor and mother, or null when no such row exists; as the tests
	 * use it, "0" is pending, "1" accepted and "2" rejected.
	 */
	String status(String doctor, String mother) {
		Map<String, String> t = stored("tracks", "doctor_id", doctor, "client_id", mother);
		return t == null ? null : t.get("status");
	}

	/** Opens the request of the mother's name, answers it (accept or reject), waits for the stand-in and returns the request's screen. */
	Activity answer(Activity list, String name, String content, int button, final String doctor, final String mother, final String to)
			throws Exception {
		// The row is found by the mother's name, and its detail screen must show the request
		// content before the button is pressed.
		row(find(list, R.id.listview, ListView.class), name).performClick();
		Activity detail = follow(list);
		waitText(detail, content);
		detail.findViewById(button).performClick();
		// The wait is on the stored status rather than on the screen, so it returns once the
		// record has changed to the value given.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return to.equals(status(doctor, mother));
			}
		});
		return detail;
	}

	@Test
	public void expertAcceptsOneTrackRequestAndRejectsAnother() throws Exception {
		// The doctor is created with role "2" and flag "1", like expert(), but is not logged in
		// yet.
		String mobile = newMobile(), doctor = server.addUser(mobile, "123456", "2", "1", "跟踪医生");
		// a mother applies on the doctor's tracking screen
		loginNewUser("1", "0");
		String mother = SysCache.getUser().getId(), name = SysCache.getUser().getNickname();
		Activity apply = open(BaoDaoServiceDetailActivity.class, new Intent().putExtra("doctor_id", doctor));
		find(apply, R.id.e_edittext1, EditText.class).setText("产后六周复查");
		apply.findViewById(R.id.button_title_right).performClick();
		waitFinished(apply);
		assertEquals("0", status(doctor, mother));
		// After applying, the screen starts the mother's own request list.
		assertEquals(MApplyTrackListActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		String other = server.addUser(newMobile(), "123456", "1", "0", "另一位妈妈");
		// The second request is added straight to the table, so both are pending when the doctor
		// logs in.
		server.add("tracks", "client_id", other, "doctor_id", doctor, "status", "0", "intro", "黄疸", "content", "宝宝黄疸复查");
		login(mobile, "123456");
		Activity list = open(sidebar(), "诊后跟踪申请");
		// e_button2 accepts and is expected to store "1"; e_button3 on the next line rejects and
		// is expected to store "2".
		answer(list, name, "产后六周复查", R.id.e_button2, doctor, mother, "1");
		answer(list, "另一位妈妈", "宝宝黄疸复查", R.id.e_button3, doctor, other, "2");
	}

	/** An accepted request opened again shows its status row with 已接受 (the row was left hidden, INVISIBLE). */
	@Test
	public void anAcceptedTrackRequestShowsItsStatusWhenOpenedAgain() throws Exception {
		String me = expert(), mother = server.addUser(newMobile(), "123456", "1", "0", "跟踪妈妈");
		server.add("tracks", "client_id", mother, "doctor_id", me, "status", "0", "intro", "复查", "content", "产后六周复查");
		Activity list = open(sidebar(), "诊后跟踪申请");
		Activity detail = answer(list, "跟踪妈妈", "产后六周复查", R.id.e_button2, me, mother, "1");
		// Pending requests are let through before going back, so the accepted status is stored
		// when the list is reopened.
		landRequests();
		detail.findViewById(R.id.button_title_left).performClick();
		row(find(list, R.id.listview, ListView.class), "跟踪妈妈").performClick();
		Activity again = follow(list);
		waitText(again, "已接受");
		// The status row must be visible now, not left hidden.
		assertEquals(View.VISIBLE, again.findViewById(R.id.e_layout1).getVisibility()); // the status row
	}

	/** The requests past a page load more at the list's foot; back from an answered one, the list starts again at the first page. */
	@Test
	public void trackRequestsPastAPageLoadMoreAndTheListStartsAgainAfterAnAnswer() throws Exception {
		String me = expert(), oldest = null;
		// Eleven requests, one more than the first page of 10 counted below, so the last one only
		// appears after loading more.
		for (int i = 0; i < 11; i++) {
			String mother = server.addUser(newMobile(), "123456", "1", "0", "申请妈妈" + i);
			server.add("tracks", "client_id", mother, "doctor_id", me, "status", "0", "intro", "复查", "content", "产后复查" + i);
			// Keeps the id of the first one created, the mother named 申请妈妈0.
			oldest = oldest == null ? mother : oldest;
		}
		Activity list = open(sidebar(), "诊后跟踪申请");
		final ListView lv = find(list, R.id.listview, ListView.class);
		// The newest, 申请妈妈10, is on the first page; 申请妈妈0 is not.
		rowWith(lv, "申请妈妈10");
		// a finger pulls the list up at its end
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		View layout = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		// The drag goes to the list's parent layout, moving from y 400 up to 0, which is where the
		// load-more pull is handled.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 380, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 0, 0));
		rowWith(lv, "申请妈妈0");
		// the oldest is accepted; back from it, the list shows the first page again
		Activity detail = answer(list, "申请妈妈0", "产后复查0", R.id.e_button2, me, oldest, "1");
		landRequests();
		detail.findViewById(R.id.button_title_left).performClick();
		// Pausing and resuming the list is what makes it reload from the first page after the
		// answer.
		new Instrumentation().callActivityOnPause(list);
		new Instrumentation().callActivityOnResume(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ten rows again means only the first page was loaded.
				return lv.getAdapter().getCount() == 10;
			}
		});
		// Row 0 holds the newest request.
		assertTrue(texts(row(lv, 0)).contains("申请妈妈10"));
	}


	@Test
	public void expertOpensAndDeletesAMotherConsultation() throws Exception {
		String mom = newMobile();
		server.addUser(mom, "123456", "1", "0", "咨询妈妈");
		expert();
		// The chat connection must be online before say() sends the mother's message.
		chatOnline();
		// a mother writes in her service's chat; the device also keeps a system notice
		say(mom, SysCache.getUser().getMobile(), "宝宝发烧怎么办", "xtomnickname", "咨询妈妈", "xtomclienttype", "1", "packdetail_id", "77");
		FirPagDBClient db = FirPagDBClient.get(RuntimeEnvironment.getApplication());
		// A system notice kept in the local table; it is not shown in the consultation list, which
		// holds one row.
		db.insert(new FirPagCount("sys", "1", "系统提醒", "系统维护通知", "2015-03-01 11:00:00", "1", null, null, null, null, null, null));
		Activity consult = open(sidebar(), "妈咪咨询");
		ListView lv = find(consult, R.id.listview, ListView.class);
		View row = row(lv, "咨询妈妈");
		assertTrue(texts(row).contains("宝宝发烧怎么办"));
		assertEquals(1, lv.getAdapter().getCount());
		row.findViewById(R.id.linearlayout).performClick();
		Intent chat = shadowOf(consult).getNextStartedActivity();
		assertEquals(ChatSiliaoActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the service's packdetail_id and the mother's mobile.
		assertEquals("77 " + mom, chat.getStringExtra("packdetail_id") + " " + chat.getStringExtra("mobile"));
		// a long press offers to delete the thread
		row.findViewById(R.id.linearlayout).performLongClick();
		// Item 0 of the long-press dialog deletes the thread.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rowWith(lv, "暂无数据");
		// Only the thread goes; the system notice stays in the local table.
		assertEquals(1, db.select().size());
	}


	@Test
	public void sidebarShowsTheExpertsFollowedMothersAndDoctorsNearbyMothersAndSettings() throws Exception {
		String mom = server.addUser(newMobile(), "123456", "1", "0", "关注的妈妈");
		String doc = server.addUser(newMobile(), "123456", "2", "1", "关注的医生");
		// Only this mother has coordinates, close to the device position set below.
		server.set("users", server.addUser(newMobile(), "123456", "1", "0", "附近的妈妈"), "lng", "116.40", "lat", "39.90");
		String me = expert(), mobile = SysCache.getUser().getMobile();
		// Both relations use friendtype "1", giving the follow count of 2 shown on the dashboard.
		server.add("relations", "client_id", me, "friendid", mom, "friendtype", "1");
		server.add("relations", "client_id", me, "friendid", doc, "friendtype", "1");
		final ESidebarActivity side = sidebar();
		// the dashboard's head counts my patients, my fans and the users I follow
		assertEquals("患者\n0\n粉丝\n0\n关注\n2\n", texts(row(dashboard(side), 0)));
		side.findViewById(R.id.mother).performClick();
		waitText(side, "关注的妈妈");
		// The nearby mother is not among the followed ones.
		assertTrue(!visibleTexts(side).contains("附近的妈妈"));
		// the 距离 page locates the device, saves the position and lists the mothers near it
		LocationManagerProxy.latitude = 39.91;
		LocationManagerProxy.longitude = 116.41;
		try {
			findText(side.getWindow().getDecorView(), "距离").performClick();
			waitText(side, "附近的妈妈");
		} finally {
			LocationManagerProxy.latitude = LocationManagerProxy.longitude = null;
		}
		// The located position is saved on the expert's row, longitude "116.41".
		assertEquals("116.41", rows("users", "id", me).get(0).get("lng"));
		side.findViewById(R.id.doctor).performClick();
		waitText(side, "关注的医生");
		// the pages' tabs read their lists
		assertTrue(visibleTexts(side).contains("关注\n好友\n粉丝\n距离\n"));
		side.findViewById(R.id.erweima).performClick();
		// The QR page creates its image asynchronously, so the wait ends only once the view exists
		// and has a drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView qr = (ImageView) side.findViewById(R.id.iv_qr_image);
				return qr != null && qr.getDrawable() != null;
			}
		});
		side.findViewById(R.id.set).performClick();
		// The settings page shows the expert's mobile.
		waitText(side, mobile);
	}


	@Test
	public void anExpiredTokenIsRenewedAndALoginElsewhereLeadsBackToTheLogin() throws Exception {
		String me = expert(), old = SysCache.getUser().getToken();
		// A blank stored token makes the next request fail until the screen logs in again.
		server.set("users", me, "token", "");
		// the stand-in answers error_code 200; the screen logs in again and repeats its requests
		Activity table = open(EDoctorSurgery.class, new Intent().putExtra("doctor_id", me));
		rowWith(find(table, R.id.listview, ListView.class), "没有添加门诊时间");
		String token = rows("users", "id", me).get(0).get("token");
		// A new token was stored, and the one in SysCache is that same new token.
		assertTrue(!old.equals(token) && token.equals(SysCache.getUser().getToken()));
		// the chat server closes the connection: the account logged in on another device
		new ChatConnectionListener(null).connectionClosedOnError(new Exception("stream:error (conflict)"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestDialog() != null;
			}
		});
		confirm();
		// Confirming the dialog finishes the open screen and starts the login screen.
		assertTrue(table.isFinishing());
		assertEquals(LoginReplaceActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
	}

	/** After a failed re-login (the password changed elsewhere), a later expired token logs in again (the waiting requests were never let go, so none did). */
	@Test
	public void aFailedReloginDoesNotStopTheNextOne() throws Exception {
		String me = expert();
		// The token is blanked and the password changed, so the automatic re-login with 123456
		// fails.
		server.set("users", me, "token", "", "password", "654321");
		Activity table = open(EDoctorSurgery.class, new Intent().putExtra("doctor_id", me));
		landRequests();
		// The re-login failed, so the stored token is still blank.
		assertEquals("", rows("users", "id", me).get(0).get("token")); // the re-login failed
		server.set("users", me, "password", "123456");
		RefreshLoadmoreLayout layout = find(table, R.id.refreshLoadmoreLayout, RefreshLoadmoreLayout.class);
		// The refresh is started through the layout's listener, repeating the request with the old
		// password restored.
		layout.getOnStartListener().onStartRefresh(layout);
		rowWith(find(table, R.id.listview, ListView.class), "没有添加门诊时间");
		// The second re-login succeeded and SysCache holds its token.
		assertEquals(rows("users", "id", me).get(0).get("token"), SysCache.getUser().getToken());
	}

	@Test
	public void aSystemMessageIsNotifiedAndCountedOnTheDashboard() throws Exception {
		expert();
		// A chat message addressed to the expert's mobile and sent from the admin account.
		Message m = new Message(SysCache.getUser().getMobile() + "@127.0.0.1", Message.Type.chat);
		m.setFrom("xtomchatadmin@127.0.0.1");
		m.setBody("14有妈咪申请诊后跟踪");
		// The message is handled directly, without a connection.
		new ChatReceiver(RuntimeEnvironment.getApplication()).dealMessage(m, false);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("跟踪申请: 有妈咪申请诊后跟踪", shadowOf(n).getContentText());
		// a tap opens the expert's main screen
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		ESidebarActivity side = sidebar();
		View row = row(dashboard(side), "诊后跟踪申请");
		// The dashboard row shows a count of 1 for the one message.
		assertEquals("1", ((TextView) row.findViewById(R.id.m_messcount)).getText().toString());
		row.performClick();
		assertEquals(EApplyTrackListActivity.class.getName(), shadowOf(side).getNextStartedActivity().getComponent().getClassName());
		// Opening the row sets the stored count back to "0".
		assertEquals("0", FirPagDBClient.get(side).select("sys", "14").getCount());
	}


	@Test
	public void aLargePictureShowsItsPageAndIsSavedToTheAlbum() throws Exception {
		expert();
		String pic = server.getBaseUrl() + "yyzj/images/default.png";
		// The first URL is the same image with a query string added; the third points at an image
		// the server does not have.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(pic + "?1", pic, server.getBaseUrl() + "yyzj/images/none.png"));
		Activity show = open(ShowLargePicActivity.class, new Intent().putStringArrayListExtra("imagelist", urls).putExtra("position", 1));
		TextView title = find(show, R.id.text_title, TextView.class);
		// Position 1 is shown as page 2 of 3.
		assertEquals("2/3", title.getText().toString());
		// Saving copies this cached file, so the test waits until the image has been loaded into
		// the cache.
		final File cached = new File(XtomImageCache.get(show).getPathAtLoacal(pic));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cached.exists();
			}
		});
		show.findViewById(R.id.button_title_right).performClick();
		assertEquals("图片已成功保存至相册", toast());
		File[] album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		assertEquals(1, album.length);
		// The album holds one file, the same size as the cached image.
		assertEquals(cached.length(), album[0].length());
		// the next page's picture is not on the server: nothing to save
		find(show, R.id.gallery, ViewPager.class).setCurrentItem(2);
		// The third page is shown as 3/3; its image never loaded, so saving fails.
		assertEquals("3/3", title.getText().toString());
		show.findViewById(R.id.button_title_right).performClick();
		assertEquals("保存失败", toast());
	}
}
