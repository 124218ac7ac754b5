/*
 * Pages a fixed list of ImageViews in a ViewPager, and each view also serves as its own page key.
 */
package net.belrirel.mother.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 专题广告轮播：每页一个ImageView
 */
public class MyPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> views;

	public MyPagerAdapter(ArrayList<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表重建后让ViewPager重新取页
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		// A view can still be attached to a container from an earlier pass. Detaching it first
		// avoids the exception addView throws for a child that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
