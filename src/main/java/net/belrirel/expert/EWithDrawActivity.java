/*
 * Shows one withdrawal form for the bank card passed in the intent extras, then sends the amount
 * and withdrawal password to the server. The extras are read first, and setListener then fills the
 * header, card line and form, so it relies on those fields already being set. The extra
 * withdrawfee is the amount that can be withdrawn: it decides whether the form is usable and caps
 * the amount entered. After a SAVE_WITHDRAW request, a progress dialog covers the call, and a
 * success reply hands the applied amount back to the caller and closes the screen.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 提现
 * 
 */
public class EWithDrawActivity extends BaseActivity {

	private Button left, right;
	private TextView title;
	private String bankname, bankcard, bankauthor, openbank, withdrawfee;
	private TextView text_name, text_bank;
	private Button btn_change;
	private Button apply_withdraw;
	private EditText editText1, editText2;
	private LinearLayout layout2, layout3;
	private String applyfee, accountpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup the base class starts during
		// creation finds these views.
		setContentView(R.layout.e_activity_withdraw);
		super.onCreate(savedInstanceState);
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
		text_name = (TextView) findViewById(R.id.e_textview1);
		text_bank = (TextView) findViewById(R.id.e_textview2);
		btn_change = (Button) findViewById(R.id.e_button0);
		layout3 = (LinearLayout) findViewById(R.id.e_layout3);
		editText1 = (EditText) findViewById(R.id.e_edittext1);
		layout2 = (LinearLayout) findViewById(R.id.e_layout2);
		editText2 = (EditText) findViewById(R.id.e_edittext2);
		apply_withdraw = (Button) findViewById(R.id.e_button1);
	}

	@Override
	protected void getExras() {
		bankname = mIntent.getStringExtra("bankname");
		bankcard = mIntent.getStringExtra("bankcard");
		bankauthor = mIntent.getStringExtra("bankauthor");
		openbank = mIntent.getStringExtra("openbank");
		withdrawfee = mIntent.getStringExtra("withdrawfee");
		
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("提现");
		right.setText("提现记录");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						EWithDrawListActivity.class);
				startActivity(intent);
			}
		});

		text_name.setText("(持卡人)" + bankauthor);
		// Takes the last five characters of the card number, so "6222020012345678" is shown as
		// "尾号45678".
		String num = bankcard.substring(bankcard.length() - 5);
		text_bank.setText(bankname + "(尾号" + num + ")");
		
		// Only the exact text "0.00" counts as nothing to withdraw; "0" or "0.0" leaves the amount
		// and password rows visible and the button enabled.
		if(withdrawfee.equals("0.00")){
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			apply_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_service_over));
			apply_withdraw.setClickable(false);
		}else{
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			apply_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_login));
			apply_withdraw.setClickable(true);
		}
		
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						EBindBankCardActivity.class);
				intent.putExtra("bankname", bankname);
				intent.putExtra("bankcard", bankcard);
				intent.putExtra("openbank", openbank);
				intent.putExtra("bankauthor", bankauthor);
				startActivity(intent);
			}
		});
		// Android's setOnClickListener makes a view clickable again, so the listener is attached
		// only while the button is enabled, which keeps the "0.00" case unresponsive.
		if(apply_withdraw.isClickable()){
			apply_withdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A user with no withdrawal password set is stopped here before the fields are
					// read.
					if (isNull(getUser_2().getAccountpwd())) {
						XtomToastUtil.showShortToast(mContext, "您的提现密码目前没有设置,请到设置中的密码管理内进行设置");
					} else {
						applyfee = editText1.getText().toString();
						accountpwd = editText2.getText().toString();
						
						// The checks run in order: empty amount, empty password, amount that does
						// not parse, then amount above the available sum, and the first one that
						// fails shows its toast.
						if (isNull(applyfee)) {
							XtomToastUtil.showShortToast(mContext, "请输入提现金额");
						} else if (isNull(accountpwd)) {
							XtomToastUtil.showShortToast(mContext, "密码不能为空");
						}else if (!isNumber(applyfee)) {
							XtomToastUtil.showShortToast(mContext, "请输入提现金额");
						}else if (Double.parseDouble(applyfee)>Double.parseDouble(withdrawfee)) {
							XtomToastUtil.showShortToast(mContext, "输入的提现金额比能提现的金额大，请重新输入");
						} else {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("token", getUser_2().getToken());
							params.put("bankname", bankname);
							params.put("bankcard", bankcard);
							params.put("openbank", openbank);
							params.put("applyfee", applyfee);
							params.put("accountpwd", accountpwd);
							RequestInformation information = RequestInformation.SAVE_WITHDRAW;
							getDataFromServer(new XtomNetTask(
									information.getTaskID(), information
											.getUrlPath(), params) {
								@Override
								public Object parse(JSONObject jsonObject)
										throws DataParseException {
									return new BaseResult(jsonObject);
								}
							});
						}	
					}			
				}
			});
		}	
	}

	/**
	 * Accepts any text Double.parseDouble accepts, which includes surrounding spaces and exponent
	 * forms such as "1e2".
	 */
	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	/**
	 * The blocking progress dialog is shown only for the withdrawal request and is cancelled in
	 * callAfterDataBack.
	 */
	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_WITHDRAW:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_WITHDRAW:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * On success, applyfee is put into the same intent the extras came from and returned as
	 * RESULT_OK, so a caller that started this screen for a result can read the submitted amount.
	 */
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		case TaskConstant.SAVE_WITHDRAW:
			BaseResult base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// A failed status shows the server's own message and leaves the form open for
				// another try.
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, "申请提交成功，正在审核，请稍后");
				mIntent.putExtra("applyfee", applyfee);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// The base class still gets the result after this screen's own handling.
		super.callBackForGetDataSuccess(taskID, result);
	}
}
