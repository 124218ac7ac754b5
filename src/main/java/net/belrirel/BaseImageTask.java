/*
 * Image-loading task that adds a flag and a path-based constructor to the framework task. Each
 * public constructor funnels into the private one, passing null for the arguments it lacks. A
 * non-null flag marks tasks whose failure swaps in the default picture.
 */
package net.belrirel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import xtom.frame.image.load.XtomImageTask;

/**
 * 应用图片任务：带flag("0"/"1")的是头像，加载失败时显示默认头像
 */
public class BaseImageTask extends XtomImageTask {

	private String flag;

	public BaseImageTask(ImageView imageView, URL url, Context context) {
		super(imageView, url, context);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context,
			String flag) {
		this(imageView, url, context, null, null, flag);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context,
			View parent) {
		this(imageView, url, context, parent, null, null);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context,
			View parent, String flag) {
		this(imageView, url, context, parent, null, flag);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context,
			View parent, Size size) {
		this(imageView, url, context, parent, size, null);
	}

	/**
	 * 本地图片(如聊天中收发的图片)，path转为file:地址
	 */
	public BaseImageTask(ImageView imageView, String path, Context context,
			View parent, Size size) {
		this(imageView, toURL(path), context, parent, size, null);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context,
			Size size) {
		this(imageView, url, context, null, size, null);
	}

	private BaseImageTask(ImageView imageView, URL url, Context context,
			View parent, Size size, String flag) {
		super(imageView, url, context, parent, size);
		this.flag = flag;
	}

	/**
	 * Turns a file path into a file: URL and returns null if that conversion fails.
	 */
	private static URL toURL(String path) {
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public void failed() {
		// Without a flag, or when there is no view, nothing is shown on failure.
		if (flag != null && imageView != null)
			imageView.setImageResource(R.drawable.img_wu);
	}
}
