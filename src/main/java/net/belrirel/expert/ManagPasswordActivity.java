/*
 * Password-management screen that shows one of two button groups depending on whether the server
 * reports that the signed-in user already has an account (payment or withdrawal) password. On
 * creation it requests the user record with GET_HOMEPAGE, and the success callback stores
 * accountpwd and calls init to switch layouts. Most buttons open ChangeLoginPwdActivity or
 * FindWithDrawPwdActivity with intent extras. The set-password button starts a chain of two
 * requests, VERIFY_USER then GET_CODE, and each is triggered from the previous one's success
 * callback before VerifyReplaceActivity opens. isMother, set in getExras, picks "payment" or
 * "withdrawal" wording for every title passed on.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.ChangeLoginPwdActivity;
import net.belrirel.R;
import net.belrirel.VerifyActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.User;
import net.belrirel.model.entity.VerifyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ManagPasswordActivity extends BaseActivity {

    private Button left, right, bt0, bt1, bt2, bt3, bt4;
    private TextView title;
    private LinearLayout layout1, layout2;
    /**
     * Account password from the last successful GET_HOMEPAGE response; init treats it as "not yet
     * set" when isNull reports it empty.
     */
    private String accountpwd;
    /**
     * True only when the user's clienttype is exactly "1"; it then selects the payment-password
     * titles, and otherwise the withdrawal-password titles.
     */
    private boolean isMother;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_managepwd);
        super.onCreate(savedInstanceState);
        // The layouts are switched only when this request succeeds, so until then both groups keep
        // their visibility from the layout file.
        getInfo();
    }

    /**
     * 获取支付密码信息
     */
    private void getInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        // keytype 1 with keyid set to the user's own id asks for that user's record; the parsed
        // MResult<User> is handled under GET_HOMEPAGE in callBackForGetDataSuccess.
        params.put("keytype", 1 + "");
        params.put("keyid", getUser_2().getId());
        RequestInformation info = RequestInformation.GET_HOMEPAGE;
        getDataFromServer(new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<User>(jsonObject) {
                    @Override
                    public User parse(JSONObject jsonObject) throws DataParseException {
                        return new User(jsonObject);
                    }
                };
            }
        });
    }

    /*初始化界面信息*/
    private void init() {
        // With no account password, layout1 (bt0 to set one, bt4 to change the login password) is
        // shown; otherwise layout2 (bt1 change, bt2 recover, bt3 change login password) is shown.
        if (isNull(accountpwd)) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        } else {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        }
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
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        layout1 = (LinearLayout) findViewById(R.id.e_layout1);
        bt0 = (Button) findViewById(R.id.m_button_0);
        bt4 = (Button) findViewById(R.id.m_button_4);

        layout2 = (LinearLayout) findViewById(R.id.e_layout2);
        bt1 = (Button) findViewById(R.id.m_button_1);
        bt2 = (Button) findViewById(R.id.m_button_2);
        bt3 = (Button) findViewById(R.id.m_button_3);
    }

    @Override
    protected void getExras() {
        // Compared as "1".equals(...), so a null clienttype yields false rather than throwing.
        isMother = "1".equals(getUser_2().getClienttype());
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("密码管理");
        right.setVisibility(View.INVISIBLE);

        // Each button gets the same shared listener, which branches on the clicked view's id.
        setListener(bt0);
        setListener(bt1);
        setListener(bt2);
        setListener(bt3);
        setListener(bt4);
    }

    private void setListener(Button bt) {
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Starts the set-password chain: this VERIFY_USER request leads to GET_CODE
                    // and then VerifyReplaceActivity, each step only on a success status.
                    case R.id.m_button_0:// 设置提现(支付)密码
                        HashMap<String, String> params = new HashMap<String, String>();
                        String mobile = "";
                        // Any '#' in the stored mobile is sent as '@', for example "ab#c" becomes
                        // "ab@c"; a mobile without '#' is sent unchanged.
                        if (getUser_2().getMobile().contains("#"))
                            mobile = getUser_2().getMobile().replace("#", "@");
                        else
                            mobile = getUser_2().getMobile();
                        params.put("mobile", mobile);
                        params.put("appfrom", ServiceConstant.APPFROM);
                        RequestInformation info = RequestInformation.VERIFY_USER;
                        getDataFromServer(
                                new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {
                                    @Override
                                    public Object parse(JSONObject jsonObject) throws DataParseException {
                                        return new MResult<VerifyInfo>(jsonObject) {
                                            @Override
                                            public VerifyInfo parse(JSONObject jsonObject) throws DataParseException {
                                                return new VerifyInfo(jsonObject);
                                            }
                                        };
                                    }
                                });
                        break;
                    case R.id.m_button_1:// 修改支付(提现)密码
                        Intent intent = new Intent(mContext, ChangeLoginPwdActivity.class);
                        intent.putExtra("token", getUser_2().getToken());
                        // The change-password screen receives the current account password and
                        // keytype "2", while the login-password buttons pass the login password
                        // and keytype "1".
                        intent.putExtra("password", getUser_2().getAccountpwd());
                        if (isMother)
                            intent.putExtra("title", "修改支付密码");
                        else
                            intent.putExtra("title", "修改提现密码");
                        intent.putExtra("keytype", "2");
                        startActivity(intent);
                        break;
                    case R.id.m_button_2:// 找回支付(提现)密码
                        Intent http = new Intent(mContext, FindWithDrawPwdActivity.class);
                        if (isMother) {
                            http.putExtra("title", "找回支付密码");
                        } else {
                            http.putExtra("title", "找回提现密码");
                        }
                        startActivity(http);
                        break;
                    case R.id.m_button_3:// 修改登陆密码
                        Intent intent3 = new Intent(mContext, ChangeLoginPwdActivity.class);
                        intent3.putExtra("token", getUser_2().getToken());
                        intent3.putExtra("password", getUser_2().getPassword());
                        intent3.putExtra("keytype", "1");
                        intent3.putExtra("title", "修改登录密码");
                        startActivity(intent3);
                        break;
                    // Same extras and target as m_button_3; this copy sits in layout1, so the
                    // login-password change is reachable whichever group init shows.
                    case R.id.m_button_4:// 修改登陆密码
                        Intent intent4 = new Intent(mContext, ChangeLoginPwdActivity.class);
                        intent4.putExtra("token", getUser_2().getToken());
                        intent4.putExtra("password", getUser_2().getPassword());
                        intent4.putExtra("keytype", "1");
                        intent4.putExtra("title", "修改登录密码");
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        // A progress dialog is shown only for the verification and code requests; the initial
        // GET_HOMEPAGE fetch runs without one.
        switch (TaskID) {
            case TaskConstant.GET_CODE:
                XtomProcessDialog.show(mContext, R.string.get_code);
                break;
            case TaskConstant.VERIFY_USER:
                XtomProcessDialog.show(mContext, R.string.verify_user);
                break;
            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        // Cancels the dialog opened in callBeforeDataBack for the same two task ids.
        switch (TaskID) {
            case TaskConstant.GET_CODE:
                XtomProcessDialog.cancel();
                break;
            case TaskConstant.VERIFY_USER:
                XtomProcessDialog.cancel();
                break;
            default:
                break;
        }

    }

    @Override
    protected void callBackForGetDataSuccess(int taskID, Object result) {
        switch (taskID) {
            case TaskConstant.GET_HOMEPAGE:
                // Only the first object of the result is read, and its accountpwd replaces the
                // field before init re-decides which layout is visible.
                MResult<User> base = (MResult<User>) result;
                switch (base.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS:
                        User user = base.getObjects().get(0);
                        accountpwd = user.getAccountpwd();
                        init();
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        // On a failed status the message is toasted and the layouts are left as
                        // they were.
                        XtomToastUtil.showShortToast(mContext, base.getMsg());
                        break;
                    default:
                        break;
                }
                break;
            // Last step of the set-password chain: once the code request succeeds,
            // VerifyReplaceActivity opens with the linked mobile as keyid, keytype "1" and a title
            // chosen by isMother.
            case TaskConstant.GET_CODE:
                BaseResult base1 = (BaseResult) result;
                switch (base1.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS:
                        Intent intent = new Intent(mContext,
                                VerifyReplaceActivity.class);
                        if (isMother)
                            intent.putExtra("title", "设置支付密码");
                        else
                            intent.putExtra("title", "设置提现密码");
                        intent.putExtra("clienttype", getUser_2().getClienttype());
                        // keyid is the linked mobile, the same value sent as keyid in the GET_CODE
                        // request that led here.
                        intent.putExtra("keyid", getUser_2().getLinkmobile());
                        intent.putExtra("password", getUser_2().getPassword());
                        intent.putExtra("type", "设置提现(支付)密码");
                        intent.putExtra("mobile", getUser_2().getMobile());
                        intent.putExtra("keytype", 1 + "");
                        startActivity(intent);
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, base1.getMsg());
                        break;
                    default:
                        break;
                }
                break;
            case TaskConstant.VERIFY_USER:
                // Only getStatus and getMsg are read from this result, so no parsed entity is used
                // at this step.
                MResult<User> result2 = (MResult<User>) result;
                switch (result2.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS:
                        // Sets the static isFirt flag on VerifyActivity before the code request is
                        // sent.
                        VerifyActivity.isFirt = true;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("keytype", 1 + "");
                        // Sends the code request for the linked mobile, not the mobile sent to
                        // VERIFY_USER, with keytype 1 and the app source constant.
                        params.put("keyid", getUser_2().getLinkmobile());
                        params.put("appfrom", ServiceConstant.APPFROM);
                        RequestInformation info = RequestInformation.GET_CODE;
                        getDataFromServer(new XtomNetTask(info.getTaskID(),
                                info.getUrlPath(), params) {
                            @Override
                            public Object parse(JSONObject jsonObject)
                                    throws DataParseException {
                                return new BaseResult(jsonObject);
                            }
                        });
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, result2.getMsg());
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The base class still receives every result after the screen-specific handling above.
        super.callBackForGetDataSuccess(taskID, result);
    }

    /**
     * Left empty; statuses for all three requests are checked in callBackForGetDataSuccess
     * instead.
     */
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    /**
     * Left empty as well, so this screen adds nothing to the base class on a server failure.
     */
    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

}
