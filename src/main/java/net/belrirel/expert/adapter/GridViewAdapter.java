/*
 * Shows up to eight EPicShow images in a GridView and resizes the grid to one or two rows of the
 * add_avator bitmap's size. In edit mode it adds a cell that opens EAlertImageWay. Tapping an
 * image in edit mode opens a dialog to view it large, move it to the first (avatar) place, or
 * delete it. The tapped image and its position are kept in the public picImage and index fields,
 * which setAvator and delete read. Those methods change mImageList, queue a server task on the
 * hosting EExpertInfoActivity, and refresh, which also recomputes the grid height.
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
import net.belrirel.constant.RequestInformation;
import net.belrirel.expert.EAlertImageWay;
import net.belrirel.expert.EExpertInfoActivity;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * gridview表格图片展示
 * 
 */
public class GridViewAdapter extends XtomAdapter {

	// 图片的集合
	private ArrayList<EPicShow> mImageList;
	// 是否可以修改
	private boolean isCanEdit;
	/**
	 * Cell size in pixels, taken from the add_avator bitmap, so every cell and the grid height
	 * follow that drawable.
	 */
	private int width;
	private int height;
	// 顺序号
	public int index;
	private GridView mGridView;
	/**
	 * Image picked by the last edit-mode tap. It and index are set in the click handler before
	 * setAvator or delete run.
	 */
	public EPicShow picImage;

	public GridViewAdapter(Context mContext, ArrayList<EPicShow> images,GridView mGridView,
			boolean isCanEdit) {
		super(mContext);
		this.mImageList = images;
		this.isCanEdit = isCanEdit;
		this.mGridView = mGridView;
		// 图片的宽和高度
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		setSize();
	}

