/*
 * Works like AvatorAdapter for a MGallery: cell size is taken from the add_diploma bitmap, and the
 * add cell calls AlertImageWay.show_b. Unlike AvatorAdapter, it never resizes its container. Its
 * image dialog offers only two actions: move to front and delete. After a change it refreshes
 * through mGallery.notifyDataSetChanged rather than its own method.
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
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

/**
 * 孩子
 */
public class BabyAvatorAdapter extends XtomAdapter {
	/**
	 * Shared with the caller and edited in place by the dialog; entry 0 carries orderby "1".
	 */
	private ArrayList<MImage> images;
	public int index;
	public MImage mImage;
	private int width, height;
	private MGallery mGallery;

	public BabyAvatorAdapter(Context context, ArrayList<MImage> images, MGallery mg) {
		super(context);
		this.images = images;
		this.mGallery=mg;
		
		// Every cell uses this bitmap's pixel size, although the add cell shows the add_avator
		// image.
		Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.add_diploma)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
	}

	@Override
	public int getCount() {
		// Null gives one add cell, fewer than eight images give size+1, and eight or more cap at
		// 8. E.g. 5 images → 6 cells.
		return images == null ? 1 : (images.size() < 8 ? images.size() + 1 : 8);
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
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// Below eight images the final position is the add cell; at eight or more all positions
		// are images.
		if ((getCount() == 1) || (images.size() < 8)) {
			if (position != getCount() - 1) {
				set(position, mImageView);
			} else {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertImageWay.show_b((Activity) mContext);
					}
				});
			}
		} else {
			set(position, mImageView);
		}
		return mImageView;
	}

	/**
	 * 设置显示
	 */
	private void set(int position, ImageView mImageView) {
		MImage image = images.get(position);
		// The position is stored on the entry so the click handler can recover it as index.
		image.index = position;
		if (image.getLocalpath() != null) {
			try {
				mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(
						image.getLocalpath(), MConstant.ROUNDPX, height, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Tagging the entry lets the listener find the tapped entry regardless of later list
		// changes.
		mImageView.setTag(R.id.TAG, image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View object) {
				mImage = (MImage) object.getTag(R.id.TAG);
				index = mImage.index;
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setTitle(R.string.m_editpic);
				ab.setItems(R.array.m_editpicture,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:// 选为头像
									// Moving the head is skipped; otherwise the old head drops to
									// "2" and the tapped entry is reinserted at 0 as "1".
									if (index != 0) {
										images.remove(mImage);
										images.get(0).setOrderby("2");
										mImage.setOrderby("1");
										images.add(0, mImage);
										mGallery.notifyDataSetChanged();
									}
									break;
								case 1:// 删除
									images.remove(mImage);
									// After removing the head, the next entry becomes the new "1"
									// if any remain.
									if(index==0&&images.size()>0){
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
