/*
 * Describes one image request: the target ImageView, the URL, the owning Context that the cache
 * uses for per-owner cleanup, an optional parent view and an optional decode size. XtomImageWorker
 * calls its hooks on the main thread: beforeload first, then either setBitmap followed by success,
 * or failed; download progress arrives through onProgressUpdate.
 */
package xtom.frame.image.load;

import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片加载任务：把url对应的图片加载到ImageView中，子类可重写各回调
 */
public class XtomImageTask {

	protected ImageView imageView;

	protected URL url;

	/** 图片所属对象(Activity)，用于按对象回收内存缓存 */
	protected Context context;

	/** 图片所在的父控件(ListView/GridView等)，可为null */
	protected View parent;

	/** 目标尺寸，为null时按屏幕尺寸解码 */
	protected Size size;

	public XtomImageTask(ImageView imageView, URL url, Context context) {
		this(imageView, url, context, null, null);
	}

	public XtomImageTask(ImageView imageView, URL url, Context context,
			View parent, Size size) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
		this.parent = parent;
		this.size = size;
	}

	/**
	 * 加载前调用(主线程)
	 */
	public void beforeload() {
	}

	/**
	 * 设置图片(主线程)
	 */
	public void setBitmap(Bitmap bitmap) {
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 加载成功，setBitmap之后调用(主线程)
	 */
	public void success() {
	}

	/**
	 * 加载失败(主线程)
	 */
	public void failed() {
	}

	/**
	 * 下载进度(主线程)
	 * 
	 * @param progress
	 *            0~1
	 */
	public void onProgressUpdate(float progress) {
	}

	public ImageView getImageView() {
		return imageView;
	}

	public URL getUrl() {
		return url;
	}

	public Context getContext() {
		return context;
	}

	public Size getSize() {
		return size;
	}

	/**
	 * 内存缓存的key：url，指定尺寸时加上尺寸
	 */
	public String getKey() {
		// Example: size 100x80 gives the key url#100x80, so the same URL decoded at different
		// sizes is cached as separate entries.
		String key = String.valueOf(url);
		return size == null ? key : key + "#" + size.getWidth() + "x"
				+ size.getHeight();
	}

	public static class Size {
		private int width;
		private int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
