/*
 * Robolectric tests drive the account screens end to end, typing into fields, clicking views,
 * waiting for toasts and the next activity, and then checking the rows that `server` holds.
 * Screens that return a result are simulated by fill, pick and photo. Each of these waits for the
 * for-result intent, opens the target activity with that intent, acts in it and hands its result
 * intent back through callOnActivityResult. Accounts are made directly on `server` or through the
 * registration screens, and logins go through the inherited helpers. Several steps poll with
 * waitFor because replies and list updates arrive after the click returns.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import net.belrirel.expert.EAddDiplomaActivity;
import net.belrirel.expert.ERegisterReplaceActivity;
import net.belrirel.expert.ESelectDepartActivity;
import net.belrirel.expert.ESelectDiplomaActivity;
import net.belrirel.expert.ESetInfoActivity;
import net.belrirel.expert.ESetInfoSecondStepActivity;
import net.belrirel.expert.ESetInputInfoActivity;
import net.belrirel.expert.EShowDiplomaActivity;
import net.belrirel.expert.RegisterReplaceSetPwdActivity;
import net.belrirel.expert.VerifyReplaceActivity;
import net.belrirel.model.SysCache;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.MRegisterStepOneActivity;
import net.belrirel.mother.MSetInfoInputActivity;
import net.belrirel.mother.SelectAreaActivity;
import net.belrirel.mother.SelectHospitalActivity;
import net.belrirel.mother.fragment.MCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Accounts: registration (mother, expert), diplomas, password recovery, settings, follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.MediaScanner.class)
public class AccountJobsTest extends AppTestBase {

	// ---- helpers

	private static void type(Activity a, int id, String text) {
		// Replaces the text of the EditText with this id in one call.
		find(a, id, EditText.class).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Matches an intent either by its action or by its component's class name; a null intent never
	 * matches.
	 */
	private static boolean is(Intent i, String what) {
		return i != null && (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName()));
	}

	/** Waits for a screen (class name or action) to be started for a result. */
	private static IntentForResult asked(final Activity a, final String what) throws Exception {
		// Only peeks, so the queue is left untouched until the matching start has shown up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
				return r != null && is(r.intent, what);
			}
		});
		// The same start is also recorded in the plain started-activity queue, so it is popped
		// there first; otherwise a later next() or peek would see this screen again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void reply(Activity a, IntentForResult r, Intent data) {
		// The result code is always RESULT_OK, and the main looper is idled so that work posted
		// while handling the result has run before the test goes on.
		shadowOf(a).callOnActivityResult(r.requestCode, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the input screen the row asks for, types the text, confirms and hands the result back. */
	private static void fill(Activity a, int row, Class<? extends Activity> input, String text) throws Exception {
		// The row's click must start the input screen for a result; the confirm button then sets
		// the result intent that is passed back to the caller.
		click(a, row);
		IntentForResult r = asked(a, input.getName());
		Activity in = open(input, r.intent);
		type(in, R.id.edittext, text);
		click(in, R.id.button_title_right);
		reply(a, r, shadowOf(in).getResultIntent());
	}

	/** Adds a photo through the grid's add tile: camera, then crop of the photo the camera took. */
	private static void photo(Activity a, int grid) throws Exception {
		AdapterView<?> g = find(a, grid, AdapterView.class);
		// The last adapter item is taken as the add tile; getView builds it with a null
		// convertView, and clicking it starts the camera.
		g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g).performClick();
		Uri shot = takePhoto(a, picture()).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		IntentForResult crop = asked(a, "com.android.camera.action.CROP");
		// The crop must be asked for on exactly the file the camera was told to write.
		assertEquals(shot, crop.intent.getData());
		// A PNG is written where the crop was told to put its output, so the activity finds a real
		// cropped file after the reply.
		writePng(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture());
		// An empty intent is enough because the activity reads the output path it chose itself.
		reply(a, crop, new Intent());
	}

	/** Picks the row with each text in turn in a list screen (and the ones it opens), handing the result back. */
	private static void pick(Activity a, int row, Class<? extends Activity> list, String... texts) throws Exception {
		click(a, row);
		// Each chosen row may open another screen of the same class, which nests one level deeper.
		java.util.LinkedList<Object[]> opened = new java.util.LinkedList<Object[]>();
		Activity parent = a;
		for (String text : texts) {
			IntentForResult r = asked(parent, list.getName());
			Activity l = open(list, r.intent);
			// push adds at the head, so the loop below replies deepest first: with "北京市", "北京市",
			// the city list answers the province list before the province list answers the caller.
			opened.push(new Object[] { parent, r, l });
			choose(l, text);
			parent = l;
		}
		for (Object[] o : opened)
			reply((Activity) o[0], (IntentForResult) o[1], shadowOf((Activity) o[2]).getResultIntent());
	}

	/** Waits for the screen's list to show a row with the text and clicks it. */
	private static void choose(Activity l, String text) throws Exception {
		// The first list found in the screen's view tree is the one searched for the row.
		tapItem(list(l.getWindow().getDecorView()), text);
	}

	/**
	 * A depth-first search that returns the first AbsListView, or null when the tree has none; a
	 * matching child is searched a second time to return its result.
	 */
	private static AbsListView list(View v) {
		if (v instanceof AbsListView)
			return (AbsListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (list(((ViewGroup) v).getChildAt(i)) != null)
				return list(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static Map<String, String> user(String mobile) {
		// Expects at least one user row with this mobile and returns the first.
		return rows("users", "mobile", mobile).get(0);
	}


	@Test
	public void motherRegistersWithSmsCodeAvatarAndNickname() throws Exception {
		String mobile = newMobile();
		// start() is followed by clicks on the login screen, so automatic login is switched off
		// first.
		savePreference("automaticlogin", "off");
		Activity login = start();
		click(login, R.id.m_button_0);
		RegisterReplaceActivity reg = next(RegisterReplaceActivity.class);
		type(reg, R.id.edittext, mobile);
		click(reg, R.id.button_get);
		waitForToast("验证码已发送");
		// The code is the one `server` issued for this mobile after the send button.
		type(reg, R.id.edittext1, server.getCode(mobile));
		type(reg, R.id.et_pwd, "abc123");
		click(reg, R.id.e_button0);
		MRegisterStepOneActivity step = next(MRegisterStepOneActivity.class);
		// the stage it starts with, 已有宝宝, is shown chosen, with the baby's birthday and no due date
		assertTrue(find(step, R.id.radiobutton_0, RadioButton.class).isChecked());
		// m_button_6 holds the due date, which stays hidden while 已有宝宝 is chosen.
		assertFalse(step.findViewById(R.id.m_button_6).isShown());
		photo(step, R.id.gridview);
		fill(step, R.id.m_button_0, MSetInfoInputActivity.class, "小雨妈妈");
		// 怀孕中: the due date is picked in the date dialog its field opens on a touch
		click(step, R.id.radiobutton_1);
		click(step, R.id.m_button_6);
		IntentForResult r = asked(step, MSetInfoInputActivity.class.getName());
		MSetInfoInputActivity in = open(MSetInfoInputActivity.class, r.intent);
		EditText date = find(in, R.id.edittext, EditText.class);
		// the touch asks showDialog(3); Robolectric's showDialog calls only onCreateDialog(int), so the dialog is built here
		date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Id 3 is the due-date dialog; the two-argument onCreateDialog is invoked with a null
		// Bundle.
		DatePickerDialog picker = ReflectionHelpers.callInstanceMethod(in, "onCreateDialog", ClassParameter.from(int.class, 3), ClassParameter.from(Bundle.class, null));
		picker.show();
		// The positive button accepts the picker's preset date, which fills the field that is read
		// back below.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(in, R.id.button_title_right);
		reply(step, r, shadowOf(in).getResultIntent());
		// 下一步 comes after the stage and the date
		assertTrue(visibleTexts(step), visibleTexts(step).endsWith("预产期\n下一步\n"));
		click(step, R.id.button);
		next(BothMainActivity.class);
		Map<String, String> u = user(mobile);
		assertEquals("abc123", u.get("password"));
		assertEquals("小雨妈妈", u.get("nickname"));
		assertEquals("怀孕中", u.get("sectionname"));
		// The due date is stored in babybirthday with a time after the date, so only the prefix
		// date + " " is compared.
		assertTrue(rows("children", "client_id", u.get("id")).get(0).get("babybirthday").startsWith(date.getText() + " "));
		// The avatar URL under the upload folder shows the photo taken in photo() was uploaded.
		assertTrue(u.get("avatar").contains("/yyzj/uploadfiles/"));
	}

	/** A birthday picked under 已有宝宝 is cleared by switching to 怀孕中, so 下一步 asks for the due date (it was sent as the due date). */
	@Test
	public void switchingTheStageClearsTheDatePickedForTheOther() throws Exception {
		String mobile = newMobile();
		savePreference("automaticlogin", "off");
		click(start(), R.id.m_button_0);
		RegisterReplaceActivity reg = next(RegisterReplaceActivity.class);
		type(reg, R.id.edittext, mobile);
		click(reg, R.id.button_get);
		waitForToast("验证码已发送");
		type(reg, R.id.edittext1, server.getCode(mobile));
		type(reg, R.id.et_pwd, "abc123");
		click(reg, R.id.e_button0);
		MRegisterStepOneActivity step = next(MRegisterStepOneActivity.class);
		photo(step, R.id.gridview);
		fill(step, R.id.m_button_0, MSetInfoInputActivity.class, "小雨妈妈");
		// 已有宝宝: the baby's birthday, picked in the date dialog (built here as in the registration above)
		click(step, R.id.m_button_5);
		IntentForResult r = asked(step, MSetInfoInputActivity.class.getName());
		MSetInfoInputActivity in = open(MSetInfoInputActivity.class, r.intent);
		find(in, R.id.edittext, EditText.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Id 2 is the birthday dialog, the one m_button_5's field asks for.
		DatePickerDialog picker = ReflectionHelpers.callInstanceMethod(in, "onCreateDialog", ClassParameter.from(int.class, 2), ClassParameter.from(Bundle.class, null));
		picker.show();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(in, R.id.button_title_right);
		reply(step, r, shadowOf(in).getResultIntent());
		click(step, R.id.radiobutton_1);
		click(step, R.id.button);
		// Without a due date no request goes out, so no user row exists for the mobile.
		assertEquals("请填写预产期", ShadowToast.getTextOfLatestToast());
		assertTrue(rows("users", "mobile", mobile).isEmpty());
	}

	@Test
	public void registrationRefusesATakenNumberAndAWrongCode() throws Exception {
		String taken = newMobile(), mobile = newMobile();
		// The number is taken because an account already exists for it on `server`.
		server.addUser(taken, "123456", "1", "0", "妈妈");
		savePreference("automaticlogin", "off");
		click(start(), R.id.m_button_0);
		RegisterReplaceActivity reg = next(RegisterReplaceActivity.class);
		type(reg, R.id.edittext, taken);
		click(reg, R.id.button_get);
		waitForToast("这个手机号已经被注册过了");
		// A refused number gets no code.
		assertEquals(null, server.getCode(taken));
		type(reg, R.id.edittext, mobile);
		click(reg, R.id.button_get);
		waitForToast("验证码已发送");
		// A code `server` never issued for this number.
		type(reg, R.id.edittext1, "000000");
		type(reg, R.id.et_pwd, "abc123");
		click(reg, R.id.e_button0);
		waitForToast("验证码错误");
		// A wrong code leaves the registration screen without starting another one.
		assertEquals(null, shadowOf(reg).peekNextStartedActivity());
		assertTrue(rows("users", "mobile", mobile).isEmpty());
	}


	@Test
	public void expertRegistersThroughProfileStepsAndLandsOnDiplomaUpload() throws Exception {
		String mobile = newMobile();
		start();
		SysCache.setUser(null); // no one has logged in yet
		// the extras of LoginReplaceActivity's (dead) expert branch
		ERegisterReplaceActivity reg = open(ERegisterReplaceActivity.class, new Intent().putExtra("kind", "1"));
		type(reg, R.id.edittext, mobile);
		click(reg, R.id.checkbox);
		click(reg, R.id.e_button0);
		VerifyReplaceActivity verify = next(VerifyReplaceActivity.class);
		type(verify, R.id.edittext, server.getCode(mobile));
		click(verify, R.id.button);
		ESetInfoActivity info = next(ESetInfoActivity.class);
		fill(info, R.id.e_layout7, ESetInputInfoActivity.class, "王医生");
		// The typed 男 is stored as doctorsex "1", as checked below.
		fill(info, R.id.e_layout8, ESetInputInfoActivity.class, "男");
		// Two picks: the province list, then the city list it opens.
		pick(info, R.id.e_layout1, SelectAreaActivity.class, "北京市", "北京市");
		photo(info, R.id.e_gridview1);
		click(info, R.id.button);
		ESetInfoSecondStepActivity second = next(ESetInfoSecondStepActivity.class);
		// Three levels: province, city, then the hospital within the city.
		pick(second, R.id.e_layout9, SelectHospitalActivity.class, "北京市", "北京市", "北京协和医院");
		pick(second, R.id.e_layout2, ESelectDepartActivity.class, "妇产科", "产科");
		pick(second, R.id.e_layout3, ESelectDiplomaActivity.class, "主治医师");
		fill(second, R.id.e_layout5, ESetInputInfoActivity.class, "小儿推拿");
		fill(second, R.id.e_layout6, ESetInputInfoActivity.class, "从医十年，擅长中医儿科。");
		click(second, R.id.button);
		RegisterReplaceSetPwdActivity pwd = next(RegisterReplaceSetPwdActivity.class);
		type(pwd, R.id.edittext, "doc123");
		click(pwd, R.id.e_button0);
		next(EAddDiplomaActivity.class);
		Map<String, String> u = user(mobile);
		assertEquals("2", u.get("clienttype"));
		assertEquals("0", u.get("doctorflag"));
		assertEquals("doc123", u.get("password"));
		assertEquals("王医生", u.get("nickname"));
		assertEquals("1", u.get("doctorsex"));
		assertEquals("北京协和医院", u.get("doctorhospital"));
		assertEquals("1", u.get("doctorhospitalid"));
		assertEquals("11", u.get("city_id"));
		// The department is stored as its parent and child names joined by a comma.
		assertEquals("妇产科,产科", u.get("doctordept"));
		assertEquals("1", u.get("doctordeptid"));
		assertEquals("主治医师", u.get("doctorlevel"));
		assertTrue(u.get("avatar").contains("/yyzj/uploadfiles/"));
	}


	@Test
	public void expertUploadsDiplomaThenWaitsForReview() throws Exception {
		String mobile = newMobile();
		final String id = server.addUser(mobile, "123456", "2", "0", "李医生");
		// An expert whose diploma was not yet sent lands on the upload screen after login.
		EAddDiplomaActivity add = (EAddDiplomaActivity) login(mobile, "123456");
		assertTrue(add.findViewById(R.id.button).isShown());
		photo(add, R.id.e_gridview1);
		AdapterView<?> grid = find(add, R.id.e_gridview1, AdapterView.class);
		// Tapping the first tile opens a dialog whose item 0 starts a viewer; its imagelist must
		// point at the non-empty picked file.
		grid.getAdapter().getView(0, null, grid).performClick(); // 查看大图 is handed the picked photo
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(new File(started(add).getStringArrayListExtra("imagelist").get(0)).length() > 0);
		click(add, R.id.button);
		// Sending the diploma returns to login, with doctorflag "2" and one image row of keytype
		// "2" on `server`.
		next(LoginReplaceActivity.class);
		assertEquals("2", user(mobile).get("doctorflag"));
		assertEquals(1, rows("images", "client_id", id, "keytype", "2").size());
		final Activity show = login(mobile, "123456");
		// With doctorflag "2" the login lands on the diploma display, which must show the one
		// uploaded image.
		assertTrue(show instanceof EShowDiplomaActivity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(show, R.id.gallery, ViewGroup.class).getChildCount() == 1;
			}
		});
		assertTrue(visibleTexts(show).contains("等待审核\n"));
		assertTrue(visibleTexts(show).contains("重新登录\n"));

		// Setting doctorflag to "3" makes the next manual login show the refusal toast.
		server.set("users", id, "doctorflag", "3");
		savePreference("automaticlogin", "off");
		Activity login = start();
		type(login, R.id.name, mobile);
		type(login, R.id.password, "123456");
		click(login, R.id.button);
		waitForToast("您上传的证书被拒绝，请重新注册");
	}


	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() throws Exception {
		String mobile = newMobile();
		server.addUser(mobile, "123456", "1", "0", "妈妈");
		savePreference("automaticlogin", "off");
		click(start(), R.id.textview);
		GetPassActivity get = next(GetPassActivity.class);
		// The name item starts the SMS route, while the e-mail test below clicks the password item
		// instead.
		click(get, R.id.name);
		GetPassInputActivity input = next(GetPassInputActivity.class);
		type(input, R.id.edittext, mobile);
		click(input, R.id.button_title_right);
		VerifyActivity verify = next(VerifyActivity.class);
		type(verify, R.id.edittext, server.getCode(mobile));
		click(verify, R.id.button_title_right);
		ReSetPassActivity reset = next(ReSetPassActivity.class);
		type(reset, R.id.e_edittext1, "new789");
		type(reset, R.id.e_edittext2, "new789");
		click(reset, R.id.button_title_right);
		next(LoginReplaceActivity.class);
		assertEquals("new789", user(mobile).get("password"));
		assertTrue(login(mobile, "new789") instanceof BothMainActivity);
	}

	/** By e-mail: the code goes to the e-mail of the account with the typed mobile. */
	@Test
	public void forgottenPasswordByEmailTakesTheCodeSentThere() throws Exception {
		String mobile = newMobile();
		server.set("users", server.addUser(mobile, "123456", "1", "0", "妈妈"), "email", "mama@example.com");
		savePreference("automaticlogin", "off");
		click(start(), R.id.textview);
		click(next(GetPassActivity.class), R.id.password);
		GetPassInputActivity input = next(GetPassInputActivity.class);
		type(input, R.id.edittext, mobile);
		click(input, R.id.button_title_right);
		VerifyActivity verify = next(VerifyActivity.class);
		// The code is the one sent to the account's e-mail, not to the mobile.
		type(verify, R.id.edittext, server.getCode("mama@example.com"));
		click(verify, R.id.button_title_right);
		next(ReSetPassActivity.class);
	}


	@Test
	public void settingsChangePasswordFeedbackBlacklistUpdateAndLogout() throws Exception {
		String mobile = newMobile();
		final String me = server.addUser(mobile, "123456", "1", "0", "妈妈");
		String blocked = server.addUser(newMobile(), "123456", "1", "0", "邻居");
		// friendtype "2" marks a block, as the block step in the follow test below creates.
		server.add("relations", "client_id", me, "friendid", blocked, "friendtype", "2");
		final Activity main = login(mobile, "123456");
		click(main, R.id.id_indicator_five);
		// Polled because the fifth tab's view, with m_layout_6, appears only after the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.m_layout_6) != null;
			}
		});
		click(main, R.id.m_layout_6);
		SetActivity set = next(SetActivity.class);
		// the switch is named by what it keeps: the automatic login, on since this login
		android.widget.ToggleButton auto = find(set, R.id.togglebutton, android.widget.ToggleButton.class);
		assertTrue(texts((View) auto.getParent()).startsWith("自动登录\n"));
		auto.performClick();
		// Tapping the switch turns the automaticlogin preference off.
		assertEquals("off", xtom.frame.util.XtomSharedPreferencesUtil.get(set, "automaticlogin"));

		click(set, R.id.e_password);
		ChangeLoginPwdActivity pwd = next(ChangeLoginPwdActivity.class);
		type(pwd, R.id.e_edittext1, "654321");
		type(pwd, R.id.e_edittext2, "abc789");
		type(pwd, R.id.e_edittext3, "abc789");
		click(pwd, R.id.button_title_right);
		waitForToast("原密码错误");
		assertEquals("123456", user(mobile).get("password"));
		// Only the old-password field is retyped; the new fields keep abc789.
		type(pwd, R.id.e_edittext1, "123456");
		click(pwd, R.id.button_title_right);
		waitFinished(pwd);
		assertEquals("abc789", user(mobile).get("password"));

		click(set, R.id.e_yjfk);
		FeedbackActivity feedback = next(FeedbackActivity.class);
		type(feedback, R.id.e_edittext1, "希望增加夜间模式");
		click(feedback, R.id.button_title_right);
		waitForToast("感谢您的反馈");
		assertEquals("希望增加夜间模式", rows("feedbacks", "client_id", me).get(0).get("content"));

		click(set, R.id.e_hmd);
		final BlackListActivity black = next(BlackListActivity.class);
		// a row opens the blocked user's home page
		choose(black, "邻居");
		// Choosing the blocked row starts the user's home page with the blocked id.
		Intent home = shadowOf(black).getNextStartedActivity();
		assertEquals(MMotherHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(blocked, home.getStringExtra("client_id"));
		AbsListView lv = list(black.getWindow().getDecorView());
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.button).getVisibility()); // 移除 shows after 解除
		// The title button switches the rows into removal mode.
		click(black, R.id.button_title_right);
		// getView with a null convertView builds row 0 again, and its button runs the unblock.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done when the relation is gone and the title button is hidden for the empty
				// list.
				return rows("relations", "client_id", me).isEmpty() && find(black, R.id.button_title_right, View.class).getVisibility() != View.VISIBLE;
			}
		});

		// 检查更新: the version the system info names is offered, its package downloaded, and refused unless signed as the app
		server.set("sysinfo", "1", "android_version", "1.1", "update_log", "[\"修复若干问题\"]", "android_update_url",
				server.addFile("mmzzb_1.1.apk", new byte[4096]));
		click(set, R.id.e_jcgx);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("修复若干问题");
			}
		});
		// Accepting the update downloads all 4096 bytes, so progress reaches 100 before the
		// failure toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败了");
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

		click(set, R.id.button_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		next(LoginReplaceActivity.class);
		// Logging out clears the token stored on `server`.
		assertEquals("", user(mobile).get("token"));
	}

	/** 移除 tapped before the blacklist has arrived does nothing (it crashed on the missing list), and the list shows after. */
	@Test
	public void blacklistTitleButtonTappedBeforeTheListArrives() throws Exception {
		// mother() gives the logged-in main activity at [0] and the user's id at [1].
		Object[] m = mother();
		server.add("relations", "client_id", (String) m[1], "friendid", server.addUser(newMobile(), "123456", "1", "0", "邻居"), "friendtype", "2");
		tab((BothMainActivity) m[0], R.id.id_indicator_five, MCenterFragment.class).findViewById(R.id.m_layout_6).performClick();
		click(next(SetActivity.class), R.id.e_hmd);
		BlackListActivity black;
		synchronized (server) { // the stand-in answers no request while it is held: the list has not arrived
			// While the lock is held, the screen opens and its title button is tapped before any
			// list reply.
			black = next(BlackListActivity.class);
			click(black, R.id.button_title_right);
		}
		// Once the lock is released, the list arrives and shows the blocked row.
		choose(black, "邻居");
	}


	/** ManagPasswordActivity with the extras of its only caller, the legacy ESetFragment. */
	private static ManagPasswordActivity managePasswords(final int layout) throws Exception {
		// Token and password come from the cached user that the login set.
		final ManagPasswordActivity m = open(ManagPasswordActivity.class, new Intent().putExtra("token", SysCache.getUser().getToken())
				.putExtra("password", SysCache.getUser().getPassword()).putExtra("title", "密码管理"));
		// The caller names the layout to wait for: e_layout1 before a withdrawal password exists,
		// e_layout2 after one is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(layout).isShown();
			}
		});
		return m;
	}

	@Test
	public void expertSetsChangesAndRecoversWithdrawalPassword() throws Exception {
		final String mobile = newMobile();
		server.addUser(mobile, "123456", "2", "1", "赵医生");
		login(mobile, "123456");
		ManagPasswordActivity manage = managePasswords(R.id.e_layout1);
		click(manage, R.id.m_button_0);
		VerifyReplaceActivity verify = next(VerifyReplaceActivity.class);
		// the code is on its way: 重发 waits out the countdown, which runs
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("59", find(verify, R.id.second, TextView.class).getText().toString());
		assertFalse(verify.findViewById(R.id.e_button0).isEnabled());
		type(verify, R.id.edittext, server.getCode(mobile));
		click(verify, R.id.button);
		net.belrirel.expert.SetAccountPwdActivity set = next(net.belrirel.expert.SetAccountPwdActivity.class);
		assertEquals("设置提现密码", find(set, R.id.text_title, TextView.class).getText().toString());
		type(set, R.id.e_edittext1, "pay123");
		type(set, R.id.e_edittext2, "pay123");
		click(set, R.id.button_title_right);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("pay123", user(mobile).get("accountpwd"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog finishes the set, verify and manage screens together, and starts a
		// fresh manage screen.
		assertTrue(set.isFinishing() && verify.isFinishing() && manage.isFinishing());
		next(ManagPasswordActivity.class);

		manage = managePasswords(R.id.e_layout2);
		click(manage, R.id.m_button_1);
		ChangeLoginPwdActivity change = next(ChangeLoginPwdActivity.class);
		// The change screen is reused for the withdrawal password, so the old one is pay123.
		type(change, R.id.e_edittext1, "pay123");
		type(change, R.id.e_edittext2, "pay456");
		type(change, R.id.e_edittext3, "pay456");
		click(change, R.id.button_title_right);
		waitFinished(change);
		assertEquals("pay456", user(mobile).get("accountpwd"));

		click(manage, R.id.m_button_2);
		// The name item starts the SMS route for recovering the withdrawal password.
		click(next(FindWithDrawPwdActivity.class), R.id.name);
		verify = next(VerifyReplaceActivity.class);
		type(verify, R.id.edittext, server.getCode(mobile));
		click(verify, R.id.button);
		set = next(net.belrirel.expert.SetAccountPwdActivity.class);
		// In recovery mode the field is labelled 新密码.
		assertEquals("新密码", find(set, R.id.e_textview, TextView.class).getText().toString());
		type(set, R.id.e_edittext1, "pay789");
		type(set, R.id.e_edittext2, "pay789");
		click(set, R.id.button_title_right);
		// Polled because the new password reaches `server` only after the click returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "pay789".equals(user(mobile).get("accountpwd"));
			}
		});
	}


	@Test
	public void motherFollowsUnfollowsBlocksAndReportsAnotherMother() throws Exception {
		String mobile = newMobile();
		final String me = server.addUser(mobile, "123456", "1", "0", "妈妈");
		final String other = server.addUser(newMobile(), "123456", "1", "0", "邻居");
		login(mobile, "123456");
		// as its callers (lists, posts, blacklist) open it
		final MMotherHomePageActivity home = open(MMotherHomePageActivity.class, new Intent().putExtra("client_id", other)
				.putExtra("keytype", "1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page is loaded once the fan count shows 0.
				return "0".equals(find(home, R.id.tv_fans, TextView.class).getText().toString());
			}
		});
		// The first tap follows: a relation with friendtype "1" appears and the fan count becomes
		// 1.
		click(home, R.id.btn_notice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("relations", "client_id", me, "friendid", other, "friendtype", "1").size() == 1
						&& "1".equals(find(home, R.id.tv_fans, TextView.class).getText().toString());
			}
		});
		// her page's 关注 counts the users she follows (none), mine the one I follow
		assertEquals("0", find(home, R.id.tv_notice, TextView.class).getText().toString());
		final MMotherHomePageActivity mine = open(MMotherHomePageActivity.class, new Intent().putExtra("client_id", me).putExtra("keytype", "1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(find(mine, R.id.tv_notice, TextView.class).getText().toString());
			}
		});
		// A second tap on the same button unfollows and removes the relation.
		click(home, R.id.btn_notice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("relations", "client_id", me, "friendid", other).isEmpty()
						&& "0".equals(find(home, R.id.tv_fans, TextView.class).getText().toString());
			}
		});

		click(home, R.id.button_title_right);
		// Menu item 1, once confirmed, blocks: a relation with friendtype "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("relations", "client_id", me, "friendid", other, "friendtype", "2").size() == 1;
			}
		});

		report(home, me, other, "发布广告骚扰信息");
	}

	/** A mother's page opened by her mobile, as chat records open it, follows and unfollows her. */
	@Test
	public void doctorFollowsAndUnfollowsAMotherFromHerPageOpenedByMobile() throws Exception {
		String mobile = newMobile();
		final String her = server.addUser(mobile, "123456", "1", "0", "小雨妈妈");
		loginNewUser("2", "1");
		final String me = SysCache.getUser().getId();
		// keytype "2" passes her mobile as client_id instead of her id.
		final MMotherHomePageActivity home = open(MMotherHomePageActivity.class, new Intent().putExtra("client_id", mobile)
				.putExtra("keytype", "2"));
		waitText(home, "小雨妈妈");
		click(home, R.id.btn_notice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("relations", "client_id", me, "friendid", her, "friendtype", "1").size() == 1
						&& "1".equals(find(home, R.id.tv_fans, TextView.class).getText().toString());
			}
		});
		click(home, R.id.btn_notice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("relations", "client_id", me, "friendid", her).isEmpty();
			}
		});
	}

	/** Reports the home page's user (menu item 2) for the reason; the stand-in stores the report of me on them. */
	private static void report(Activity home, String me, String whom, String why) throws Exception {
		click(home, R.id.button_title_right);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ReportActivity report = next(ReportActivity.class);
		type(report, R.id.edittext, why);
		click(report, R.id.button_title_right);
		waitFinished(report);
		// The report row is keyed by the reporter as client_id and the reported user as black_id.
		assertEquals(why, rows("reports", "client_id", me, "black_id", whom).get(0).get("content"));
	}

	/** A doctor's home page reports the doctor. */
	@Test
	public void motherReportsADoctor() throws Exception {
		String me = (String) mother()[1];
		String doctor = server.addUser(newMobile(), "123456", "2", "1", "吴医生");
		// The doctor's page comes from the helper in DoctorServiceJobsTest, and it is ready once
		// the name shows.
		Activity home = DoctorServiceJobsTest.homePage(doctor);
		waitText(home, "吴医生");
		report(home, me, doctor, "冒充医生推销药品");
	}
}
