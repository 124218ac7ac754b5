/*
 * Robolectric tests that launch the app and check where it lands after a manual or stored login.
 * Accounts are added to the shared `server` before the launch. The screen that opens, or the toast
 * it shows, is then checked.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.belrirel.expert.MainActivity;
import net.belrirel.mother.BothMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start (LogoActivity) and the login by hand, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	/** Also the start command: prints the screen the launcher opens. */
	@Test
	public void firstStartReachesTheLoginScreen() throws Exception {
		Activity screen = start();
		// Printing the class name and the visible texts lets a run of this one test show what the
		// launcher opens.
		System.out.println("screen: " + screen.getClass().getName() + "\n" + visibleTexts(screen));
		assertTrue(screen instanceof LoginReplaceActivity);
	}

	@Test
	public void automaticLoginOpensTheMainScreenOfTheStoredAccount() throws Exception {
		String mobile = newMobile();
		server.addUser(mobile, "123456", "1", "0", "妈妈");
		// With these three preferences stored before start(), the login form is skipped; the
		// account's type "1" leads to the mother main screen.
		savePreference("automaticlogin", "on");
		savePreference("mobile", mobile);
		savePreference("password", "123456");
		assertTrue(start() instanceof BothMainActivity);
	}

	@Test
	public void motherAndApprovedDoctorLandOnTheirMainScreens() throws Exception {
		assertTrue(loginNewUser("1", "0") instanceof BothMainActivity);
		// The first two arguments pick the main screen: "1","0" leads to BothMainActivity, "2","1"
		// to the expert MainActivity.
		assertTrue(loginNewUser("2", "1") instanceof MainActivity);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		String mobile = newMobile();
		server.addUser(mobile, "123456", "1", "0", "妈妈");
		final Activity login = start();
		find(login, R.id.name, android.widget.EditText.class).setText(mobile);
		find(login, R.id.password, android.widget.EditText.class).setText("654321");
		login.findViewById(R.id.button).performClick();
		// The login answer arrives asynchronously, so the test polls until a toast exists before
		// reading its text.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// No started activity means the login screen stays open after the refusal.
		assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
	}
}
