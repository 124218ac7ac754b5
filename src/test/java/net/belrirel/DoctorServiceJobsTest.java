package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.belrirel.chathx.ChatActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.DoctorSignDetailActivity;
import net.belrirel.mother.MBlogListActivity;
import net.belrirel.mother.MChargeReplaceActivity;
import net.belrirel.mother.MDoctorActivity;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.mother.MDoctorFragment;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MHospitalFragment;
import net.belrirel.mother.MPayActivity;
import net.belrirel.mother.MSearchDoctorActivity;
import net.belrirel.mother.adapter.MDoctorAdapter;
import net.belrirel.mother.fragment.MFirstServiceFragment;
import net.belrirel.mother.fragment.MHotServiceFragment;
import net.belrirel.mother.view.ViewRight;
import net.belrirel.view.RefreshLoadmoreLayout;
import net.belrirel.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Doctors, their home pages, signing, consult packages and their use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = AppTestBase.MediaScanner.class)
public class DoctorServiceJobsTest extends AppTestBase {

	/** An approved doctor; never id 1, which the app takes for the official 24h team. */
	static String doctor(String name) {
		// Client type 2 with doctor flag 1, and the doctor's search fields set below.
		String id = server.addUser(newMobile(), "123456", "2", "1", name);
		// Id 1 is reserved for the 24h team, so a doctor that got it is replaced by a second user,
		// which gets another id.
		if ("1".equals(id))
			id = server.addUser(newMobile(), "123456", "2", "1", name);
		// Every doctor shares this hospital, department, level, district and skill, so tests that
		// need other values override them.
		server.set("users", id, "doctorhospital", "北京协和医院", "doctordept", "儿科", "doctorlevel", "主任医师", "district_name", "北京市",
				"doctorskills", "小儿感冒", "lng", "116.41", "lat", "39.91");
		return id;
	}

	/** The mother's main screen with the doctors page (mf.MDoctorListFragment, side menu "医生") shown. */
	static BothMainActivity doctorsPage() throws Exception {
		return doctorsPage((BothMainActivity) loginNewUser("1", "0"));
	}

	static BothMainActivity doctorsPage(BothMainActivity main) throws Exception {
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(R.id.menu_doctor).performClick();
		waitText(main, "24小时医生");
		return main;
	}

	/** Doctors (nearest first), by nickname, hospitals and a hospital's doctors, to a home page. */
	@Test
	public void findDoctorsAndHospitalsAndOpenAHomePage() throws Exception {
		String d = doctor("钱大夫");
		// Gives him a hospital no other doctor has, so the hospital list below has a row only he
		// appears under.
		server.set("users", d, "doctorhospital", "广州市妇女儿童医疗中心", "lng", "1", "lat", "1");
		BothMainActivity main = doctorsPage();
		main.findViewById(R.id.button_title_right).performClick();
		Activity search = follow(main);
		assertTrue(search instanceof MSearchDoctorActivity);
		waitText(search, "钱大夫");
		search.findViewById(R.id.btn_search).performClick();
		Activity byName = follow(search);
		find(byName, R.id.e_edittext1, EditText.class).setText("钱大");
		byName.findViewById(R.id.e_button1).performClick();
		waitText(byName, "钱大夫");
		search.findViewById(R.id.button_title_right).performClick();
		clickText(search, "广州市妇女儿童医疗中心");
		Activity byHospital = follow(search);
		assertTrue(byHospital instanceof MDoctorByHospital);
		clickText(byHospital, "钱大夫");
		Activity home = follow(byHospital);
		assertTrue(home instanceof MDoctorHomePageActivity);
		waitText(home, "简介：擅长小儿感冒。");
		assertEquals(d, home.getIntent().getStringExtra("client_id"));
		// the other way in: 我的医生服务 → 查找 (更多医生), nearby doctors
		Activity services = myDoctorServices(main);
		services.findViewById(R.id.button_title_right).performClick();
		Activity more = follow(services);
		clickText(more, "钱大夫");
		assertEquals(d, started(more).getStringExtra("client_id"));
	}

