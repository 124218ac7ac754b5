/*
 * Holds one extra share-menu entry: its label, enabled and disabled icons, and click handler.
 */
package net.belrirel.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public View.OnClickListener listener;
}
