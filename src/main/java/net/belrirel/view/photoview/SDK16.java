/*
 * Runs a runnable on the view's next animation frame through the API 16 postOnAnimation.
 */
package net.belrirel.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	@TargetApi(16)
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
