/*
 * Shows up to eight pictures in an MGallery in one of two modes. The editable mode adds a trailing
 * add cell while fewer than eight pictures exist; the read-only mode shows pictures only. Each
 * cell is sized to the add_diploma drawable. A picture with a local path is drawn as a rounded
 * bitmap; otherwise its URL is loaded through the hosting XtomActivity's image worker. Tapping a
 * picture opens a full-size viewer over the whole list, starting at that picture.
 */
package net.belrirel.expert.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

public class MBaoDaoImageAdapter extends XtomAdapter {

	private int width;
	private int heigt;
	public EPicShow mImage;
	public int index;
	/**
	 * Chooses between editable counting, which includes an add cell, and read-only counting.
	 */
	private boolean isCanEdit;
	private ArrayList<EPicShow> images;
	private MGallery mGallery;

	public MBaoDaoImageAdapter(Context context, ArrayList<EPicShow> images,
			MGallery mGallery, boolean isCanEdit) {
		super(context);
		this.images = images;
		this.mGallery = mGallery;
		this.isCanEdit = isCanEdit;
		Drawable add_papx = context.getResources().getDrawable(
				R.drawable.add_diploma);
		Bitmap mBitmap = ((BitmapDrawable) add_papx).getBitmap();
		width = mBitmap.getWidth();
		heigt = mBitmap.getHeight();
	}

	@Override
	public int getCount() {
		int count;
		if (isCanEdit) {
			if (images == null) {
				count = 1;
			} else {
				// Editable: null gives 1, fewer than eight gives size + 1, otherwise 8. Read-only:
				// null gives 0, otherwise at most 8. For 10 pictures both modes show 8.
				count = images.size() < 8 ? images.size() + 1 : 8;
			}
		} else {
			if (images == null) {
				count = 0;
			} else {
				count = images.size() < 8 ? images.size() : 8;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, heigt));
		if (isCanEdit) {
			// getCount() is 1 only for a null or empty list, so images.size() is never reached on
			// null.
			if (getCount() != 1 && images.size() >= 8) {
				set(position, mImageView);
			} else {
				if (position == getCount() - 1) {
					mImageView.setImageResource(R.drawable.add_avator);
					mImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertImageWay.show_b((Activity) mContext);
						}
					});
				} else {
					set(position, mImageView);
				}
			}
		} else {
			set(position, mImageView);
		}
		return mImageView;
	}

	private void set(final int position, ImageView mImageView) {
		final EPicShow image = images.get(position);
		image.index = position;
		// Local files come first; the remote URL is used only when no local path is set.
		if (image.getLocalpath() != null) { // if the image path is exist
			try {
				mImageView.setImageBitmap(XtomImageUtil
						.getRoundedCornerBitmap(image.getLocalpath(), 10.0f,
								heigt, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A remote load requires mContext to be an XtomActivity, whose imageWorker runs the
			// task with the gallery passed along.
			URL url = null;
			try {
				url = new URL(image.getImgurl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			((XtomActivity) this.mContext).imageWorker
					.loadImage(new BaseImageTask(mImageView, url, mContext,
							mGallery));
		}

		mImageView.setTag(R.id.TAG, image);
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				ArrayList<String> urllist = new ArrayList<String>();
				// The URL list covers every image, including any past the eighth that no cell
				// shows, so the viewer's position lines up with the image index.
				for (int i = 0; i < images.size(); i++) {
					url = images.get(i).getImgurlbig();
					urllist.add(i, url);
				}
				Intent intent = new Intent(mContext,
						ShowLargePicActivity.class);
				intent.putStringArrayListExtra("imagelist", urllist);
				// Starting index in the viewer, equal to this cell's position.
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
	}
}
