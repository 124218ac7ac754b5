/*
 * Lets the user change a password: it reads the old password, the new one and its confirmation,
 * checks the new one locally, and sends SAVE_PASSWORD with the token and keytype taken from the
 * intent. A progress dialog covers the request, and its result is shown as a toast. The title
 * passed in the intent is shown as the screen title and also decides which success branch runs.
 * Both success branches close the screen.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ChangeLoginPwdActivity extends BaseActivity {

	private Button left, right;
	private TextView title;
	private String keytype, title_text, token;
	private EditText old, newpassword, sure;
	private String oldpwd, newpwd, surepwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_changepwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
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
		old = (EditText) findViewById(R.id.e_edittext1);
		newpassword = (EditText) findViewById(R.id.e_edittext2);
		sure = (EditText) findViewById(R.id.e_edittext3);

	}

	@Override
	protected void getExras() {
		// These come from the intent. title_text is read again on success to pick the branch.
		token = mIntent.getStringExtra("token");
		title_text = mIntent.getStringExtra("title");
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		title.setText(title_text);
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}

		});

	}

	// 保存修改密码信息
	protected void save() {
		// Read on each tap, so every save validates the current field contents.
		oldpwd=old.getText().toString();
		newpwd=newpassword.getText().toString();
		surepwd=sure.getText().toString();
		
		// Checks run in this order: new password length 6 to 10, a matching confirmation, no empty
		// field, then only ASCII letters and digits. For example, "abc12" fails the first check,
		// "abc123" confirmed as "abc124" fails the second, and "abc12!" fails the last one.
		if (newpwd.length()<6 || newpwd.length()>10) {
			XtomToastUtil.showShortToast(mContext, R.string.hint_password);
		}else if(!newpwd.equals(surepwd)){
			XtomToastUtil.showShortToast(mContext, "您两次输入的新密码不同，请重新确认");
		}else if(isNull(oldpwd)||isNull(newpwd)||isNull(surepwd)){
			XtomToastUtil.showShortToast(mContext, "密码不能为空，请重新输入");
		}else if (!newpwd.matches( "^[A-Za-z0-9]+$")){
			XtomToastUtil.showShortToast(mContext, "新密码中只能包含数字和字母");
		}else {
			// The request is built only after every check passes; each failed check shows just one
			// toast.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token); // 登录状态信息
			params.put("keytype", keytype); // 用户类型
			params.put("old_password", oldpwd); // 输入旧密码
			params.put("new_password", newpwd); // 输入新密码
			RequestInformation information = RequestInformation.SAVE_PASSWORD;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.SAVE_PASSWORD:
			// Shows a progress dialog with the save-password message, which callAfterDataBack
			// cancels when the reply returns.
			XtomProcessDialog.show(mContext, R.string.e_save_pwd);
			break;

		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_PASSWORD:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.SAVE_PASSWORD:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// The builder here is never shown: both branches call finish directly, and the
				// server's message is shown as a toast after either one.
				if (!"修改登录密码".equals(title_text)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_setpwd, null);
					TextView textView = (TextView) view.findViewById(R.id.e_textview);
					if ("设置提现密码".equals(title_text)) {
						textView.setText(R.string.e_account_success2);
					}
					if ("设置支付密码".equals(title_text)) {
						textView.setText(R.string.e_account_success3);
					}
					builder.setPositiveButton(R.string.ensure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									finish();
								}
							});
					finish();
				}else{
					log_i("界面结束");
					finish();
				}
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			}
			break;
		}
	}

	/**
	 * A failed server call shows the server's message and leaves the screen open so the user can
	 * retry.
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.SAVE_PASSWORD:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		}
	}

}
