/*
 * Pull-down container for the chat screen; stopRefresh only forwards to the inherited
 * refreshSuccess, so callers get a chat-specific name for ending the pull.
 */
package net.belrirel.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 聊天界面容器：下拉加载更早的消息
 */
public class ChatLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public ChatLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 结束下拉加载
	 */
	public void stopRefresh() {
		refreshSuccess();
	}
}
