/*
 * Fills a fixed grid of four square avatar cells, giving the first cells to mothers and any
 * remaining ones to doctors. The constructor stores both lists and computes the cell size once
 * from a dimension resource and the screen density. getView builds a fresh ImageView per cell, and
 * setData decides which user's avatar, if any, belongs at that position. Chosen avatars load
 * through the hosting activity's image worker, and cells with no user get the img_wu placeholder.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.model.entity.User;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

public class BlogGridViewAdapter extends BaseAdapter{
	private ArrayList<User> mothers;
	private ArrayList<User> doctors;
	private int mother;
	private int doctor;
	private int width, height;
	private GridView gridView;
	public BlogGridViewAdapter(Context mContext,ArrayList<User> mothers,ArrayList<User> doctors,GridView gridView) {
		super(mContext);
		this.mothers=mothers;
		this.doctors=doctors;
		println(this.mothers);
		println(this.doctors);
		this.gridView=gridView;
		setSize();
	}

	/**
	 * Two cells share the available width: three 2dp gaps are subtracted and the rest halved, e.g.
	 * 300px at density 2 gives 4px gaps and a width of (300 - 12) / 2 = 144px, with the height set
	 * equal so cells are square.
	 */
	private void setSize() {
		int all = mContext.getResources().getDimensionPixelSize(
				R.dimen.imagesize_1);
		float density = mContext.getResources().getDisplayMetrics().density;
		int distance = (int) (2 * density);
		width = (all - 3 * distance) / 2;

		height = width;

	}

	@Override
	public int getCount() {
		// The grid always has exactly four cells, whatever the list sizes; cells without a user
		// are handled in setData.
		return 4;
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
		// A new view is created on every call and convertView is not reused, so a cell never
		// carries an image from another position.
		ImageView mImageView = new ImageView(mContext);
		mImageView.setBackgroundResource(R.color.imagebg);
		mImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		setData(position,mImageView);
		return mImageView;
	}
	
	private void loadImage(String path, ImageView mImageView) {
		try {
			URL imageUrl = new URL(path);
			// The task gets the grid and the cell size so the loader can fit width by height; any
			// exception, such as a bad URL or a context that is not an XtomActivity, clears the
			// bitmap.
			BaseImageTask task = new BaseImageTask(mImageView, imageUrl,mContext,gridView, new XtomImageTask.Size(width, height));
			((XtomActivity) mContext).imageWorker.loadImage(task);
		} catch (Exception e) {
			mImageView.setImageBitmap(null);
		}
	}
	
	public void setData(int position,ImageView mImageView){
		// Both sizes are re-read on every call, and a null list counts as zero.
		String path=null;
		if(mothers!=null){
			mother=mothers.size();
		}else{
			mother=0;
		}
		if(doctors!=null){
			doctor=doctors.size();
		}else{
			doctor=0;
		}
		//妈妈有四个或四个以上的话就显示妈妈头像
		if(mother>=4){
			path=mothers.get(position).getAvatar();
		}else{
			// With no mothers, doctors fill cells by position and any cell past the last doctor
			// gets the placeholder.
			if(mother==0){
				if(position<doctor){
					path=doctors.get(position).getAvatar();
				}else{
					mImageView.setImageResource(R.drawable.img_wu);
				}
			}
		// One mother takes cell 0 and doctors fill cells 1 to 3 shifted by one, e.g. with two
		// doctors cells 1 and 2 show doctors 0 and 1 and cell 3 gets the placeholder.
		if(mother==1){
			if(position<1){
				path=mothers.get(0).getAvatar();
			}else{
				if(doctor>=3){
					path=doctors.get(position-1).getAvatar();
				}
				if(doctor==0){
					mImageView.setImageResource(R.drawable.img_wu);
				}
				if(doctor==1){
					if(position==1){
						path=doctors.get(0).getAvatar();
					}else if(position>1){
						mImageView.setImageResource(R.drawable.img_wu);
					}
				}
				if(doctor==2){
					if(position==1){
						path=doctors.get(0).getAvatar();
					}
					if(position==2){
						path=doctors.get(1).getAvatar();
					}
					if(position==3){
						mImageView.setImageResource(R.drawable.img_wu);
					}
				}
			}
		}
		// Two mothers take cells 0 and 1, and doctors 0 and 1 fill cells 2 and 3 where they exist,
		// otherwise the placeholder.
		if(mother==2){
			if(position<2){
				path=mothers.get(position).getAvatar();
			}else{
				if(doctor>=2){
					path=doctors.get(position-2).getAvatar();
				}
				if(doctor==0){
					mImageView.setImageResource(R.drawable.img_wu);
				}
				if(doctor==1){
					if(position==2){
						path=doctors.get(0).getAvatar();
					}else if(position>2){
						mImageView.setImageResource(R.drawable.img_wu);
					}
				}
			}
		}
		// Three mothers leave only cell 3, which goes to doctor 0 if there is one.
		if(mother==3){
			if(position<3){
				path=mothers.get(position).getAvatar();
			}else{
				if(doctor>=1){
					if(position==3){
						path=doctors.get(0).getAvatar();
					}
				}else{
					if(doctor==0){
						mImageView.setImageResource(R.drawable.img_wu);
					}
				}
			}
			}
		}
		// A load starts only when a path was chosen; placeholder cells keep the resource set
		// above.
		if (path != null) {
			loadImage(path, mImageView);
		}
	}
}
