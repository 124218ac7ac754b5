/*
 * Lets the user type a new payment or withdrawal password twice and sends it to the server with a
 * temporary token from the verification step. The title, the caption and the token arrive as
 * intent extras. The right title button runs goNext, which checks the input and only then sends a
 * RESET_PASSWORD request. The reply comes back through callBackForGetDataSuccess. A failure status
 * shows the server's message. A success opens a dialog whose confirm button closes this screen and
 * two earlier screens, then opens a new password management screen.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.ManagPasswordActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class SetAccountPwdActivity extends BaseActivity{
	
	private Button left;
	private Button right;
	private TextView title;
	private String titleName;
	private EditText newpwd;
	private EditText repeatpwd;
	private String temp_token;
	private TextView newText;
	private String first_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the view lookups in findView, run during
		// the base class's setup, can find these ids.
		setContentView(R.layout.e_activity_setaccountpwd);
		super.onCreate(savedInstanceState);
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
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		newText = (TextView) findViewById(R.id.e_textview);
		newpwd = (EditText) findViewById(R.id.e_edittext1);
		repeatpwd = (EditText) findViewById(R.id.e_edittext2);
	}

	@Override
	protected void getExras() {
		// VerifyReplaceActivity sets "title" only for client type "1" or "2", so for any other
		// client type it is null here.
		titleName = mIntent.getStringExtra("title");
		temp_token = mIntent.getStringExtra("temp_token");
		first_text = mIntent.getStringExtra("firsttext");
	}

	@Override
	protected void setListener() {
		
		title.setText(titleName);
		newText.setText(first_text);
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SetAccountPwdActivity.this.finish();
			}});
		
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				goNext();
			}
		});
		
	}
	
	/**
	 * The checks run in order and only the first one that fails shows a toast. A length of 6 to 10
	 * characters passes the first two checks. For example, "abc12" (5 characters) stops at the
	 * length check, while "abc123" with a confirmation of "abc124" stops at the match check.
	 */
	protected void goNext() {
		
		String password = newpwd.getText().toString();
		String repassword = repeatpwd.getText().toString();
		
		if(password.length()<6){
			
			XtomToastUtil.showShortToast(mContext, "密码不能小于6位");
			
		}else if(password.length()>10){
			
			XtomToastUtil.showShortToast(mContext, "密码不能大于10位");
			
		}else if(!password.equals(repassword)){
			
			XtomToastUtil.showShortToast(mContext, "您两次输入的密码不一致，请重新输入");
			
		}else if(isNull(password)){
			
			XtomToastUtil.showShortToast(mContext, "密码不能为空，请重新设置");
			
		}else if(isNull(repassword)){
			
			XtomToastUtil.showShortToast(mContext, "确认密码不能为空，请重新设置");
			
		}else{
			
			// The temp_token read from the extras ties this request to the code that was verified
			// on the previous screen. The keytype sent here is always "2".
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("temp_token", temp_token);
			params.put("keytype", "2");
			params.put("new_password", password);
			
			RequestInformation information = RequestInformation.RESET_PASSWORD;
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
			
		}
		
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {

		switch (taskID) {
		
		// Only the reset-password task is handled here; any other task id goes straight on to the
		// base class below.
		case TaskConstant.RESET_PASSWORD:		//修改密码
			
			BaseResult baseResult = (BaseResult) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				
				log_i("callBackForGetDataSuccess");
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.e_dialog_setpwd, null);
				TextView textView = (TextView) view.findViewById(R.id.e_textview);
				// The dialog text depends on the stored user's client type. For any value other
				// than "1" or "2", the text from the dialog layout stays as it is.
				if ("1".equals(getUser_2().getClienttype())) {
					textView.setText(R.string.e_account_success1);
				}
				if ("2".equals(getUser_2().getClienttype())) {
					textView.setText(R.string.e_account_success);
				}
				builder.setView(view);
				
				builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel(); //关闭对话框
						
						SetAccountPwdActivity.this.finish();
						
						//关闭上个界面
						Activity activity = XtomActivityManager.getActivityByClass(VerifyReplaceActivity.class);
						activity.finish();
						
						Activity activity2 = XtomActivityManager.getActivityByClass(ManagPasswordActivity.class);
						activity2.finish();
						
						Intent intent = new Intent(mContext, ManagPasswordActivity.class);
						startActivity(intent);
					}
				});

				builder.create();
				builder.show();
				
				break;
			}
			break;
		}
		
		// The base class still receives every result after the local handling above.
		super.callBackForGetDataSuccess(taskID, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}


}
