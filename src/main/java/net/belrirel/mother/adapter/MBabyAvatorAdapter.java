/*
 * Supplies gallery cells for up to eight images, each a rounded local bitmap or a remotely loaded
 * picture, with an add cell in editable mode while fewer than eight exist. In editable mode a tap
 * stores the image in the public mImage and index fields and shows a dialog to view it large or
 * delete it. In read-only mode a tap opens the large view directly. Deletion updates the list and
 * its order, refreshes the MGallery, and hands a server request or a 'clear' entry to the hosting
 * MMotherInfoActivity.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.MMotherInfoActivity;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.mother.view.MGallery;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomImageUtil;

public class MBabyAvatorAdapter extends XtomAdapter {
    /**
     * Caller's list, kept by reference; delete removes from it in place.
     */
    private ArrayList<MImage> images;
    /**
     * Image chosen by the last edit tap; delete acts on it.
     */
    public MImage             mImage;
    private MGallery          mGallery;
    private boolean           isCanEdit;
    /**
     * Cell size in pixels, taken from the add_avator bitmap.
     */
    private int                   width;
    private int                   heigt;
    /**
     * Position of mImage at tap time; 0 means the first image.
     */
    public int index;

    public MBabyAvatorAdapter(Context context, ArrayList<MImage> images, MGallery mGallery,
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
     * Editable: size+1 up to 8, and 1 for a null list; read-only: min(size, 8), and 0 for null.
     * Example: 7 images in editable mode give 8 cells, with the add cell at position 7.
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
        // Every cell gets the same size, taken from the add_avator bitmap.
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, heigt));
        if (isCanEdit) {
            // With 8 or more images all cells are images; the count test short-circuits first, so
            // a null list (count 1) never reaches images.size().
            if (getCount() != 1 && this.images.size() >= 8) {
                set(position, mImageView);
            } else {
                // Below eight images the last position is the add cell.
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
        MImage image = this.images.get(position);
        // Stored on the image so a later tap can recover the position into index.
        image.index = position;
        // Local files are decoded as rounded bitmaps at cell size; otherwise imgurl is loaded
        // through the activity's imageWorker, which also receives the gallery.
        if (image.getLocalpath() != null) {
            try {
                mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(image
                        .getLocalpath(), MConstant.ROUNDPX, heigt, width));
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
            ((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask
                    (mImageView, url, mContext, mGallery));
        }
        mImageView.setTag(R.id.TAG, image);
        if (isCanEdit) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared fields are set before the dialog opens so delete acts on this
                    // cell's image.
                    mImage = (MImage) v.getTag(R.id.TAG);
                    index = mImage.index;
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setTitle(R.string.m_editpic);
                    // Two entries: 0 opens the large viewer over every image's big URL starting at
                    // this position, 1 deletes.
                    ab.setItems(R.array.m_pic_biganddelete, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    ArrayList<String> imagelist = new ArrayList<>();
                                    for (int i = 0; i < images.size(); i++) {
                                        imagelist.add(images.get(i).getImgurlbig());
                                    }
                                    Intent intent = new Intent(mContext,
                                            ShowLargePicActivity
                                                    .class);
                                    intent.putStringArrayListExtra("imagelist", imagelist);
                                    intent.putExtra("position", position);
                                    mContext.startActivity(intent);
                                }
                                break;
                                case 1:
                                    delete();
                                    break;

                            }
                        }
                    });
                    ab.show();
                }
            });
        }
        else
        {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urllist = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        String url = images.get(i).getImgurlbig();
                        urllist.add(url);
                    }
                    Intent intent = new Intent(mContext, ShowLargePicActivity
                            .class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("imagelist", urllist);
                    mContext.startActivity(intent);
                }
            });

        }
    }


    /**
     * When the first image is deleted, the new first only gets orderby "1" locally; no save
     * request is sent for it. Example: deleting A from [A,B] leaves B with orderby "1".
     */
    private void delete() {
        images.remove(mImage);
        if (index == 0) if (images.size() > 0) {
            images.get(0).setOrderby("1");
        }
        // The MGallery, not this adapter, is refreshed right after the list change, before any
        // request is queued.
        mGallery.notifyDataSetChanged();
        // An image with an imgurl gets a REMOVE_FILE request by id with keytype "1"; otherwise a
        // 'clear' entry with a null task goes to the activity.
        if (mImage.getImgurl() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            params.put("keytype", "1");
            params.put("keyid", mImage.getId());
            RequestInformation information = RequestInformation.REMOVE_FILE;
            ((MMotherInfoActivity) mContext).addTask(mImage, "delete", new
                    XtomNetTask(information
                            .getTaskID(), information.getUrlPath(), params)
            {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
        }
        else
            ((MMotherInfoActivity) mContext).addTask(mImage, "clear", null);
    }
}
