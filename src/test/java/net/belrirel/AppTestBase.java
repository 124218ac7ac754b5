package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import net.belrirel.chat.ChatConnection;
import net.belrirel.chat.ChatService;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.db.ChatDBClient;
import net.belrirel.db.DistrictDBClient;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.db.HospitalDBClient;
import net.belrirel.db.SysInfoDBClient;
import net.belrirel.db.TopicNewBlogDBClient;
import net.belrirel.db.UserDBClient;
import net.belrirel.mother.fragment.MMessagesFragment;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Starts the backend stand-in once, points the app's server setting at it, and drives the app's
 * screens: it waits for background requests and animations by running the main looper.
 */
public abstract class AppTestBase {

	/**
	 * Static, so one server serves every test class in the JVM; resetServer clears its data before
	 * each test instead of starting it again.
	 */
	protected static BackendServer server;
	/**
	 * Counts newMobile calls in this JVM; it is never reset, so numbers keep changing across test
	 * classes.
	 */
	private static int mobiles = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		// Only the first test class starts the server. Later classes reuse it, and they still set
		// the property below.
		if (server == null) {
			server = new BackendServer();
			server.start(0);
		}
		// Set again for every class, before any screen is built, so each class's app reads this
		// server's address.
		System.setProperty("yyzj.server", server.getBaseUrl());
	}

	/**
	 * Every test starts from the stand-in's seed data alone, on a device that keeps nothing of an earlier test: the
	 * app's database clients, kept in static fields, open the new test's database (the ids start again).
	 */
	@Before
	public void resetServer() throws Exception {
		// The server is reset before the clients are cleared, so no client can reopen against the
		// previous test's data.
		server.reset();
		// Every listed class must declare a static field named mClient. Without it,
		// getDeclaredField throws and every test fails in setup. A database client added to the
		// app and left off this list would carry the previous test's rows and ids into the next
		// test.
		for (Class<?> c : new Class<?>[] { HuanXinChatDBClient.class, ChatDBClient.class, FirPagDBClient.class, UserDBClient.class,
				SysInfoDBClient.class, TopicNewBlogDBClient.class, HospitalDBClient.class, DistrictDBClient.class }) {
			Field f = c.getDeclaredField("mClient");
			f.setAccessible(true);
			// A null static makes the client's next get() open the current test's database.
			f.set(null, null);
		}
	}

	/**
	 * Lets the requests still in flight answer within this test: an answer posted after it would reach the next
	 * test's main looper, with this test's screens.
	 */
	@After
	public void landRequests() throws Exception {
		// The network threads must finish first, because their answers are posted to the main
		// looper. Only then does an idle looper mean nothing more will land.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any live thread whose class is nested in XtomNetWorker counts as a request in
				// flight.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getClass().getName().startsWith("xtom.frame.net.XtomNetWorker$"))
						return false;
				return shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	/** Runs the main looper (its clock too) until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 10 s limit is wall-clock time. The looper's own clock moves 100 ms each round, so
		// one call can move it far more than 10 s. With 20 ms sleeps, that is at most about 500
		// rounds, about 50 s of looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Looper work runs before each check, so a condition that only needs posted work holds
			// on the first round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The check comes before the time-out, so a condition that becomes true in the last
			// round still passes.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Gives background threads, such as network and chat, real time to run between rounds.
			Thread.sleep(20);
		}
	}

	/** A mobile number no earlier test used. */
	protected static String newMobile() {
		// Example: the first call, with nanoTime % 1000 = 437, gives 13800000000 + 1 + 437000 =
		// 13800437001. The result always has 11 digits and starts with 1380, up to at most
		// 13800999999. Numbers stay distinct while fewer than 1000 calls are made. Callers use
		// substring(7), the last four digits, here 7001, as a name suffix.
		return String.valueOf(13800000000L + (++mobiles) + System.nanoTime() % 1000 * 1000);
	}

	/** Opens a screen as the app does, with the Intent it would get. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start, resume and visible, as the screen would go on a device.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen (or the app) to start another one and returns its Intent. */
	protected static Intent started(final ContextWrapper from) throws Exception {
		// An array so the anonymous Callable can hand the Intent back.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each start is taken off the queue once it is read. A second call waits for a new
				// start; it does not see the same one again.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for the screen to start another one, and opens that one. */
	protected static Activity follow(Activity from) throws Exception {
		Intent i = started(from);
		// The Intent must name its component explicitly. An implicit one, such as the camera's or
		// a call, has no component, so use started() for those.
		return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Waits for a screen to be started, checks that it is that one, and opens it. */
	protected static <T extends Activity> T next(Class<T> screen) throws Exception {
		// Read through the application, for starts where the caller holds no screen.
		Intent i = started(RuntimeEnvironment.getApplication());
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return open(screen, i);
	}

	/** Waits for the screen to finish. */
	protected static void waitFinished(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Hands the finished called screen's result to the caller that started it for a result. */
	protected static void back(Activity caller, Activity called) {
		// The called screen must have called finish(), or its result code and data are not final.
		assertTrue(called.isFinishing());
		// The called screen's own Intent is the one the caller started it with, which is how the
		// caller's request is matched.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** The launcher through its splash and get_init to the screen it opens. */
	protected static Activity start() throws Exception {
		return follow(open(LogoActivity.class, new Intent()));
	}

	/** Logs in by hand on the login screen; returns the screen opened after it. */
	protected static Activity login(String mobile, String password) throws Exception {
		return follow(sendLogin(mobile, password));
	}

	/** Fills in the login screen and sends it; returns the login screen. */
	protected static Activity sendLogin(String mobile, String password) throws Exception {
		// Set before start(), so the launcher leads to the login screen and not past it.
		savePreference("automaticlogin", "off");
		Activity login = start();
		((EditText) login.findViewById(R.id.name)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Sent without waiting; login() and callers wait for the next screen.
		login.findViewById(R.id.button).performClick();
		return login;
	}

	/** A new mother with these stored fields (pairs), logged in by hand; returns [main screen, id, mobile]. */
	protected static Object[] mother(String... kv) throws Exception {
		String mobile = newMobile();
		// Client type 1 with doctor flag 0, as in loginNewUser("1", "0"). The nickname ends in the
		// mobile's last four digits.
		String id = server.addUser(mobile, "123456", "1", "0", "妈妈" + mobile.substring(7));
		// kv is field, value, field, value…; an odd length is not supported.
		if (kv.length > 0)
			server.set("users", id, kv);
		return new Object[] { login(mobile, "123456"), id, mobile };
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

	private static ServiceController<ChatService> chat;

	/** Starts the chat service as the app asked (its main screens do) and waits until it is logged in to the chat server. */
	protected static void chatOnline() throws Exception {
		// Skips every other service the app started. The app must already have asked for
		// ChatService, or the queue runs dry and started becomes null.
		Intent started;
		do
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!ChatService.class.getName().equals(started.getComponent().getClassName()));
		// the notice ring: any sound plays
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// Starts with start id 1; the handle is kept so chatOffline can destroy it after the test.
		chat = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		// The service logs in on its own thread; a non-null connection marks it online.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ChatConnection.getConnection() != null;
			}
		});
	}

	/** Stops the chat service that chatOnline started, once it is off the chat server. */
	@After
	public void chatOffline() throws Exception {
		// Only tests that called chatOnline have a service to stop.
		if (chat == null)
			return;
		// Cleared before waiting, so a time-out here still leaves the next test without this
		// service.
		chat.destroy();
		chat = null;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ChatConnection.getConnection() == null;
			}
		});
	}

	/** A chat message from another user's phone (mobile, password 123456): a one-to-one text but for these properties (pairs); returns once the app stored it. */
	protected static void say(String from, String to, String body, String... kv) throws Exception {
		// A second Smack connection to the server's chat port, logged in as the sender and apart
		// from the app's own.
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.getChatPort()));
		c.connect();
		c.login(from, "123456");
		Message m = new Message(to + "@127.0.0.1", Message.Type.chat);
		m.setBody(body);
		// nanoTime makes the pack id unique, so the wait below finds this message and no older
		// one.
		final String id = "p" + System.nanoTime();
		String[] p = { "xtompacktype", "text", "xtompackid", id, "xtompackcount", "1", "xtompackseq", "0", "xtomchattype", "0", "xtomavatar",
				server.getBaseUrl() + "yyzj/images/default.png" };
		for (int i = 0; i < p.length; i += 2)
			m.setProperty(p[i], p[i + 1]);
		// Applied after the defaults; a property set twice takes the later value, so kv can
		// override xtompacktype and the rest.
		for (int i = 0; i < kv.length; i += 2)
			m.setProperty(kv[i], kv[i + 1]);
		c.sendPacket(m);
		// The finally block drops the sender's connection even when the app never stores the
		// message.
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ChatDBClient.get(RuntimeEnvironment.getApplication()).isExist(id);
				}
			});
		} finally {
			c.disconnect();
		}
	}

	/** Another user's action at the stand-in (HTTP, with a token set for that user). */
	protected static void act(String user, String path, String... kv) throws Exception {
		// The token is written to the user's row first; the request below carries the same value,
		// so the server takes it as that user's.
		server.set("users", user, "token", "tok" + user);
		StringBuilder b = new StringBuilder("token=tok" + user);
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// path is relative to the server's root. The body goes as a POST because output is
		// enabled.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getRootPath() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// "\\A" as delimiter makes next() return the whole answer; any answer without "status":1
		// fails the test.
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":1"));
	}

	/** Opens 消息中心 from the main screen's side menu; returns its list. */
	protected static ListView messageCentre(FragmentActivity main) {
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(R.id.menu_messages).performClick();
		// Runs the fragment transaction that the menu click posted, so the fragment and its view
		// exist.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.getSupportFragmentManager().findFragmentByTag(MMessagesFragment.class.getName()).getView()
				.findViewById(R.id.m_messageslist);
	}

	/** The texts of the screen's shown views, one per line. */
	protected static String visibleTexts(Activity screen) {
		StringBuilder b = new StringBuilder();
		collect(screen.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// A hidden or gone view is skipped with all its children, so text inside it never appears.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no blank lines; texts() below keeps them.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/**
	 * Fails the test when the id is not on the screen; a view of another type throws
	 * ClassCastException.
	 */
	protected static <T> T find(Activity screen, int id, Class<T> type) {
		View v = screen.findViewById(id);
		assertNotNull(v);
		return type.cast(v);
	}

	/** Clicks a tab of the main screen and returns the view of the fragment it shows. */
	protected static View tab(FragmentActivity main, int indicator, Class<?> fragment) {
		main.findViewById(indicator).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
	}

	/** Waits until the screen shows the text. */
	protected static void waitText(final Activity screen, final String text) throws Exception {
		waitShown(screen, text, new Callable<Boolean>() {
			public Boolean call() {
				return visibleTexts(screen).contains(text);
			}
		});
	}

	/** Waits for the condition; on a time-out fails with the text looked for and the screen's texts. */
	private static void waitShown(Activity screen, String text, Callable<Boolean> condition) throws Exception {
		try {
			waitFor(condition);
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " on " + screen.getClass().getSimpleName() + ":\n" + visibleTexts(screen));
		}
	}

	/** The first shown view in v whose text starts with the text, or null. */
	protected static View findText(View v, String text) {
		// Only views shown on screen match, as in collect.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Matches by prefix, and the first match in depth-first order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
			return v;
		// Children are searched only when v itself does not match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = findText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Waits for a shown view whose text starts with the text; clicks it, its nearest clickable parent or its list row. */
	protected static void clickText(final Activity screen, final String text) throws Exception {
		final View[] found = new View[1];
		waitShown(screen, text, new Callable<Boolean>() {
			public Boolean call() {
				return (found[0] = findText(screen.getWindow().getDecorView(), text)) != null;
			}
		});
		View v = found[0];
		// Climbs until a view has a click listener or is a row of a list. A row may have no
		// listener of its own and be clicked through the list.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			if (!(v.getParent() instanceof View))
				throw new AssertionError("nothing to click for " + text + " on " + screen.getClass().getSimpleName());
			v = (View) v.getParent();
		}
		// A listener wins over a list row when a view has both.
		if (v.hasOnClickListeners())
			v.performClick();
		else {
			// The list row's click goes through the list, so its OnItemClickListener gets the
			// position and id.
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int at = list.getPositionForView(v);
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		}
	}

	/** The texts of a view and the views in it (shown or not), one per line. */
	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The list's row at the position, as its adapter builds it (with its listeners). */
	protected static View row(AbsListView lv, int position) {
		// Builds a new view from the adapter, not the one on screen: its texts and listeners are
		// the adapter's, but it is not attached.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Waits for the list to have a row showing the text; returns the first such position. */
	protected static int rowWith(final AbsListView lv, final String text) throws Exception {
		// -1 is never returned; waitFor throws first when no row matches.
		final int[] at = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An adapter may be set only once the first answer lands, so a null adapter means
				// not yet.
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
					if (texts(row(lv, i)).contains(text)) {
						at[0] = i;
						return true;
					}
				return false;
			}
		});
		return at[0];
	}

	/** The list's row showing the text (waits for it), as its adapter builds it. */
	protected static View row(AbsListView lv, String text) throws Exception {
		return row(lv, rowWith(lv, text));
	}

	/** Waits for the list's row showing the text and clicks it as a list item. */
	protected static void tapItem(AbsListView lv, String text) throws Exception {
		int i = rowWith(lv, text);
		lv.performItemClick(row(lv, i), i, lv.getAdapter().getItemId(i));
	}

	/** Opens the page of the side menu's button on the mother's main screen; returns the page's view once it shows. */
	protected static View menuPage(final FragmentActivity main, int button, final Class<?> page) throws Exception {
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(button).performClick();
		final Fragment[] shown = new Fragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Found is not enough: the fragment may be added while still hidden behind another
				// page.
				shown[0] = main.getSupportFragmentManager().findFragmentByTag(page.getName());
				return shown[0] != null && shown[0].isVisible();
			}
		});
		return shown[0].getView();
	}

	/** A pull up at the list's foot: fails unless the screen has turned load more on, then starts it. */
	protected static void loadMore(XtomRefreshLoadmoreLayout layout) throws Exception {
		// Reads the layout's private flag, which is set when the screen turns load more on.
		Field loadmoreable = XtomRefreshLoadmoreLayout.class.getDeclaredField("loadmoreable");
		loadmoreable.setAccessible(true);
		// Fails before the start listener runs, so a layout with load more off can't pass by being
		// started anyway.
		assertTrue("load more is off", (Boolean) loadmoreable.get(layout));
		layout.getOnStartListener().onStartLoadmore(layout);
	}

	/** Waits for the toast with the text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, and its text must match exactly; a later toast
				// hides an earlier match.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The stand-in's rows of the table with these field values (pairs). */
	protected static List<Map<String, String>> rows(String table, String... kv) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		// Labelled so a field that does not match skips the whole row.
		next: for (Map<String, String> r : server.rows(table)) {
			// A row without a field has null there and never matches. A condition value is never
			// null.
			for (int i = 0; i < kv.length; i += 2)
				if (!kv[i + 1].equals(r.get(kv[i])))
					continue next;
			l.add(r);
		}
		return l;
	}

	/** The stand-in's first row of the table with these field values, or null. */
	protected static Map<String, String> stored(String table, String... kv) {
		List<Map<String, String>> l = rows(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The device's media scanner: a camera output file stays a file (as for targetSdk 19). Name it in @Config(shadows). */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns the file's own Uri, so the app keeps reading the camera output from the path
			// it chose.
			return Uri.fromFile(file);
		}
	}

	/** A small photo: an orange square. */
	protected static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffff8800);
		return b;
	}

	/** Writes the picture to the file as PNG. */
	protected static void writePng(String path, Bitmap picture) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// Quality 100 is ignored for PNG, which is lossless.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Picks the camera (item 1) in the latest list dialog and answers as the camera app: the picture in the file it
	 * asks for (needs MediaScanner). Returns the camera's Intent.
	 */
	protected static Intent takePhoto(Activity screen, Bitmap picture) throws Exception {
		// Item 1 is the camera in the app's picture dialog; the dialog must be the latest shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = started(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo goes where the app asked the camera to put it (EXTRA_OUTPUT), so the app must
		// have set that extra.
		writePng(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture);
		// No result data, as a camera that writes to EXTRA_OUTPUT answers; the app must read the
		// file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return camera;
	}
}
