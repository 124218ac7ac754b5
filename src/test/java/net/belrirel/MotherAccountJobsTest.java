/*
 * Robolectric tests that drive the mother's consult, purchase-record, tracking, membership,
 * account and profile screens against a test server. Each test logs in a new mother, seeds server
 * rows and clicks through the screens, taking each activity a click starts. It then checks what
 * the screens show and the rows the app wrote back. The helpers cover shared steps: me reads the
 * logged-in id from SysCache, settle waits out answers that change nothing visible, and center
 * opens the 我 tab and waits until its profile and membership texts have loaded.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.belrirel.model.SysCache;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MAccountActivity;
import net.belrirel.mother.MChargeReplaceActivity;
import net.belrirel.mother.MConsultActivity;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.MOpenVipActivity;
import net.belrirel.mother.fragment.MCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mother's consults, services, tracking, membership, account and profile. */
@RunWith(RobolectricTestRunner.class)
public class MotherAccountJobsTest extends AppTestBase {

	/**
	 * Reads SysCache afresh on each call, so it only gives the current mother after loginNewUser
	 * or login has set the user.
	 */
	private static String me() {
		return SysCache.getUser().getId();
	}

	/** Runs the main looper a while, for an answer that changes nothing on the screen. */
	private static void settle() throws Exception {
		// The deadline is fixed once, before waiting, so the condition turns true after about 1.5
		// s however often waitFor polls. Tests call this before asserting that something did not
		// happen, such as a screen staying open or no row being added.
		final long end = System.currentTimeMillis() + 1500;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** The 我 tab of the main screen (MCenterFragment), once its profile and membership are shown. */
	private static View center(final BothMainActivity main) throws Exception {
		main.findViewById(R.id.id_indicator_five).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The fragment is looked up by its class-name tag on every poll because its view
				// may not exist until the tab is shown. The wait ends only when both name1 and
				// tv_vip hold text.
				View v = main.getSupportFragmentManager().findFragmentByTag(MCenterFragment.class.getName()).getView();
				return v != null && ((TextView) v.findViewById(R.id.name1)).length() > 0
						&& ((TextView) v.findViewById(R.id.tv_vip)).length() > 0;
			}
		});
		// Looked up again here because the callable only returns a Boolean and cannot hand the
		// view back.
		return main.getSupportFragmentManager().findFragmentByTag(MCenterFragment.class.getName()).getView();
	}

	/** The 24h expert team gets a consult of ten or more characters; the screen closes. */
	@Test
	public void freeConsultGoesToTheExpertTeam() throws Exception {
		// "1", "0" is the same pair that server.addUser is given for mothers in these tests.
		loginNewUser("1", "0");
		MConsultActivity consult = open(MConsultActivity.class, new Intent());
		// Waiting for the nickname makes sure the screen has loaded the user before anything is
		// typed.
		waitText(consult, SysCache.getUser().getNickname());
		find(consult, R.id.et_msg, EditText.class).setText("宝宝发烧三天了，应该怎么办？");
		consult.findViewById(R.id.button_title_right).performClick();
		// The screen closing is the only sign the send succeeded. The server row is read only
		// after it.
		waitFinished(consult);
		// The text is 14 characters, so it passes the ten-character minimum.
		assertEquals("宝宝发烧三天了，应该怎么办？", rows("questions", "client_id", me()).get(0).get("content"));
	}

	/** Texts under ten characters are not sent; after three free consults only a member asks. */
	@Test
	public void afterThreeFreeConsultsOnlyAMemberMayAsk() throws Exception {
		loginNewUser("1", "0");
		// Three earlier questions put her at the free limit before the screen opens.
		for (int i = 0; i < 3; i++)
			server.add("questions", "client_id", me(), "content", "以前的问题", "status", "3");
		MConsultActivity consult = open(MConsultActivity.class, new Intent());
		waitText(consult, SysCache.getUser().getNickname());
		// "宝宝咳嗽" has 4 characters, under 10. It is refused on the spot with a toast, so the next
		// assertion needs no wait.
		find(consult, R.id.et_msg, EditText.class).setText("宝宝咳嗽");
		consult.findViewById(R.id.button_title_right).performClick();
		assertEquals("输入的字数不得少于10", ShadowToast.getTextOfLatestToast());
		// This text has 15 characters, so it passes the length check and the refusal that follows
		// comes from the free limit.
		find(consult, R.id.et_msg, EditText.class).setText("宝宝咳嗽一周了，需要去医院吗？");
		consult.findViewById(R.id.button_title_right).performClick();
		// The refusal changes nothing on screen, so a timed wait is used before checking that the
		// screen stays open and the count stays at 3.
		settle();
		assertFalse(consult.isFinishing());
		assertEquals(3, rows("questions", "client_id", me()).size());

		// A membership window spanning today makes her a member. A new consult screen is opened
		// afterwards, and that screen's send is accepted.
		server.set("users", me(), "membership", "1", "member_start", "2015-01-01 00:00:00", "member_end", "2099-01-01 00:00:00");
		consult = open(MConsultActivity.class, new Intent());
		waitText(consult, SysCache.getUser().getNickname());
		find(consult, R.id.et_msg, EditText.class).setText("宝宝咳嗽一周了，需要去医院吗？");
		consult.findViewById(R.id.button_title_right).performClick();
		waitFinished(consult);
		// 3 seeded questions plus this one make 4.
		assertEquals(4, rows("questions", "client_id", me()).size());
	}

	/** The consult offers 图片 and 按住说话; 播放录音 and the clear marks come only with what they act on, a photo and its mark leave together. */
	@Test
	@Config(shadows = AppTestBase.MediaScanner.class)
	public void consultShowsPlaybackAndClearMarksOnlyForWhatWasAdded() throws Exception {
		loginNewUser("1", "0");
		MConsultActivity consult = open(MConsultActivity.class, new Intent());
		waitText(consult, SysCache.getUser().getNickname());
		// With nothing recorded yet, only the record prompt shows, not playback.
		assertFalse(visibleTexts(consult).contains("播放录音"));
		assertTrue(visibleTexts(consult).contains("按住说话"));
		assertFalse(consult.findViewById(R.id.iv_cancle_voice).isShown());
		assertFalse(consult.findViewById(R.id.iv_cancle_pic).isShown());
		clickText(consult, "图片");
		takePhoto(consult, picture());
		assertTrue(consult.findViewById(R.id.iv_pic).isShown());
		consult.findViewById(R.id.iv_cancle_pic).performClick();
		assertFalse(consult.findViewById(R.id.iv_cancle_pic).isShown());
		// After the clear mark removes the photo, 图片 is still offered so another can be taken.
		assertTrue(visibleTexts(consult).contains("图片"));
	}

	/** A photo taken and then cleared with its mark is not sent with the consult (it still went with it). */
	@Test
	@Config(shadows = AppTestBase.MediaScanner.class)
	public void aClearedPhotoIsNotSentWithTheConsult() throws Exception {
		loginNewUser("1", "0");
		MConsultActivity consult = open(MConsultActivity.class, new Intent());
		waitText(consult, SysCache.getUser().getNickname());
		clickText(consult, "图片");
		takePhoto(consult, picture());
		// Lets the pending upload reach the server before its image row is counted.
		landRequests(); // the photo is uploaded
		assertEquals(1, rows("images", "client_id", me(), "keytype", "11").size());
		consult.findViewById(R.id.iv_cancle_pic).performClick();
		find(consult, R.id.et_msg, EditText.class).setText("宝宝发烧三天了，应该怎么办？");
		consult.findViewById(R.id.button_title_right).performClick();
		waitFinished(consult);
		// An empty imgurl shows the cleared photo's address was not attached, even though the
		// upload itself happened.
		assertEquals("", rows("questions", "client_id", me()).get(0).get("imgurl"));
	}

	/** 我 → 账户 → 购买记录 (its line opens the service) → the service's uses → rate one good; the rating is shown. */
	@Test
	public void aUsedServiceIsRatedFromTheBuyRecords() throws Exception {
		BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		String doc = server.addUser(newMobile(), "123456", "2", "1", "王医生");
		// totalcount 3, currentcount 1 and needfee 30.00 produce the line "图文咨询 30.00元3次" and the
		// text "已经使用了1次" checked below.
		String pay = server.add("packpay", "mother_id", me(), "doctor_id", doc, "packtype", "2", "totalcount", "3", "currentcount", "1",
				"needfee", "30.00", "validdays", "30", "status", "1", "statustype", "2", "startdate", "2015-03-01 09:00:00", "enddate",
				"2099-01-01 00:00:00", "is_sign", "0");
		// The use starts with replytype "1" and empty replycontent. Seeing "2" and the typed text
		// afterwards proves the rating was written.
		String use = server.add("packdetail", "packpay_id", pay, "sequence", "1", "packtype", "2", "doctor_id", doc, "mother_id", me(),
				"replytype", "1", "replycontent", "", "endflag", "1");
		center(main).findViewById(R.id.m_layout_1).performClick();
		Activity account = follow(main);
		account.findViewById(R.id.m_button_1).performClick();
		Activity records = follow(account);
		waitText(records, "图文咨询 30.00元3次");
		clickText(records, "图文咨询 30.00元3次");
		waitText(follow(records), "已经使用了1次");
		clickText(records, "去查看");
		Activity uses = follow(records);
		waitText(uses, "第1次图文咨询");
		find(uses, R.id.e_textview4, TextView.class).performClick();
		Activity rate = follow(uses);
		// texts joins every text in the group with a trailing newline each, so the three choices
		// appear in order.
		assertEquals("好评\n中评\n差评\n", texts(rate.findViewById(R.id.radiogroup)));
		findText(rate.getWindow().getDecorView(), "好评").performClick();
		find(rate, R.id.edittext, EditText.class).setText("回复很及时");
		rate.findViewById(R.id.button_title_right).performClick();
		waitFinished(rate);
		// Choosing 好评 is stored as replytype "2".
		assertEquals("2", rows("packdetail", "id", use).get(0).get("replytype"));
		assertEquals("回复很及时", rows("packdetail", "id", use).get(0).get("replycontent"));
		// Going back to the uses list must show the rating there, and opening the rating again
		// shows the saved text.
		back(uses, rate);
		waitText(uses, "好评");
		find(uses, R.id.e_textview4, TextView.class).performClick();
		waitText(follow(uses), "回复很及时");
	}

	/** The doctor's home page 诊后跟踪 → apply → my applications → its detail (the doctor's lines open his page); no second one. */
	@Test
	public void postVisitTrackingIsAppliedForOnce() throws Exception {
		loginNewUser("1", "0");
		String doc = server.addUser(newMobile(), "123456", "2", "1", "李医生");
		server.set("users", doc, "doctorhospital", "北京协和医院");
		// client_id selects the doctor whose home page opens.
		Intent it = new Intent().putExtra("client_id", doc).putExtra("keytype", "1");
		MDoctorHomePageActivity home = open(MDoctorHomePageActivity.class, it);
		waitText(home, "李医生");
		home.findViewById(R.id.rl_zhenhou).performClick();
		Activity apply = follow(home);
		find(apply, R.id.e_edittext1, EditText.class).setText("产后复查想请医生跟踪");
		apply.findViewById(R.id.button_title_right).performClick();
		Activity list = follow(apply);
		waitText(list, "审核中");
		// A new application is stored with status "0", which the list shows as 审核中.
		assertEquals("0", rows("tracks", "client_id", me(), "doctor_id", doc).get(0).get("status"));
		ListView lv = find(list, R.id.listview, ListView.class);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity detail = follow(list);
		waitText(detail, "产后复查想请医生跟踪");
		clickText(detail, "北京协和医院");
		// The hospital line in the detail starts the doctor's page with his id.
		assertEquals(doc, started(detail).getStringExtra("client_id"));
		// The avatar in the list row starts the mother home page, checked on the list's started
		// activities.
		lv.getChildAt(0).findViewById(R.id.e_imageview).performClick();
		assertEquals(MMotherHomePageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// The same home page is tapped a second time. It only shows a toast, starts no screen and
		// adds no row.
		home.findViewById(R.id.rl_zhenhou).performClick();
		waitForToast("您已提交过申请");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(1, rows("tracks", "client_id", me()).size());
	}

	/** 我 → 成为会员 → 开通会员, 15 from the balance; the member's dates are shown. */
	@Test
	public void membershipIsPaidFromTheBalance() throws Exception {
		BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		// 20.00 minus the 15 fee leaves the 5.00 asserted at the end.
		server.setBalance(me(), "20.00");
		View center = center(main);
		assertEquals("成为会员", ((TextView) center.findViewById(R.id.tv_vip)).getText().toString());
		center.findViewById(R.id.btn_vip).performClick();
		Activity vip = follow(main);
		vip.findViewById(R.id.ll_openvip).performClick();
		Activity pay = follow(vip);
		pay.findViewById(R.id.btn_open_vip).performClick();
		// Confirms the payment dialog. The pay screen then closes on success.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinished(pay);
		back(vip, pay);
		assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_vip).getVisibility());
		// The start date shown is today's, formatted as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), find(vip, R.id.tv_starttime, TextView.class).getText().toString());
		Map<String, String> u = rows("users", "id", me()).get(0);
		assertEquals("1", u.get("membership"));
		assertEquals("5.00", u.get("accountfee"));
	}

	/** A short balance is refused (106) and Alipay leaves the order unpaid: no membership. */
	@Test
	public void membershipIsRefusedWhenShortAndUnpaidByAlipay() throws Exception {
		loginNewUser("1", "0");
		MOpenVipActivity pay = open(MOpenVipActivity.class, new Intent());
		pay.findViewById(R.id.btn_open_vip).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("您的余额不足，请及时充值");
		// m_layout_5 chooses Alipay, whose cancelled payment leaves the order open.
		pay.findViewById(R.id.m_layout_5).performClick();
		pay.findViewById(R.id.btn_open_vip).performClick();
		waitForToast("支付已取消");
		assertFalse(pay.isFinishing());
		// Only the 15 order is looked up. Its status stays WAIT_BUYER_PAY and membership stays
		// "0".
		assertEquals("WAIT_BUYER_PAY", rows("trades", "client_id", me(), "total_fee", "15").get(0).get("trade_status"));
		assertEquals("0", rows("users", "id", me()).get(0).get("membership"));
	}

	/** 我 → 账户 shows the balance; recharges by Alipay and UnionPay stay unpaid: no record. */
	@Test
	public void accountShowsTheBalanceAndRechargesStayUnpaid() throws Exception {
		BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		server.setBalance(me(), "25.00");
		center(main).findViewById(R.id.m_layout_1).performClick();
		Activity account = follow(main);
		waitText(account, "￥ 25.00");
		account.findViewById(R.id.button).performClick();
		Activity charge = follow(account);
		// Alipay is cancelled at once with a toast. UnionPay opens its own screen, and backing out
		// of that screen gives a different toast.
		charge.findViewById(R.id.m_layout_5).performClick();
		waitForToast("支付已取消");
		charge.findViewById(R.id.m_layout_7).performClick();
		back(charge, follow(charge));
		waitForToast("您取消了支付");
		List<Map<String, String>> orders = rows("trades", "client_id", me(), "trade_status", "WAIT_BUYER_PAY");
		// Both recharges leave an unpaid order. The fee is compared as a number, so "30" and
		// "30.00" both pass.
		assertEquals(2, orders.size());
		assertEquals(30.0, Double.parseDouble(orders.get(1).get("total_fee")), 0);
		// Unpaid recharges leave the balance as it was.
		assertEquals("25.00", rows("users", "id", me()).get(0).get("accountfee"));
		// a recharge the payment service reported paid
		server.add("trades", "client_id", me(), "out_trade_no", "1", "total_fee", "50.00", "trade_status", "TRADE_SUCCESS",
				"typename", "支付宝充值");
		// The records screen lists the paid 50.00 recharge and none of the unpaid 30 ones.
		account.findViewById(R.id.m_button_0).performClick();
		Activity records = follow(account);
		waitText(records, "￥ 50.00");
		assertFalse(visibleTexts(records).contains("￥ 30"));
	}

	/** A recharge amount that is no number is refused with a notice (it closed the app). */
	@Test
	public void aRechargeAmountThatIsNoNumberIsRefused() throws Exception {
		loginNewUser("1", "0");
		Activity charge = open(MChargeReplaceActivity.class, new Intent()); // as 我的账户's 充值 opens it
		// 其他金额 lets the amount be typed into the field below.
		clickText(charge, "其他金额");
		find(charge, R.id.edittext, EditText.class).setText("abc");
		charge.findViewById(R.id.m_layout_5).performClick(); // 支付宝
		// The toast is shown at once, and no trade row is created for the bad amount.
		assertEquals("请输入0以上的数字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("trades", "client_id", me()).size());
	}

	/** 我 shows each figure in its own row: the balance in 我的账户's, the counts beside 我的帖子, 我的回复, 我的收藏, the records in 健康档案's; the settings row reads 设置. */
	@Test
	public void centreShowsEachFigureInItsRow() throws Exception {
		BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		server.setBalance(me(), "25.00");
		String topic = server.add("topics", "client_id", me(), "title", "育儿问答", "content", "问答", "checkflag", "0");
		server.add("blogs", "topic_id", topic, "client_id", me(), "headline", "我的第一帖", "content", "你好");
		server.add("records", "mother_id", me(), "content", "产检一切正常", "recordtype", "3", "imgurl", "");
		View center = center(main);
		// texts yields each text of the row followed by a newline, so the label and value come out
		// as two lines.
		assertEquals("我的账户\n账户余额 : 25.00\n", texts(center.findViewById(R.id.m_layout_1)));
		// The seeded blog gives 我的帖子 a count of 1. Nothing was seeded for replies or favourites,
		// so both show 0.
		assertEquals("我的帖子\n1\n我的回复\n0\n我的收藏\n0\n", texts(center.findViewById(R.id.m_layout_2))
				+ texts(center.findViewById(R.id.m_layout_3)) + texts(center.findViewById(R.id.m_layout_4)));
		// The day count depends on the date, so it is matched with \d+.
		assertTrue(texts(center.findViewById(R.id.ll_health)).matches("健康档案\n健康\\d+天 累计咨询1次\n"));
		assertEquals("设置\n", texts(center.findViewById(R.id.m_layout_6)));
		// Tapping the balance text starts MAccountActivity, read from the intent main started.
		clickText(main, "账户余额");
		assertEquals(MAccountActivity.class.getName(), started(main).getComponent().getClassName());
	}

	/** Fills one field of the profile through MSetInfoInputActivity. */
	private static void input(Activity info, int button, String text) throws Exception {
		// The field's row opens an input screen. The text is typed there and confirmed, and back
		// returns to the profile so the next step acts on it again.
		info.findViewById(button).performClick();
		Activity in = follow(info);
		find(in, R.id.edittext, EditText.class).setText(text);
		in.findViewById(R.id.button_title_right).performClick();
		back(info, in);
	}

	/** 我 → my profile: new nickname, email and the born baby are saved; a wrong email is refused. */
	@Test
	public void myProfileSavesTheMotherAndTheBaby() throws Exception {
		BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		// as the registration leaves a pregnant mother, with her photo and one for the baby
		server.set("users", me(), "birthday", "1990-05-01", "district_name", "北京市", "city_id", "11", "linkmobile", "13912345678",
				"sectiontype", "2", "sectionname", "怀孕中");
		// The child's date 2030-10-01 is shown on the profile, and waiting for it shows the
		// profile has loaded.
		server.add("children", "client_id", me(), "sectiontype", "2", "babybirthday", "2030-10-01 00:00:00");
		String img = server.getBaseUrl() + "yyzj/images/default.png";
		for (String kt : new String[] { "1", "2" })
			server.add("images", "client_id", me(), "keytype", kt, "keyid", me(), "orderby", "1", "imgurl", img, "imgurlbig", img);
		center(main).findViewById(R.id.m_layout_01).performClick();
		Activity info = follow(main);
		waitText(info, "2030-10-01");
		input(info, R.id.m_button_0, "小雨妈妈");
		input(info, R.id.m_button_8, "xiaoyu");
		info.findViewById(R.id.button_title_right).performClick();
		// "xiaoyu" is not a valid email, so saving is refused with a toast before any request.
		assertEquals("请填写正确的邮箱", ShadowToast.getTextOfLatestToast());
		input(info, R.id.m_button_8, "xiaoyu@example.com");
		// the baby is born: 有宝宝, her name, sex (chosen in a list) and birthday
		info.findViewById(R.id.radiobutton_0).performClick();
		input(info, R.id.m_button_3, "小雨");
		info.findViewById(R.id.m_button_4).performClick();
		Activity sex = follow(info);
		sex.findViewById(R.id.edittext).performClick();
		// Picks the second entry of the sex list. The saved row later holds babysex "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		sex.findViewById(R.id.button_title_right).performClick();
		back(info, sex);
		// The birthday is typed without padding. It is stored starting with "2024-3-8" and shown
		// padded as 2024-03-08 on reopening.
		input(info, R.id.m_button_5, "2024-3-8");
		info.findViewById(R.id.button_title_right).performClick();
		waitForToast("操作成功");
		Map<String, String> u = rows("users", "id", me()).get(0);
		assertEquals("小雨妈妈", u.get("nickname"));
		assertEquals("xiaoyu@example.com", u.get("email"));
		assertEquals("有宝宝", u.get("sectionname"));
		Map<String, String> baby = rows("children", "client_id", me()).get(0);
		assertEquals("小雨 2", baby.get("babyname") + " " + baby.get("babysex"));
		assertTrue(baby.get("babybirthday").startsWith("2024-3-8"));
		// opened again, the profile shows her stage 有宝宝, without the due date
		info.finish();
		center(main).findViewById(R.id.m_layout_01).performClick();
		info = follow(main);
		waitText(info, "2024-03-08");
		assertTrue(((RadioButton) info.findViewById(R.id.radiobutton_0)).isChecked());
		// With a born baby, the m_button_6 row is hidden on reopening.
		assertFalse(info.findViewById(R.id.m_button_6).isShown());
	}
	/** Picking another hospital in the profile and saving drops the usual doctor of the old one. */
	@Test
	public void anotherHospitalDropsTheUsualDoctor() throws Exception {
		String doctor = server.addUser(newMobile(), "123456", "2", "1", "李大夫");
		BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		// Hospital "1" and the doctor 李大夫 are seeded as her usual pair, so the profile shows his
		// name before the change.
		server.set("users", me(), "birthday", "1990-05-01", "district_name", "北京市", "city_id", "11", "linkmobile", "13912345678",
				"email", "mama@example.com", "sectiontype", "3", "sectionname", "备孕中", "myhospital_id", "1", "myhospital_name",
				"北京协和医院", "mydoctor_id", doctor, "mydoctor_name", "李大夫");
		server.add("children", "client_id", me(), "sectiontype", "3");
		String img = server.getBaseUrl() + "yyzj/images/default.png";
		server.add("images", "client_id", me(), "keytype", "1", "keyid", me(), "orderby", "1", "imgurl", img, "imgurlbig", img);
		center(main).findViewById(R.id.m_layout_01).performClick();
		Activity info = follow(main);
		waitText(info, "李大夫");
		info.findViewById(R.id.m_button_9).performClick();
		Activity hospitals = follow(info);
		// tapItem selects the row reading 北京儿童医院 in the hospital list.
		tapItem(find(hospitals, R.id.listview, ListView.class), "北京儿童医院");
		back(info, hospitals);
		info.findViewById(R.id.button_title_right).performClick();
		waitForToast("操作成功");
		info.finish();
		center(main).findViewById(R.id.m_layout_01).performClick();
		info = follow(main);
		waitText(info, "北京儿童医院");
		// After saving the new hospital and reopening, the doctor field reads 无.
		assertEquals("无", find(info, R.id.m_textview_10, TextView.class).getText().toString());
	}
}
