/*
 * Shows up to eight photos plus a trailing add cell while there are fewer than eight, with the add
 * cell opening AlertImageWay.show_b. Tapping a photo opens an edit dialog. This adapter handles
 * choices 0 and 1: 0 moves the photo to the front and 1 deletes it. After each edit the adapter
 * calls mGallery.notifyDataSetChanged rather than its own notify. No container size is computed
 * here; each cell takes the add_avator bitmap's width and height.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.constant.MConstant;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.model.entity.MImageParcelable;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

public class BabyAvatorReplaceAdapter extends XtomAdapter {

	private ArrayList<MImageParcelable> images;
	private MGallery mGallery;
	private int width;
	private int heigt;
	/**
	 * Set on each photo tap and read by the dialog choice handler afterwards.
	 */
	public MImageParcelable mImage;
	public int index;

	public BabyAvatorReplaceAdapter(Context mContext,
			ArrayList<MImageParcelable> images, MGallery mGallery) {
		super(mContext);
		this.images = images;
		this.mGallery = mGallery;
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		heigt = mBitmap.getHeight();
	}

	@Override
	public int getCount() {
		// Adds one slot for the add cell while there are fewer than eight photos, so 5 photos give
		// 6 cells. A cap of 8 applies otherwise, and a null list yields just the add cell.
		return images == null ? 1
				: images.size() < 8 ? images.size() + 1
						: 8;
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
		// getCount() == 1 is checked first so that a null list never reaches images.size(). The
		// last position becomes the add cell only while there are fewer than eight photos.
		if (getCount() == 1 || images.size() < 8) {
			if (position == (getCount() - 1)) {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertImageWay.show_b((Activity) mContext);
					}
				});
			} else {
				set(position, mImageView);
			}
		} else {
			set(position, mImageView);
		}
		return mImageView;
	}

	private void set(final int position, ImageView mImageView) {
		MImageParcelable image = images.get(position);
		// Stores the position on the entity so the click handler can read it back through the view
		// tag.
		image.index = position;
		if (image.getLocalpath() != null) {
			try {
				mImageView.setImageBitmap(XtomImageUtil
						.getRoundedCornerBitmap(image.getLocalpath(), MConstant.ROUNDPX,
								heigt, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mImageView.setTag(R.id.TAG, image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage = (MImageParcelable) v.getTag(R.id.TAG);
				index = mImage.index;
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setTitle(R.string.m_editpic);
				ab.setItems(R.array.m_editpicture,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// Moving to the front swaps order values. For example, [A,B,C]
									// with C tapped becomes [C,A,B], where C gets orderby 1 and A
									// gets 2. The first photo is left unchanged.
									if (index != 0) {
										images.remove(mImage);
										images.get(0).setOrderby("2");
										mImage.setOrderby("1");
										images.add(0, mImage);
										mGallery.notifyDataSetChanged();
									}
									break;
								case 1:
									// Deleting the first photo promotes the next one to orderby 1.
									// If none remain, the list is empty and only the add cell is
									// shown.
									images.remove(mImage);
									if (index == 0 && images.size() > 0) {
										images.get(0).setOrderby("1");
									}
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
