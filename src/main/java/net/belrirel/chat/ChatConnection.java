/*
 * Opens one XMPP connection to the chat host and port taken from SysInfo. It then registers the
 * connection listener, a ping responder and the ChatReceiver, and logs in with the user's mobile
 * number and password. The live connection is kept in a static field so senders elsewhere can
 * reach it. connect and disconnect are synchronized on the instance. Once disconnect has set
 * closed, every later connect call on that instance fails at once.
 */
package net.belrirel.chat;

import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SysInfo;
import net.belrirel.model.entity.User;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import xtom.frame.XtomObject;

/**
 * 聊天服务器连接：连接系统信息中的聊天服务器，以当前用户的手机号登录，并交由ChatReceiver接收消息
 */
public class ChatConnection extends XtomObject {

	/**
	 * The field is static, so every instance shares it, and disconnect on any instance clears it.
	 */
	private static XMPPConnection connection;
	private ChatReceiver receiver;
	private ChatConnectionListener connectionListener;
	/**
	 * disconnect sets this flag and nothing resets it, so an instance cannot reconnect after it
	 * has been closed.
	 */
	private boolean closed;

	/**
	 * 须在主线程中创建(连接监听持有主线程的Handler)
	 */
	public ChatConnection(ChatReceiver receiver) {
		this.receiver = receiver;
		this.connectionListener = new ChatConnectionListener(this);
	}

	/**
	 * 连接并登录，不能在主线程中调用
	 * @return 是否成功
	 */
	public synchronized boolean connect() {
		SysInfo sysInfo = SysCache.getSysInfo();
		User user = SysCache.getUser();
		// Missing system info or no logged-in user counts as a failed attempt, so the caller's
		// retry loop simply tries again later.
		if (closed || sysInfo == null || user == null) {
			return false;
		}
		XMPPConnection conn = null;
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					sysInfo.getSys_chat_ip(), Integer.parseInt(sysInfo.getSys_chat_port()));
			// After a successful login, smack reconnects by itself when the link breaks.
			config.setReconnectionAllowed(true);
			conn = new XMPPConnection(config);
			conn.connect();
			// The listeners are added after connect and before login, so they are attached before
			// the user comes online.
			conn.addConnectionListener(connectionListener);
			conn.addPacketListener(new PingListener(conn), new PacketTypeFilter(XtomPingIQ.class));
			conn.getChatManager().addChatListener(receiver);
			conn.login(user.getMobile(), user.getPassword());
			// The connection is published only after login succeeds, so getConnection never
			// returns a connection that is not logged in.
			connection = conn;
			log_d("聊天服务器登录成功");
			return true;
		} catch (Exception e) {
			log_w("连接聊天服务器失败：" + e.getMessage());
			// The half-open connection is closed so a failed attempt leaves nothing running. The
			// static connection keeps its previous value.
			if (conn != null) {
				conn.disconnect();
			}
			return false;
		}
	}

	/**
	 * 断开连接，不能在主线程中调用
	 */
	public synchronized void disconnect() {
		closed = true;
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * 当前登录的连接(ChatClient由此发送)，未登录时为null
	 */
	public static XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 回应服务器的心跳包
	 */
	private static class PingListener implements PacketListener {
		private XMPPConnection conn;

		PingListener(XMPPConnection conn) {
			this.conn = conn;
		}

		@Override
		public void processPacket(Packet packet) {
			IQ ping = (IQ) packet;
			if (ping.getType() == IQ.Type.GET) {
				// Only GET pings get a result reply. Other IQ types of this class are ignored.
				conn.sendPacket(IQ.createResultIQ(ping));
			}
		}
	}
}
