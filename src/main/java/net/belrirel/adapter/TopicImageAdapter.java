/*
 * Builds the topic picture grid. It has one cell per image, plus one trailing add cell in edit
 * mode, with eight cells at most. An image cell shows its local file if it has one, or else loads
 * its remote URL. Tapping an image opens the large-picture viewer, or in edit mode first offers a
 * choice to view or delete. A delete removes the image from the shared list at once and hands a
 * pending request to EditTopicActivity.addTask. notifyDataSetChanged then recomputes the GridView
 * height before redrawing. The context must be an XtomActivity, and in edit mode it must also be
 * an EditTopicActivity.
 */
package net.belrirel.adapter;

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
import net.belrirel.EditTopicActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.model.entity.MImage;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * 专题图片网格(最多8张)。可编辑时末尾有添加格，点击图片可查看大图或删除；
 * 删除的网络请求交给EditTopicActivity.addTask，保存时执行。
 */
public class TopicImageAdapter extends BaseAdapter {
	private ArrayList<MImage> images;
	private GridView mGridView;
	private boolean isCanEdit;
	/**
	 * The cell size comes from the add_avator drawable, so image cells and the add cell are
	 * exactly the same size.
	 */
	private int width, height;

	public TopicImageAdapter(Context context, ArrayList<MImage> images, GridView gridView, boolean isCanEdit) {
		super(context);
		this.images = images;
		this.mGridView = gridView;
		this.isCanEdit = isCanEdit;
		Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		setSize();
	}

	/**
	 * 每行4格，超过4格时两行
	 */
	private void setSize() {
		// Both margins are converted to pixels and rounded up. With five or more cells the grid
		// gets two rows plus a 10dp gap; otherwise it gets one row. Both cases add 15dp above and
		// below. For example, height 100 with margins 15 and 10 gives 100*2 + 10 + 30 = 240 for
		// two rows, or 100 + 30 = 130 for one.
		int margin = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_15));
		int margin_10 = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_10));
		int h = getCount() > 4 ? height * 2 + margin_10 + margin * 2 : height + margin * 2;
		// The grid is forced to the full window width. Only its height depends on the cell count.
		mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), h));
	}

	@Override
	public void notifyDataSetChanged() {
		// The resize runs before the base notify, so the GridView already has its new height when
		// it lays out again.
		setSize();
		super.notifyDataSetChanged();
	}

	private int getSize() {
		return images == null ? 0 : images.size();
	}

	@Override
	public int getCount() {
		// The add cell is counted only in edit mode, and the cap of 8 applies after it is added.
		// For example, 7 images in edit mode give 8 cells including the add cell, while 8 images
		// give 8 cells and no add cell.
		return Math.min(isCanEdit ? getSize() + 1 : getSize(), 8);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mImageView = new ImageView(mContext);
		// AbsListView params are used because the parent is the GridView. Like the avatar strip,
		// this method builds a new view each time and ignores convertView.
		mImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Any position past the image list is the add cell. There is at most one, because getCount
		// adds at most one cell.
		if (position < getSize()) {
			set(position, mImageView);
		} else {
			mImageView.setImageResource(R.drawable.add_avator);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// AlertImageWay picks the new picture, and it needs the context to be an
					// Activity.
					AlertImageWay.show_m((Activity) mContext);
				}
			});
		}
		return mImageView;
	}

	private void set(final int position, ImageView mImageView) {
		final MImage image = images.get(position);
		// 未上传的图片从本地显示
		if (image.getLocalpath() != null) {
			try {
				// Corners are rounded by MConstant.ROUNDPX and the bitmap is scaled to the cell
				// size. If the file cannot be read, the error is only logged and the cell stays
				// blank.
				mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(
						image.getLocalpath(), MConstant.ROUNDPX, height, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				URL url = new URL(image.getImgurl());
				((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
						mImageView, url, mContext, mGridView));
			} catch (MalformedURLException e) {
				// An unparsable or null remote URL clears the cell instead of leaving whatever
				// bitmap it had.
				mImageView.setImageBitmap(null);
			}
		}
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In read-only mode a tap goes straight to the viewer. In edit mode the dialog
				// asks first.
				if (!isCanEdit) {
					showLarge(position);
					return;
				}
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setTitle(R.string.m_editpic);
				ab.setItems(R.array.m_pic_biganddelete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of m_pic_biganddelete opens the viewer, and any other item
						// deletes.
						if (which == 0) {
							showLarge(position);
						} else {
							// The captured object is removed, not the index, so the right image is
							// still deleted after earlier deletes have shifted the list.
							delete(image);
						}
					}
				});
				ab.show();
			}
		});
	}

	private void showLarge(int position) {
		// The viewer receives every image's big URL in list order, so position points at the image
		// that was tapped.
		ArrayList<String> urllist = new ArrayList<String>();
		for (int i = 0; i < images.size(); i++) {
			urllist.add(images.get(i).getImgurlbig());
		}
		Intent intent = new Intent(mContext, ShowLargePicActivity.class);
		intent.putStringArrayListExtra("imagelist", urllist);
		intent.putExtra("position", position);
		mContext.startActivity(intent);
	}

	/**
	 * 已上传的图片排队删除请求，未上传的清除其上传请求
	 */
	private void delete(MImage image) {
		// The image is removed from the shared list first so the grid shrinks at once. Any server
		// call waits until the activity runs the queued task.
		images.remove(image);
		EditTopicActivity activity = (EditTopicActivity) mContext;
		// A remote URL means the image is already on the server, so a REMOVE_FILE request is
		// queued with keytype "1" and the image id.
		if (image.getImgurl() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("keytype", "1");
			params.put("keyid", image.getId());
			RequestInformation information = RequestInformation.REMOVE_FILE;
			activity.addTask(image, "delete", new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		} else {
			// A local-only image has no server copy, so the "clear" marker carries no request.
			activity.addTask(image, "clear", null);
		}
		// This also recomputes the grid height. For example, going from 5 cells to 4 drops the
		// grid to one row.
		notifyDataSetChanged();
	}
}
