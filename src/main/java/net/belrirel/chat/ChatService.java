/*
 * An Android service that registers the ping IQ provider and, on the first start with a logged-in
 * user, launches a thread that keeps trying to log into chat. It is sticky and cannot be bound. On
 * destroy it stops the retry thread and runs disconnect on a new thread, since disconnect must not
 * run on the main thread.
 */
package net.belrirel.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.belrirel.model.SysCache;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 聊天后台服务：保持与聊天服务器的连接，收到的消息交给ChatReceiver处理
 */
public class ChatService extends Service {

	/**
	 * 首次连接失败后的重试间隔(毫秒)
	 */
	private static final long RETRY_TIME = 60 * 1000;

	private ChatConnection chatConnection;
	private ConnectThread connectThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The provider is registered in onCreate, before any connection exists, so incoming
		// urn:xmpp:ping IQs are parsed by XtomPingIQProvider.
		ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new XtomPingIQProvider());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each main screen starts the service again; only the first start with a logged-in user
		// connects.
		if (chatConnection == null && SysCache.getUser() != null) {
			chatConnection = new ChatConnection(new ChatReceiver(getApplicationContext()));
			connectThread = new ConnectThread(chatConnection);
			connectThread.start();
		}
		// START_STICKY asks the system to recreate the service if it is killed. This method never
		// reads the intent, so a null intent on restart does no harm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (chatConnection != null) {
			// The interrupt wakes a sleeping retry and ends the loop. An attempt already inside
			// connect still runs to its end, after which the loop sees the interrupt and stops.
			connectThread.interrupt();
			final ChatConnection conn = chatConnection;
			chatConnection = null;
			new Thread() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}.start();
		}
		super.onDestroy();
	}

	/**
	 * 连接线程：失败后隔一段时间再试，直到登录成功；之后的断线由smack自动重连
	 */
	private static class ConnectThread extends Thread {
		private ChatConnection conn;

		ConnectThread(ChatConnection conn) {
			this.conn = conn;
		}

		@Override
		public void run() {
			// For example, if the first attempt fails, the thread sleeps 60 s and tries again. It
			// stops on the first success or on an interrupt.
			while (!isInterrupted() && !conn.connect()) {
				try {
					sleep(RETRY_TIME);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
