package net.belrirel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Starts the backend stand-in once, points the app's server setting at it, and drives the app's
 * screens: it waits for background requests and animations by running the main looper.
 */
public abstract class AppTestBase {

	protected static BackendServer server;
	private static int mobiles = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new BackendServer();
			server.start(0);
		}
		System.setProperty("yyzj.server", server.getBaseUrl());
	}

	/** Every test starts from the stand-in's seed data alone. */
	@Before
	public void resetServer() {
		server.reset();
	}

	/** Runs the main looper (its clock too) until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** A mobile number no earlier test used. */
	protected static String newMobile() {
		return String.valueOf(13800000000L + (++mobiles) + System.nanoTime() % 1000 * 1000);
	}

	/** Opens a screen as the app does, with the Intent it would get. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen to start another one, and opens that one. */
	protected static Activity follow(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class);
		return open(c, next[0]);
	}

	/** The launcher through its splash and get_init to the screen it opens. */
	protected static Activity start() throws Exception {
		return follow(open(LogoActivity.class, new Intent()));
	}

	/** Logs in by hand on the login screen; returns the screen opened after it. */
	protected static Activity login(String mobile, String password) throws Exception {
		savePreference("automaticlogin", "off");
		Activity login = start();
		((EditText) login.findViewById(R.id.name)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.button).performClick();
		return follow(login);
	}

	/** Registers a user at the stand-in and logs in by hand. */
	protected static Activity loginNewUser(String clienttype, String doctorflag) throws Exception {
		String mobile = newMobile();
		server.addUser(mobile, "123456", clienttype, doctorflag, "用户" + mobile.substring(7));
		return login(mobile, "123456");
	}

	protected static void savePreference(String key, String value) {
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), key, value);
	}

	/** The texts of the screen's shown views, one per line. */
	protected static String visibleTexts(Activity screen) {
		StringBuilder b = new StringBuilder();
		collect(screen.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	protected static <T> T find(Activity screen, int id, Class<T> type) {
		View v = screen.findViewById(id);
		assertNotNull(v);
		return type.cast(v);
	}
}
