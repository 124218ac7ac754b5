/*
 * Static helpers with no shared state. Two check device conditions: whether a network is up and
 * whether external storage is mounted. One reports the class name of the top task's activity.
 * getMessageDigest turns a chat message into a short preview line, using getString to resolve
 * resource IDs into localized labels, so it needs a Context with resources.
 */
package net.belrirel.chathx.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

import net.belrirel.R;
import net.belrirel.constant.MConstant;

public class CommonUtils {
	
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and that case also
			// falls through to false.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	public static boolean isExitsSdcard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取消息文字提示
	 * 
	 * @param message
	 * @param context
	 * @return 消息摘要，未处理的类型返回空串
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case IMAGE: // 图片消息
			digest = getString(context, R.string.picture);
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case TXT: // 文本消息
			// The voice-call flag defaults to false, so text messages without the attribute take
			// the first branch.
			if (!message.getBooleanAttribute(MConstant.MESSAGE_ATTR_IS_VOICE_CALL,
					false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				// The label is prepended with no separator: label "Call" and body "3:05" give
				// "Call3:05".
				digest = getString(context, R.string.voice_call)
						+ txtBody.getMessage();
			}
			break;
		// Any other message type leaves the digest as the empty string.
		default:
			break;
		}

		return digest;
	}
	
	/**
	 * 得到正确的string
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	static String getString(Context context, int resId) {
		return context.getResources().getString(resId);

	}
	
	/**
	 * 获取当前堆栈顶的Activity
	 * 
	 * @param context
	 * @return
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one running task, the one in front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		if (runningTaskInfos != null) {
			return (runningTaskInfos.get(0).topActivity).getClassName();
		} else {
			return "";
		}
	}

}
