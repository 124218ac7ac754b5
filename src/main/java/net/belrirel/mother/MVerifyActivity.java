/*
 * Lets the user confirm a mobile number or email address by entering a six-character code from the
 * server. The target (keyid) and its kind (keytype, where "1" means mobile) arrive as intent
 * extras. The send button asks for a code with GET_CODE, and the title bar's right button submits
 * the typed code with VERIFY_CODE. Both requests go through getDataFromServer and are answered
 * through callBeforeDataBack, callAfterDataBack and callBackForGetDataSuccess, keyed by task id. A
 * passed verification ends the screen with RESULT_OK, and Timedown drives the resend countdown on
 * the second, mTextView and mButton views.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.TempToken;
import net.belrirel.util.Timedown;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 验证信息
 * 
 */
public class MVerifyActivity extends BaseActivity {

    /**
     * Static, so every instance shares it: onCreate reads it once and then clears it, so only the
     * first creation after it is set to true starts a countdown right away.
     */
    public static boolean isFirt;

    private Button left;

    private Button right;

    private TextView title;

    private Button mButton;

    private EditText mEditText;

    private TextView textView;

    private TextView mTextView;

    private TextView second;

    /**
     * Mobile number or email being verified; it is sent as keyid when a code is requested and as
     * mobile when the code is checked.
     */
    private String keyid;

    /**
     * Kind of keyid: "1" picks the mobile texts, and any other value, null included, picks the
     * email texts.
     */
    private String keytype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the three views passed to Timedown below
        // are assigned only in findView.
        setContentView(R.layout.activity_verify);
        super.onCreate(savedInstanceState);
        // When isFirt is set the countdown starts at once; otherwise Timedown.setView gets the
        // same three views and no countdown is started here.
        if (isFirt) {
            Timedown.timeDown(second, mTextView, mButton);
        } else {
            Timedown.setView(second, mTextView, mButton);
        }
        isFirt = false;

    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        keyid = mIntent.getStringExtra("keyid");
        keytype = mIntent.getStringExtra("keytype");
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        mButton = (Button) findViewById(R.id.button);
        second = (TextView) findViewById(R.id.second);
        mTextView = (TextView) findViewById(R.id.textview);
        mEditText = (EditText) findViewById(R.id.edittext);
        textView = (TextView) findViewById(R.id.mother);

    }

    @Override
    protected void setListener() {
        // The texts are picked here from keytype, which is only filled in by getExras.
        if ("1".equals(keytype)) {
            title.setText(R.string.verify_mobile);
            textView.setText(R.string.verify_1);
        } else {
            title.setText(R.string.verify_email);
            textView.setText(R.string.verify_5);
        }

        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String key = mEditText.getText().toString();
                // Only the length is checked: "12345" is refused with a toast, while any six
                // characters, digits or not, are sent to the server.
                if (key.length() != 6) {
                    XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
                } else {

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The target goes out under the mobile key whatever keytype holds.
                    params.put("mobile", keyid);
                    params.put("code", key);
                    final RequestInformation information = RequestInformation.VERIFY_CODE;
                    getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
                        @Override
                        public Object parse(JSONObject t) throws DataParseException {
                            // The reply is wrapped as MResult<TempToken>, but
                            // callBackForGetDataSuccess reads only its status and message as a
                            // BaseResult.
                            return new MResult<TempToken>(t) {
                                @Override
                                public TempToken parse(JSONObject t) throws DataParseException {
                                    return new TempToken(t);
                                }
                            };
                        }
                    });
                }
            }
        });
        // Asks for a new code for keyid; the countdown is restarted only after the server reports
        // success.
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("keytype", keytype);
                params.put("keyid", keyid);
                params.put("appfrom", ServiceConstant.APPFROM);

                final RequestInformation information = RequestInformation.GET_CODE;
                getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
                    @Override
                    public Object parse(JSONObject t) throws DataParseException {
                        return new BaseResult(t);
                    }
                });
            }
        });
    }

    /**
     * Shows a progress dialog with a message for each task before its request; callAfterDataBack
     * cancels it for the same two task ids.
     */
    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {
        case TaskConstant.GET_CODE:
            XtomProcessDialog.show(mContext, R.string.get_code);
            break;
        case TaskConstant.VERIFY_CODE:
            XtomProcessDialog.show(mContext, R.string.verify_code);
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
        }
    }

    /**
     * The cast to BaseResult holds for both tasks because MResult is a BaseResult subtype. A
     * status other than STATUS_FAILED or STATUS_SUCCESS matches neither inner case, so nothing is
     * shown.
     */
    @Override
    protected void callBackForGetDataSuccess(int taskID, Object result) {
        switch (taskID) {
        case TaskConstant.GET_CODE:
            BaseResult baseResult = (BaseResult) result;
            switch (baseResult.getStatus()) {
            case ServiceConstant.STATUS_FAILED:
                XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                break;
            case ServiceConstant.STATUS_SUCCESS:
                XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                Timedown.timeDown(second, mTextView, mButton);
                break;
            }

            break;
        case TaskConstant.VERIFY_CODE:
            BaseResult baseResult1 = (BaseResult) result;
            switch (baseResult1.getStatus()) {
            case ServiceConstant.STATUS_FAILED:
                XtomToastUtil.showShortToast(mContext, baseResult1.getMsg());
                break;
            case ServiceConstant.STATUS_SUCCESS:
                // RESULT_OK with no data intent tells the caller that verification passed.
                setResult(RESULT_OK);
                finish();
                break;
            }
            break;
        }
    }

    /**
     * Left empty; this screen acts on its replies in callBackForGetDataSuccess.
     */
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
    }

}
