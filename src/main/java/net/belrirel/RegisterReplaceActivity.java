/*
 * Drives a phone-number registration screen through three server round trips. The get-code button
 * checks the number against the mobile pattern and sends VERIFY_USER. Only a failed reply with
 * error code 107 goes on to goNext, which sets keytype, and then to getCode, which updates the
 * countdown and sends GET_CODE. The next button needs the agreement box ticked, a six-character
 * code and a password before it sends VERIFY_CODE with the stored mobile. A successful check with
 * type "注册" and kind "1" opens MRegisterStepOneActivity with the temporary token, mobile and
 * password, and a progress dialog covers each of the three requests.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.TempToken;
import net.belrirel.model.entity.Token;
import net.belrirel.mother.MRegisterStepOneActivity;
import net.belrirel.util.Timedown;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class RegisterReplaceActivity extends BaseActivity {

    private EditText editText;
    private Button clear;
    private Button gonext;
    private CheckBox checkBox;
    private TextView mTextView1;
    private TextView second;
    private Button  mButton;
    private EditText mEditText;
    private TextView m_inforText;
    private Button left ;
    private Button right;
    private TextView title;
    /**
     * keytype is "1" for a phone number or "2" for an e-mail address. goNext sets it and getCode
     * sends it; when goNext rejects the input, it keeps its earlier value, which is null at first.
     */
    private String keytype;
    /**
     * Taken from the "kind" extra. "1" shows the registration tip and, together with type "注册",
     * allows the hand-off to the next registration step.
     */
    private String client_kind;
    private String type;
    /**
     * Chooses between Timedown.timeDown and Timedown.setView in getCode. Because the field is
     * static, every instance of this screen shares it, and once set to false it stays false for
     * the rest of the process unless other code resets it.
     */
    public  static boolean isFirt = true;
    /**
     * Set from the input field by the get-code button and by goNext. The next button sends this
     * stored value rather than re-reading the input, so the code is checked against the last
     * number the get-code flow read.
     */
    private String mobile;
    /**
     * Captured only when the next button passes its checks, and forwarded to the next step only
     * after a successful code check.
     */
    private String password;
    /**
     * Parsed from a successful VERIFY_CODE reply; its temp token becomes the "token" extra for the
     * next step.
     */
    private TempToken mTempToken ;
    private EditText et_pwd;
    private TextView mTextView;
    private Button btn_cle_pwd;
    private Token mToken;
    private String mobile_old;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass setup runs, so any view lookups made from there
        // find this screen's views.
        setContentView(R.layout.activity_registerreplace);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true reports the back key as handled after closing the screen.
        finish();
        return true;
    }

    @Override
    protected void getExras() {
        // Either extra may be absent and leave its field null. The later checks call equals on the
        // literal, so a null value simply fails them.
        client_kind = mIntent.getStringExtra("kind");
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        editText = (EditText) findViewById(R.id.edittext);
        clear = (Button) findViewById(R.id.button);

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        mTextView1 = (TextView) findViewById(R.id.e_textview2);
        gonext = (Button) findViewById(R.id.e_button0);

        m_inforText = (TextView) findViewById(R.id.e_textview1);

        mEditText = (EditText) findViewById(R.id.edittext1);
        mTextView = (TextView) findViewById(R.id.textview);
        mButton = (Button) findViewById(R.id.button_get);
        second = (TextView) findViewById(R.id.second);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_cle_pwd = (Button) findViewById(R.id.button_cancle);



    }

    @Override
    protected void setListener() {

        // The left title button is restyled as a login link that replaces this screen with the
        // login screen.
        left.setBackgroundResource(R.drawable.bt_title_right);
        left.setText("登录");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        Intent intent = new Intent(mContext,LoginReplaceActivity.class);
                startActivity(intent);
                finish();
            }
        });
        title.setText("注册");
        right.setVisibility(View.INVISIBLE);

        editText.setHint("输入手机号");

        // Only kind "1" shows the tip from the cached system info. Otherwise the view becomes
        // INVISIBLE, so it stays hidden but still takes up its space in the layout.
        if("1".equals(client_kind))
        {
            m_inforText.setVisibility(View.VISIBLE);
            m_inforText.setText(SysCache.getSysInfo().getReg_tip());
        }
        else{
            m_inforText.setVisibility(View.INVISIBLE);
        }

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the phone field only when it has text.
                if (editText.getText().toString() != null && !"".equals(editText.getText().toString()) ) {
                    editText.setText("");
                }
            }
        });

        btn_cle_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_pwd.getText().toString() !=null && !"".equals(et_pwd.getText().toString()))
                {
                    et_pwd.setText("");
                }

            }
        });

        gonext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log_w("register-下一步的点击事件->" + checkBox.isChecked());
                // The agreement box gates the whole step: without it, only a toast is shown and no
                // request is sent.
                if (checkBox.isChecked()) {
                    String code = mEditText.getText().toString();
                    log_w("register-->" + code);

                    // Only the length is checked, so any six characters pass. For example,
                    // "123456" goes on, while "12345" shows the toast and sends nothing.
                    if (code.length() != 6) {
                        XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
                        log_w("register-length->" + code.length());
                    } else {
                        password = et_pwd.getText().toString();
                        // If isNull is true for the password, the request stops here before any
                        // network call.
                        if(isNull(password))
                        {
                            XtomToastUtil.showShortToast(mContext,"请填写密码");
                        }else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("code", code);
                            // mobile is the number stored by the get-code flow, not a fresh read
                            // of the input field.
                            params.put("mobile", mobile);
                            RequestInformation information = RequestInformation.VERIFY_CODE;
                            getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
                                @Override
                                public Object parse(JSONObject jsonObject) throws DataParseException {
                                    log_w("register-验证随机码jsonObject->" + jsonObject);
                                    // The reply is parsed into a list of TempToken objects, and
                                    // the success callback uses the first one.
                                    return new MResult<TempToken>(jsonObject) {
                                        @Override
                                        public TempToken parse(JSONObject jsonObject) throws DataParseException {
                                            return new TempToken(jsonObject);
                                        }
                                    };
                                }
                            });
                        }
                    }
                } else {
                    XtomToastUtil.showShortToast(mContext, "您尚未同意协议，请确认后再注册");

                }
            }
        });

        mTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DeclareActivity.class);
                startActivity(intent);
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = editText.getText().toString();

                // The pattern accepts eleven digits: a leading 1, then a second digit from 3 to 8.
                // "13912345678" matches, while "12912345678" (second digit 2) and "1391234567"
                // (ten digits) fail.
                if (mobile.matches("^[1][3-8]\\d{9}$")) {
                    // Only a number that passes the pattern is checked with the server. Sending
                    // the code waits for that reply.
                    verifyUser();
                } else {
                    XtomToastUtil.showShortToast(mContext, "请输入手机号码");
                }
            }
        });
    }

    /**
     * Called from the VERIFY_USER handler right after goNext. It updates the countdown views and
     * records a resend_code analytics event. It then sends GET_CODE with keytype, the current
     * input as keyid, and appfrom "1".
     */
    private void getCode() {
        // The first call in the process uses timeDown; every later call uses setView instead.
        if (isFirt) {

            Timedown.timeDown(second, mTextView, mButton);

        } else {
            Timedown.setView(second, mTextView, mButton);
        }
        isFirt = false;
        MobclickAgent.onEvent(mContext, "resend_code");
        HashMap<String, String> params = new HashMap<>();
        params.put("keytype", keytype);
        params.put("keyid", editText.getText().toString());
        params.put("appfrom","1");
        RequestInformation information = RequestInformation.GET_CODE;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });
    }

    /**
     * Classifies the input and sets keytype without sending anything. Text containing "@" is
     * treated as an e-mail address: over 30 characters, or not matching the address pattern, gives
     * a toast; otherwise keytype becomes "2". Any other text must match the mobile pattern to set
     * keytype "1", and a rejected input leaves keytype unchanged.
     */
    private void goNext() {
        mobile = editText.getText().toString();
        if (mobile.contains("@")) {
            if (mobile.length() > 30) {
                XtomToastUtil.showShortToast(mContext, "邮箱长度不能超过30");
            }

            else if (!mobile.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
                XtomToastUtil.showShortToast(mContext, "请填写正确的邮箱");
            } else {
                keytype = "2";
            }
        } else {
            if (!mobile.matches("^[1][3-8]\\d{9}$")) {
                XtomToastUtil.showShortToast(mContext,R.string.hint_loginname);
            } else {
                keytype = "1";
            }
        }
    }

    /**
     * Asks the server about the number currently in the input. The reply drives the VERIFY_USER
     * branch of callBackForGetDataSuccess.
     */
    private void verifyUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", editText.getText().toString());
        params.put("appfrom", ServiceConstant.APPFROM);
        RequestInformation information = RequestInformation.VERIFY_USER;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params){
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });
    }

    @Override
    protected void callBackForGetDataSuccess(int taskID, Object result) {
        switch (taskID) {
            case TaskConstant.GET_CODE:
                // Runs on every parsed code reply, whatever its status, before the message toast.
                Timedown.timeDown(second, mTextView, mButton);
                BaseResult baseResult = (BaseResult) result;
                switch (baseResult.getStatus()) {
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                        break;
                    case ServiceConstant.STATUS_SUCCESS:
                        XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                        break;

                    default:
                        break;
                }
                break;
            case TaskConstant.VERIFY_CODE:
                MResult<TempToken> result3 = (MResult)result;
                switch (result3.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS:
                        mTempToken = result3.getObjects().get(0);
                        // Any other combination of type and kind keeps the token but leaves the
                        // screen as it is.
                        if("注册".equals(type) && "1".equals(client_kind)) {
                            log_w("register->妈咪端");
                            Intent it=new Intent(mContext,MRegisterStepOneActivity.class);
                            it.putExtra("token", mTempToken.getTemp_token());
                            it.putExtra("linkmobile",mobile);
                            it.putExtra("password",password);
                            startActivity(it);
                        }
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, result3.getMsg());
                        break;
                    default:
                        break;
                }
                break;
            case TaskConstant.VERIFY_USER:
                BaseResult result4 = (BaseResult) result;
                switch (result4.getStatus()) {
                    // In this branch a success status means the number is already registered, so
                    // no code is sent.
                    case ServiceConstant.STATUS_SUCCESS:
                        XtomToastUtil.showLongToast(mContext,"这个手机号已经被注册过了");
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        switch (result4.getError_code())
                        {
                            // Only error code 107 continues the flow. Any other failure code just
                            // shows the server's message.
                            case 107:
                                // goNext runs first so that keytype is set before getCode puts it
                                // into the request.
                                goNext();
                                getCode();
                                break;
                            default:
                                XtomToastUtil.showShortToast(mContext, result4.getMsg());
                                break;
                        }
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
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID){
            case TaskConstant.GET_CODE:
                XtomProcessDialog.show(mContext, R.string.get_code);
                break;
            case TaskConstant.VERIFY_CODE:
                 XtomProcessDialog.show(mContext,R.string.verify_code);
                break;
            case TaskConstant.VERIFY_USER:
                 XtomProcessDialog.show(mContext,"正在验证手机号");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(int TaskID) {

        switch (TaskID) {
            case TaskConstant.GET_CODE:
                XtomProcessDialog.cancel();
                break;
            case TaskConstant.VERIFY_CODE:
                XtomProcessDialog.cancel();
                break;
            case TaskConstant.VERIFY_USER:
                XtomProcessDialog.cancel();
                break;
            default:
                break;
        }
    }
}
