/*
 * Collects a new mother's profile (avatar images, nickname, and either a baby birthday or a due
 * date chosen by a radio group), then registers it, uploads the avatars and logs in. Text fields
 * are filled by launching MSetInfoInputActivity with the button id as request code, and avatars
 * come from the album or camera through a crop step whose output path lands in temppath and then
 * in mImages. The submit button validates and calls saveMother; callBackForServerSuccess then
 * chains the steps: registration success stores mToken and starts sendPic, and each upload success
 * sends the next queued image until the queue is empty. After the last upload it saves mobile and
 * password to preferences and calls login, whose success caches the user and opens
 * BothMainActivity.
 */
package net.belrirel.mother;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.YYZJApplication;
import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Token;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.AvatorReplaceAdapter;
import net.belrirel.mother.model.entity.MImageParcelable;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomHttpUtil;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 完善妈妈信息
 */
public class MRegisterStepOneActivity extends BaseActivity {
    private Button button, left, right;
    private TextView title, mt_name,ct_birth,mt_ycq;
    private GridView mGridView;
    private AvatorReplaceAdapter mAvatorAdapter;
    /**
     * Every avatar shown in the grid, in display order; the adapter is pointed at this list
     * through setimgs.
     */
    private ArrayList<MImageParcelable> mImages;
    /**
     * Queue of images still to upload; only its head is sent, and each upload reply removes that
     * head.
     */
    private ArrayList<MImageParcelable> upImages;
    /**
     * Images whose upload reply has arrived; together with upImages it keeps sendPic from queuing
     * the same path twice.
     */
    private ArrayList<MImageParcelable> upedImages;
    /**
     * Path of the newest crop output file, assigned by getTempFile each time a crop is started and
     * read when the crop result returns.
     */
    private String temppath;
    private String imagepath;
    private RadioGroup mRadioGroup;
    /**
     * "1", "2" or "3", matching radiobutton_0, _1 and _2; it selects which date, if any, is
     * required and sent.
     */
    private String sectiontype = "1";
    private View mView0, mView1;
    private Button mb_name,cb_birth,mb_ycq;
    private String nickname;
    private String linkmobile;
    /**
     * Temporary token received through the intent and sent as temp_token at registration; mToken
     * replaces it for uploads.
     */
    private String token;
    private String password;
    private Token mToken;
    private String babybirthday;//宝宝生日或预产期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the restore branch below uses mt_name and
        // mAvatorAdapter, which findView and setListener assign, so those must already have run by
        // that point.
        setContentView(R.layout.m_activity_registerstep1);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            nickname = savedInstanceState.getString("nickname");
            linkmobile = savedInstanceState.getString("linkmobile");
            token = savedInstanceState.getString("token");
            temppath = savedInstanceState.getString("temppath");
            imagepath = savedInstanceState.getString("imagepath");
            String sessionID = savedInstanceState.getString("sessionID");
            if (!isNull(sessionID)) {
                // The saved HTTP session id is put back so requests after a process restart
                // continue the same server session.
                XtomHttpUtil.sessionID = sessionID;
            }
            // This replaces the list created in setListener, so the adapter must be given the
            // restored list through setimgs below or it keeps showing the empty one.
            mImages = savedInstanceState.getParcelableArrayList("mImages");

