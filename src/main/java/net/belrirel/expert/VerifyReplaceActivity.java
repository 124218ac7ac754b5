/*
 * Checks a code sent to a phone or an email address, then moves on to the next step of
 * registration, password recovery, or setting or recovering a withdrawal (payment) password. The
 * flow name (type), the channel (keytype), the address (keyid), the client type, the mobile and
 * the password all come in as extras. type and keytype choose the title and the hint text. The
 * resend button sends GET_CODE, and the next button sends the six-digit code as VERIFY_CODE.
 * Around these tasks, callBeforeDataBack shows a progress dialog and callAfterDataBack closes it.
 * On success, the temporary token is passed to ESetInfoActivity, ReSetPassActivity or
 * SetAccountPwdActivity, chosen by type and client type. The static isFirt flag decides whether
 * opening the screen starts a new countdown.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.ReSetPassActivity;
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
import xtom.frame.util.XtomToastUtil;

public class VerifyReplaceActivity extends BaseActivity{
	
	private Button left;
	private Button right;
	private Button mButton;
	private Button goNext;
	private Button goToEmail;
	private TextView title;
	private EditText mEditText;
	private TextView textView;
	private TextView second;
	private TextView mTextView;
	
	// 来源：注册、找回密码、设置或找回提现(支付)密码
	private String type;
	// 手机还是邮箱   1：手机，2：邮箱
	private String keytype;
	//传过来手机或邮件的内容
	private String keyid;
	//客户端类型，2：专家
	private String clienttype;
	
	private String mobile;
	
	private String password;
	
	/**
	 * Holds the first object of a successful VERIFY_CODE reply. Its temp token is forwarded to the
	 * next screen.
	 */
	private TempToken mTempToken;
	
	//是否开始倒计时
	public static boolean isFirt;
	private Token mToken;
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the countdown views used below
		// come from findView during the base setup.
		setContentView(R.layout.activity_verifyreplace);
		
		super.onCreate(savedInstanceState);
		
		// A new countdown starts only when the flag is set. Otherwise the same three views are
		// passed to Timedown.setView instead.
		if(isFirt){
			Timedown.timeDown(second, mTextView, mButton);
		}else{
			Timedown.setView(second, mTextView, mButton);
		}
		isFirt = false;
	}
	
	@Override
	protected boolean onKeyBack() {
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
		mButton = (Button) findViewById(R.id.e_button0);
		second = (TextView) findViewById(R.id.second);
		mTextView = (TextView) findViewById(R.id.textview);
		mEditText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.mother);
		goNext = (Button) findViewById(R.id.button);
		goToEmail = (Button) findViewById(R.id.e_button1);
		
	}

	@Override
	protected void getExras() {
		
		clienttype = mIntent.getStringExtra("clienttype");
		keyid = mIntent.getStringExtra("keyid");
		password = mIntent.getStringExtra("password");
		keytype = mIntent.getStringExtra("keytype");
		type = mIntent.getStringExtra("type");
		mobile = mIntent.getStringExtra("mobile");
		
	}

	@Override
	protected void setListener() {
		
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				VerifyReplaceActivity.this.finish();
			}});
		
		// The right title button is hidden, but it gets the same verify logic as the next button
		// below.
		right.setVisibility(View.INVISIBLE);
		right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//如果是专家注册
				if(mToken != null){
					goNext();
				}else{
					String code = mEditText.getText().toString();
					// The code must be exactly six characters long. For example, "12345" shows a
					// toast and sends no request.
					if(code.length() != 6){
						XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
					}else{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("code", code);
						params.put("mobile", mobile);
						RequestInformation information = RequestInformation.VERIFY_CODE;
						getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
									@Override
									public Object parse(JSONObject jsonObject)
											throws DataParseException {
										return new MResult<TempToken>(jsonObject) {

											@Override
											public TempToken parse(
													JSONObject jsonObject)
													throws DataParseException {
												
												return new TempToken(jsonObject);
											}
										};
									}
								});
					}
				}
			}});
		
		//隐藏按钮
		goToEmail.setVisibility(View.GONE);
		
		int st = mobile.lastIndexOf("@");
		path = mobile.substring(st+1);
		
		goToEmail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//打开邮箱网页
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://mail."+path);   
				intent.setData(content_url);     
				startActivity(intent);
			}});
		
		//根据来源设置标题和提示
		if("注册".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify);
				textView.setText(R.string.verify_1);
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(R.string.verify_5);
			}
		}
		if("找回密码".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1)+" "+BaseUtil.hide(keyid, keytype)+" "+getResources().getString(R.string.please_yzm));
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1)+" "+BaseUtil.hide(keyid, keytype)+" "+getResources().getString(R.string.please_yzm));
			}
		}
		if("设置提现(支付)密码".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1)+" "+BaseUtil.hide(keyid, keytype)+" "+getResources().getString(R.string.please_yzm));
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1)+" "+BaseUtil.hide(keyid, keytype)+" "+getResources().getString(R.string.please_yzm));
			}
		}
		if("找回提现(支付)密码".equals(type)){
			if("1".equals(keytype)){
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1)+" "+BaseUtil.hide(keyid, keytype)+" "+getResources().getString(R.string.please_yzm));
			}
			if("2".equals(keytype)){
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1)+" "+BaseUtil.hide(keyid, keytype)+" "+getResources().getString(R.string.please_yzm));
			}
		}
		//点击验证码重置验证
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟
				MobclickAgent.onEvent(mContext, "resend_code");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", keytype);
				params.put("keyid", keyid);
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation information = RequestInformation.GET_CODE;
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
			}
		});
		
		
		//下一步
		goNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//如果是专家注册
				if(mToken != null){
					goNext();
				}else{
					String code = mEditText.getText().toString();
					if(code.length() != 6){
						XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
					}else{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("code", code);
						params.put("mobile", mobile);
						RequestInformation information = RequestInformation.VERIFY_CODE;
						getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
									@Override
									public Object parse(JSONObject jsonObject)
											throws DataParseException {
										return new MResult<TempToken>(jsonObject) {

											@Override
											public TempToken parse(
													JSONObject jsonObject)
													throws DataParseException {
												return new TempToken(jsonObject);
											}
										};
									}
								});
					}
				}
			}});
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
		// A progress dialog opens only for these two tasks. callAfterDataBack also closes it for
		// VERIFY_USER.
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
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.cancel();
			break;
		}
		
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {

		switch (taskID) {
		case TaskConstant.GET_CODE://重新获取验证码
			
			// The countdown restarts on every GET_CODE reply, whatever its status. Both statuses
			// show the server's message.
			Timedown.timeDown(second, mTextView, mButton);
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
			//验证码
			@SuppressWarnings("unchecked")
			MResult<TempToken> result2 = (MResult<TempToken>) result;
			switch(result2.getStatus()){
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result2.getMsg());	
				break;
				
			case ServiceConstant.STATUS_SUCCESS:
				// Only the first returned object is used as the temporary token.
				mTempToken = result2.getObjects().get(0);
				
				// Registration moves on only for client type "2". For other client types the
				// screen stays where it is after a successful check.
				if("注册".equals(type) && "2".equals(clienttype)){
					Intent it = new Intent(mContext, ESetInfoActivity.class);
					it.putExtra("token", mTempToken.getTemp_token());
					it.putExtra("linkmobile", mobile);
					it.putExtra("password", password);
					startActivity(it);
				}
				
				if("找回密码".equals(type)){
					Intent it = new Intent(mContext, ReSetPassActivity.class);
					it.putExtra("temp_token", mTempToken.getTemp_token());
					startActivity(it);
				}
				// Both payment-password flows open SetAccountPwdActivity with the same title rule:
				// "1" gives the payment title and "2" gives the withdrawal title. Only the caption
				// differs: "设置密码" (set password) here, "新密码" (new password) in the recovery flow.
				if("设置提现(支付)密码".equals(type)){
					Intent it = new Intent(mContext, SetAccountPwdActivity.class);
					it.putExtra("temp_token", mTempToken.getTemp_token());
					if("1".equals(clienttype)){
						it.putExtra("title", "设置支付密码");	
					}
					
					if("2".equals(clienttype)){
						it.putExtra("title", "设置提现密码");	
					}
					it.putExtra("firsttext", "设置密码");
					startActivity(it);
				}
				if("找回提现(支付)密码".equals(type)){
					Intent it = new Intent(mContext, SetAccountPwdActivity.class);
					it.putExtra("temp_token", mTempToken.getTemp_token());
					if("1".equals(clienttype)){
						it.putExtra("title", "设置支付密码");	
					}
					
					if("2".equals(clienttype)){
						it.putExtra("title", "设置提现密码");	
					}
					it.putExtra("firsttext", "新密码");
					startActivity(it);
				}
				break;
			}
			break;
		// When the user check succeeds, a code is requested for mobile. Its reply then goes
		// through the GET_CODE branch above, which starts the countdown.
		case TaskConstant.VERIFY_USER:
			@SuppressWarnings("unchecked")
			MResult<User> result6 = (MResult<User>) result;
			switch (result6.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result6.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS: //注册验证码
				// Here keyid is filled from mobile rather than from the keyid extra used by the
				// resend button.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", keytype);
				params.put("keyid", mobile);
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation information = RequestInformation.GET_CODE;
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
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

	//下一步
	private void goNext() {
		/********************专家注册手机已注册的界面跳转*************************/
		if("2".equals(clienttype)){
			// Only client type "2" moves on. It passes the held token, keyid as "linkmobile" and
			// the password. For any other client type this method does nothing.
			Intent it = new Intent(mContext, ESetInfoActivity.class);
			it.putExtra("token", mToken.getToken());
			it.putExtra("linkmobile", keyid);
			it.putExtra("password", password);
			startActivity(it);
		}	
	}
}
