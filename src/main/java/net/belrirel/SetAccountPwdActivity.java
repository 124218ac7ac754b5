/*
 * Collects a new password twice, checks it, and sends it with the temporary token from the
 * launching intent as a RESET_PASSWORD request with keytype "2". The title and the prompt text
 * also come from intent extras. The server reply arrives in callBackForGetDataSuccess. Status 0
 * shows the server's message. Status 1 shows a confirmation dialog; confirming it closes this
 * screen and the open VerifyReplaceActivity and ManagPasswordActivity, then starts a new
 * ManagPasswordActivity.
 */
package net.belrirel;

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

import net.belrirel.expert.VerifyReplaceActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class SetAccountPwdActivity extends BaseActivity {

	private Button left, right;
	private TextView title, newText;
	private EditText newpwd, repeatpwd;
	private String titleName, temp_token, first_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_setaccountpwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes the screen directly and reports the key as handled.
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
		newText = (TextView) findViewById(R.id.e_textview);
		newpwd = (EditText) findViewById(R.id.e_edittext1);
		repeatpwd = (EditText) findViewById(R.id.e_edittext2);
	}

	@Override
	protected void getExras() {
		titleName = mIntent.getStringExtra("title");
		temp_token = mIntent.getStringExtra("temp_token");
		// The extras use the keys title, temp_token and firsttext. temp_token is sent unchanged
		// with the reset request.
		first_text = mIntent.getStringExtra("firsttext");
	}

	@Override
	protected void setListener() {
		title.setText(titleName);
		newText.setText(first_text);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNext();
			}
		});
	}

	protected void goNext() {
		String password = newpwd.getText().toString();
		String repassword = repeatpwd.getText().toString();
		// The checks run in order and stop at the first failure: length from 6 to 10, then
		// equality. For example, "abc12" (5 characters) and an empty field both fail the first
		// check, while "abcdef" with "abcdeg" passes the length checks but fails the match.
		if (password.length() < 6) {
			XtomToastUtil.showShortToast(mContext, "密码不能小于6位");
		} else if (password.length() > 10) {
			XtomToastUtil.showShortToast(mContext, "密码不能大于10位");
		} else if (password.equals(repassword) == false)
			XtomToastUtil.showShortToast(mContext, "您两次输入的密码不一致，请重新输入");
		else if (isNull(password)) {
			XtomToastUtil.showShortToast(mContext, "密码不能为空，请重新设置");
		} else if (isNull(repassword)) {
			XtomToastUtil.showShortToast(mContext, "确认密码不能为空，请重新设置");
		} else {
			HashMap<String, String> params_3 = new HashMap<String, String>();
			params_3.put("temp_token", temp_token);
			// keytype is fixed at "2" for every request from this screen.
			params_3.put("keytype", "2");
			params_3.put("new_password", password);
			RequestInformation information_3 = RequestInformation.RESET_PASSWORD;
			getDataFromServer(new XtomNetTask(information_3.getTaskID(), information_3.getUrlPath(), params_3) {

				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					// Only the status and message are read later, so the response is parsed as a
					// plain BaseResult.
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
		// Only task id 10 gets its own handling. Every path, including other ids and statuses,
		// still ends in the superclass callback.
		case 10:
			BaseResult baseResult = (BaseResult) result;
			switch (baseResult.getStatus()) {
			case 0:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				super.callBackForGetDataSuccess(taskID, result);
				break;
			case 1:
				log_i("callBackForGetDataSuccess");
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_setpwd, null);
				TextView textView = (TextView) view.findViewById(R.id.e_textview);
				// The dialog text depends on the stored user's client type. For any value other
				// than "1" or "2", the layout's own text stays.
				if ("1".equals(getUser_2().getClienttype())) {
					textView.setText(R.string.e_account_success1);
				}
				if ("2".equals(getUser_2().getClienttype())) {
					textView.setText(R.string.e_account_success);
				}
				builder.setView(view);
				builder.setPositiveButton(R.string.ensure, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This screen finishes first. Then the two earlier screens are looked up
						// by class and finished, and a new ManagPasswordActivity is started, so
						// the user lands on a fresh instance of it.
						dialog.cancel();
						finish();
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
				super.callBackForGetDataSuccess(taskID, result);
				break;
			default:
				super.callBackForGetDataSuccess(taskID, result);
				break;
			}
			break;
		default:
			super.callBackForGetDataSuccess(taskID, result);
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
