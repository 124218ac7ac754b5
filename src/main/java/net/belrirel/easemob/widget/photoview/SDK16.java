/*
 * Runs a Runnable on the given view's next animation frame, a call that needs API level 16.
 */
package net.belrirel.easemob.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
