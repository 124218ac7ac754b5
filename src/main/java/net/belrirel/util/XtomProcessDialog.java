/*
 * Shows one shared, non-cancelable wait dialog with a message. The dialog is reused while the same
 * Context asks again and is rebuilt for a new one, and cancel() hides it. All state is static, so
 * only one such dialog exists at a time.
 */
package net.belrirel.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.belrirel.R;

import xtom.frame.XtomActivity;

@SuppressLint("NewApi")
public class XtomProcessDialog {

	private static Dialog mDialog;
	private static TextView mTextView;
	private static Context mContext;

	/**
	 * An id of 0 falls back to the default wait text; nothing happens if init refuses the context.
	 */
	public static void show(final Context context, int id) {
		if (init(context)) {
			if (id != 0) {
				mTextView.setText(id);
			} else {
				mTextView.setText(R.string.pleasewait);
			}
		}
	}

	public static void show(final Context context, String string) {
		if (init(context)) {
			if (string != null) {
				mTextView.setText(string);
			} else {
				mTextView.setText(R.string.pleasewait);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static boolean init(final Context context) {
		// Refuses a null context or an XtomActivity that is already destroyed, returning false so
		// the callers skip setting text.
		if (context != null && !(context instanceof XtomActivity && ((XtomActivity) context).isDestroyed())) {
			if (mDialog != null && mContext.equals(context)) {
				mDialog.show();
			} else {
				mDialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
				mTextView = (TextView) view.findViewById(R.id.textview);
				mDialog.setCancelable(false);
				mDialog.setContentView(view);
				mContext = context;
				mDialog.show();
			}
			return true;
		}
		return false;
	}

	public static void cancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