	// 设置layout的大小
	private void setSize() {
		// i and j are the margin_25 and margin_20 dimensions, rounded up to whole pixels. With
		// more than four cells the grid is two rows tall: for a 100 px bitmap with 25 and 20 px
		// margins that is 100*2 + 20 + 25*2 = 270 px, against 100 + 50 = 150 px for one row.
		int i = (int) Math.ceil(mContext.getResources().getDimension(
				R.dimen.margin_25));
		int j = (int) Math.ceil(mContext.getResources().getDimension(
				R.dimen.margin_20));
		if (getCount() > 4) {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					XtomWindowSize.getWidth(mContext), height * 2 + j + i * 2));
		} else {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					XtomWindowSize.getWidth(mContext), height + i * 2));
		}
	}
	
	// 图片更新
	@Override
	public void notifyDataSetChanged() {
		// Resizes before redrawing, so a count that crosses four switches the grid between one and
		// two rows.
		setSize();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// In edit mode the add cell takes one extra slot until there are eight images: 3 images
		// give 4 cells, and 8 or more give 8. A null list gives only the add cell. Read-only mode
		// shows at most eight images, and none for a null list.
		int i = 0;
		// 图片的上传可编辑
		if (isCanEdit) {
			i = mImageList == null ? 1 : mImageList.size() < 8 ? (mImageList
					.size() + 1) : 8;
		} else {
			i = mImageList == null ? 0
					: mImageList.size() < 8 ? mImageList.size() : 8;
		}
		return i;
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
		// A new ImageView is built for every cell and convertView is ignored, so tags and
		// listeners never carry over from another position.
		ImageView mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new AbsListView.LayoutParams(
				width, height));
		// 可编辑且未满8张时，最后一格为添加按钮
		if (isCanEdit) {
			// With eight or more images every cell is an image. getCount() != 1 is tested first,
			// so a null list (count 1) never reaches mImageList.size() and goes to the add cell at
			// position 0.
			if (getCount() != 1 && mImageList.size() >= 8) {
				set(position, mImageView);
			} else if (position == getCount() - 1) {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// mContext must be an Activity for this cast.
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

	/**
	 * 加上射影的圆角
	 * @param position
	 * @param mImageView
	 */
	private void set(final int position, ImageView mImageView) {
		// Writes the cell position into the EPicShow so the click handler can read it back as
		// index.
		EPicShow picShow = mImageList.get(position);
		picShow.index = position;
		// A local path takes precedence: the file is decoded with MConstant.ROUNDPX corners at the
		// cell size, and an IOException leaves the cell blank. Only a null local path falls back
		// to loading imgurl through the hosting XtomActivity's imageWorker.
		if (picShow.getLocalpath() != null) {
			try {
				mImageView
						.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(
								picShow.getLocalpath(), MConstant.ROUNDPX, height,width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			URL url = null;
			try {
				url = new URL(picShow.getImgurl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					mImageView, url, mContext,mGridView));
		}
		mImageView.setTag(R.id.TAG, picShow);
		if (isCanEdit) {
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The image comes from the view's tag, and index is refreshed from it, because
					// setAvator and delete act on these fields.
					picImage = (EPicShow) v.getTag(R.id.TAG);
					index = picImage.index;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle(R.string.e_editpic);
					builder.setItems(R.array.e_editpicture1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0: // 点击显示详情
										// Collects the large-image URL of every image in the list,
										// not only the visible eight. position is passed so
										// ShowLargePicActivity opens on the tapped image.
										ArrayList<String> urllist = new ArrayList<String>();
										for (int i = 0; i < mImageList.size(); i++){
											String url=mImageList.get(i).getImgurlbig();
											urllist.add(i,url);
										}
										Intent intent=new Intent(mContext,ShowLargePicActivity.class);
										intent.putStringArrayListExtra("imagelist",urllist);
										intent.putExtra("position", position);
										mContext.startActivity(intent);
										dialog.cancel();
										break;
									case 1:
										setAvator();
										break;
									case 2:
										delete();
										break;
									default:
										break;
									}
								}
							});
					builder.show();
				}
			});
		} else {
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same gallery launch as the edit dialog's first item, without a dialog.
					ArrayList<String> urllist = new ArrayList<String>();
					for (int i = 0; i < mImageList.size(); i++){
						String url=mImageList.get(i).getImgurlbig();
						urllist.add(url);
					}
					Intent intent=new Intent(mContext,ShowLargePicActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imagelist",urllist);
					mContext.startActivity(intent);
					
				}
			});
		}
	}

	// 设置头像
	private void setAvator() {
		// 设置头像不是第一的位置
		if (index != 0) {
			// 之前的头像排序改为2，新头像移到第一位
			mImageList.remove(picImage);
			// index != 0 means the list held at least two images, so after the removal get(0) is
			// the old first image. That image is set to orderby "2", while picImage is set to "1"
			// and moved to the front. For [A,B,C] with B tapped: [A,C], then A gets "2", giving
			// [B,A,C].
			mImageList.get(0).setOrderby("2");
			picImage.setOrderby("1");
			mImageList.add(0, picImage);
			notifyDataSetChanged();
		}

		// An image with an imgurl only has its order saved, by img_id. A local image is uploaded
		// from temp_file with its keytype and current orderby. Both tasks go to addTask on the
		// hosting EExpertInfoActivity with picImage and an action name, and their replies are
		// parsed into BaseResult.
		if (picImage.getImgurl() != null) {// 网络上的图片
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("img_id", picImage.getId());
			RequestInformation information = RequestInformation.SAVE_ORDERBY;
			((EExpertInfoActivity) mContext).addTask(picImage, "setavator",
					new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
		} else {
			HashMap<String, String> pics = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("keytype", picImage.getKeytype());
			params.put("orderby", picImage.getOrderby());
			pics.put("temp_file", picImage.getLocalpath());
			RequestInformation information = RequestInformation.UPLOAD_FILE;
			((EExpertInfoActivity) mContext).addTask(picImage, "upload",
					new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params, pics) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
		}
	}

	/**
	 * The image leaves the list at once, before any reply. A remote image gets a REMOVE_FILE
	 * request with keytype "1" and its id as keyid, and a local one is passed to addTask as
	 * "clear" with no network task.
	 */
	private void delete() {
		mImageList.remove(picImage);
		if (picImage.getImgurl() != null) {// 网络上的图片
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("keytype", "1");
			params.put("keyid", picImage.getId());
			RequestInformation information = RequestInformation.REMOVE_FILE;
			((EExpertInfoActivity) mContext).addTask(picImage, "delete",
					new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
		} else {
			((EExpertInfoActivity) mContext).addTask(picImage, "clear",
					null);
		}
		// 删除第一张图片，且有图片
		if (index == 0 && mImageList.size() > 0) {
			// index still holds the deleted image's position. If that image was first and others
			// remain, the new first is set to orderby "1" and setAvator runs with index 0, which
			// skips reordering and only saves or uploads that image.
			mImageList.get(0).setOrderby("1");
			picImage = mImageList.get(0);
			index = 0;
			setAvator();
		}
		// Refreshes here in every case, because setAvator with index 0 does not call
		// notifyDataSetChanged.
		notifyDataSetChanged();
	}

}
