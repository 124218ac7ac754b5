/*
 * Supplies gallery cells for up to eight EPicShow pictures, each a rounded local bitmap or a
 * remotely loaded image, with an add cell in editable mode while fewer than eight exist. Every
 * picture cell, editable or not, opens the large viewer over all pictures' big URLs at the tapped
 * position. No edit menu or deletion is offered.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.constant.MConstant;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.view.MGallery;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

public class MBaoDaoImageAdapter extends XtomAdapter {
    /**
     * Caller's list, read by position for each cell and read in full on each tap.
     */
    private ArrayList<EPicShow> images;
    public EPicShow mImage;
    private MGallery mGallery;
    private boolean isCanEdit;
    /**
     * Cell size in pixels, taken from the add_avator bitmap.
     */
    private int width;
    private int heigt;
    public int index;

    public MBaoDaoImageAdapter(Context context, ArrayList<EPicShow> images, MGallery mGallery,
                              boolean isCanEdit) {
        super(context);
        this.images = images;
        this.mGallery = mGallery;
        this.isCanEdit = isCanEdit;
        Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable
                .add_avator)).getBitmap();
        width = mBitmap.getWidth();
        heigt = mBitmap.getHeight();
    }

    /**
     * Editable: size+1 capped at 8, and 1 for a null list; read-only: min(size, 8), and 0 for
     * null. Example: 2 pictures in editable mode give 3 cells, the third being the add cell.
     */
    public int getCount() {
        int count = 0;
        if (isCanEdit) {
            if (images == null)
                count = 1;
            else
                count = images.size() < 8
                        ? images.size() + 1 : 8;
        } else
            count = images == null ? 0 : images.size() < 8 ? images.size()
                    : 8;
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, heigt));
        if (isCanEdit) {
            // At 8 or more pictures there is no add cell; the count test comes first, so a null
            // list, whose count is 1, never reaches images.size().
            if (getCount() != 1 && this.images.size() >= 8) {
                set(position, mImageView);
            } else {
                // Below eight pictures the final position is the add cell.
                if (position == getCount() - 1) {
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
            }
        } else set(position, mImageView);
        return mImageView;
    }

    private void set(final int position, ImageView mImageView) {
        // This local shadows the mImage field, which stays unchanged here; the position is stored
        // on the picture itself.
        EPicShow mImage = this.images.get(position);
        mImage.index = position;
        // A local file is decoded as a rounded bitmap at cell size; otherwise imgurl is loaded
        // through the activity's imageWorker together with the gallery.
        if (mImage.getLocalpath() != null) {
            try {
                mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(mImage
                        .getLocalpath(), MConstant.ROUNDPX, heigt, width));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            URL url = null;
            try {
                url = new URL(mImage.getImgurl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask
                    (mImageView, url, mContext, mGallery));
        }
        // Tags the cell with its picture; the click handler below relies only on the captured
        // position.
        mImageView.setTag(R.id.TAG, mImage);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urllist = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        String url = images.get(i).getImgurlbig();
                        // Inserting at i is the same as appending, since the list holds exactly i
                        // entries at that point.
                        urllist.add(i,url);
                    }
                    Intent intent = new Intent(mContext, ShowLargePicActivity
                            .class);
                    intent.putStringArrayListExtra("imagelist", urllist);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

    }
}
