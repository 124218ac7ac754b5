// Stand-in for ShareSDK's one-key share sheet (onekeyshare.OnekeyShare): keeps the share parameters; show() only initialises the SDK, no sheet.
package net.belrirel.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一键分享：收集分享参数，show时交给ShareSDK
 */
public class OnekeyShare {

	private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private ArrayList<String> hiddenPlatforms = new ArrayList<String>();

	public OnekeyShare() {
	}

	/** 分享时通知栏的图标和标题 */
	public void setNotification(int icon, String title) {
		shareParamsMap.put("notifyIcon", icon);
		shareParamsMap.put("notifyTitle", title);
	}

	public void setAddress(String address) {
		shareParamsMap.put("address", address);
	}

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setImagePath(String imagePath) {
		shareParamsMap.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		shareParamsMap.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setComment(String comment) {
		shareParamsMap.put("comment", comment);
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		shareParamsMap.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		shareParamsMap.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		shareParamsMap.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		shareParamsMap.put("longitude", longitude);
	}

	/** 是否直接分享(不显示编辑页) */
	public void setSilent(boolean silent) {
		shareParamsMap.put("silent", silent);
	}

	/** 指定分享平台，如"Wechat"，不指定则显示平台列表 */
	public void setPlatform(String platform) {
		shareParamsMap.put("platform", platform);
	}

	/** 以对话框样式显示 */
	public void setDialogMode() {
		shareParamsMap.put("dialogMode", true);
	}

	/** 授权时不使用客户端SSO */
	public void disableSSOWhenAuthorize() {
		shareParamsMap.put("disableSSO", true);
	}

	/** 在平台列表中隐藏的平台 */
	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	/**
	 * The parameters and hidden platforms gathered above are never read, so nothing is shared,
	 * unlike the real sheet, which shares them.
	 */
	public void show(Context context) {
		ShareSDK.initSDK(context);
	}
}
