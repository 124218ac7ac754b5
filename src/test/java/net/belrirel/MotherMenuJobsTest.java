/*
 * Robolectric tests drive the mother's main screen through its side menu, each time from a freshly
 * logged-in user made by the shared base class. One test opens every menu item in turn and checks
 * that its page is shown by fragment tag, that the pane closes after each pick, and that a back
 * key closes an open pane. Two tests fill the server with eleven posts and check that the 新帖 page
 * pages them with load more, including a second try after a failed one. The last test checks that
 * a join request arriving while the 服务 page is up makes the message dot appear.
 */
package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.concurrent.Callable;

import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.fragment.MDoctorListFragment;
import net.belrirel.mother.fragment.MFirstServiceFragment;
import net.belrirel.mother.fragment.MHotServiceFragment;
import net.belrirel.mother.fragment.MMessagesFragment;
import net.belrirel.mother.fragment.MNewBlogFragment;
import net.belrirel.mother.fragment.MNewTopicFragment;
import net.belrirel.mother.fragment.MServiceFragment;
import net.belrirel.mother.fragment.MSetFragment;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xtom.frame.view.XtomSlidingPaneLayout;

/** Mother: the main screen's side menu reaches the pages that have no tab. */
@RunWith(RobolectricTestRunner.class)
public class MotherMenuJobsTest extends AppTestBase {

	/**
	 * Opens each of the eight menu items in order and waits for the matching page, then checks
	 * that back closes the pane.
	 */
	@Test
	public void sideMenuShowsEachPageAndBackClosesIt() throws Exception {
		// The cast fails unless logging in lands on BothMainActivity.
		final BothMainActivity main = (BothMainActivity) loginNewUser("1", "0");
		XtomSlidingPaneLayout pane = find(main, R.id.drawer_layout, XtomSlidingPaneLayout.class);
		// The two arrays are paired by index, so their orders must match: ids[2], menu_topic, must
		// open pages[2], MNewTopicFragment.
		int[] ids = { R.id.menu_service, R.id.menu_doctor, R.id.menu_topic, R.id.menu_messages,
				R.id.menu_set, R.id.menu_myservice, R.id.menu_hotservice, R.id.menu_newblog };
		Class<?>[] pages = { MFirstServiceFragment.class, MDoctorListFragment.class,
				MNewTopicFragment.class, MMessagesFragment.class, MSetFragment.class,
				MServiceFragment.class, MHotServiceFragment.class, MNewBlogFragment.class };
		// The menu is reopened each round because every pick is expected to close it again.
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(R.id.menu_open).performClick();
			assertTrue(pane.isOpen());
			main.findViewById(ids[i]).performClick();
			// The page is found by its class's full name used as the fragment tag, so this only
			// passes if the activity adds each page under that tag.
			final String tag = pages[i].getName();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
					// Being visible as well as added keeps a page that is added but hidden from
					// passing the check.
					return f != null && f.isAdded() && f.isVisible();
				}
			});
			assertFalse(pane.isOpen());
		}
		// With the pane open, a back key down goes straight to onKeyDown and must close the pane.
		main.findViewById(R.id.menu_open).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(pane.isOpen());
	}

	/** The 新帖 page (side menu) brings the posts past its first page with load more, each once. */
	@Test
	public void newPostsPastAPageLoadMore() throws Exception {
		// mother() hands back the main activity at index 0 and the user's id at index 1.
		Object[] m = mother();
		final BothMainActivity main = (BothMainActivity) m[0];
		String t = server.add("topics", "client_id", (String) m[1], "title", "育儿问答", "content", "问答", "checkflag", "0");
		server.add("members", "topic_id", t, "client_id", (String) m[1], "state", "2");
		// i runs from 0 to 10 inclusive, so eleven posts are added with 新帖0 first; the test
		// expects the first page to reach 新帖1 and only load more to bring 新帖0.
		for (int i = 0; i <= 10; i++)
			server.add("blogs", "topic_id", t, "client_id", (String) m[1], "headline", "新帖" + i, "content", "内容" + i);
		View page = menuPage(main, R.id.menu_newblog, MNewBlogFragment.class);
		AbsListView lv = (AbsListView) page.findViewById(R.id.listview);
		// The trailing newline keeps "新帖1" from matching the row for "新帖10".
		rowWith(lv, "新帖1\n");
		loadMore((RefreshLoadmoreLayout) page.findViewById(R.id.refreshLoadmoreLayout));
		rowWith(lv, "新帖0\n");
		// Eleven rows after load more means no post from the first page came back a second time.
		assertEquals(11, lv.getAdapter().getCount());
	}

	/** A load more that failed while the server was down, asked again once it is back, brings the oldest post (the page after it was asked). */
	@Test
	public void newPostsLoadMoreAgainAfterAFailedOne() throws Exception {
		Object[] m = mother();
		String t = server.add("topics", "client_id", (String) m[1], "title", "育儿问答", "content", "问答", "checkflag", "0");
		server.add("members", "topic_id", t, "client_id", (String) m[1], "state", "2");
		for (int i = 0; i <= 10; i++)
			server.add("blogs", "topic_id", t, "client_id", (String) m[1], "headline", "新帖" + i, "content", "内容" + i);
		View page = menuPage((BothMainActivity) m[0], R.id.menu_newblog, MNewBlogFragment.class);
		AbsListView lv = (AbsListView) page.findViewById(R.id.listview);
		RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) page.findViewById(R.id.refreshLoadmoreLayout);
		rowWith(lv, "新帖1\n");
		// The server is stopped so that the next load more request fails.
		server.stop();
		try {
			loadMore(layout);
			// The pending request is let through here so its failure is handled while the server
			// is still down.
			landRequests(); // it fails
		} finally {
			// Restarting in finally brings the server back even if the failed load throws, and the
			// same port keeps the address the app already uses valid.
			server.start(server.getPort());
		}
		// Seeing 新帖0 after this second try means the failed request left the next page to ask for
		// unchanged.
		loadMore(layout);
		rowWith(lv, "新帖0\n");
	}

	/** On the 服务 page (side menu) a notice that comes, here a request to join her topic, marks 消息 with a dot. */
	@Test
	public void aNoticeMarksTheServicePagesMessages() throws Exception {
		Object[] owner = mother();
		final BothMainActivity main = (BothMainActivity) owner[0];
		String topic = TopicOwnerJobsTest.topic((String) owner[1], "1");
		main.findViewById(R.id.menu_open).performClick();
		main.findViewById(R.id.menu_service).performClick();
		// Waiting for this text makes sure the service page has loaded before the dot is read.
		waitText(main, "剩余3次免费咨询");
		final View dot = main.findViewById(R.id.main_message_count);
		// The dot starts hidden, so the later wait can only pass because of the notice.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		chatOnline();
		// A second mother, created here, sends a join_topic request for the owner's topic.
		act(server.addUser(newMobile(), "123456", "1", "0", "申请妈妈"), "system_service.php?action=join_topic", "topic_id", topic);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-zero width and height are required as well, so a dot that is shown but
				// laid out at 0×0 does not count.
				return dot.isShown() && dot.getWidth() > 0 && dot.getHeight() > 0;
			}
		});
	}
}
