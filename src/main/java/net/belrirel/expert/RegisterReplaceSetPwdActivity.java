/*
 * Drives the last step of signing up: the user sets a password, and a mother ("1") or expert ("2")
 * account is registered from data passed in by earlier screens. getExras reads the intent extras
 * by clienttype. The submit button sends them with the password through saveMother or saveDoctor.
 * On success the returned token is stored in mToken and sendPic uploads the avatar images one at a
 * time. Each upload success moves the head of upImages to upedImages until the queue is empty. The
 * mobile and password are then saved, and a mother is logged in while an expert is sent on to
 * EAddDiplomaActivity.
 */
package net.belrirel.expert;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.baidupush.Utils;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.Token;
import net.belrirel.model.entity.User;
import net.belrirel.mother.model.entity.MImageParcelable;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class RegisterReplaceSetPwdActivity extends BaseActivity {

    /**
     * Temporary token handed over by the earlier screens; it is sent as "temp_token" in both
     * registration requests, not as the login token.
     */
    private String token;
    /**
     * Selects the branch everywhere in this class: "1" takes the mother path and "2" the expert
     * path. With any other value, getExras reads nothing else and submit sends no request.
     */
    private String clienttype;
    private String mobile;
    /**
     * Filled from the edit text only when submit is pressed. It is then reused for login, saved to
     * shared preferences and handed to the next screen.
     */
    private String password;

    private String district;
    private String city_id;
    private String nickname;
    private String birthday;
    /**
     * Chooses which baby fields are read and sent: "1" carries the full baby profile, "2" only the
     * baby birthday, and any other value carries none.
     */
    private String sectiontype;

    private String babyname;
    private String babysex;
    private String babybirthday;
    private String babykindergargen;
    private String baby_lng;
    private String baby_lat;
    private String m_hospital;
    private String m_doctor;
    private String m_community;
    private String m_com_lat;
    private String m_com_lng;

    /**
     * Read on both paths but put into a request only by saveDoctor.
     */
    private String doctorhospitalid;

    //专家
    private String sex;
    private String hospital;
    private String dept;
    private String level;
    private String linkmobile;
    private String skills;
    private String memo;


    /**
     * Avatar images from the intent: the mother list comes from "mother_avator" and the expert
     * list from "doctor_avatar"; mImages1 holds the baby avatar and is set only when sectiontype
     * is "1".
     */
    private ArrayList<MImageParcelable> mImages;
    private ArrayList<MImageParcelable> mImages1;
    /**
     * upImages is the queue of images still to upload, and its head is the one in flight;
     * upedImages collects the images whose upload succeeded, so neither list sees the same local
     * path twice.
     */
    private ArrayList<MImageParcelable> upImages, upedImages;
    /**
     * Set from the first object of a successful registration response; sendPic and the expert
     * hand-off read its token, so they must run after that response.
     */
    private Token mToken;


    private Button left, right;
    private TextView title;
    private EditText editText;
    private Button clear, gonext;

    /**
     * Preferences file "Time", opened in private mode in onCreate and written only by login().
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_registerreplacesetpwd);
        super.onCreate(savedInstanceState);
        sp = mContext.getSharedPreferences("Time", Context.MODE_PRIVATE);

    }


    @Override
    protected boolean onKeyBack() {
        this.finish();
        return true;
    }


    @Override
    protected void getExras() {
        clienttype = mIntent.getStringExtra("clienttype");
        token = mIntent.getStringExtra("token");
        if ("1".equals(clienttype)) {
            mobile = mIntent.getStringExtra("linkmobile");

            mImages = mIntent.getParcelableArrayListExtra("mother_avator");
            nickname = mIntent.getStringExtra("nickname");
            birthday = mIntent.getStringExtra("birthday");
            district = mIntent.getStringExtra("district");
            city_id = mIntent.getStringExtra("city_id");
            m_hospital = mIntent.getStringExtra("hospital_id");
            m_doctor = mIntent.getStringExtra("doctor_id");
            m_community = mIntent.getStringExtra("community");
            m_com_lat = mIntent.getStringExtra("com_lat");
            m_com_lng = mIntent.getStringExtra("com_lng");

            doctorhospitalid = mIntent.getStringExtra("doctorhospitalid");

            sectiontype = mIntent.getStringExtra("sectiontype");
            if ("1".equals(sectiontype)) {
                mImages1 = mIntent.getParcelableArrayListExtra("baby_avatar");
                babyname = mIntent.getStringExtra("babyname");
                babysex = mIntent.getStringExtra("babysex");
                babybirthday = mIntent.getStringExtra("babybirthday");
                babykindergargen = mIntent.getStringExtra("babykindergarden");
                baby_lat = mIntent.getStringExtra("baby_lat");
                baby_lng = mIntent.getStringExtra("baby_lng");
            }
            if ("2".equals(sectiontype)) {
                babybirthday = mIntent.getStringExtra("babybirthday");
            }
        }
        if ("2".equals(clienttype)) {

            mobile = mIntent.getStringExtra("mobile");

            mImages = mIntent.getParcelableArrayListExtra("doctor_avatar");
            nickname = mIntent.getStringExtra("nickname");
            sex = mIntent.getStringExtra("doctorsex");
            // On the expert path the birthday field holds the "age" extra and district holds
            // "district_name", whereas the mother path uses "birthday" and "district".
            birthday = mIntent.getStringExtra("age");
            district = mIntent.getStringExtra("district_name");
            city_id = mIntent.getStringExtra("city_id");
            doctorhospitalid = mIntent.getStringExtra("doctorhospitalid");
            hospital = mIntent.getStringExtra("doctorhospital");
            dept = mIntent.getStringExtra("doctordept");
            level = mIntent.getStringExtra("doctorlevel");
            linkmobile = mIntent.getStringExtra("linkmobile");
            skills = mIntent.getStringExtra("doctorskills");
            memo = mIntent.getStringExtra("doctormemo");

        }
    }


    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        editText = (EditText) findViewById(R.id.edittext);
        clear = (Button) findViewById(R.id.button);
        gonext = (Button) findViewById(R.id.e_button0);

    }

    @Override
    protected void setListener() {

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The title text and the hidden right button are set here together with the listeners.
        title.setText("设置密码");
        right.setVisibility(View.INVISIBLE);

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //删除密码
                if (editText.getText().toString() != null && !"".equals(editText.getText().toString())) {
                    editText.setText("");
                }
            }
        });
        //跳转
        gonext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                password = editText.getText().toString();
                // An empty password stops here with a toast, so no request is sent; anything else
                // goes to the branch for the current clienttype.
                if (isNull(password)) {

                    XtomToastUtil.showShortToast(mContext, "请填写密码");
                } else {

                    //跳转
                    if ("1".equals(clienttype)) {
                        //妈妈数据
                        saveMother();
                    }
                    if ("2".equals(clienttype)) {
                        //专家
                        saveDoctor();
                    }

                }

            }
        });


    }

    //以下传给服务器  妈妈
    private void saveMother() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("temp_token", token);
        params.put("mobile", mobile);
        params.put("sectiontype", sectiontype);
        params.put("nickname", nickname);
        params.put("birthday", birthday);
        params.put("district_name", district);
        params.put("city_id", city_id);
        params.put("hospital_id", m_hospital);
        params.put("doctor_id", m_doctor);
        params.put("community", m_community);
        params.put("community_lat", m_com_lat);
        params.put("community_lng", m_com_lng);

        if ("1".equals(sectiontype)) {
            params.put("babyname", babyname);
            // Turns the displayed sex label into the server code: the first label gives "1" and
            // the second gives "2". Any other value leaves "babysex" out of the form.
            if ("小王子".equals(babysex)) {
                params.put("babysex", "1");
            }
            if ("小公主".equals(babysex)) {
                params.put("babysex", "2");
            }

            params.put("babybirthday", babybirthday);
            params.put("kindergarten", babykindergargen);
            params.put("kindergarten_lng", baby_lng);
            params.put("kindergarten_lat", baby_lat);

        }
        if ("2".equals(sectiontype)) {
            params.put("babybirthday", babybirthday);
        }
        params.put("password", password);
        RequestInformation information = RequestInformation.M_SAVE240;
        // The request runs under the M_SAVE240 task id. Its JSON reply is parsed into an MResult
        // of Token and handled in callBackForGetDataSuccess.
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<Token>(jsonObject) {
                    @Override
                    public Token parse(JSONObject jsonObject) throws DataParseException {
                        return new Token(jsonObject);
                    }
                };
            }
        });
    }

    //   以下传给服务器  专家
    private void saveDoctor() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("temp_token", token);
        params.put("clienttype", clienttype);
        params.put("mobile", mobile);
        params.put("district_name", district);
        params.put("city_id", city_id);
        params.put("doctorhospitalid", doctorhospitalid);
        params.put("doctordept", dept);
        params.put("doctorlevel", level);
        params.put("linkmobile", linkmobile);
        params.put("doctorskills", skills);
        params.put("doctormemo", memo);

        params.put("nickname", nickname);
        params.put("doctorsex", sex);
        // "age" is always sent as the fixed string "10". The value read from the "age" extra sits
        // in birthday and is not used in this form.
        params.put("age", "10");
        params.put("doctorhospital", hospital);

        params.put("password", password);
        RequestInformation information = RequestInformation.E_SAVE240;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // Logs the raw registration reply before it is parsed.
                log_w("zhuce-->" + jsonObject);
                return new MResult<Token>(jsonObject) {
                    @Override
                    public Token parse(JSONObject jsonObject) throws DataParseException {
                        return new Token(jsonObject);
                    }
                };
            }
        });
    }

    /**
     * Creates both queues on first use and queues any avatar not already queued or uploaded. It
     * then uploads only the head of upImages, and later heads are sent from the upload callback.
     * If nothing is queued, no request is made.
     */
    private void sendPic() {
        if (upedImages == null) {
            upedImages = new ArrayList<MImageParcelable>();
        }
        if (upImages == null) {
            upImages = new ArrayList<MImageParcelable>();
        }
        addup(mImages);
        // The baby avatar list is optional and is added after the parent avatar, so the parent
        // image uploads first.
        if (mImages1 != null) {
            if (mImages1.size() > 0) {
                addup(mImages1);
            }
        }
        if (upImages.size() > 0) {
            HashMap<String, String> pics = new HashMap<String, String>();
            HashMap<String, String> params = new HashMap<String, String>();
            // Authenticates the upload with the token from the registration reply, not with the
            // temporary token.
            params.put("token", mToken.getToken());
            params.put("keytype", upImages.get(0).getKeytype());
            // The local file goes in the separate files map under "temp_file", while keytype and
            // orderby travel as ordinary form fields.
            pics.put("temp_file", upImages.get(0).getLocalpath());
            params.put("orderby", upImages.get(0).getOrderby());
            RequestInformation information = RequestInformation.UPLOAD_FILE;
            getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, pics) {

                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
        }
    }

    /**
     * An image may be queued only if its local path matches no entry in upImages or upedImages.
     * The match is by exact string equality of paths, not by object identity.
     */
    private boolean isCanUpload(MImageParcelable mImage) {

        for (MImageParcelable upImage : upImages) {
            if (upImage.getLocalpath().equals(mImage.getLocalpath())) {
                return false;
            }
        }
        for (MImageParcelable upedImage : upedImages) {
            if (upedImage.getLocalpath().equals(mImage.getLocalpath())) {
                return false;
            }
        }
        return true;

    }

    private void addup(ArrayList<MImageParcelable> mImages) {
        // Filters the given list through isCanUpload, so calling sendPic again after each upload
        // re-adds nothing already handled.
        for (MImageParcelable mImage : mImages) {
            if (isCanUpload(mImage)) {
                upImages.add(mImage);
            }
        }
    }


    @Override
    protected void callBackForGetDataSuccess(int taskID, Object result) {
        switch (taskID) {

            // 妈妈注册保存
            case TaskConstant.M_SAVE240:
                @SuppressWarnings("unchecked")
                MResult<Token> base = (MResult<Token>) result;
                switch (base.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS: {
                        // Keeps the first token object of the reply and starts the avatar uploads
                        // with it.
                        mToken = base.getObjects().get(0);
                        sendPic();
                    }

                    break;
                    case ServiceConstant.STATUS_FAILED: {
                        XtomToastUtil.showShortToast(mContext, base.getMsg());
                    }
                    break;
                    default: {
                    }
                    break;

                }
                break;

            // 专家注册保存
            case TaskConstant.E_SAVE240:

                @SuppressWarnings("unchecked")
                MResult<Token> base_doctor = (MResult<Token>) result;
                switch (base_doctor.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS:
                        mToken = base_doctor.getObjects().get(0);
                        sendPic();
                        // The expert path also opens a progress dialog with no message after
                        // starting the upload.
                        XtomProcessDialog.show(mContext, null);
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, base_doctor.getMsg());
                        break;
                    default:

                        break;
                }
                break;
            // 上传头像
            case TaskConstant.UPLOAD_FILE:
                BaseResult baseResult = (BaseResult) result;
                switch (baseResult.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS: {
                        // Moves the finished image from the queue to the done list. With two
                        // images, for example, the first success leaves one queued and calls
                        // sendPic. The second success empties the queue and runs the finishing
                        // branch.
                        upedImages.add(upImages.get(0));
                        upImages.remove(0);
                        if (upImages.size() == 0) {
                            XtomProcessDialog.cancel();
                            //跳转 保持
                            XtomSharedPreferencesUtil.save(mContext, "mobile", mobile);
                            XtomSharedPreferencesUtil.save(mContext, "password", password);

                            // A mother is logged in and this handler returns. An expert opens the
                            // diploma screen with the new token, mobile and password, and this
                            // screen is not finished.
                            if ("1".equals(clienttype)) {
                                //妈妈
                                login();
                                return;
                            } else {
                                //专家
                                Intent it = new Intent(mContext, EAddDiplomaActivity.class);
                                it.putExtra("token", mToken.getToken());
                                it.putExtra("mobile", mobile);
                                it.putExtra("password", password);
                                startActivity(it);
                            }


                        } else {
                            sendPic();
                        }
                    }
                    break;
                    // A failed upload shows the server message and leaves the image at the head of
                    // the queue, and no further upload is sent from here.
                    case ServiceConstant.STATUS_FAILED: {
                        String mesg = baseResult.getMsg();
                        XtomToastUtil.showShortToast(mContext, mesg);
                    }
                    break;
                    default: {
                    }
                    break;
                }
                break;


            // 登录
            case TaskConstant.LOGIN:
                @SuppressWarnings("unchecked")
                MResult<User> baseResult_login = (MResult<User>) result;
                switch (baseResult_login.getStatus()) {
                    // A successful login has no action in this handler; only a failure shows a
                    // message.
                    case ServiceConstant.STATUS_SUCCESS: {
                    }
                    break;
                    case ServiceConstant.STATUS_FAILED: {
                        XtomToastUtil.showShortToast(mContext, baseResult_login.getMsg());
                    }
                    break;
                    default: {
                    }
                    break;
                }
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
                                            BaseResult result) {

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }


    /**
     * Records this screen and the current time, formatted "yyyy-MM-dd HH:mm:ss", in the "Time"
     * preferences, then logs in with the saved mobile and password plus device details.
     */
    private void login() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sp.edit().putString("location_RegisterReplaceSetPwdActivity", "RegisterReplaceSetPwdActivity").commit();
        sp.edit().putString("time_RegisterReplaceSetPwdActivity",
                sdf.format(new Date(System.currentTimeMillis()))).commit();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("devicetype", "2");
        params.put("store_name", "应用宝");
        params.put("appfrom", ServiceConstant.APPFROM);
        params.put("mobile_type", Build.MODEL);
        String userid = Utils.getuid(mContext);
        String channelid = Utils.getcid(mContext);
        // Blank push ids are replaced by fixed fallbacks: a placeholder word for deviceid and "0"
        // for channel_id.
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
        // Falls back to "1.0" when the app's version name cannot be looked up.
        String lastloginversion = "1.0";
        try {
            lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put("lastloginversion", lastloginversion);
        RequestInformation information = RequestInformation.LOGIN;
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), params) {

            @Override
            public Object parse(JSONObject jsonObject)
                    throws DataParseException {
                // The login reply is parsed into an MResult of User and comes back under the LOGIN
                // task id.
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


    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.M_SAVE240: {
                XtomProcessDialog.show(mContext, "正在保存信息");
            }
            break;
            case TaskConstant.E_SAVE240: {
                XtomProcessDialog.show(mContext, "正在保存信息");
            }
            break;
            case TaskConstant.UPLOAD_FILE: {
                XtomProcessDialog.show(mContext, "正在保存头像");
            }
            break;
            default:
                break;

        }

    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.M_SAVE240: {
                XtomProcessDialog.cancel();
            }
            break;
            case TaskConstant.E_SAVE240: {
                XtomProcessDialog.cancel();
            }
            break;
            case TaskConstant.UPLOAD_FILE: {
                XtomProcessDialog.cancel();
            }
            break;
            default:
                break;

        }
    }

}
