/*
 * Smack connection listener that logs closes and reconnection events. When a close comes with a
 * "stream:error (conflict)" message, meaning the same account has logged in elsewhere, it posts to
 * an ExitHandler. The handler shows a dialog that the user cannot cancel on the last activity in
 * XtomActivityManager. Both buttons call BaseUtil.exit, and confirm also starts
 * LoginReplaceActivity.
 */
package net.belrirel.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.util.BaseUtil;

import org.jivesoftware.smack.ConnectionListener;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomLogger;

/**
 * 连接监听  当连接突然被关闭不做其它处理 只是记录日志 <br>
 * 如果是因为帐号冲突，就抛出 一个 “当前账号已在其他地方登录”的提示<br>
 * 
 */
public class ChatConnectionListener implements ConnectionListener {

	private static final String TAG = "XtomConnListener";
	private ChatConnection chatConnection;
	private Handler handler;
	
	public ChatConnectionListener(ChatConnection chatConnection) {
		this.chatConnection = chatConnection;
		// The ExitHandler binds to the constructing thread's Looper, so the dialog is built on
		// that thread and not on the thread that raises the connection callback.
		handler = new ExitHandler();
	}
	
	public void connectionClosed() {
        XtomLogger.d(TAG, "客户端连接正常关闭" );
	}

	public void connectionClosedOnError(Exception e) {
        //如果是 stream:error (conflict) 的错误，这是因为有相同的帐号在不同的设备登录 导致的
        XtomLogger.d(TAG, "客户端连接被关闭，具体信息："+e.getMessage() );
		// Exact string match; calling equals on the constant makes a null exception message simply
		// count as no conflict.
		boolean isLoginConflict = "stream:error (conflict)".equals(e.getMessage());
        if (isLoginConflict) {
        	XtomLogger.d(TAG, "客户端连接被关闭，原因：当前账号已在其他地方登陆！" );
        	handler.sendEmptyMessage(0);
        } else {
            XtomLogger.d(TAG, "客户端连接异常，将尝试自动重新连接服务器..." );
        }
	}

	public void reconnectingIn(int seconds) {
	}

	public void reconnectionFailed(Exception e) {
        XtomLogger.d(TAG, "reconnectionFailed" );
	}

	public void reconnectionSuccessful() {
        XtomLogger.d(TAG, "reconnectionSuccessful" );
	}
	
	/**
	 * 退出应用他处理类
	 */
	static class ExitHandler extends Handler {
		private ExitHandler() {}
		@Override
		public void handleMessage(Message msg) {
			// If no activity is tracked the message is dropped and no dialog appears.
			final Activity mContext = XtomActivityManager.getLastActivity();
			
			if (mContext != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false);
				View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
				builder.setView(view);
				((TextView)view.findViewById(R.id.e_textview)).setText("您的账号已在其他设备登录，是否重新登录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The app is exited first, and the same activity is then used as the
						// context to launch the login screen.
						BaseUtil.exit(mContext);
						Intent it = new Intent(mContext, LoginReplaceActivity.class);
						mContext.startActivity(it);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseUtil.exit(mContext);
					}
				});
				builder.create().show();
				super.handleMessage(msg);
			}
		}
	}
}
