package net.belrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.belrirel.chat.ChatConnection;
import net.belrirel.chat.ChatService;
import net.belrirel.mother.BothMainActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The legacy XMPP chat (chat.*) against the stand-in's chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = AppTestBase.MediaScanner.class)
public class XmppChatJobsTest extends AppTestBase {

	/** The mother writes in her doctor service's chat; the doctor, online, receives it. */
	@Test
	public void aTextConsultReachesTheDoctor() throws Exception {
		// The far end date keeps both rows current whatever day the test runs; the purchase has
		// used 1 of its 3 consults.
		String dm = newMobile(), mobile = newMobile();
		String d = server.addUser(dm, "123456", "2", "1", "韩大夫");
		String m = server.addUser(mobile, "123456", "1", "0", "妈妈");
		String pay = server.add("packpay", "mother_id", m, "doctor_id", d, "packtype", "2", "totalcount", "3", "currentcount", "1",
				"needfee", "40.00", "status", "1", "statustype", "2", "enddate", "2099-01-01 00:00:00", "is_sign", "0");
		String use = server.add("packdetail", "packpay_id", pay, "sequence", "1", "packtype", "2", "doctor_id", d, "mother_id", m,
				"replytype", "1", "endflag", "0");
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getChatPort());
		XMPPConnection doctor = new XMPPConnection(config);
		// The listener runs on Smack's reader thread while the test thread polls this list, so it
		// must be safe to read during writes.
		final List<Message> got = new CopyOnWriteArrayList<Message>();
		doctor.connect();
		// The listener is registered before login, so a message delivered as soon as the session
		// opens is not lost.
		doctor.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				got.add((Message) p);
			}
		}, new PacketTypeFilter(Message.class));
		doctor.login(dm, "123456");

		// the main screen starts the chat service, which logs the mother in
		BothMainActivity main = (BothMainActivity) login(mobile, "123456");
		// Other services may be started first, so skip intents until ChatService. A null ends the
		// loop, and the assertion then fails.
		Intent started;
		do
			started = shadowOf(main).getNextStartedService();
		while (started != null && !ChatService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(started);
		// Robolectric records a started service without running it, so the test builds it from the
		// captured intent and calls onCreate and onStartCommand (flags 0, start id 1).
		ServiceController<ChatService> service = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		try {
			// Wait for the service's login to give a connection before the chat screen sends
			// through it.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ChatConnection.getConnection() != null;
				}
			});
			// as MotherAllServiceListAdapter opens it
			Intent it = new Intent(main, ChatSiliaoActivity.class);
			it.putExtra("client_id", d);
			it.putExtra("avatar", "");
			it.putExtra("nickname", "韩大夫");
			it.putExtra("mobile", dm);
			it.putExtra("packdetail_id", use);
			ChatSiliaoActivity chat = open(ChatSiliaoActivity.class, it);
			find(chat, R.id.edittext, EditText.class).setText("宝宝发烧38度怎么办");
			chat.findViewById(R.id.m_button_4).performClick();
			// sent: the screen records the chat at the server (record_chat)
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Receipt by the doctor and the chatlog row arrive independently, so wait for
					// both.
					return !got.isEmpty() && !server.rows("chatlog").isEmpty();
				}
			});
			String texts = visibleTexts(chat);
			// The text is shown, and no 重发 option means the screen did not treat the send as
			// failed.
			assertTrue(texts, texts.contains("宝宝发烧38度怎么办") && !texts.contains("重发"));
			Message msg = got.get(0);
			assertEquals("宝宝发烧38度怎么办", msg.getBody());
			assertEquals(mobile + "@127.0.0.1", msg.getFrom().split("/")[0]);
			assertEquals(use, msg.getProperty("packdetail_id"));
			// The service's chat records (as its use record opens them) show it
			Intent records = new Intent();
			records.putExtra("packdetail_id", use);
			records.putExtra("nickname", "妈妈");
			waitText(open(ChatSiliaoRecordActivity.class, records), "宝宝发烧38度怎么办");
		} finally {
			// Waiting for the static connection to clear keeps a later test from finding this
			// one's session still open.
			doctor.disconnect();
			service.destroy();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ChatConnection.getConnection() == null;
				}
			});
		}
	}

	/**
	 * In her service's chat the mother sends a photo, which the chat server passes on as an image of that use; her own
	 * rows carry no 医生 badge, the doctor's answer does.
	 */
	@Test
	public void aPhotoGoesToTheDoctorAndOnlyHisRowsCarryTheDoctorBadge() throws Exception {
		String dm = newMobile();
		String d = server.addUser(dm, "123456", "2", "1", "韩大夫");
		Object[] me = mother();
		String pay = server.add("packpay", "mother_id", (String) me[1], "doctor_id", d, "packtype", "2", "totalcount", "3", "currentcount",
				"1", "needfee", "40.00", "status", "1", "statustype", "2", "enddate", "2099-01-01 00:00:00", "is_sign", "0");
		String use = server.add("packdetail", "packpay_id", pay, "sequence", "1", "packtype", "2", "doctor_id", d, "mother_id",
				(String) me[1], "replytype", "1", "endflag", "0");
		chatOnline();
		// as MotherAllServiceListAdapter opens it
		Intent it = new Intent().putExtra("client_id", d).putExtra("avatar", "").putExtra("nickname", "韩大夫").putExtra("mobile", dm)
				.putExtra("packdetail_id", use);
		final ChatSiliaoActivity chat = open(ChatSiliaoActivity.class, it);
		chat.findViewById(R.id.m_button_2).performClick(); // 图片
		takePhoto(chat, picture());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.rows("chatlog").isEmpty();
			}
		});
		// The photo's chats row for this use is typed image.
		assertEquals("image", rows("chats", "packdetail_id", use).get(0).get("xtompacktype"));
		assertFalse(visibleTexts(chat), visibleTexts(chat).contains("医生"));
		say(dm, (String) me[2], "记得多喝水", "xtomnickname", "韩大夫", "xtomclienttype", "2", "packdetail_id", use, "endflag", "0");
		waitText(chat, "韩大夫\n医生\n记得多喝水");
	}

	/**
	 * Chats from another mother, from her doctor in a service and in her topic's group each get a row in
	 * 消息中心 with its unread count, which opens its chat.
	 */
	@Test
	public void chatsHaveTheirRowsInTheMessageCentre() throws Exception {
		String mom = newMobile(), doc = newMobile();
		server.addUser(mom, "123456", "1", "0", "小芳");
		server.addUser(doc, "123456", "2", "1", "韩大夫");
		Object[] me = mother();
		BothMainActivity main = (BothMainActivity) me[0];
		chatOnline();
		String to = (String) me[2];
		// Two direct messages from 小芳 give her row an unread count of 2, showing the latest text.
		say(mom, to, "周末去公园吗", "xtomnickname", "小芳", "xtomclienttype", "1");
		say(mom, to, "带上宝宝", "xtomnickname", "小芳", "xtomclienttype", "1");
		say(doc, to, "记得按时吃药", "xtomnickname", "韩大夫", "xtomclienttype", "2", "packdetail_id", "7", "endflag", "0");
		// Chat type 3 with a group name makes this a topic chat, with its own 专题聊天 row, separate
		// from 小芳's direct row.
		say(mom, to, "大家好", "xtomnickname", "小芳", "xtomclienttype", "1", "xtomchattype", "3", "xtomgroupname", "望京妈妈");
		ListView centre = messageCentre(main);
		String[] shown = { "小芳\n带上宝宝", "韩大夫\n记得按时吃药", "专题聊天\n大家好" }, count = { "2", "1", "1" };
		Class<?>[] opens = { ChatSiliaoActivity.class, ChatSiliaoActivity.class, TopicMessageActivity.class };
		for (int i = 0; i < 3; i++) {
			View row = row(centre, shown[i]);
			assertEquals(count[i], ((TextView) row.findViewById(R.id.m_textview_3)).getText().toString());
			row.performClick();
			// Clicking only records the intent. For the first row the test opens the screen
			// itself.
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), it.getComponent().getClassName());
			if (i == 1)
				assertEquals(doc + " 7", it.getStringExtra("mobile") + " " + it.getStringExtra("packdetail_id"));
			if (i == 0) {
				Activity chat = open(ChatSiliaoActivity.class, it);
				waitText(chat, "周末去公园吗");
				assertFalse(visibleTexts(chat).contains("重发")); // a received message is not offered for resending
			}
		}
	}

	/** A doctor opens a consult chat whose service the server does not know (status 0): the screen stays (it crashed). */
	@Test
	public void aDoctorOpensTheChatOfAServiceTheServerDoesNotKnow() throws Exception {
		String mom = newMobile();
		server.addUser(mom, "123456", "1", "0", "咨询妈妈");
		loginNewUser("2", "1");
		// as the doctor's 妈咪咨询 (EMotherConsultAdapter) opens a service's thread
		Intent it = new Intent().putExtra("client_id", "").putExtra("packdetail_id", "77").putExtra("nickname", "咨询妈妈")
				.putExtra("mobile", mom).putExtra("avatar", "");
		ChatSiliaoActivity chat = open(ChatSiliaoActivity.class, it);
		landRequests();
		// After the server's answers arrive, the screen must still be built, with its 结束服务 button.
		assertEquals("结束服务", ((TextView) chat.findViewById(R.id.framelayout).findViewById(R.id.button)).getText().toString());
	}
}
