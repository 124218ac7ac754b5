/*
 * Shows up to eight picture cells in an MGallery, with an add cell after the pictures while fewer
 * than eight exist, and every cell sized to the add_diploma drawable. Picture cells show a rounded
 * bitmap read from the picture's local path. Tapping one opens a dialog to replace it from the
 * album or camera, or to remove it. Removal edits the shared picList and asks the gallery to
 * refresh.
 */
package net.belrirel.expert.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.constant.MConstant;
import net.belrirel.expert.EAlertImageWay;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

/**
 * 展示图片Adapter
 */
public class GalleryDiplomaAdapter extends XtomAdapter {

    /**
     * Pixel size of the add_diploma bitmap, read once in the constructor and used for every cell.
     */
    private int width;
    private int height;
    /**
     * Set on each tap before the dialog opens. index holds the position that picture had when it
     * was last bound.
     */
    public EPicShow ePic;
    public int index;
    private MGallery mGallery;
    private ArrayList<EPicShow> picList;

    public GalleryDiplomaAdapter(Context context,
            ArrayList<EPicShow> picList, MGallery mGallery) {
        super(context);
        this.picList = picList;
        this.mGallery = mGallery;
        Drawable add_papx = context.getResources().getDrawable(
                R.drawable.add_diploma);
        // The cast requires the drawable to be a BitmapDrawable; its bitmap's size becomes the
        // cell size.
        Bitmap mBitmap = ((BitmapDrawable) add_papx).getBitmap();
        width = mBitmap.getWidth();
        height = mBitmap.getHeight();
    }

    @Override
    public int getCount() {
        int count;
        if (picList == null) {
            count = 1;
        } else {
            // A null list gives only the add cell. Below eight pictures, one add cell follows
            // them; from eight on the count is capped at 8 with no add cell. For 3 pictures this
            // returns 4, with positions 0 to 2 as pictures and 3 as the add cell. For 10 pictures
            // it returns 8, so only the first eight show.
            count = picList.size() < 8 ? picList.size() + 1 : 8;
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
        // A new ImageView is built on every call; convertView is not reused.
        ImageView mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // getCount() is 1 only when picList is null or empty, so short-circuiting keeps
        // picList.size() from running on a null list.
        if (getCount() != 1 && picList.size() >= 8) {
            set(position, mImageView);
        } else // 否则最后一个位置显示添加按钮
        {
            if (position == getCount() - 1) {
                mImageView.setImageResource(R.drawable.add_diploma);
                mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EAlertImageWay
                                .show_b((Activity) mContext);
                    }
                });
            } else {
                set(position, mImageView);
            }
        }

        return mImageView;
    }

    /**
     * 设定显示图片
     * @param position
     * @param mImageView
     */
    private void set(final int position, ImageView mImageView) {
        final EPicShow picShow = picList.get(position);
        // Records the displayed position on the picture so the click handler can copy it into
        // index.
        picShow.index = position;
        // Without a local path no image is set, so the cell stays blank but is still clickable.
        if (picShow.getLocalpath() != null) { // if the image path is exist
            try {
                mImageView.setImageBitmap(XtomImageUtil
                        .getRoundedCornerBitmap(picShow.getLocalpath(),
                                MConstant.ROUNDPX, height,width));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 
        mImageView.setTag(R.id.TAG, picShow);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the view's tag, so the handler acts on the picture bound to this view.
                ePic = (EPicShow) v.getTag(R.id.TAG);
                index = ePic.index;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mContext);
                builder.setTitle(R.string.e_editpic);
                builder.setItems(R.array.e_editdiploma,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	switch (which) {
							case 0:
								EAlertImageWay
                                .album((Activity) mContext, R.id.E_ALBUM_D_1);
								break;
							case 1:
								EAlertImageWay
                                .camera((Activity) mContext, R.id.E_CAMERA_D_1);
								break;
							case 2:
								// Removing the first picture promotes the new first one by setting
								// its orderby to "1". Removing any other picture leaves the
								// orderby values as they are.
								picList.remove(ePic);
	                            if (index == 0 && picList.size() > 0) {
	                                picList.get(0).setOrderby("1");
	                            }
	                            mGallery.notifyDataSetChanged();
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
