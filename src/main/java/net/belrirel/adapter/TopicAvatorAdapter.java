/*
 * Turns a list of MImage entries into square ImageViews for an MGallery, one cell per image, and
 * each cell loads its avatar URL through the hosting activity's imageWorker. The side of each
 * square is the height of the add_avator drawable, so every cell matches that asset. The context
 * must be an XtomActivity, because getView casts it to reach the image worker.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomActivity;

/**
 * 专题详情中参与的医生/妈咪头像条
 */
public class TopicAvatorAdapter extends BaseAdapter {
	private ArrayList<MImage> images;
	private MGallery mGallery;
	private int size;

	public TopicAvatorAdapter(Context context, ArrayList<MImage> images, MGallery gallery) {
		super(context);
		this.images = images;
		this.mGallery = gallery;
		// The bitmap is decoded only to read its height. For example, a drawable 120px high gives
		// 120x120 cells with a 15px right margin (120 / 8).
		Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.add_avator)).getBitmap();
		size = mBitmap.getHeight();
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored, so a recycled cell can
		// never show an earlier image.
		ImageView mImageView = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		mImageView.setLayoutParams(params);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			URL url = new URL(images.get(position).getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					mImageView, url, mContext, mGallery, "1"));
		} catch (MalformedURLException e) {
			// A null or unparsable avatar URL makes the URL constructor throw, and the cell shows
			// the img_wu placeholder instead.
			mImageView.setImageResource(R.drawable.img_wu);
		}
		return mImageView;
	}
}
