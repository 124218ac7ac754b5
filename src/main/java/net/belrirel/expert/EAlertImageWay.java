/*
 * Shows a two-item chooser, album or camera, and starts the matching system activity for a result
 * on the calling activity. show_b and show_m differ only in their request codes, the _D ids and
 * the _A ids. Each keeps its own cached builder and activity. camera makes a new file name in the
 * static imagenamebycamera and asks the camera to write that file in the temp directory, so a
 * caller that reads the static afterwards gets the latest photo's name.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import net.belrirel.R;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * 选择图片来源（相册或拍照）的对话框
 * 
 */
public class EAlertImageWay {
	/**
	 * Builders and the activities they were made for are held statically, so one builder can be
	 * reused across calls.
	 */
	private static AlertDialog.Builder mBuilder_a;
	private static Activity mActivity_a;
	private static AlertDialog.Builder mBuilder_d;
	private static Activity mActivity_d;
	public static String imagenamebycamera;
	private final static String IMAGE_TYPE = ".jpg";

	public static void show_b(Activity activity) {
		Log.d("TAG", "show_b");
		// The builder is rebuilt only on first use or when a different activity asks, so click
		// results always go to the activity that showed the dialog.
		if (mBuilder_d == null || activity != mActivity_d) {
			mActivity_d = activity;
			mBuilder_d = new AlertDialog.Builder(activity);
			mBuilder_d.setTitle(R.string.e_addpic);
			mBuilder_d.setItems(R.array.e_addpicture, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Item 0 opens the album and item 1 the camera, so the order of the
					// e_addpicture array must match.
					case 0:
						album(mActivity_d, R.id.E_ALBUM_D);
						break;
					case 1:
						camera(mActivity_d, R.id.E_CAMERA_D);
						break;
					default:
						break;
					}
				}
			});
		}
		mBuilder_d.show();
	}

	public static void show_m(Activity activity) {
		Log.d("TAG", "show_m");
		if (mBuilder_a == null || activity != mActivity_a) {
			mActivity_a = activity;
			mBuilder_a = new AlertDialog.Builder(activity);
			mBuilder_a.setTitle(R.string.e_addpic);
			mBuilder_a.setItems(R.array.e_addpicture, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						album(mActivity_a, R.id.E_ALBUM_A);
						break;
					case 1:
						camera(mActivity_a, R.id.E_CAMERA_A);
						break;
					default:
						break;
					}
				}
			});
		}
		mBuilder_a.show();
	}

	public static void album(Activity activity, int requestCode) {
		// Picks from external image storage. The result intent's data holds the content URI that
		// the caller resolves to a file path.
		Intent albumIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(albumIntent, requestCode);
	}

	public static void camera(Activity activity, int requestCode) {
		// Overwritten on every camera call, so the caller must read it before another camera
		// launch.
		imagenamebycamera = XtomBaseUtil.getFileName() + IMAGE_TYPE;
		Log.i("TAG", "imagenamebycamera=" + imagenamebycamera);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = XtomFileUtil.getTempFileDir(activity);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		File out = new File(file, imagenamebycamera);
		Uri uri = Uri.fromFile(out);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(cameraIntent, requestCode);
	}
}
