package net.belrirel;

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

	public BaseImageTask(ImageView imageView, URL url, Context context,
			Size size) {
		this(imageView, url, context, null, size, null);
	}

	private BaseImageTask(ImageView imageView, URL url, Context context,
			View parent, Size size, String flag) {
		super(imageView, url, context, parent, size);
		this.flag = flag;
	}

	@Override
	public void failed() {
		if (flag != null && imageView != null)
			imageView.setImageResource(R.drawable.img_wu);
	}
}
