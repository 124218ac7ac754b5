/*
 * Handles the account-entry step of password recovery: it checks the typed account with the
 * server, requests a verification code for the user's bound mobile or email, then moves on to
 * VerifyActivity. The entry must match a mobile pattern before a VERIFY_USER request is sent. On
 * success the reply supplies client_id and keyid, and a GET_CODE request follows unless keyid
 * equals keyid_old. Both replies arrive in callBackForGetDataSuccess and are dispatched by task
 * ID, while progress dialogs are shown and cancelled around each request.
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
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.VerifyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 找回密码第一步输入账号界面
 */
public class GetPassInputActivity extends BaseActivity {

	private TextView title;
	private Button left;
	private Button right;
	private EditText mEditText;
	private String keytype;// 1手机号2邮箱
	private String mobile;// 输入的手机号
	private String type;
	/**
	 * The mobile or email the code is sent to, taken from the VERIFY_USER reply according to
	 * keytype.
	 */
	private String keyid;
	/**
	 * Contact for which a code was last requested successfully; a matching keyid skips a new
	 * GET_CODE request.
	 */
	private String keyid_old;
	private String client_id;// 用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getpassinput);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();// 结束本activity的生命周期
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
		mEditText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		// 传过来1手机号2邮箱地址
		if ("1".equals(keytype)) {
			title.setText(R.string.getpass_mobile);
		}
		if ("2".equals(keytype)) {
			title.setText(R.string.getpass_email);
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 找回密码
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = mEditText.getText().toString();
				// Eleven digits starting with 1 and then 3 to 8: 13812345678 passes, while
				// 12812345678 or a ten-digit entry shows the hint toast and sends nothing.
				String pattern = "^[1][3-8]\\d{9}$";
				boolean isMatch = mobile.matches(pattern);
				if (!isMatch) {
					XtomToastUtil.showShortToast(mContext, R.string.hint_loginname);
				} else {
					verify_user(mobile);
				}

			}
		});
	}

	// 验证用户是否存在
	private void verify_user(String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("appfrom", ServiceConstant.APPFROM);
		RequestInformation information = RequestInformation.VERIFY_USER;
		// The reply is parsed into an MResult of VerifyInfo objects, which
		// callBackForGetDataSuccess casts back under the VERIFY_USER task ID.
		XtomNetTask netTask = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<VerifyInfo>(jsonObject) {
					@Override
					public VerifyInfo parse(JSONObject jsonObject) throws DataParseException {
						return new VerifyInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(netTask);
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Both requests use the same progress dialog with different messages; any other task ID
		// shows nothing.
		switch (taskID) {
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
	protected void callAfterDataBack(int taskID) {
		// Cancels the dialog that callBeforeDataBack opened for the same two task IDs.
		switch (taskID) {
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

	// 跳转到下一步验证
	private void goNext() {
		// Hands every value the verify step needs forward and finishes this screen, so going back
		// from VerifyActivity does not return here.
		Intent it = new Intent(mContext, VerifyActivity.class);
		it.putExtra("keyid", keyid);
		it.putExtra("client_id", client_id);
		it.putExtra("keytype", keytype);
		it.putExtra("type", type);
		it.putExtra("mobile", mobile);
		startActivity(it);
		finish();
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			BaseResult result1 = (BaseResult) result;
			switch (result1.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				goNext();
				// Recorded only after a successful code request, so a failed GET_CODE leaves
				// keyid_old unchanged and the next attempt asks again.
				keyid_old = keyid;
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result1.getMsg());
				break;
			default:
				break;
			}
			break;
		case TaskConstant.VERIFY_USER:
			MResult<VerifyInfo> baseResult = (MResult<VerifyInfo>) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Only the first object in the reply is used; its id becomes client_id whichever
				// keytype was chosen.
				VerifyInfo verifyInfo = baseResult.getObjects().get(0);
				client_id = verifyInfo.getId();
				if ("1".equals(keytype)) {
					keyid = verifyInfo.getLinkmobile();
				}
				if ("2".equals(keytype)) {
					keyid = verifyInfo.getEmail();
					// An empty value or the literal "无" counts as no bound email; the break leaves
					// the status switch, so no code is requested and the screen stays open.
					if (isNull(keyid) || "无".equals(keyid)) {
						XtomToastUtil.showShortToast(mContext, "您尚未绑定邮箱，请绑定邮箱后再继续");
						break;
					}
				}
				if (keyid.equals(keyid_old)) {// 与上次的联系方式相同则不需要重新获取验证码，直接跳至下一步
					goNext();
				} else {
					// 获取验证码
					VerifyActivity.isFirt = true;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("keytype", keytype);
					params.put("keyid", keyid);
					params.put("appfrom", ServiceConstant.APPFROM);
					// GET_CODE carries keytype and keyid so the server can tell whether to send to
					// a mobile or an email; its plain BaseResult reply comes back through the
					// GET_CODE case above.
					RequestInformation information = RequestInformation.GET_CODE;
					XtomNetTask netTask = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new BaseResult(jsonObject);
						}
					};
					getDataFromServer(netTask);
				}

				break;

			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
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

}
