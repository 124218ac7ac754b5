/*
 * Robolectric tests follow a mother through the social screens: finding nearby, same-stage and
 * searched mothers, another mother's home page and who may read her health records, her own topic
 * lists, adding a photo record, and the QR code, M code and invite screens. The device location
 * comes from static latitude and longitude fields on LocationManagerProxy, and the fix the app
 * keeps lives in static fields of XtomLocation. Both survive from test to test, so noLocation
 * clears them after each test and noFix is called before new coordinates are set. Most tests put
 * rows on the server, open a screen, then wait for its text or for rows the app writes back.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import net.belrirel.expert.EErweimaActivity;
import net.belrirel.mother.MAddHealthRecordsAcitivty;
import net.belrirel.mother.MMcodeActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.fragment.MCenterFragment;
import net.belrirel.mother.fragment.MMotherFragment;
import net.belrirel.util.XtomLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.XtomFileUtil;

/** Mother social jobs: find mothers, a mother's home page, health records, QR, M code, invite. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.MediaScanner.class)
public class MotherSocialJobsTest extends AppTestBase {

	/**
	 * Runs after every test so that coordinates and a kept fix from one test cannot reach the
	 * next.
	 */
	@After
	public void noLocation() throws Exception {
		LocationManagerProxy.latitude = LocationManagerProxy.longitude = null;
		noFix();
	}

	/** Forgets the fix the app keeps once located (a new device asks the location SDK). */
	static void noFix() throws Exception {
		// Passing null as the target of set writes the static field, so lat and lng go back to
		// null; getDeclaredField throws if either field is renamed.
		for (String f : new String[] { "lat", "lng" }) {
			java.lang.reflect.Field field = XtomLocation.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Waits for the stand-in to store a row of the table with these field values. */
	private static void waitRows(final String table, final String... kv) throws Exception {
		// Polls until rows finds at least one row in the table that has the given key/value pairs.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(table, kv).size() > 0;
			}
		});
	}


	@Test
	public void findsNearbySameStageAndSearchedMothers() throws Exception {
		// The kept fix is cleared first so the app asks for the coordinates set below.
		noFix();
		LocationManagerProxy.latitude = 22.54;
		LocationManagerProxy.longitude = 114.05;
		// This user sits about 0.001 degrees from the device fix of 22.54, 114.05, at stage 1, so
		// she shows only on the nearby page.
		String near = server.addUser(newMobile(), "123456", "1", "0", "附近妈妈");
		server.set("users", near, "lng", "114.051", "lat", "22.541", "sectiontype", "1", "sectionname", "有宝宝");
		// This user is at stage 2 like the mother created next, so she belongs on the same-stage
		// page.
		String same = server.addUser(newMobile(), "123456", "1", "0", "同孕妈妈");
		server.set("users", same, "sectiontype", "2", "sectionname", "怀孕中");
		Object[] m = mother("sectiontype", "2", "sectionname", "怀孕中");
		FragmentActivity main = (FragmentActivity) m[0];
		View page = tab(main, R.id.id_indicator_three, MMotherFragment.class);
		waitText(main, "附近妈妈"); // first page: nearby, from the device's fix
		// The device fix was sent up and stored as her lng of "114.05".
		assertEquals("114.05", rows("users", "id", (String) m[1]).get(0).get("lng"));
		page.findViewById(R.id.radiobutton_1).performClick();
		waitText(main, "同孕妈妈"); // second page: the same stage
		// Child 1 of the pager is taken to be the second page, which holds the same-stage list.
		ListView stage = (ListView) ((ViewPager) page.findViewById(R.id.viewpager11)).getChildAt(1).findViewById(R.id.listview);
		// Only one row although both the mother and 同孕妈妈 are at stage 2, so the mother's own entry
		// is left out.
		assertEquals(1, stage.getAdapter().getCount());
		row(stage, 0).performClick();
		Activity home = follow(main);
		assertEquals(same, home.getIntent().getStringExtra("client_id"));
		waitText(home, "同孕妈妈");

		// The title's right button opens the search screen.
		page.findViewById(R.id.button_title_right).performClick();
		Activity search = follow(main);
		find(search, R.id.e_edittext1, EditText.class).setText("附近妈妈");
		search.findViewById(R.id.e_button1).performClick();
		waitText(search, "附近妈妈");
	}


	@Test
	public void homePageShowsHerTopicsAndOpensHerRecordsOnlyToHerDoctor() throws Exception {
		String her = server.addUser(newMobile(), "123456", "1", "0", "小雨妈妈");
		server.set("users", her, "sectiontype", "1", "sectionname", "有宝宝");
		TopicOwnerJobsTest.topic(her, "0");
		server.add("records", "mother_id", her, "content", "产检一切正常", "recordtype", "3", "imgurl", "");
		String mobile = newMobile();
		// This doctor's mobile is kept so the test can later log in as him.
		String doctor = server.addUser(mobile, "123456", "2", "1", "王医生");
		server.add("packpay", "mother_id", her, "doctor_id", doctor, "packtype", "1", "status", "1");
		// Two paid services from the same doctor; the doctor list below must still show him once.
		server.add("packpay", "mother_id", her, "doctor_id", doctor, "packtype", "2", "status", "1"); // a second service of his
		Intent it = new Intent().putExtra("client_id", her).putExtra("keytype", "1");

		// A different mother logs in, who is not one of her doctors.
		mother();
		Activity home = open(MMotherHomePageActivity.class, it);
		waitText(home, "专题" + her);
		waitText(home, "小雨妈妈");
		waitText(home, "全部(1)"); // her joined topics, shown though her topic has no posts
		assertEquals(1, find(home, R.id.lv_doc, ListView.class).getAdapter().getCount()); // her doctor, once
		home.findViewById(R.id.rl_health).performClick();
		// Without a service relation the tap only shows this toast and starts no screen.
		assertEquals("仅服务医生可查阅", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// Logged in as the doctor with paid services, the same tap must open her records.
		login(mobile, "123456");
		home = open(MMotherHomePageActivity.class, it);
		waitText(home, "小雨妈妈");
		home.findViewById(R.id.rl_health).performClick();
		Activity records = follow(home);
		assertEquals(her, records.getIntent().getStringExtra("mother_id"));
		waitText(records, "产检一切正常");
	}

	/** Her page opened by her mobile, as the doctor's chat records open it, shows her created topic and her post (they never showed). */
	@Test
	public void pageOpenedByMobileShowsHerTopicAndPost() throws Exception {
		String mobile = newMobile();
		String her = server.addUser(mobile, "123456", "1", "0", "小雨妈妈");
		String topic = TopicOwnerJobsTest.topic(her, "0");
		server.add("blogs", "topic_id", topic, "client_id", her, "headline", "宝宝湿疹怎么护理", "content", "保湿为主");
		loginNewUser("2", "1");
		// With keytype "2", client_id carries her mobile rather than her id.
		Activity home = open(MMotherHomePageActivity.class, new Intent().putExtra("client_id", mobile).putExtra("keytype", "2"));
		waitText(home, "专题" + her);
		waitText(home, "宝宝湿疹怎么护理");
	}

	/** Her own page, reloaded when she comes back from 我的专题, lists her topics as they are after one of two is dissolved. */
	@Test
	public void ownPageListsHerTopicsAsTheyAreAfterOneIsDissolved() throws Exception {
		String me = (String) mother()[1];
		// Two topics are made; the first, kept as gone, is dissolved later.
		String gone = TopicOwnerJobsTest.topic(me, "0");
		TopicOwnerJobsTest.topic(me, "0");
		// A controller is used so the test can pause and resume the page itself.
		ActivityController<MMotherHomePageActivity> c = Robolectric.buildActivity(MMotherHomePageActivity.class,
				new Intent().putExtra("client_id", me).putExtra("keytype", "1")).setup();
		final MMotherHomePageActivity home = c.get();
		// Both topics carry this intro text, so the wait passes once either list has loaded.
		waitText(home, "一个专题的简介"); // created and joined: both topics

		Activity info = TopicOwnerJobsTest.topicInfo(gone);
		info.findViewById(R.id.button_title_right).performClick(); // 编辑
		Activity edit = follow(info);
		waitText(edit, "一个专题的简介");
		edit.findViewById(R.id.button).performClick(); // 解散
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinished(edit);

		home.findViewById(R.id.rl_jointopic).performClick();
		Activity mine = follow(home);
		// The page is paused before going back from 我的专题 and resumed after, the steps that reload
		// it when she returns.
		c.pause();
		mine.findViewById(R.id.button_title_left).performClick();
		c.resume();
		// After the dissolve one topic is left, and it counts in both the created list and the
		// joined list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(home, R.id.lv_createtopic, ListView.class).getAdapter().getCount() == 1
						&& find(home, R.id.lv_jointopic, ListView.class).getAdapter().getCount() == 1;
			}
		});
	}


	@Test
	public void motherAddsAHealthRecordWithAPhoto() throws Exception {
		Object[] m = mother();
		FragmentActivity main = (FragmentActivity) m[0];
		tab(main, R.id.id_indicator_five, MCenterFragment.class).findViewById(R.id.ll_health).performClick();
		Activity records = follow(main);
		// The empty-list text shows the records screen has loaded with no records.
		waitText(records, "暂时没有记录");
		records.findViewById(R.id.button_title_right).performClick();
		takePhoto(records, picture());
		// the screen opens the form and the crop; the crop writes the photo the form shows
		Intent crop = shadowOf(records).getNextStartedActivity(); // the latest first
		Intent form = shadowOf(records).getNextStartedActivity();
		writePng(((android.net.Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture());
		Activity add = open(MAddHealthRecordsAcitivty.class, form);
		find(add, R.id.edittext, EditText.class).setText("今天产检，宝宝很好");
		add.findViewById(R.id.button_title_right).performClick();
		waitFinished(add);
		back(records, add);
		waitText(records, "今天产检，宝宝很好");
		Map<String, String> r = rows("records", "mother_id", (String) m[1]).get(0);
		// A non-empty imgurl shows the photo was uploaded together with the text.
		assertTrue(r.get("imgurl").length() > 0);
	}


	@Test
	public void qrCodeIsSharedMCodeGivesMembershipInviteGoesBySms() throws Exception {
		final Object[] m = mother();
		FragmentActivity main = (FragmentActivity) m[0];
		tab(main, R.id.id_indicator_five, MCenterFragment.class).findViewById(R.id.m_layout_5).performClick();
		final Activity qr = follow(main);
		assertTrue(qr instanceof EErweimaActivity);
		assertNotNull(((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable());
		// Polls for the QR picture cached under the cache dir plus "qrcode/" and named after her
		// id; a missing file has length 0, so the wait keeps going.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(XtomFileUtil.getCacheDir(qr) + "qrcode/" + m[1] + ".png").length() > 0;
			}
		});
		qr.findViewById(R.id.button_title_right).performClick(); // share: the card goes to the server first
		// Sharing is expected to store an images row with her id and keytype "10" before anything
		// else happens.
		waitRows("images", "client_id", (String) m[1], "keytype", "10");

		// The code is built from her id, so each test user gets a code of its own.
		String code = "T4" + m[1];
		// An empty used_by marks the code as not yet used.
		server.add("mcode", "code", code, "intro", "会员30天", "days", "30", "used_by", "");
		Activity mcode = open(MMcodeActivity.class, new Intent());
		find(mcode, R.id.edittext, EditText.class).setText(code);
		mcode.findViewById(R.id.button).performClick();
		waitText(mcode, "会员30天");
		mcode.findViewById(R.id.e_button0).performClick();
		waitFinished(mcode);
		// Redeeming sets her membership field to "1".
		assertEquals("1", rows("users", "id", (String) m[1]).get(0).get("membership"));
		// Entering the same code a second time must be refused as already used.
		mcode = open(MMcodeActivity.class, new Intent());
		find(mcode, R.id.edittext, EditText.class).setText(code);
		mcode.findViewById(R.id.button).performClick();
		waitText(mcode, "该M码已被使用");

		Activity invite = open(net.belrirel.mother.MInviteFriendsActivity.class, new Intent());
		find(invite, R.id.textview, EditText.class).setText("13912345678");
		find(invite, R.id.edittext, EditText.class).setText("一起来用妈咪掌中宝");
		// Sending the invite starts an SMS intent whose data is a smsto: URI for the number and
		// whose sms_body extra is the typed text.
		invite.findViewById(R.id.m_button_0).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals("smsto:13912345678", sms.getDataString());
		assertEquals("一起来用妈咪掌中宝", sms.getStringExtra("sms_body"));
	}
}
