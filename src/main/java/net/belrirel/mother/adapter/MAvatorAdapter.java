/*
 * Supplies a grid of up to eight image cells, each a rounded local bitmap or a remotely loaded
 * picture, and in editable mode adds an add cell while fewer than eight images exist. The grid's
 * height is recomputed from the cell count whenever the data changes, giving one or two rows. In
 * editable mode a tap stores the image in the public mImage and index fields, then shows a dialog
 * to view it large, make it the first image, or delete it. The last two act on those fields and
 * hand network tasks to the hosting MMotherInfoActivity. In read-only mode a tap opens the large
 * view directly.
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
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.AlertImageWay;
import net.belrirel.mother.MMotherInfoActivity;
import net.belrirel.mother.model.entity.MImage;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

public class MAvatorAdapter extends XtomAdapter {
    /**
     * Caller's list, kept by reference; setAvator and delete reorder and shrink it in place, so
     * the caller sees the same changes.
     */
    private ArrayList<MImage> images;
    /**
     * Image chosen by the last edit tap; setAvator and delete read it, so a tap must set it before
     * either runs.
     */
    public MImage             mImage;
    private boolean           isCanEdit;
    /**
     * Cell size in pixels, taken from the add_avator drawable so image cells and the add cell
     * match.
     */
    private int                   width;
    private int                   heigt;
    /**
     * Position of mImage when tapped, copied from the MImage.index that set() writes; 0 marks the
     * first image.
     */
    public int index;
    private GridView              mGridView;

    public MAvatorAdapter(Context context, ArrayList<MImage> images, GridView gridview, boolean
            isCanEdit)
    {
        super(context);
        this.images = images;
        this.isCanEdit = isCanEdit;
        this.mGridView = gridview;
        // The cast requires add_avator to be a bitmap drawable; its pixel size becomes the size of
        // every cell.
        Bitmap mBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable
                .add_avator)).getBitmap();
        width = mBitmap.getWidth();
        heigt = mBitmap.getHeight();
        // Must run after width, heigt, images and isCanEdit are assigned, because setSize uses
        // heigt and calls getCount.
        setSize();
    }

    /**
     * Gives the grid the full window width and a height for one or two rows. Example: 5 cells
     * exceed 4, so height is 2*heigt + margin_10 + 2*margin; 4 cells give heigt + 2*margin.
     */
    private void setSize() {
        int margin = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_15));
        int margin_10 = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_10));
        if (getCount() > 4) {
            mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), heigt *
                    2 + margin_10 + margin * 2));
        } else {
            mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), heigt +
                    margin * 2));
        }
    }

    /**
     * Resizes before the refresh so a change from 4 to 5 cells, or back, switches the grid between
     * one and two rows.
     */
    public void notifyDataSetChanged() {
        setSize();
        super.notifyDataSetChanged();
    }

    /**
     * Caps cells at eight. Editable: a null list gives 1 (only the add cell), 3 images give 4 with
     * the add cell last, 8 or more give 8 with no add cell. Read-only: null gives 0, otherwise
     * min(size, 8).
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
            count = images == null ? 0 : images.size() < 8 ? images.size() : 8;
        return count;
    }

    /**
     * Items are not exposed through the adapter; cells read images directly by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new ImageView is built on every call; convertView is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(new AbsListView.LayoutParams(width, heigt));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (isCanEdit) {
            // With 8 or more images there is no add cell, so every position is an image. The
            // getCount() != 1 test comes first, so a null list, whose count is 1, never reaches
            // images.size().
            if (getCount() != 1 && this.images.size() >= 8)
                set(position, mImageView);
            else {
                // Below eight images the extra last cell is the add cell; with 3 images, position
                // 3 shows add_avator.
                if (position == getCount() - 1) {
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
            }
        } else
            set(position, mImageView);
        return mImageView;
    }

    private void set(final int position, ImageView mImageView) {
        MImage image = this.images.get(position);
        // The position is stored on the image itself so the click handler can recover it into
        // index.
        image.index = position;
        // A non-null local path is decoded here as a rounded bitmap at cell size; otherwise the
        // picture is fetched from imgurl through the activity's imageWorker.
        if (image.getLocalpath() != null) {
            try {
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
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
                    (mImageView, url, mContext, mGridView));
        }
        // The edit click reads the image back from the TAG slot; the position is tagged alongside
        // it.
        mImageView.setTag(R.id.TAG, image);
        mImageView.setTag(R.id.action_settings, position);
        if (isCanEdit) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shared state for setAvator and delete is set before the dialog opens, so the
                    // chosen entry acts on this cell's image.
                    mImage = (MImage) v.getTag(R.id.TAG);
                    index = mImage.index;
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setTitle(R.string.m_editpic);
                    ab.setItems(R.array.m_editpicture1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Entry 0 opens the large viewer over the big URLs of every image,
                                // in list order, starting at this cell's position.
                                case 0: {
                                    ArrayList<String> imagelist = new ArrayList<String>();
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
                                    setAvator();
                                    break;
                                case 2: {
                                    delete();
                                }
                                break;
                            }
                        }
                    });
                    ab.show();
                }
            });
        } else {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urllist = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        String url = images.get(i).getImgurlbig();
                        urllist.add(url);
                    }
                    Intent intent = new Intent(mContext, ShowLargePicActivity.class);
                    intent.putStringArrayListExtra("imagelist", urllist);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Moves mImage to the front with orderby "1" and demotes the old first image to "2"; at index
     * 0 the list is left unchanged. Example: tapping index 2 of [A,B,C] gives [C,A,B].
     */
    private void setAvator() {
        if (index != 0) {
            // Removing before add(0) keeps the image from being listed twice; since mImage was not
            // at 0, get(0) is still the old first image.
            images.remove(mImage);
            images.get(0).setOrderby("2");
            mImage.setOrderby("1");
            images.add(0, mImage);
            notifyDataSetChanged();
        }
        // An image with an imgurl sends SAVE_ORDERBY with its id; one without sends UPLOAD_FILE,
        // carrying its local file under temp_file and its orderby.
        if (mImage.getImgurl() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            params.put("img_id", mImage.getId());
            log_i("save orderby");
            // The task goes to the hosting activity with mImage and the tag setavator; mContext
            // must be an MMotherInfoActivity, or the cast throws.
            RequestInformation information = RequestInformation.SAVE_ORDERBY;
            ((MMotherInfoActivity) mContext).addTask(mImage, "setavator", new
                    XtomNetTask(information.
                            getTaskID(), information.getUrlPath(), params)
            {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
        } else {
            HashMap<String, String> pics = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            params.put("keytype", mImage.getKeytype());
            pics.put("temp_file", mImage.getLocalpath());
            params.put("orderby", mImage.getOrderby());
            log_i("upload file");
            RequestInformation information = RequestInformation.UPLOAD_FILE;
            ((MMotherInfoActivity) mContext).addTask(mImage, "upload", new
                    XtomNetTask(information.
                            getTaskID(), information.getUrlPath(), params, pics)
            {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
        }
    }

    /**
     * Removes mImage from the list first. It then requests removal by id for an image with an
     * imgurl, or passes a 'clear' entry with a null task otherwise.
     */
    private void delete() {
        images.remove(mImage);
        if (mImage.getImgurl() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            // keyid is the image id; keytype is fixed at "1" for this request.
            params.put("keytype", "1");
            params.put("keyid", mImage.getId());
            log_i("remove file");
            RequestInformation information = RequestInformation.REMOVE_FILE;
            ((MMotherInfoActivity) mContext).addTask(mImage, "delete", new
                    XtomNetTask(information.
                            getTaskID(), information.getUrlPath(), params)
            {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
        } else
            ((MMotherInfoActivity) mContext).addTask(mImage, "clear", null);
        // If the first image was deleted, the new first gets orderby "1" and setAvator runs with
        // index 0. That skips reordering and only sends the save or upload for it. Example:
        // deleting A from [A,B,C] leaves B first.
        if (index == 0)
            if (images.size() > 0) {
                images.get(0).setOrderby("1");
                mImage = images.get(0);
                index = 0;
                setAvator();
            }
        // Refreshes and resizes the grid in every case, since setAvator with index 0 does not
        // notify.
        notifyDataSetChanged();
    }
}
