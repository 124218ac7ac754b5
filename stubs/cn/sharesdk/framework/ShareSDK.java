// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: no sharing service, init/stop are no-ops.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
