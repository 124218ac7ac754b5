/*
 * Shows picture thumbnails for an MGallery: one tile per EPicShow, up to eight, plus a trailing
 * add tile while fewer than eight are present, each tile sized to the add_avator drawable. Tapping
 * the add tile calls AlertImageWay.show_b. Tapping a picture offers a delete item, which removes
 * it from the shared images list and redraws through mGallery.
 */
package net.belrirel.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.constant.MConstant;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

public class BingliAdapter extends XtomAdapter {

	private MGallery mGallery;
	/**
	 * The picture last tapped and its position; the delete dialog's callback reads these fields,
	 * so a later tap replaces them.
	 */
	public EPicShow mImage;
	private int width;
	private int heigt;
	public int index;
	private ArrayList<EPicShow> images;

	public BingliAdapter(Context context,ArrayList<EPicShow> images,MGallery mGallery) {
		super(context);
		this.images = images;
		this.mGallery = mGallery;// 为了notifyDatasSetChanged
		Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		heigt = mBitmap.getHeight();
	}

	/**
	 * 最多8项，未满8张时末尾为添加加号
	 */
	@Override
	public int getCount() {
		// For example, 3 images give 4 tiles, 8 or more images give 8, and a null list gives 1
		// (the add tile only).
		int count = 1;
		if (images != null) {
			if (images.size() < 8) {
				count = images.size() + 1;
			} else
				count = 8;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, heigt));
			// With eight or more images every tile is a picture and only the first eight show;
			// otherwise the last position is the add tile. The getCount() != 1 test is false for a
			// null or empty list, so images.size() is not reached in that case.
			if (getCount() != 1 && images.size()>= 8) {
				set(position, mImageView);
			} else if (position == getCount() - 1) {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertImageWay.show_b((Activity) mContext);
					}
				});
			} else
				set(position, mImageView);
		return mImageView;
	}

	private void set(int position, ImageView imageView) {
		EPicShow image = images.get(position);
		// Stores the position so the delete callback knows whether the first picture is being
		// removed.
		image.index = position;
		// A null local path leaves the tile blank, but the tile stays clickable.
		if (image.getLocalpath() != null) {
			try {
				imageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(
						image.getLocalpath(), MConstant.ROUNDPX, heigt, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		imageView.setTag(R.id.TAG, image);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage = (EPicShow) v.getTag(R.id.TAG);
				index = mImage.index;
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setTitle(R.string.m_editpic);
				ab.setItems(R.array.m_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									images.remove(mImage);
									// When the first picture is deleted, the picture that moves to
									// the front gets orderby "1".
									if (index == 0 && images.size() > 0)
										images.get(0).setOrderby("1");
									mGallery.notifyDataSetChanged();
									break;
								}
							}
						});
				ab.show();
			}
		});
	}
}
