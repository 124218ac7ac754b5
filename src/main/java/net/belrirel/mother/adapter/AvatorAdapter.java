/*
 * Fills a grid with up to eight picture cells from a shared list of MImage entries, plus a
 * trailing add cell while fewer than eight exist. The constructor measures the add_avator bitmap,
 * and that size is used for every cell and for the GridView height. setSize recomputes the height
 * on each notifyDataSetChanged. Tapping an image opens a dialog that can move it to the front,
 * delete it, or call AlertImageWay.album or AlertImageWay.camera. The add cell calls
 * AlertImageWay.show_m. The list is edited in place, so the caller sees every change.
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
import net.belrirel.mother.model.entity.MImage;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * 妈妈
 */
public class AvatorAdapter extends XtomAdapter {
	/**
	 * Shared with the caller and mutated directly by the dialog actions; entry 0 is the one marked
	 * with orderby "1".
	 */
	private ArrayList<MImage> images;
	/**
	 * Set from the tapped entry on every image click, before the dialog opens, and read by the
	 * dialog actions.
	 */
	public int index;
	public MImage mImage;
	private int width, height;
	private GridView mGridView;

	public AvatorAdapter(Context context, ArrayList<MImage> images,
			GridView gridview) {
		super(context);
		this.images = images;
		mGridView = gridview;

		// Cell width and height come from this drawable's pixel size, so changing the icon resizes
		// every cell and the grid.
		Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		// Must run after height is assigned and images is stored, since setSize reads both through
		// getCount.
		setSize();

	}

	/**
	 * 
	 * 设置高度
	 */
	private void setSize() {
		// Dimensions are rounded up so fractional pixel values never shrink the grid below its
		// content.
		int padding15 = (int) Math.ceil(mContext.getResources().getDimension(
				R.dimen.margin_15));
		int padding10 = (int) Math.ceil(mContext.getResources().getDimension(
				R.dimen.margin_10));
		// With more than four cells the grid needs two rows, so the height is two icon heights
		// plus a 10 gap and 15 padding top and bottom; otherwise one row plus the padding.
		if (getCount() > 4) {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					XtomWindowSize.getWidth(mContext), height * 2 + padding10
							+ padding15 * 2));
		} else {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					XtomWindowSize.getWidth(mContext), height + padding15 * 2));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Resizing before the base call lets the grid change row count with the data; e.g.
		// dropping from four images (five cells, two rows) to three (four cells) returns it to one
		// row.
		setSize();
		super.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// A null list yields just the add cell; fewer than eight images give size+1; eight or more
		// cap at 8 with no add cell. E.g. 3 → 4, 7 → 8, 10 → 8.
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
		// convertView is ignored, so each call builds a fresh view with its own tag and listener.
		ImageView mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		// With fewer than eight images the last position is the add cell; otherwise every position
		// shows an image.
		if ((getCount() == 1) || (images.size() < 8)) {
			if (position != getCount() - 1) {
				set(position, mImageView);
			} else {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertImageWay.show_m((Activity) mContext);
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
		// The position is written into the entry so the click handler can read it back as index.
		MImage image = images.get(position);
		image.index = position;
		// An entry with no local path leaves the cell blank but still clickable; a load failure
		// below does the same.
		if (image.getLocalpath() != null) {
			try {
				mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(
						image.getLocalpath(), MConstant.ROUNDPX, height, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The entry is stored on the view so the listener uses the entry bound to that cell when
		// tapped.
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
									// Promoting the first entry is a no-op. E.g. tapping C in
									// [A,B,C]: remove C, A becomes "2", C becomes "1", insert at 0
									// → [C,A,B].
									if (index != 0) {
										images.remove(mImage);
										images.get(0).setOrderby("2");
										mImage.setOrderby("1");
										images.add(0, mImage);
										notifyDataSetChanged();
									}
									break;

								case 1:// 相册
									AlertImageWay.album((Activity) mContext,
											R.id.M_ALBUM_M_1);
									break;
								case 2:// 相机
									AlertImageWay.camera((Activity) mContext,
											R.id.M_CAMERA_M_1);
									break;
								case 3://删除
									images.remove(mImage);
									// Deleting the head promotes the new first entry to orderby
									// "1"; deleting the last one leaves an empty list with only
									// the add cell.
									if(index==0&&images.size()>0){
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
