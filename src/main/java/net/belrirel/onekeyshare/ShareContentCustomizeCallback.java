/*
 * Hook for adjusting the share parameters per platform before sending.
 */
package net.belrirel.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback{
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