            setdata(nickname, mt_name);
            if (mImages != null && mImages.size() > 0) {
                log_w("mImages.size() =" + mImages.size());
                mAvatorAdapter.setimgs(mImages);
                mAvatorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("nickname", nickname);
        outState.putString("linkmobile", linkmobile);
        outState.putString("token", token);
        if (!isNull(temppath)) {
            outState.putString("temppath", temppath);
        }
        if (!isNull(imagepath)) {
            outState.putString("imagepath", imagepath);
        }
        // The session id is saved unconditionally, alongside the profile fields, so onCreate can
        // restore it.
        outState.putString("sessionID", XtomHttpUtil.sessionID);
        if (mImages != null) {
            log_w("onSaveInstanceState mImages  size=" + mImages.size());
            outState.putParcelableArrayList("mImages", mImages);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The camera image path and every crop output are created under the XtomFileUtil temp
        // directory.
        XtomFileUtil.deleteTempFile(mContext);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true reports the back key as handled after closing the screen.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        mGridView = (GridView) findViewById(R.id.gridview);
        mt_name = (TextView) findViewById(R.id.m_textview_0);
        mb_name = (Button) findViewById(R.id.m_button_0);
        button = (Button) findViewById(R.id.button);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mView0 = findViewById(R.id.m_layout_0);
        mView1 = findViewById(R.id.m_layout_1);
        cb_birth=(Button) findViewById(R.id.m_button_5);
        ct_birth=(TextView) findViewById(R.id.m_textview_5);
        mt_ycq=(TextView) findViewById(R.id.m_textview_6);
        mb_ycq=(Button) findViewById(R.id.m_button_6);
    }

    @Override
    protected void getExras() {
        token = mIntent.getStringExtra("token");
        linkmobile = mIntent.getStringExtra("linkmobile");
        password = mIntent.getStringExtra("password");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.m_setmotherinfo);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setVisibility(View.INVISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failing one is shown; for
                // sectiontype "3" no date is needed, so images and a nickname are enough.
                if (mImages.size()==0) {
                    XtomToastUtil.showShortToast(mContext, "请至少上传一张妈咪头像");
                } else if (isNull(nickname)) {
                    XtomToastUtil.showShortToast(mContext, "请填写妈咪昵称");
                } else if("1".equals(sectiontype)&&isNull(babybirthday)){
                    XtomToastUtil.showShortToast(mContext, "请填写宝宝生日");
                }else if ("2".equals(sectiontype)&&isNull(babybirthday)) {
                    XtomToastUtil.showShortToast(mContext, "请填写预产期");
                } else {
                    saveMother();
                }
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the date on every type change means a birthday picked under one type is
                // never sent as a due date; switching from birthday to due date forces a new
                // entry.
                babybirthday = null;
                ct_birth.setText("");
                mt_ycq.setText("");
                switch (checkedId) {
                case R.id.radiobutton_0:
                    mView0.setVisibility(View.VISIBLE);
                    mView1.setVisibility(View.GONE);
                    sectiontype = "1";
                    break;
                case R.id.radiobutton_1:
                    mView0.setVisibility(View.GONE);
                    mView1.setVisibility(View.VISIBLE);
                    sectiontype = "2";
                    break;
                case R.id.radiobutton_2:
                    mView0.setVisibility(View.GONE);
                    mView1.setVisibility(View.GONE);
                    sectiontype = "3";
                    break;
                default:
                    break;
                }
            }
        });
        setListener(mb_name);
        setListener(cb_birth);
        setListener(mb_ycq);

        // The list and adapter are created here, after the views exist; the submit handler and
        // onActivityResult both depend on mImages being non-null.
        mImages = new ArrayList<MImageParcelable>();
        mAvatorAdapter = new AvatorReplaceAdapter(mContext, mImages, mGridView);
        mGridView.setAdapter(mAvatorAdapter);
    }
    /**
     * One listener serves all three buttons; each button's id is passed to goNext as the request
     * code, and onActivityResult uses that same id to decide which field receives the returned
     * value.
     */
    private void setListener(Button bt){
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.m_button_0:
                    goNext("妈咪昵称", R.id.m_button_0);
                    break;
                case R.id.m_button_5:
                    goNext("宝宝生日", R.id.m_button_5);
                    break;
                case R.id.m_button_6:
                    goNext("预产期", R.id.m_button_6);
                    break;
                default:
                    break;
                }
            }
        });
    }
    

    /**
     * 保存注册 妈妈
     */
    private void saveMother() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("temp_token", token);
        params.put("mobile", linkmobile);
        params.put("sectiontype", sectiontype);
        params.put("nickname", nickname);
        // The date is sent only for types "1" and "2", so type "3" registrations carry no
        // babybirthday key.
        if("1".equals(sectiontype)||"2".equals(sectiontype))
        params.put("babybirthday", babybirthday);//宝宝出生 预产期
        params.put("password", password);
        RequestInformation information = RequestInformation.M_SAVE240;
        // The reply is parsed into an MResult of Token objects and handled under
        // TaskConstant.M_SAVE240 in callBackForServerSuccess, which starts the avatar uploads.
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<Token>(jsonObject) {
                    @Override
                    public Token parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new Token(jsonObject);
                    }
                };
            }
        });
    }

    /**
     * 登录环信服务器
     */
    public void loginHuanXin(String name, String psw) {
        // The cast requires that the manifest's application class is YYZJApplication.
        YYZJApplication application = (YYZJApplication) getApplication();
        application.loginHuanXin(name, psw);
    }

    /**
     * 跳到信息填写页面
     */
    private void goNext(String name, int requestCode) {
        // The label tells the input screen which field is being edited; its reply must carry the
        // value in the "backdata" extra.
        Intent it = new Intent(mContext, MSetInfoInputActivity.class);
        it.putExtra("name", name);
        it.putExtra("token", token);
        it.putExtra("requestCode", requestCode);
        startActivityForResult(it, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, including the call to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Album and camera results with the plain request codes lead to a crop whose result
            // appends a new image; the codes ending in _1 lead to a crop that replaces the image
            // at the adapter's selected index.
            case R.id.M_ALBUM_M:
                album(R.id.M_EIDTPIC_M, data);
                break;
            case R.id.M_CAMERA_M:
                camera(R.id.M_EIDTPIC_M);
                break;
            case R.id.M_EIDTPIC_M:
                // 裁剪完成，添加图片
                if (!isNull(temppath)) {
                    // Only the first image in the list gets "1" as its third argument; every later
                    // one gets "2".
                    if (mImages.size() == 0) {
                        mImages.add(new MImageParcelable(temppath, "1", "1"));
                    } else {
                        mImages.add(new MImageParcelable(temppath, "1", "2"));
                    }
                    mAvatorAdapter.setimgs(mImages);
                    mAvatorAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.M_ALBUM_M_1:
                album(R.id.M_EIDTPIC_M_1, data);
                break;
            case R.id.M_CAMERA_M_1:
                camera(R.id.M_EIDTPIC_M_1);
                break;
            case R.id.M_EIDTPIC_M_1:
                // 裁剪完成，替换选中位置的图片
                if (!isNull(temppath)) {
                    // Removing and inserting at the same index keeps the other images in place;
                    // the third argument follows the same first-or-later rule as when adding.
                    mImages.remove(mAvatorAdapter.index);
                    if (mAvatorAdapter.index == 0) {
                        mImages.add(mAvatorAdapter.index, new MImageParcelable(
                                temppath, "1", "1"));
                    } else {
                        mImages.add(mAvatorAdapter.index, new MImageParcelable(
                                temppath, "1", "2"));
                    }
                    mAvatorAdapter.setimgs(mImages);
                    mAvatorAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.m_button_0:
                // The returned nickname is shown right-aligned and kept for registration.
                nickname = data.getStringExtra("backdata");
                setdata(nickname, mt_name);

                break;
            case R.id.m_button_5:
                babybirthday = data.getStringExtra("backdata");
                setdata(babybirthday, ct_birth);
                // 追加当前时分秒
                babybirthday+=XtomTimeUtil.getCurrentTime(" HH:mm:ss");
                break;
            case R.id.m_button_6:
                babybirthday = data.getStringExtra("backdata");
                setdata(babybirthday, mt_ycq);
                // 追加当前时分秒
                babybirthday+=XtomTimeUtil.getCurrentTime(" HH:mm:ss");
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void camera(int requestCode) {
        // The crop is started on a fixed file name inside the temp directory, so whatever captured
        // the camera photo must have written to that same path.
        imagepath = XtomFileUtil.getTempFileDir(mContext)
                + AlertImageWay.imagenamebycamera;
        editImage(imagepath, requestCode, 0, 0);
    }

    /**
     * 
     * 从相册获得图片，根据不同版本 获得不同的图片路径
     * 
     * @param requestCode
     * @param data
     */
    @SuppressLint("InlinedApi")
    private void album(int requestCode, Intent data) {
        if (data != null) {// 判断返回值是否为null ，防止程序因data为空而crash
            Uri originalUri = data.getData(); // 获得图片uri

            // 从相册获得图片的最终显示路径
            String imagepath = "";
            String[] proj = null;
            // On API 16 and later the width and height columns are also read so the crop size can
            // follow the photo; older versions crop to the default size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 设置图片属性
                proj = new String[] { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT };

                Cursor cursor = getContentResolver().query(originalUri, proj,
                        null, null, null);

                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int column_width_upright = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                int column_height_upright = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);

                // Only the first row is read, since the URI names a single picked image.
                cursor.moveToFirst();
                imagepath = cursor.getString(column_index);// 绝对路径
                int w = cursor.getInt(column_width_upright);
                int h = cursor.getInt(column_height_upright);
                editImage(imagepath, requestCode, w, h);
            } else {
                proj = new String[] { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(originalUri, proj,
                        null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagepath = cursor.getString(column_index);// 绝对路径
                editImage(imagepath, requestCode, 0, 0);
            }

        }
    }

    /**
     * 编辑图片
     * 
     * @param path
     * @param requestCode
     */
    private void editImage(String path, int requestCode, int w, int h) {
        // A null path, for example when the media store has no file path for the picked image,
        // ends the flow without starting a crop.
        if (path == null) {
            return;
        }
        File file = new File(path);
        startPhotoZoom(Uri.fromFile(file), requestCode, w, h);
    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     * @param requestCode
     */
    private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        // getTempUri creates a new empty file and sets temppath as a side effect, so when the crop
        // returns, temppath names the file the crop wrote.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());// 输入输出图片格式
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");// 设置是否可裁剪
        intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例
        intent.putExtra("aspectY", 1); // 1：1
        // The square output side is the photo's shorter side capped at 640: 480x800 gives 480,
        // 1200x900 gives 640, and an unknown size of 0 also gives 640.
        if (w != 0 && h != 0) {
            int small = w > h ? h : w;
            if (small < 640) {
                intent.putExtra("outputX", small); // outputX outputY
                                                   // 是裁剪后的结果大小
                intent.putExtra("outputY", small);
            } else {
                intent.putExtra("outputX", 640); // outputX outputY
                                                 // 是裁剪后的结果大小
                intent.putExtra("outputY", 640);
            }
        } else {
            intent.putExtra("outputX", 640); // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputY", 640);
        }
        intent.putExtra("scale", true);// 设置是否缩放
        intent.putExtra("scaleUpIfNeeded", true);
        // Since no bitmap comes back in the result intent, the image is read later from temppath.
        intent.putExtra("return-data", false); // true: 是以 Bitmap 形式返回数据 ，
        // false：不返回数据，但可以指定将图片保存的路径(适合于大图)
        startActivityForResult(intent, requestCode);
    }

    /**
     * 获得裁剪图片保存临时文件 Uri
     * 
     * @return
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * 获得裁剪图片保存临时文件
     * 
     * @return
     */

    private File getTempFile() {
        String savedir = XtomFileUtil.getTempFileDir(mContext); // 获得图片保存路径
        File dir = new File(savedir); // 创建 file
        if (!dir.exists()) {
            // Only the last directory level is created; mkdir fails if a parent is missing.
            dir.mkdir(); // directory is not exists
        }
        // XtomBaseUtil.getFileName supplies a new name on each call, so every crop writes to its
        // own file and earlier avatars keep their files.
        temppath = savedir + XtomBaseUtil.getFileName() + ".jpg"; // 文件路径、 文件名
        File file = new File(temppath);
        try {
            // A failed createNewFile is ignored and the File is returned anyway, leaving the crop
            // tool to write to the path itself.
            file.createNewFile(); // 新建文件
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * 显示数据并右对齐
     * 
     * @param data
     * @param tv
     */
    private void setdata(String data, TextView tv) {
        tv.setText(data);
        // Right alignment is applied each time a value is shown, so restored and newly entered
        // values look the same.
        tv.setGravity(Gravity.RIGHT);
    }

    @Override
    protected void callBeforeDataBack(int taskID) {
    }

    @Override
    protected void callAfterDataBack(int taskID) {
    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
        // 登录
        case TaskConstant.LOGIN:
            MResult<User> baseResult_login = (MResult<User>) result;
            switch (baseResult_login.getStatus()) {
            case ServiceConstant.STATUS_FAILED:
                XtomToastUtil.showShortToast(mContext,
                        baseResult_login.getMsg());
                break;
            case ServiceConstant.STATUS_SUCCESS:
                // The first object returned is taken as the logged-in user and cached in SysCache;
                // the id and easemob_pwd passed on below are read back from that cache.
                User user = baseResult_login.getObjects().get(0);
                SysCache.setUser(user);
                XtomActivityManager.finishAll();// 结束之前所有界面，放在startActivity之前
                // 获取环信id并登录
                loginHuanXin(SysCache.getUser().getId(), SysCache.getUser()
                        .getEasemob_pwd());

                Intent it = new Intent(mContext, BothMainActivity.class);
                startActivity(it);
                finish();
                break;
            default:
                break;
            }
            break;
        case TaskConstant.UPLOAD_FILE:// 上传图片，返回
            // The head of the queue is moved to upedImages before the status is checked, so a
            // failed upload counts as handled and is not queued again by addup; failure shows the
            // message and sends nothing further.
            upedImages.add(upImages.get(0));
            upImages.remove(0);
            switch (result.getStatus()) {
            case ServiceConstant.STATUS_FAILED:
                XtomToastUtil.showShortToast(mContext,
                        result.getMsg());
                break;
            case ServiceConstant.STATUS_SUCCESS:
                // With three avatars, the first reply leaves two queued and sends the next, the
                // second leaves one, and the third empties the queue, which closes the progress
                // dialog, stores the credentials and logs in.
                if (upImages.size() == 0) {
                    XtomProcessDialog.cancel();
                    XtomSharedPreferencesUtil.save(mContext, "mobile",
                            linkmobile);
                    XtomSharedPreferencesUtil.save(mContext, "password",
                            password);
                    login();
                } else {
                    sendPic();
                }
                break;
            default:
                break;
            }
            break;
        // 注册
        case TaskConstant.M_SAVE240:
            MResult<Token> base = (MResult<Token>) result;
            switch (base.getStatus()) {
            case ServiceConstant.STATUS_FAILED:
                XtomToastUtil.showShortToast(mContext, base.getMsg());
                break;
            case ServiceConstant.STATUS_SUCCESS:
                // The first returned token is kept; sendPic sends it with every upload, so it must
                // be set before the first sendPic call.
                mToken = base.getObjects().get(0);
                sendPic();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
    }

    /**
     * 上传图片
     */
    private void sendPic() {
        // The lists are created lazily on the first upload so later calls keep what has already
        // been queued and sent.
        if (upedImages == null) {
            upedImages = new ArrayList<MImageParcelable>();
        }
        if (upImages == null) {
            upImages = new ArrayList<MImageParcelable>();
        }
        // Each call re-scans mImages, but addup skips paths already queued or sent, so calling
        // sendPic after every reply does not duplicate work.
        addup(mImages);

        // Only one file is sent per call; the reply under TaskConstant.UPLOAD_FILE decides whether
        // to send the next.
        if (upImages.size() > 0) {
            HashMap<String, String> pics = new HashMap<String, String>();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mToken.getToken());
            params.put("keytype", upImages.get(0).getKeytype());
            // The local file goes in the file map under "temp_file" while keytype and orderby come
            // from the same image's fields.
            pics.put("temp_file", upImages.get(0).getLocalpath());
            params.put("orderby", upImages.get(0).getOrderby());
            RequestInformation information = RequestInformation.UPLOAD_FILE;
            getDataFromServer(new XtomNetTask(information.getTaskID(),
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
     * 图片是否还需要上传（不在待传和已传列表中）
     * 
     * @param mImage
     * @return
     */
    private boolean isCanUpload(MImageParcelable mImage) {
        // Images are matched by local path, so two entries with the same path upload only once.
        for (MImageParcelable upImage : upImages) {
            if (upImage.getLocalpath().equals(mImage.getLocalpath()))
                return false;
        }
        for (MImageParcelable upedImage : upedImages) {
            if (upedImage.getLocalpath().equals(mImage.getLocalpath()))
                return false;
        }
        return true;

    }

    private void addup(ArrayList<MImageParcelable> images) {
        // Order of mImages is preserved in the queue, so avatars upload in grid order.
        for (MImageParcelable image : images) {
            if (isCanUpload(image)) {
                upImages.add(image);
            }
        }
    }

    /**
     * 登录
     */
    private void login() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", linkmobile);
        params.put("password", password);
        // devicetype, appfrom and store_name are fixed values sent on every login from this
        // screen.
        params.put("devicetype", 2 + "");
        params.put("store_name", "应用宝");
        params.put("appfrom", 1 + "");
        params.put("mobile_type", android.os.Build.MODEL);

        String userid = Utils.getuid(mContext);
        String channelid = Utils.getcid(mContext);
        // When the push Utils has no user id the literal "无" is sent, and a missing channel id is
        // sent as "0", so both keys are always present.
        if (isNull(userid)) {
            params.put("deviceid", "无");
        } else {
            params.put("deviceid", userid);
        }
        if (isNull(channelid)) {
            params.put("channel_id", "0");
        } else {
            params.put("channel_id", channelid);
        }
        // "1.0" is sent if looking up the installed version name throws NameNotFoundException.
        String lastloginversion = "1.0";
        try {
            lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
        } catch (PackageManager.NameNotFoundException e) {

        }
        params.put("lastloginversion", lastloginversion);
        RequestInformation information = RequestInformation.LOGIN;
        // The reply is parsed into an MResult of User objects and handled under TaskConstant.LOGIN
        // in callBackForServerSuccess.
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<User>(jsonObject) {
                    @Override
                    public User parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new User(jsonObject);
                    }
                };
            }
        });
    }
}
