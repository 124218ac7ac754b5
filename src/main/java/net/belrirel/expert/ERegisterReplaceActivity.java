/*
 * Runs the first step of phone registration: after the agreement box and the number's format pass,
 * verifyUser asks the server about the number, and only a failure with error code 107 leads on to
 * goNext. goNext requests a verification code and opens VerifyReplaceActivity. Both replies arrive
 * in callBackForGetDataSuccess. mobile_old remembers the last number a code was sent for, so
 * pressing on again with that number skips the code request.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.DeclareActivity;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ERegisterReplaceActivity extends BaseActivity {
	private Button left, right, clear, gonext;
	private EditText editText;
	private CheckBox checkBox;
	private TextView title, mTextView, m_inforText;
	/**
	 * keytype is "1" for a phone number and "2" for an email, set in goNext. mobile_old stays null
	 * until a code request succeeds, so the first goNext always asks for a code.
	 */
	private String keytype, mobile, client_kind, mobile_old;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_registerreplace);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		// Only the value "1" shows the registration tip in setListener; a missing extra hides it.
		client_kind = mIntent.getStringExtra("kind");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		editText = (EditText) findViewById(R.id.edittext);
		clear = (Button) findViewById(R.id.button);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		mTextView = (TextView) findViewById(R.id.e_textview2);
		gonext = (Button) findViewById(R.id.e_button0);
		m_inforText = (TextView) findViewById(R.id.e_textview1);
	}

	@Override
	protected void setListener() {
		// The left title button becomes a login link that opens LoginReplaceActivity and finishes
		// this screen, so back does not return here.
		left.setBackgroundResource(R.drawable.bt_title_right);
		left.setText("登录");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginReplaceActivity.class);
				startActivity(intent);
				finish();
			}
		});
		title.setText("注册");
		right.setVisibility(View.INVISIBLE);
		editText.setHint("输入手机号");
		if (("1").equals(client_kind)) {

			m_inforText.setVisibility(View.VISIBLE);
			m_inforText.setText(SysCache.getSysInfo().getReg_tip());
		} else {
			m_inforText.setVisibility(View.INVISIBLE);
		}
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getText().toString() never gives null, so the real check is only that the field
				// is not already empty.
				if (editText.getText().toString() != null
						&& !("").equals(editText.getText().toString())) {
					editText.setText("");
				}
			}
		});

		gonext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = editText.getText().toString();
				// The agreement box is checked first, so an unchecked box gives the agreement
				// toast even for a valid number.
				if (checkBox.isChecked()) {
					// The pattern needs exactly 11 digits, a leading 1 and a second digit from 3
					// to 8: "13812345678" passes, while "12812345678" and "1381234567" fail.
					if (mobile.matches("^[1][3-8]\\d{9}$")) {
						verifyUser();
					} else {
						XtomToastUtil.showShortToast(mContext, "请输入手机号码");
					}
				} else {
					XtomToastUtil.showShortToast(mContext, "您尚未同意协议，请确认后再注册");
				}
			}
		});
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeclareActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reached only from the VERIFY_USER reply, and it re-reads the field. Text containing "@" must
	 * be at most 30 characters and match the email pattern, giving keytype "2"; otherwise the
	 * phone pattern gives keytype "1".
	 */
	private void goNext() {
		mobile = editText.getText().toString();
		if (mobile.contains("@")) {
			if (mobile.length() > 30) {
				XtomToastUtil.showShortToast(mContext, "邮箱长度不能超过30");
				return;
			}
			if (!mobile.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
				XtomToastUtil.showShortToast(mContext, "请填写正确的邮箱");
				return;
			}
			keytype = "2";
		} else {
			if (mobile.matches("^[1][3-8]\\d{9}$")) {
				keytype = "1";
			} else {
				XtomToastUtil.showShortToast(mContext, R.string.hint_loginname);
				return;
			}
		}
		// A number other than the last successful one resets VerifyReplaceActivity.isFirt and
		// requests a code; the same number goes straight to next.
		if (!mobile.equals(mobile_old)) {
			VerifyReplaceActivity.isFirt = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("keytype", keytype);
			params.put("keyid", mobile);
			params.put("appfrom", ServiceConstant.APPFROM);
			RequestInformation information = RequestInformation.GET_CODE;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		} else {
			next();
		}
	}

	/**
	 * Both keyid and mobile carry the field's current text, and keytype must already be set by
	 * goNext.
	 */
	private void next() {
		Intent intent = new Intent(mContext, VerifyReplaceActivity.class);
		intent.putExtra("clienttype", "2");
		intent.putExtra("keyid", editText.getText().toString());
		intent.putExtra("mobile", editText.getText().toString());
		intent.putExtra("keytype", keytype);
		intent.putExtra("type", "注册");
		startActivity(intent);
	}

	private void verifyUser() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", editText.getText().toString());
		params.put("appfrom", ServiceConstant.APPFROM);
		RequestInformation information = RequestInformation.VERIFY_USER;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		// mobile_old is updated only after a successful code request, so a failed request makes
		// the next attempt ask again.
		case TaskConstant.GET_CODE:
			BaseResult result2 = (BaseResult) result;
			switch (result2.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result2.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				next();
				mobile_old = mobile;
				break;
			default:
				break;
			}
			break;
		// Success here means the number is already taken. Failure code 107 is the case that lets
		// registration continue, and any other failure shows the server's message.
		case TaskConstant.VERIFY_USER:
			BaseResult result1 = (BaseResult) result;
			switch (result1.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				switch (result1.getError_code()) {
				case 107:
					goNext();
					break;
				default:
					XtomToastUtil.showShortToast(mContext, result1.getMsg());
					break;
				}
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, "这个手机号已经被注册过了");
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

	/**
	 * Only VERIFY_USER shows a progress dialog; the code request runs without one.
	 */
	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.show(mContext, "正在验证手机号");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}
}