	/** Loading more adds the next page of doctors, not the first page again. */
	@Test
	public void doctorSearchLoadsMoreWithTheNextPage() throws Exception {
		// Twelve doctors is two more than one page of ten.
		for (int i = 0; i < 12; i++)
			doctor("医生" + i);
		BothMainActivity main = doctorsPage();
		main.findViewById(R.id.button_title_right).performClick();
		final Activity search = follow(main);
		final ListView[] list = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list[0] = doctorList(search.getWindow().getDecorView());
				// The list is found by its adapter, once the first page of ten has come.
				return list[0] != null && list[0].getAdapter().getCount() == 10;
			}
		});
		RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) list[0].getParent();
		layout.getOnStartListener().onStartLoadmore(layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for any change; the assertion below then tells the next page (10 + 2 = 12)
				// apart from the first page loaded again (20).
				return list[0].getAdapter().getCount() != 10;
			}
		});
		assertEquals(12, list[0].getAdapter().getCount());
	}

	/** A doctor who offers a package shows his department and title in the doctor search, as the others do. */
	@Test
	public void aDoctorWithAPackageShowsHisDepartmentInTheSearch() throws Exception {
		signingDoctor("周大夫");
		loginNewUser("1", "0");
		Activity search = open(MSearchDoctorActivity.class, new Intent()); // as the doctors page's search opens it
		waitText(search, "周大夫");
		String texts = visibleTexts(search);
		assertTrue(texts, texts.contains("周大夫\n儿科|主任医师\n北京协和医院\n"));
	}

	/** The doctor search sorted 按好评 lists the best rated doctor first. */
	@Test
	public void doctorSearchByRatingPutsTheBestFirst() throws Exception {
		server.set("users", doctor("低分大夫"), "clientscore", "3");
		server.set("users", doctor("高分大夫"), "clientscore", "5");
		loginNewUser("1", "0");
		MSearchDoctorActivity search = open(MSearchDoctorActivity.class, new Intent());
		waitText(search, "低分大夫");
		// The sort menu is built only after the cities arrive, so the field stays null until then.
		final Field right = MDoctorFragment.class.getDeclaredField("viewRight"); // made once the cities have come
		right.setAccessible(true);
		final Object page = search.getSupportFragmentManager().findFragmentByTag(MDoctorFragment.class.getName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return right.get(page) != null;
			}
		});
		ViewRight sort = (ViewRight) right.get(page);
		// Row 1 of the sort menu is 按好评. The row built by the adapter carries the listener that
		// sorts.
		row((ListView) sort.findViewById(R.id.listView), 1).performClick(); // 按好评
		// Lets the sorted request answer before the order is read.
		landRequests();
		ListView list = doctorList(search.getWindow().getDecorView());
		assertTrue(rowWith(list, "高分大夫") < rowWith(list, "低分大夫"));
	}

	/** 更多医生's tabs read 附近, 科室, 疾病, 医院; a department's doctors, and a hospital's picked by province and city. */
	@Test
	public void moreDoctorsByDepartmentAndByHospital() throws Exception {
		String d = doctor("钱大夫");
		loginNewUser("1", "0");
		Activity more = open(MDoctorActivity.class, new Intent()); // as 我的医生服务's 查找 opens it
		assertTrue(visibleTexts(more).contains("附近\n科室\n疾病\n医院\n"));
		findText(more.getWindow().getDecorView(), "科室").performClick();
		clickText(more, "儿科");
		waitText(follow(more), "钱大夫");
		findText(more.getWindow().getDecorView(), "医院").performClick();
		clickText(more, "北京市");
		Activity province = follow(more);
		tapItem(find(province, R.id.listview, ListView.class), "北京市");
		Activity city = follow(province);
		tapItem(find(city, R.id.listview, ListView.class), "北京协和医院");
		Activity doctors = follow(city);
		assertEquals("北京协和医院", find(doctors, R.id.text_title, TextView.class).getText().toString());
		clickText(doctors, "钱大夫");
		assertEquals(d, started(doctors).getStringExtra("client_id"));
	}

	/** After a rotation the doctor search shows one of its 医生/医院 pages (both showed, one over the other). */
	@Test
	public void doctorSearchShowsOnePageAfterARotation() throws Exception {
		loginNewUser("1", "0");
		ActivityController<MSearchDoctorActivity> search = Robolectric.buildActivity(MSearchDoctorActivity.class, new Intent()).setup();
		search.get().findViewById(R.id.button_title_right).performClick(); // 医院
		landRequests();
		// Rebuilt with the hospitals page shown. Afterwards exactly one of the two pages must be
		// hidden.
		search.recreate();
		landRequests();
		FragmentManager fm = search.get().getSupportFragmentManager();
		boolean doctors = fm.findFragmentByTag(MDoctorFragment.class.getName()).isHidden();
		boolean hospitals = fm.findFragmentByTag(MHospitalFragment.class.getName()).isHidden();
		assertTrue("doctors hidden: " + doctors + ", hospitals hidden: " + hospitals, doctors != hospitals);
	}

	private static ListView doctorList(View v) {
		// The first list with a doctor adapter, searched depth first, shown or not.
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof MDoctorAdapter)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = doctorList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The home page shows the doctor, the sign button, the topic with its posts and reviews; their rows open them. */
	@Test
	public void doctorHomePageShowsTopicPostsAndReviews() throws Exception {
		String d = doctor("孙大夫");
		String t = server.add("topics", "client_id", d, "title", "孙大夫育儿课堂", "content", "每周答疑", "district_name", "北京市");
		server.add("blogs", "client_id", d, "topic_id", t, "headline", "秋季腹泻护理", "content", "多补液");
		server.add("signpack", "doctor_id", d, "packtype", "2", "needfee", "100", "status", "1");
		String m = server.addUser(newMobile(), "123456", "1", "0", "评价妈妈");
		server.add("packdetail", "doctor_id", d, "mother_id", m, "replytype", "2", "replycontent", "医生很耐心");
		loginNewUser("1", "0");
		Activity home = homePage(d);
		waitText(home, "秋季腹泻护理");
		String texts = visibleTexts(home);
		assertTrue(texts, texts.contains("孙大夫\n") && texts.contains("签约\n") && texts.contains("孙大夫育儿课堂\n")
				&& texts.contains("1人评\n") && texts.contains("医生很耐心\n"));
		// The count and the stars open the reviews (not signing), the topic's name opens its posts.
		clickText(home, "1人评");
		assertEquals(EMotherPingJiaActivity.class.getName(), started(home).getComponent().getClassName());
		// The review count sits in layout_pingjia, which opens the reviews, apart from the sign
		// button.
		assertEquals(R.id.layout_pingjia, ((View) home.findViewById(R.id.tv2).getParent()).getId());
		clickText(home, "孙大夫育儿课堂");
		assertEquals(MBlogListActivity.class.getName(), started(home).getComponent().getClassName());
	}

	/** A doctor offering the half-year sign package for 100. */
	static String signingDoctor(String name) {
		String d = doctor(name);
		server.add("signpack", "doctor_id", d, "packtype", "2", "needfee", "100", "status", "1");
		return d;
	}

	static Activity homePage(String doctorId) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MDoctorHomePageActivity.class);
		it.putExtra("client_id", doctorId);
		it.putExtra("keytype", "1");
		return open(MDoctorHomePageActivity.class, it);
	}

	/** Sign the half-year package, the one the doctor offers, from the home page and pay from the balance. */
	@Test
	public void signADoctorAndPayFromTheBalance() throws Exception {
		String d = signingDoctor("周大夫");
		// A balance of 150.00 against a fee of 100 leaves the 50.00 checked below.
		String m = (String) mother("accountfee", "150.00")[1];
		Activity home = homePage(d);
		clickText(home, "签约");
		Activity detail = follow(home);
		assertTrue(detail instanceof DoctorSignDetailActivity);
		detail.findViewById(R.id.layout_agree).performClick();
		Activity pop = follow(detail);
		// The package window forwards its result past the detail screen to the home page that
		// started the detail.
		assertTrue((pop.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		waitText(pop, "￥100");
		// Only the package the doctor offers shows, under its name; its mark shows once it is picked.
		assertTrue(texts(pop.findViewById(R.id.rl_halfyear)).startsWith("签约半年\n￥100\n"));
		assertFalse(pop.findViewById(R.id.rl_week).isShown() || pop.findViewById(R.id.rl_year).isShown());
		assertFalse(pop.findViewById(R.id.iv_halfyear).isShown());
		clickText(pop, "￥100");
		assertTrue(pop.findViewById(R.id.iv_halfyear).isShown());
		pop.findViewById(R.id.layout_pay).performClick();
		final Activity pay = follow(pop);
		waitText(pay, "余额:150.");
		pay.findViewById(R.id.btn_open_vip).performClick();
		ok();
		waitFinished(pay);
		assertEquals(1, rows("packpay", "mother_id", m, "doctor_id", d, "packtype", "2", "is_sign", "1").size());
		// 150.00 − 100 = 50.00, stored with two decimals.
		assertEquals("50.00", rows("users", "id", m).get(0).get("accountfee"));
		// The result goes back through the package window to the home page (forwarded by the detail).
		back(pop, pay);
		assertTrue(pop.isFinishing());
		// The home page started the detail, so its request is matched by the detail's Intent, but
		// the result is the package window's, forwarded.
		shadowOf(home).receiveResult(detail.getIntent(), shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		assertEquals("已签约", find(home, R.id.btn_sign, TextView.class).getText().toString());
	}

	/** 我的医生服务 (MServiceActivity), opened from the side menu's 服务 page. */
	private static Activity myDoctorServices(BothMainActivity main) throws Exception {
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(R.id.menu_service).performClick();
		// The service page's text shows only once its data has come, so its bottom row can then be
		// clicked.
		waitText(main, "剩余3次免费咨询");
		main.getSupportFragmentManager().findFragmentByTag(MFirstServiceFragment.class.getName()).getView()
				.findViewById(R.id.layout_bottom).performClick();
		return follow(main);
	}

	/** The payment screen for the doctor's sign package, as the sign detail opens it. */
	private static Activity pay(String doctor, String packtype, String fee) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MPayActivity.class);
		it.putExtra("fee", fee);
		it.putExtra("packtype", packtype);
		it.putExtra("doctor_id", doctor);
		return open(MPayActivity.class, it);
	}

	/** A short balance is refused (106); Alipay and UnionPay leave the order unpaid. */
	@Test
	public void shortBalanceIsRefusedAndOtherPaymentsStayUnpaid() throws Exception {
		String d = signingDoctor("吴大夫");
		String m = (String) mother("accountfee", "50.00")[1];
		Activity pay = pay(d, "2", "100");
		pay.findViewById(R.id.btn_open_vip).performClick();
		ok();
		waitForToast("您的余额不足，请及时充值");
		// A refused payment leaves the balance as it was: 50.00 is under the 100 fee.
		assertEquals("50.00", rows("users", "id", m).get(0).get("accountfee"));
		pay.findViewById(R.id.m_layout_5).performClick();
		pay.findViewById(R.id.btn_open_vip).performClick();
		waitForToast("支付已取消");
		// Alipay leaves one unpaid trade behind, and no package.
		assertEquals(1, rows("trades", "client_id", m, "typename", "签约私人医生", "trade_status", "WAIT_BUYER_PAY").size());
		pay.findViewById(R.id.m_layout_7).performClick();
		pay.findViewById(R.id.btn_open_vip).performClick();
		Activity union = follow(pay);
		back(pay, union);
		waitForToast("您取消了支付");
		// UnionPay also leaves one unpaid trade, and still no package is signed for the mother.
		assertEquals(1, rows("trades", "client_id", m, "typename", "银联支付", "trade_status", "WAIT_BUYER_PAY").size());
		assertEquals(0, rows("packpay", "mother_id", m).size());
		assertFalse(pay.isFinishing());
	}

	/** The week package signed for 20 from the balance shows in 我的医生服务 with its fee. */
	@Test
	public void aSignedWeekPackageShowsInMyDoctorServices() throws Exception {
		String d = doctor("褚大夫");
		Object[] mom = mother("accountfee", "50.00");
		Activity pay = pay(d, "1", "20");
		// 50.00 covers the week package's 20, so this pays at once.
		pay.findViewById(R.id.btn_open_vip).performClick();
		ok();
		waitFinished(pay);
		BothMainActivity main = (BothMainActivity) mom[0];
		Activity services = myDoctorServices(main);
		// The service row reads fee 20 and count 0 for a sign package.
		waitText(services, "20元0次");
		assertEquals("20.00", rows("packpay", "mother_id", (String) mom[1], "is_sign", "1").get(0).get("needfee"));
	}

	/** Signed (after the 24h team), followed and recommended doctors; a signed row opens the chat. */
	@Test
	public void myDoctorsListsSignedFollowedAndRecommended() throws Exception {
		String signed = doctor("郑大夫"), followed = doctor("冯大夫"), nearby = doctor("陈大夫");
		// A doctor in the mother's city, so he shows among the recommended ones.
		server.set("users", nearby, "district_name", "深圳市");
		String mobile = newMobile();
		String m = server.addUser(mobile, "123456", "1", "0", "妈妈" + mobile.substring(7));
		// The mother's district names both province and city.
		server.set("users", m, "district_name", "广东省,深圳市");
		String pay = server.add("packpay", "mother_id", m, "doctor_id", signed, "packtype", "3", "totalcount", "0", "currentcount", "0",
				"needfee", "200", "validdays", "365", "status", "1", "statustype", "2", "enddate", "2099-01-01 00:00:00", "is_sign", "1");
		server.add("relations", "client_id", m, "friendid", followed, "friendtype", "1");
		BothMainActivity main = doctorsPage((BothMainActivity) login(mobile, "123456"));
		waitText(main, "陈大夫");
		// Each of the three lists loads apart, so waiting for one doctor says nothing of the
		// others.
		waitText(main, "冯大夫"); // the three lists load apart
		String texts = visibleTexts(main);
		// 签约（2） counts this doctor and the 24h team, which comes first.
		assertTrue(texts, texts.contains("签约（2）\n") && texts.contains("24小时医生\n") && texts.contains("剩余3次\n")
				&& texts.contains("郑大夫\n") && texts.contains("2099-01-01 合约到期\n") && texts.contains("关注（1）\n冯大夫\n"));
		clickText(main, "郑大夫");
		Intent chat = started(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(signed, chat.getStringExtra("client_id"));
		assertEquals("郑大夫", chat.getStringExtra("tonickname"));
		// The chat goes with the use made of the signed package, found by its package id.
		assertEquals(rows("packdetail", "packpay_id", pay).get(0).get("id"), chat.getStringExtra("packdetail_id"));
	}

	/** The doctors page's scan button decodes a photo of a doctor's QR code and opens his home page. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanningADoctorsCodeOpensHisHomePage() throws Exception {
		// Native graphics keep real pixels, so the QR code drawn into the bitmap can be decoded
		// from the written PNG.
		String d = doctor("卫大夫");
		BothMainActivity main = doctorsPage();
		main.findViewById(R.id.button_title_left).performClick();
		Activity scan = follow(main);
		assertTrue(scan instanceof CaptureActivity);
		scan.findViewById(R.id.btn_scan_barcode).performClick();
		// A blank 300×300 picture holds no code, so the app answers with the toast.
		takePhoto(scan, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		waitForToast("未识别到有效的二维码");
		// the code the doctor's page (EErweimaActivity) shows
		scan.findViewById(R.id.btn_scan_barcode).performClick();
		// The code carries the doctor's id as the page's id parameter; the home page must open
		// with that same id.
		takePhoto(scan, EncodingHandler.createQRCode("http://www.qrshare.example/?id=" + d + "&t=2", 300));
		Intent home = started(scan);
		assertEquals(MDoctorHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(d, home.getStringExtra("client_id"));
	}

	/** A consult package the doctor shows (packtype 1 phone, 2 text), as the stand-in's d_save_show_service makes it. */
	static String consult(String doctor, String packtype, String fee) {
		// Three uses valid for 30 days. The fee is a string with two decimals, as the balance
		// checks expect.
		return server.add("packshow", "doctor_id", doctor, "packtype", packtype, "totalcount", "3", "needfee", fee, "validdays", "30",
				"description", "", "checktype", "2");
	}

	/** The view of the id in the row that shows the text. */
	static View inRow(Activity screen, String text, int id) throws Exception {
		waitText(screen, text);
		View v = findText(screen.getWindow().getDecorView(), text);
		// Climbs from the text's view until an ancestor holds the id. The id must be inside the
		// same row or one of its parents.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	/** The texts of the latest dialog. */
	static String dialogText() {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog yet, the text is empty, so contains() waits instead of throwing.
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	static void ok() {
		// Needs a dialog with a positive button; the latest one is clicked, whichever screen
		// showed it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The doctor's legacy home page (DoctorHomePageReplaceActivity), as the hot services open it. */
	private static Activity legacyHome(String doctor) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DoctorHomePageReplaceActivity.class);
		it.putExtra("client_id", doctor);
		it.putExtra("keytype", "1");
		return open(DoctorHomePageReplaceActivity.class, it);
	}

	/** The legacy home page's 门诊 row lists the doctor's clinic times (it listed the signed-in mother's own, none). */
	@Test
	public void theLegacyHomePagesClinicRowShowsTheDoctorsClinic() throws Exception {
		String d = doctor("沈大夫");
		server.add("surgeries", "doctor_id", d, "hospital_name", "北京协和医院", "dept_name", "儿科", "work_day", "星期三", "work_time",
				"08:00 - 12:00", "tel", "010-12345678");
		mother();
		Activity home = legacyHome(d);
		waitText(home, "沈大夫");
		home.findViewById(R.id.layout_menzhen).performClick();
		Activity clinic = follow(home);
		waitText(clinic, "星期三");
		String shown = texts(row(find(clinic, R.id.listview, ListView.class), "星期三"));
		assertTrue(shown, shown.contains("08:00 - 12:00") && shown.contains("儿科 北京协和医院"));
	}

	/** Cancelling the 拉黑 confirmation on the legacy doctor page leaves the follow button usable (it stayed unclickable). */
	@Test
	public void cancellingTheBlacklistLeavesTheFollowButtonUsable() throws Exception {
		String d = doctor("秦大夫");
		mother();
		Activity home = legacyHome(d);
		waitText(home, "秦大夫");
		home.findViewById(R.id.button_title_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拉黑
		assertTrue(dialogText().contains("加入黑名单"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
		// Runs what cancelling posted before the button's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.e_btn_guanzhu).isClickable());
	}

	/** Taps 购买 in the package's row of the service list and waits for the dialog that says the answer. */
	private static void buy(Activity home, String pack, final String answer) throws Exception {
		inRow(home, pack, R.id.buy).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains(answer);
			}
		});
	}

	/** Buy a phone consult package from a doctor's service list; a short balance offers the top-up. */
	@Test
	public void buyAConsultPackageFromTheDoctorsServiceList() throws Exception {
		String d = doctor("蒋大夫");
		consult(d, "1", "30.00");
		consult(d, "2", "40.00");
		String m = (String) mother("accountfee", "50.00")[1];
		Activity home = legacyHome(d);
		buy(home, "电话咨询", "购买服务成功");
		assertEquals(1, rows("packpay", "mother_id", m, "doctor_id", d, "packtype", "1", "totalcount", "3", "is_sign", "0").size());
		// 50.00 − 30.00 = 20.00 after the phone package.
		assertEquals("20.00", rows("users", "id", m).get(0).get("accountfee"));
		ok();
		Intent services = started(home);
		assertEquals(MServiceActivity.class.getName(), services.getComponent().getClassName());
		// 20.00 left is under the text package's 40.00, so the second buy is refused and stores
		// nothing.
		buy(home, "图文咨询", "余额不足");
		assertEquals(0, rows("packpay", "mother_id", m, "packtype", "2").size());
		ok();
		assertEquals(MChargeReplaceActivity.class.getName(), started(home).getComponent().getClassName());
	}

	/** The hot services (side menu) past a page come with load more. */
	@Test
	public void hotServicesPastAPageLoadMore() throws Exception {
		// Eleven doctors, from 0 to 10: one more than a page of ten.
		for (int i = 0; i <= 10; i++)
			consult(doctor("热门医生" + i), "2", "20.00");
		BothMainActivity main = (BothMainActivity) mother()[0];
		View page = menuPage(main, R.id.menu_hotservice, MHotServiceFragment.class);
		AbsListView lv = (AbsListView) page.findViewById(R.id.listview);
		// "热门医生1" also matches inside "热门医生10"; either row shows that the first page has come.
		rowWith(lv, "热门医生1");
		loadMore((RefreshLoadmoreLayout) page.findViewById(R.id.refreshLoadmoreLayout));
		// 热门医生0 shows only after loading more, so the first page left him out.
		rowWith(lv, "热门医生0");
	}

	/** A bought consult package is no sign: the doctor's home page still offers 签约. */
	@Test
	public void aBoughtConsultPackageLeavesTheSignOpen() throws Exception {
		String d = signingDoctor("杨大夫");
		consult(d, "2", "40.00");
		mother("accountfee", "50.00");
		buy(legacyHome(d), "图文咨询", "购买服务成功");
		Activity home = homePage(d);
		waitText(home, "简介：擅长小儿感冒。");
		assertEquals("签约", find(home, R.id.btn_sign, TextView.class).getText().toString());
	}

	/** My doctor services: use a phone consult (its department goes with it) and a text consult package, and write to the doctor. */
	@Test
	public void useAPhoneAndATextConsultAndWriteToTheDoctor() throws Exception {
		String d = doctor("韩大夫");
		String mobile = newMobile();
		String m = server.addUser(mobile, "123456", "1", "0", "妈妈" + mobile.substring(7));
		String pay = server.add("packpay", "mother_id", m, "doctor_id", d, "packtype", "2", "totalcount", "3", "currentcount", "0",
				"needfee", "40.00", "validdays", "30", "status", "1", "statustype", "2", "startdate", "2026-01-01 08:00:00", "enddate",
				"2099-01-01 00:00:00", "is_sign", "0");
		String phone = server.add("packpay", "mother_id", m, "doctor_id", d, "packtype", "1", "totalcount", "3", "currentcount", "0",
				"needfee", "30.00", "validdays", "30", "status", "1", "statustype", "2", "startdate", "2026-01-01 08:00:00", "enddate",
				"2099-01-01 00:00:00", "is_sign", "0");
		// Turns on the doctor's switch setting.
		server.set("users", d, "switch", "1");
		BothMainActivity main = (BothMainActivity) login(mobile, "123456");
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(R.id.menu_service).performClick();
		waitText(main, "剩余3次免费咨询");
		main.getSupportFragmentManager().findFragmentByTag(MFirstServiceFragment.class.getName()).getView()
				.findViewById(R.id.layout_bottom).performClick(); // "我的医生服务"
		Activity services = follow(main);
		assertTrue(services instanceof MServiceActivity);
		// a phone consult: the department picked goes with the use, and the call starts
		inRow(services, "电话咨询 30元3次", R.id.imageview).performClick();
		// Waits for the department dialog, which the phone consult opens before calling.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains("不孕不育科");
			}
		});
		// Item 1 of the department list is 产科, the value checked in the use stored below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 产科
		ok();
		assertEquals(Intent.ACTION_CALL, started(services).getAction());
		landRequests();
		// Lets the stored use land before its department is read.
		assertEquals("产科", rows("packdetail", "packpay_id", phone).get(0).get("doctordept"));
		inRow(services, "图文咨询 40元3次", R.id.imageview).performClick();
		Activity chat = follow(services);
		assertTrue(chat instanceof ChatSiliaoActivity);
		// One text consult used: currentcount goes from 0 to 1.
		assertEquals("1", rows("packpay", "id", pay).get(0).get("currentcount"));
		assertEquals(rows("packdetail", "packpay_id", pay).get(0).get("id"), chat.getIntent().getStringExtra("packdetail_id"));
		waitText(chat, "韩大夫");
		find(chat, R.id.edittext, EditText.class).setText("宝宝发烧38度怎么办");
		chat.findViewById(R.id.m_button_4).performClick();
		waitText(chat, "宝宝发烧38度怎么办");
		// no chat server here (and ChatClient has no Smack chat): the message waits to be resent
		waitText(chat, "重发");
		// the doctor ended this use: the chat opened again offers the rating, and once rated shows it
		server.set("packdetail", chat.getIntent().getStringExtra("packdetail_id"), "endflag", "1");
		// Opened again with the same Intent, so it reads the ended use and offers the rating.
		chat = open(ChatSiliaoActivity.class, chat.getIntent());
		clickText(chat, "去评价");
		Activity rate = follow(chat);
		find(rate, R.id.m_button_0, RadioButton.class).setChecked(true);
		rate.findViewById(R.id.button_title_right).performClick();
		waitFinished(rate);
		// The rating screen's result goes back to the chat, which then shows 查看评价.
		back(chat, rate);
		assertEquals("查看评价", ((TextView) chat.findViewById(R.id.framelayout).findViewById(R.id.button)).getText().toString());
	}
}
