/*
 * Shows a two-item dialog that lets the user pick a picture from the gallery or take one with the
 * camera, and starts the chosen activity for a result with a request code that depends on which
 * show method opened the dialog. show_b and show_m differ only in those request codes. Each
 * builder is cached in a static field together with its activity, but both fields are cleared
 * right after show(), so each call builds a fresh builder. camera() writes its generated file name
 * to the public static imagenamebycamera, which stays there until the next camera() call replaces
 * it.
 */
package net.belrirel.mother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.belrirel.R;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * 弹出框类，选择图片方式
 * 
 */
public class AlertImageWay {
    
    /**
     * Extension appended to each generated camera file name.
     */
    private final static String IMAGE_TYPE = ".jpg";
    /**
     * Holds only the file name; the directory comes from XtomFileUtil.getTempFileDir when camera()
     * builds the output file.
     */
    public static String imagenamebycamera; // 拍照时图片的文件名
    /**
     * Each builder is held together with the activity it was built for only until its dialog is
     * shown; both are then cleared so no finished activity stays referenced.
     */
    private static AlertDialog.Builder mBuilder_m = null , mBuilder_b = null;
    private static Activity mActivity_m ,mActivity_b;

    public static void show_b(final Activity activity) {

        // Because both fields are nulled after every show(), this condition is true on each call
        // and a new builder is always made.
        if (mBuilder_b == null || activity != mActivity_b) {
            mActivity_b = activity;
            mBuilder_b = new AlertDialog.Builder(activity);
            mBuilder_b.setTitle(R.string.m_addpic);
            // Item 0 of the m_selectpicture array opens the album and item 1 the camera; any other
            // index does nothing.
            mBuilder_b.setItems(R.array.m_selectpicture,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                // Uses the activity parameter, since the static fields are
                                // cleared once the dialog is shown.
                                AlertImageWay.album(activity, R.id.M_ALBUM_B);
                                break;
                            case 1:
                                AlertImageWay.camera(activity, R.id.M_CAMERA_B);
                                break;

                            default:
                                break;
                            }
                        }
                    });
        }

        // show() creates the dialog; the static references are then cleared.
        mBuilder_b.show();
        mBuilder_b = null;
        mActivity_b = null;
    }
    
    /**
     * Works exactly like show_b, but passes M_ALBUM_M and M_CAMERA_M, so results from the two
     * dialogs come back with different request codes.
     */
    public static void show_m(final Activity activity) {

        if (mBuilder_m == null || activity != mActivity_m) {
            mActivity_m = activity;
            mBuilder_m = new AlertDialog.Builder(activity);
            mBuilder_m.setTitle(R.string.m_addpic);
            mBuilder_m.setItems(R.array.m_selectpicture,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                AlertImageWay.album(activity, R.id.M_ALBUM_M);
                                break;
                            case 1:
                                AlertImageWay.camera(activity, R.id.M_CAMERA_M);
                                break;

                            default:
                                break;
                            }
                        }
                    });
        }

        mBuilder_m.show();
        mBuilder_m = null;
        mActivity_m = null;
    }

    /**
     * 去相册选择图片
     * 
     * @param activity
     */
    public static void album(Activity activity , int requestCode) {
        // ACTION_PICK on the external images content URI lets the user choose an existing image,
        // and the choice returns to the activity's result callback under requestCode.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 通过摄像头拍照
     */
    public static void camera(Activity activity , int requestCode) {
        // The name is generated before the intent is built, so the static field names the exact
        // file the camera is asked to write.
        imagenamebycamera = XtomBaseUtil.getFileName() + IMAGE_TYPE;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String path = XtomFileUtil.getTempFileDir(activity);
        File dir = new File(path);
        // mkdir creates only the last level of the path.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, imagenamebycamera);
        Uri uri = Uri.fromFile(file);
        // EXTRA_OUTPUT asks the camera app to save the full image to this file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
