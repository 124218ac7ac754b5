/*
 * A grid of picture thumbnails, capped at eight cells, for uploaded qualification images. In edit
 * mode, the grid also has a trailing add cell. The constructor takes the add_avator bitmap's size
 * as the cell size. setSize then makes the grid one or two rows tall, and it runs again on every
 * notifyDataSetChanged. Tapping a picture stores it in mImage and index. In edit mode the tap
 * opens a dialog whose delete choice calls delete and then upload. Otherwise the tap opens
 * ShowLargePicActivity. The context must be an Activity, and an XtomActivity for remote images.
 */
package net.belrirel.expert.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.constant.MConstant;
import net.belrirel.expert.EAlertImageWay;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.model.SysCache;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * 鉴定资质适配器
 */
public class EDiplomaAdapter extends XtomAdapter {
	
	/**
	 * The caller's list is kept by reference, so delete removes items from the same list the
	 * caller holds.
	 */
	private ArrayList<EPicShow> images;  
	/**
	 * Width and height come from the add_avator bitmap, in pixels, and size every cell and the
	 * grid's total height.
	 */
	private int width;
	private int height;
	private GridView mGridView;
	private boolean isCanEdit;
	/**
	 * These are set by the last picture tap and read by delete and upload; index mirrors
	 * mImage.index.
	 */
	public EPicShow mImage;
	public int index;
	public EDiplomaAdapter(Context context, ArrayList<EPicShow> images, GridView gridView, boolean isCanEdit) {
		super(context);

		this.images = images;
		this.mGridView = gridView;
		this.isCanEdit = isCanEdit;
		// The cast assumes add_avator resolves to a BitmapDrawable.
		Bitmap mBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		// Sizing runs before the first layout, so the grid starts at its one-row or two-row
		// height.
		setSize();
	}
	
	/**
	 * Grid height is one row plus two i margins when there are 4 or fewer cells, else two rows
	 * plus a j gap; this assumes 4 columns.
	 */
	private void setSize() {
		// Both margins are rounded up to whole pixels.
		int i = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_15));
		int j =	(int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_10));
		
		if (images != null) {
			// For example, with height 100, i 15 and j 10, five or more cells give 200 + 10 + 30 =
			// 240, and four or fewer give 100 + 30 = 130.
			if(getCount() > 4){
				mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext),height * 2 + j + i * 2));
			}else{
				mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext),height + i * 2));
			}
		} else {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext),height + i * 2));
		}
	}
	
	/**
	 * The grid height is recomputed before the redraw, so growing from four to five cells adds a
	 * second row.
	 */
	public void notifyDataSetChanged() {
		setSize();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// In edit mode one extra slot holds the add cell, up to a cap of eight. Three images give
		// 4 cells, and eight or more give 8 with no add cell. In view mode a null list gives 0 and
		// the size is capped at 8.
		int count = 1;
		if(isCanEdit){
			if (images == null) 
			{
				count = 1;
			}
			else if (images.size()>=8)
			{
				count = 8;
			}
			else
			{
				count = images.size() + 1;
			}
		}else{
			if (images == null) 
			{
				count = 0;
			}
			else if (images.size()>=8)
			{
				count = 8;
			}
			else
			{
				count = images.size();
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
		mImageView.setLayoutParams(new AbsListView.LayoutParams(width,height));
		if(isCanEdit){
			// getCount() != 1 is tested first, so a null list shows only the add cell and
			// images.size() is never reached.
			if (getCount() != 1 && images.size()>=8) {
				set(position, mImageView);
			}else{
				// The last position is the add cell: with three images the count is 4, and
				// position 3 shows add_avator.
				if(position == getCount() - 1) {
					mImageView.setImageResource(R.drawable.add_avator);
					
					mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EAlertImageWay.show_b((Activity) mContext);
						}
					});
				} else {
					set(position, mImageView);
				}
			}
		}else{
			set(position, mImageView);
		}
		return mImageView;
	}
	
	private void set(final int position, ImageView mImageView) {
		EPicShow image = images.get(position);
		// The position is stored on the entity, so the click handler can read it back through the
		// view tag.
		image.index = position;
		if (image.getLocalpath() != null) {
			try {
				// Local files are drawn with rounded corners of MConstant.ROUNDPX; on IOException
				// the cell stays empty.
				mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(image.getLocalpath(), MConstant.ROUNDPX, height, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			URL url = null;
			try {
				url = new URL(image.getImgurl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(mImageView, url, mContext, mGridView));
		}
		// The tag carries the entity, so the listeners below read the tapped picture from the view
		// itself.
		mImageView.setTag(R.id.TAG, image);
		if(isCanEdit){
			// Item 0 of m_pic_biganddelete opens the large viewer and item 1 deletes; any other
			// index does nothing.
			DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						ArrayList<String> imagelist = new ArrayList<String>();
						// Every image is listed, not only the eight shown, using the local path
						// when set and the big URL otherwise.
						for (int i = 0; i < images.size(); i++) {
							imagelist.add(images.get(i).getLocalpath() != null ? images.get(i).getLocalpath() : images.get(i).getImgurlbig());
						}
						Intent intent = new Intent(mContext, ShowLargePicActivity.class);
						intent.putStringArrayListExtra("imagelist", imagelist);
						intent.putExtra("position", position);
						mContext.startActivity(intent);
						break;
					case 1:
						// Both delete and upload act on mImage, which the tap stored before the
						// dialog opened.
						delete();
						upload();
						break;
					default:
						break;
					}
				}
			};
			
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImage = (EPicShow) v.getTag(R.id.TAG);
					index = mImage.index;
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
					ab.setTitle(R.string.m_editpic);
					ab.setItems(R.array.m_pic_biganddelete, mDialogOnClickListener);
					ab.show();
				}
			});
		}else{
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImage = (EPicShow) v.getTag(R.id.TAG);
					index = mImage.index;
					ArrayList<String> imagelist = new ArrayList<String>();
					for (int i = 0; i < images.size(); i++) {
						imagelist.add(images.get(i).getImgurlbig());
					}
					Intent intent = new Intent(mContext, ShowLargePicActivity.class);
					intent.putStringArrayListExtra("imagelist", imagelist);
					intent.putExtra("position", position);
					mContext.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Removes mImage from the shared list. If the removed picture was first, the new first gets
	 * orderby "1". The grid is then resized and redrawn.
	 */
	private void delete() {
		images.remove(mImage);
		if (index == 0) {
			if(images.size() > 0){
				images.get(0).setOrderby("1");
			}
		}
		notifyDataSetChanged();
		if(mImage.getImgurl() != null){
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("token", SysCache.getUser().getToken());
			values.put("keytype","1");
			values.put("keyid", mImage.getId());
		}
	}
	
	/**
	 * Collects the token, keytype and orderby of mImage, plus its local path under temp_file.
	 */
	private void upload() {
		HashMap<String, String> pics = new HashMap<String, String>();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("token", SysCache.getUser().getToken());
		values.put("keytype", mImage.getKeytype());
		values.put("orderby", mImage.getOrderby());
		pics.put("temp_file", mImage.getLocalpath());
	}

}
