/*
 * Sets a new login password using the temp_token received in the intent. Two edit boxes take the
 * new password and its repeat. The title's right button runs local checks and sends RESET_PASSWORD
 * to the server only if they all pass. The before and after hooks show and cancel a progress
 * dialog around that request. Success returns to the login page, and failure shows the server's
 * message.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 找回密码最后一步：凭验证得到的temp_token设置新的登录密码，成功后回到登录页
 */
public class ReSetPassActivity extends BaseActivity {
	private Button left, right;
	private TextView title, text;
	private EditText newpwd, repeatpwd;
	/**
	 * Read from the "temp_token" extra in getExras and sent unchanged with the reset request.
	 */
	private String temp_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is in place before anything the base
		// onCreate does.
		setContentView(R.layout.e_activity_setaccountpwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		// Back simply closes the page, the same as the title's left button.
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		temp_token = mIntent.getStringExtra("temp_token");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		text = (TextView) findViewById(R.id.e_textview);
		newpwd = (EditText) findViewById(R.id.e_edittext1);
		repeatpwd = (EditText) findViewById(R.id.e_edittext2);
	}

	@Override
	protected void setListener() {
		// Title and hint are set here, so this screen's wording comes from code.
		title.setText("重置密码");
		text.setText("请设置新的登录密码");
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
				resetPassword();
			}
		});
	}

	/**
	 * 校验同ChangeLoginPwdActivity：6-10位数字和字母，两次一致
	 */
	private void resetPassword() {
		String password = newpwd.getText().toString();
		// Checks run in order and stop at the first failure: length, then match, then characters.
		// For example "abc12" fails on length alone, while "abc123!" typed twice passes the first
		// two checks and fails the letters-and-digits check.
		if (password.length() < 6 || password.length() > 10) {
			XtomToastUtil.showShortToast(mContext, "密码须为6-10位");
		} else if (!password.equals(repeatpwd.getText().toString())) {
			XtomToastUtil.showShortToast(mContext, "您两次输入的密码不一致，请重新输入");
		} else if (!password.matches("^[A-Za-z0-9]+$")) {
			XtomToastUtil.showShortToast(mContext, "新密码中只能包含数字和字母");
		} else {
			// The new password goes out with the token and the fixed keytype value.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("temp_token", temp_token);
			params.put("keytype", "1");
			params.put("new_password", password);
			RequestInformation information = RequestInformation.RESET_PASSWORD;
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Each callback acts only for the RESET_PASSWORD task and ignores other task IDs.
		if (taskID == TaskConstant.RESET_PASSWORD)
			XtomProcessDialog.show(mContext, null);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.RESET_PASSWORD)
			XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		if (taskID == TaskConstant.RESET_PASSWORD) {
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// 清掉找回密码流程的各页，回到（已在栈中的）登录页
			Intent it = new Intent(mContext, LoginReplaceActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		if (taskID == TaskConstant.RESET_PASSWORD)
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}
}
