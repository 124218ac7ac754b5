package net.belrirel.expert.adapter;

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
import net.belrirel.expert.EAlertImageWay;
import net.belrirel.expert.entity.EPicShow;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

public class EGridViewAdapter extends XtomAdapter {
	public EPicShow picImage;
	public int	index;
	private ArrayList<EPicShow> mImageList;
	private GridView mGridView;
	private int width, height;

	public EGridViewAdapter(Context mContext, ArrayList<EPicShow> images, GridView mGridView) {
		super(mContext);
		this.mImageList = images;
		this.mGridView = mGridView;
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		setSize();
    }

	private void setSize() {
		int i = (int)Math.ceil(mContext.getResources().getDimension(R.dimen.margin_15));
		int j = (int)Math.ceil(mContext.getResources().getDimension(R.dimen.margin_10));
		
		if (mImageList.size() > 4) {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), height*2+j+i*2));
		} else {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), height+i*2));
		}
	}
	
    @Override
	public void notifyDataSetChanged() {
    	setSize();
		super.notifyDataSetChanged();
	}
    
    @Override
    public int getCount() {
    	return mImageList == null ? 1 : mImageList.size() < 8 ? mImageList.size() + 1 : 8;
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
    	mImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        if (getCount() == 1 || mImageList.size() < 8) {
            if (position == getCount() - 1) {
                mImageView.setImageResource(R.drawable.add_avator);
                mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EAlertImageWay.show_m((Activity) mContext);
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
    
    private void set(int position, ImageView mImageView) {
    	EPicShow picShow = mImageList.get(position);
    	picShow.index = position;
    	if (picShow.getLocalpath() != null) {
			try {
				mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(picShow.getLocalpath(), MConstant.ROUNDPX, height, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mImageView.setTag(R.id.TAG, picShow);
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picImage = (EPicShow) v.getTag(R.id.TAG);
				index = picImage.index;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.e_editpic);
				builder.setItems(R.array.e_editpicture, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								if (index != 0) {
									mImageList.remove(picImage);
									mImageList.get(0).setOrderby("2");
									picImage.setOrderby("1");
									mImageList.add(0, picImage);
									notifyDataSetChanged();
								}
								break;
							case 1://选择图片
								EAlertImageWay.album((Activity) mContext, R.id.E_ALBUM_A_1);
								break;
							case 2://拍照
								EAlertImageWay.album((Activity) mContext, R.id.E_CAMERA_A_1);
								break;
							case 3://删除
								mImageList.remove(picImage);
								if(index == 0 && mImageList.size() > 0){
									mImageList.get(0).setOrderby("1");
								}
								notifyDataSetChanged();
								break;
							default:
								break;
						}
					}
				});
				builder.show();
			}
		});
    }
}
