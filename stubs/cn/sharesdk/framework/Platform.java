// Stand-in for ShareSDK's cn.sharesdk.framework.Platform and Platform.ShareParams (types only).
package cn.sharesdk.framework;

public abstract class Platform {
	public static class ShareParams {
	}
}
