/*
 * Shows up to eight picked photos in a grid, followed by an add cell while there are fewer than
 * eight, and sizes the grid to one or two rows. Tapping the add cell opens the image-source
 * chooser through AlertImageWay.show_m. Tapping a photo opens an edit dialog whose choices move it
 * to the front, pick a replacement from album or camera, or delete it. The tapped photo and its
 * position stay in the public mImage and index fields after the dialog closes. The grid height is
 * recomputed in every notifyDataSetChanged, so list edits must be followed by that call.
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.constant.MConstant;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.model.entity.MImageParcelable;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

public class AvatorReplaceAdapter extends XtomAdapter {
	private ArrayList<MImageParcelable> images;
	private GridView mGridView;
	private int width;
	private int heigt;
	/**
	 * Set each time a photo cell is tapped and read by the dialog choice handlers that follow.
	 */
	public MImageParcelable mImage;
	public int index;

	public AvatorReplaceAdapter(Context mContext,
			ArrayList<MImageParcelable> images, GridView mGridView) {
		super(mContext);
		this.images = images;
		this.mGridView = mGridView;
		// Cell width and height come from the add_avator bitmap, so photo cells are sized to match
		// the add icon.
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		heigt = mBitmap.getHeight();
		setSize();
	}

	/**
	 * Replaces the list without refreshing or resizing; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setimgs(ArrayList<MImageParcelable> images) {
		this.images = images;
	}

	/**
	 * Runs from the constructor and before every data-change notification, so the grid height
	 * follows the current cell count.
	 */
	private void setSize() {
		int margin15 = (int) Math.ceil(mContext.getResources().getDimension(
				R.dimen.margin_15));
		int margin10 = (int) Math.ceil(mContext.getResources().getDimension(
				R.dimen.margin_10));
		// Grid height is derived from the cell count. More than four cells wrap to a second row:
		// two cells plus the row gap (margin10) plus top and bottom padding (margin15). For
		// example, cell 100, margin10 10 and margin15 15 give 240; a single row gives 130.
		if (getCount() > 4) {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					XtomWindowSize.getWidth(mContext), heigt * 2 + margin10
							+ margin15 * 2));
		} else {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					XtomWindowSize.getWidth(mContext), heigt + margin15 * 2));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		setSize();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds one slot for the add cell while there are fewer than eight photos: 3 photos give 4
		// cells, and 8 or more give exactly 8 with no add cell. A null list gives only the add
		// cell.
		return images == null ? 1 : images.size() < 8 ? images.size() + 1 : 8;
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
		// convertView is ignored, and each call builds a fresh ImageView with its own tag and
		// listener.
		ImageView mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new AbsListView.LayoutParams(width, heigt));
		// The add cell exists only while there are fewer than eight photos. getCount() == 1 is
		// tested first, so a null list never reaches images.size().
		if (getCount() == 1 || images.size() < 8) {
			if (position == (getCount() - 1)) {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertImageWay.show_m((Activity) mContext);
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
		// The position is stored on the entity because the click handler recovers the photo from
		// the view tag and reads index from it.
		image.index = position;
		// A photo without a local path gets no bitmap, only the tag and listener. A failed decode
		// is logged and leaves the cell blank.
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
								// Choice 0 moves the photo to the front with orderby 1, and the
								// old first photo gets 2. For example, tapping C in [A,B,C]
								// removes C, marks A as 2 and C as 1, then inserts C to give
								// [C,A,B]. Tapping the first photo changes nothing.
								case 0:
									if (index != 0) {
										images.remove(mImage);
										images.get(0).setOrderby("2");
										mImage.setOrderby("1");
										images.add(0, mImage);
										notifyDataSetChanged();
									}
									break;
								case 1:
									// 打开相册
									AlertImageWay.album((Activity) mContext,
											R.id.M_ALBUM_M_1);
									break;
								case 2:
									// 打开相机
									AlertImageWay.camera((Activity) mContext,
											R.id.M_CAMERA_M_1);
									break;
								// Choice 3 deletes the photo. If it was first, the new first photo
								// takes orderby 1. The refresh then shrinks the grid to one row
								// once the count drops to four or fewer.
								case 3:
									images.remove(mImage);
									if (index == 0 && images.size() > 0) {
										images.get(0).setOrderby("1");
									}
									notifyDataSetChanged();
									break;
								}
							}
						});
				ab.show();
			}
		});
	}
}
