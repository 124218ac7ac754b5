/*
 * Lets screens register for chat refresh and calls all of them on the main thread whenever fresh
 * is called, from any thread. The listener list is static and shared by every instance, while each
 * instance posts through its own Handler on the main looper.
 */
package net.belrirel.chat;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import xtom.frame.XtomObject;

/**
 * 聊天刷新通知：收到新消息后通知所有已注册的界面
 */
public class ChatFresh extends XtomObject {

	private static ArrayList<ChatFreshListener> listeners = new ArrayList<ChatFreshListener>();
	private Handler handler;

	public ChatFresh(Context context) {
		// The Handler is bound to the main looper whichever thread creates this object, so the
		// listeners always run on the main thread.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 通知刷新，可在任意线程调用，监听在主线程中执行
	 */
	public void fresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A copy, since a listener may unregister itself while being called.
				ArrayList<ChatFreshListener> list = new ArrayList<ChatFreshListener>(listeners);
				for (ChatFreshListener l : list) {
					l.chatFresh();
				}
			}
		});
	}

	/**
	 * 注册监听，重复注册只保留一个
	 */
	public static void addChatFreshListener(ChatFreshListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeChatFreshListener(ChatFreshListener listener) {
		// Removing a listener that was never added does nothing.
		listeners.remove(listener);
	}

	public interface ChatFreshListener {
		public void chatFresh();
	}
}
