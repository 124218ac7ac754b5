/*
 * Pages through a list of image sources, one full-screen ImageView per page. Each source is first
 * tried as a URL and loaded through the activity's image worker. If it is not a valid URL, it is
 * decoded as a file path on this device. Tapping a page toggles the title bar when shown in
 * ShowLargePicActivity.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.ShowLargePicActivity;

import xtom.frame.XtomActivity;

/**
 * 查看大图：每页一张网络图片或本机图片，点击显示/隐藏标题栏
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> urls;

	public PhotoPagerAdapter(Context context, ArrayList<String> urls) {
		this.mContext = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a page matches only its
		// own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The context must be an XtomActivity here, since its image worker does the loading.
		try {
			URL url = new URL(urls.get(position));
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					view, url, mContext));
		} catch (MalformedURLException e) { // a photo on this device, as picked for a post
			view.setImageBitmap(BitmapFactory.decodeFile(urls.get(position)));
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContext instanceof ShowLargePicActivity) {
					((ShowLargePicActivity) mContext).toogleTitle();
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view added in instantiateItem.
		container.removeView((View) object);
	}
}
