/*
 * Hands a theme the share data: one parameter map per Platform.
 */
package net.belrirel.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback{
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
