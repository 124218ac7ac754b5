/*
 * Screen where the user enters a six-digit code for registration, password recovery or one of the
 * withdrawal/payment password flows, chosen by the "type" extra. The extras read in getExras drive
 * both the header text set in setListener and the request parameters. The right title button posts
 * the code to the verify endpoint. A successful reply yields a temporary token that either
 * triggers a registration request or opens the password reset screen. The resend button asks for a
 * new code, and each reply is routed by task ID through callBackForGetDataSuccess, with a progress
 * dialog shown before and cancelled after.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.TempToken;
import net.belrirel.model.entity.Token;
import net.belrirel.model.entity.User;
import net.belrirel.util.BaseUtil;
import net.belrirel.util.Timedown;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * @ClassName: VerifyActivity
 * @Description: 验证码
 */
public class VerifyActivity extends BaseActivity {
	private TextView					title, textView, second, mTextView;
	private Button						left, right, mButton;
	private EditText					mEditText;
	private String						clienttype, keyid, password, keytype,type,mobile;
	private Token						mToken;
	private TempToken					mTempToken;
	/**
	 * Static flag shared by every instance; when it is true as the screen is created, onCreate
	 * starts a new countdown on the resend views.
	 */
	public static boolean				isFirt				= false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verify);
		super.onCreate(savedInstanceState);
		// With the flag set, Timedown.timeDown starts a countdown; otherwise Timedown.setView is
		// given the same three views without starting one.
		if (isFirt) {
			Timedown.timeDown(second,mTextView, mButton);
		} else {
			Timedown.setView(second,mTextView,mButton);
		}
		// Cleared after use, so only the first creation after the flag is raised starts a
		// countdown.
		isFirt = false;
	}

	@Override
	protected boolean onKeyBack() {
		// Returning true reports the back key as handled after closing the screen.
		this.finish();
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
		mButton = (Button) findViewById(R.id.button);
		second = (TextView) findViewById(R.id.second);
		mTextView=(TextView) findViewById(R.id.textview);
		mEditText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.mother);
	}

	@Override
	protected void getExras() {
		// Any extra may be absent and leave its field null; type and keytype are only compared as
		// "literal".equals(field), so null simply matches no branch.
		clienttype = mIntent.getStringExtra("clienttype");
		keyid = mIntent.getStringExtra("keyid");
		password = mIntent.getStringExtra("password");
		keytype = mIntent.getStringExtra("keytype");
		type = mIntent.getStringExtra("type");
		mobile=mIntent.getStringExtra("mobile");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After registration succeeds mToken is set, and from then on pressing this button
				// sends nothing.
				if (mToken == null) {
					String code = mEditText.getText().toString();
					// Only the length is checked: "12345" or "1234567" gets the toast, while any
					// six characters, digits or not, are sent.
					if (code.length() != 6) {
						XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("code", code);
						// The code is checked against the mobile extra, while the resend and
						// register requests use keyid.
						params.put("mobile", mobile);
						RequestInformation information = RequestInformation.VERIFY_CODE;
						getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
							public Object parse(JSONObject jResult) throws DataParseException {
								// The reply becomes an MResult whose items are each parsed into a
								// TempToken; the success handler reads the first one.
								return new MResult<TempToken>(jResult) {
									public TempToken parse(JSONObject jObject) throws DataParseException {
										return new TempToken(jObject);
									}
								};
							}
						});
					}
				}
			}
		});
		// Header text depends on type. In the three password flows keytype "1" selects the mobile
		// strings and "2" the email strings, with the account masked by BaseUtil.hide; any other
		// type or keytype keeps the layout's own text.
		if("注册".equals(type)){
			title.setText(R.string.verify);
			textView.setText(R.string.verify_1);
		}
		if("找回密码".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1) + " " + BaseUtil.hide(keyid, keytype) +" "+getResources().getString(R.string.please_yzm));
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1) + " " + BaseUtil.hide(keyid, keytype) +" "+getResources().getString(R.string.please_yzm));
			}
		}
		if("设置提现(支付)密码".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1) + " " + BaseUtil.hide(keyid, keytype) +" "+getResources().getString(R.string.please_yzm));
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1) + " " + BaseUtil.hide(keyid, keytype) +" "+getResources().getString(R.string.please_yzm));
			}
		}
		if("找回提现(支付)密码".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1) + " " + BaseUtil.hide(keyid, keytype) +" "+getResources().getString(R.string.please_yzm));
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1) + " " + BaseUtil.hide(keyid, keytype) +" "+getResources().getString(R.string.please_yzm));
			}
		}
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each resend is logged as an analytics event before the code request goes out
				// with keytype, keyid and the app-origin constant.
				MobclickAgent.onEvent(mContext, "resend_code");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", keytype);
				params.put("keyid", keyid);
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation information = RequestInformation.GET_CODE;
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
					public Object parse(JSONObject jResult) throws DataParseException {
						return new BaseResult(jResult);
					}
				});
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
			case TaskConstant.GET_CODE:
				XtomProcessDialog.show(mContext, R.string.get_code);
				break;
			case TaskConstant.VERIFY_CODE:
				XtomProcessDialog.show(mContext, R.string.verify_code);
				break;
			case TaskConstant.REG:
				XtomProcessDialog.show(mContext, R.string.registering);
				break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Cancels the shared dialog for each of the four tasks this screen handles.
		switch (taskID) {
			case TaskConstant.VERIFY_USER:
			case TaskConstant.GET_CODE:
			case TaskConstant.VERIFY_CODE:
			case TaskConstant.REG:
				XtomProcessDialog.cancel();
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
			case TaskConstant.GET_CODE:
				// The countdown restarts as soon as a code reply arrives, before its status is
				// read; failed and successful replies alike then show the server's message.
				Timedown.timeDown(second,mTextView, mButton);
				BaseResult baseResult = (BaseResult) result;
				switch (baseResult.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:
						XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
						break;
				}
				break;
			case TaskConstant.VERIFY_CODE:
				MResult<TempToken> tempResult = (MResult<TempToken>) result;
				switch (tempResult.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext,tempResult.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:
						// The first temporary token is kept in mTempToken for the next step.
						mTempToken = tempResult.getObjects().get(0);
						// Registration sends the password, keyid as the mobile, the client type
						// and the temporary token to the register endpoint; its reply comes back
						// through the REG case below.
						if("注册".equals(type)){
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("password", password);
							params.put("mobile", keyid);
							params.put("clienttype", clienttype);
							params.put("temp_token", mTempToken.getTemp_token());
							RequestInformation information = RequestInformation.REG;
							getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
								public Object parse(JSONObject jResult) throws DataParseException {
									return new MResult<Token>(jResult) {
										public Token parse(JSONObject jObject) throws DataParseException {
											return new Token(jObject);
										}
									};
								}
							});
						}
						// Password recovery opens ReSetPassActivity carrying only the temporary
						// token; finish is not called, so this screen stays underneath.
						if("找回密码".equals(type)){
							Intent it = new Intent(mContext,ReSetPassActivity.class);
							it.putExtra("temp_token", mTempToken.getTemp_token());
							startActivity(it);
						}
						break;
				}
				break;
			case TaskConstant.REG:
				MResult<Token> tokenResult = (MResult<Token>) result;
				switch (tokenResult.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, tokenResult.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:
						// Storing the token makes the submit button inert; keyid is then saved
						// under the "mobile" key and the password under "password".
						mToken = tokenResult.getObjects().get(0);
						XtomSharedPreferencesUtil.save(mContext, "mobile", keyid);
						XtomSharedPreferencesUtil.save(mContext, "password", password);
						break;
				}
				break;
			case TaskConstant.VERIFY_USER:
				// A verified user triggers a new code request for the mobile extra, whose reply
				// returns through the GET_CODE case above and restarts the countdown.
				MResult<User> userResult = (MResult<User>) result;
				switch (userResult.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, userResult.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("keytype", keytype);
						params.put("keyid", mobile);
						RequestInformation information = RequestInformation.GET_CODE;
						getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
							public Object parse(JSONObject jResult) throws DataParseException {
								return new BaseResult(jResult);
							}
						});
						break;
				}
				break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}

}
