/*
 * Edits one profile value passed in through intent extras, with the extra "requestCode" choosing
 * both how the editor is set up and how the value is checked on confirm. Most cases return the
 * typed text to the caller as "backdata" with RESULT_OK. The phone and email cases instead request
 * a code from the server through getCode, and on success goNext opens MVerifyActivity. Its
 * RESULT_OK reply reaches onActivityResult, which then returns the text. keyid, keytype, requestid
 * and old carry state from the confirm click through the network callbacks to that result.
 */
package net.belrirel.expert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.MVerifyActivity;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 修改个人信息输入
 * @ClassName: ESetInputInfoActivity 
 */
public class ESetInputInfoActivity extends BaseActivity{

	/**
	 * 标题栏控件
	 */
	private Button left;
	private Button right;
	private TextView title;
	/**
	 * 输入框
	 */
	private EditText mEditText;
	/**
	 * 标题名称
	 */
	private String contentname;
	/**
	 * 请求码
	 */
	private int requestCode;
	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * 内容
	 */
	private String value;
	/**
	 * 是否限制日期选择范围
	 */
	private boolean useAgeRange = false;
	/**
	 * 关键字id
	 */
	private String keyid;
	/**
	 * 关键字类型
	 */
	private String keytype;
	/**
	 * 修改的请求码
	 */
	private int requestid;
	/**
	 * 备份
	 */
	private String old;
	/**
	 * 常量值
	 */
	private static final int MIN_COUNT = 5; //最少字数
	/**
	 * Upper limit enforced by the text watchers of the e_layout6 and e_layout20 cases; MIN_COUNT
	 * is checked only on confirm.
	 */
	private static final int MAX_COUNT = 1000; //最多字数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so it is already in place for
		// anything that method triggers.
		setContentView(R.layout.e_setinfoinput);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		// Finishing without setResult hands the caller RESULT_CANCELED.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		left=(Button)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		mEditText=(EditText)findViewById(R.id.edittext);
	}
	

	@Override
	protected void getExras() {
		// A missing "requestCode" defaults to 0, which matches no case, so confirm returns the raw
		// text unchecked.
		contentname=mIntent.getStringExtra("ename");
		requestCode=mIntent.getIntExtra("requestCode", 0);
		mobile=mIntent.getStringExtra("mobile");
		value=mIntent.getStringExtra("value");
	}

	@Override
	protected void setListener() {
		title.setText(contentname);
		
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts as OK; the phone and email cases below relabel it "next" because they lead to
		// verification.
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The typed text doubles as the keyid sent to the server and to the verify screen.
				keyid = mEditText.getText().toString();
				
				if (isNull(keyid)) {
					XtomToastUtil.showShortToast(mContext,
							"填写内容不得为空,请重新填写");
					return;
				}
				switch (requestCode) {
				case R.id.e_layout4:
					// An unchanged number is returned at once, with no code request or
					// verification.
					if (keyid.equals(mobile)) {
						mIntent.putExtra("backdata", keyid);
						setResult(RESULT_OK,mIntent);
						finish();
					} else if (!keyid.matches("^[1][3-8]\\d{9}$")) {
						XtomToastUtil.showShortToast(mContext,
								"请填写正确的联系手机号");
					} else {
						requestid = R.id.e_layout4;
						keytype = "1";
						if (!keyid.equals(mobile)) {
							getCode();
						} else
							goNext();
					}
					break;
				case R.id.e_layout17:
					// Compared with the logged-in user's link mobile, not with the "mobile" extra.
					if (keyid.equals(getUser_2().getLinkmobile())) {
						mIntent.putExtra("backdata", keyid);
						setResult(RESULT_OK,mIntent);
						finish();
					} else if (!keyid.matches("^[1][3-8]\\d{9}$")) {
						XtomToastUtil.showShortToast(mContext,
								"请填写正确的联系手机号");
					} else {
						requestid = R.id.e_layout17;
						keytype = "1";
						// old holds the last value whose code request succeeded, so confirming
						// that same value again skips a new request and goes straight to
						// verification.
						if (!keyid.equals(old)) {
							getCode();
						} else
							goNext();
					}
					break;
				case R.id.e_layout18:
					// An unchanged email finishes without setResult, so the caller sees
					// RESULT_CANCELED; the literal "无" is accepted without the email pattern.
					if (keyid.equals(getUser_2().getEmail())) {
						finish();
					} else if (!"无".equals(keyid)
							&& !keyid
									.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
						XtomToastUtil.showShortToast(mContext,
								"请填写正确的邮箱");
					} else {
						requestid = R.id.e_layout18;
						// Type "2" marks an email and "1" a phone number, both for the code
						// request and for MVerifyActivity.
						keytype = "2";
						if (!keyid.equals(old)) {
							getCode();
						} else
							goNext();
					}
					break;
				case R.id.e_layout7:
					// Letters, digits, underscores and CJK characters from U+4E00 to U+9FA5; the
					// lookaheads reject a leading or trailing underscore, so "a_b" passes and
					// "_ab" fails.
					if (keyid.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
						mIntent.putExtra("backdata", keyid);
						setResult(RESULT_OK,mIntent);
						finish();
					} else {
						XtomToastUtil
								.showShortToast(mContext,
										"昵称只能包含数字、字母、汉字和下划线"
												+ "且不能以下划线开头和结尾");
					}
					break;
				case R.id.e_layout11:
					if (keyid.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
						mIntent.putExtra("backdata", keyid);
						setResult(RESULT_OK,mIntent);
						finish();
					} else {
						XtomToastUtil
								.showShortToast(mContext,
										"昵称只能包含数字、字母、汉字和下划线"
												+ "且不能以下划线开头和结尾");
					}
					break;
				case R.id.e_layout6:
					// length() counts UTF-16 units: "abcd" (4) is rejected and "abcde" (5)
					// accepted.
					if (keyid.length() < MIN_COUNT) {
						XtomToastUtil.showShortToast(mContext,
								"最少填写" + MIN_COUNT + "个字");
					} else {
						mIntent.putExtra("backdata", keyid);
						setResult(RESULT_OK, mIntent);
						finish();
					}
					break;
				case R.id.e_layout20:
					if (keyid.length() < MIN_COUNT) {
						XtomToastUtil.showShortToast(mContext,
								"最少填写" + MIN_COUNT + "个字");
					} else {
						mIntent.putExtra("backdata", keyid);
						setResult(RESULT_OK,mIntent);
						finish();
					}
					break;
				default:
					mIntent.putExtra("backdata", keyid);
					setResult(RESULT_OK,mIntent);
					finish();
					break;
				}
			}
		});
		// Runs once during setup, fitting the editor and button to the same request code the
		// confirm handler switches on.
		switch (requestCode) {
		case R.id.e_layout4:
			right.setText(R.string.next);
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setMinLines(5);
			break;
		case R.id.e_layout11:
			mEditText.setText(value);
			break;
		case R.id.e_layout17:
			right.setText(R.string.next);
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setMinLines(5);
			mEditText.setText(value);
			break;
		case R.id.e_layout18:
			right.setText(R.string.next);
			mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mEditText.setMinLines(5);
			mEditText.setText(value);
			break;
		case R.id.e_layout6:
			// Caps the text at MAX_COUNT characters while typing.
			mEditText.addTextChangedListener(new TextWatcher() {

				private CharSequence temp;//当前文本
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Keeps the latest text so afterTextChanged can measure its length.
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					s.toString().replaceAll(" ", "");
					selectionStart = mEditText.getSelectionStart();
					selectionEnd = mEditText.getSelectionEnd();
					// Past the cap, it removes the range from one before the selection start to
					// the selection end, then puts the text back and restores the caret.
					if (temp.length() > MAX_COUNT) {
						XtomToastUtil.showShortToast(mContext, "最多能输入"
								+ MAX_COUNT + "个字呢");
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						mEditText.setText(s);
						mEditText.setSelection(tempSelection);
					}

				}
			});
			break;
		case R.id.e_layout20:
			// The value is set before the watcher is added, so the prefilled text is not run
			// through the cap check.
			mEditText.setText(value);
			mEditText.addTextChangedListener(new TextWatcher() {

				private CharSequence temp;//当前文本
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					s.toString().replaceAll(" ", "");
					selectionStart = mEditText.getSelectionStart();
					selectionEnd = mEditText.getSelectionEnd();
					if (temp.length() > MAX_COUNT) {
						XtomToastUtil.showShortToast(mContext, "最多能输入"
								+ MAX_COUNT + "个字呢");
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						mEditText.setText(s);
						mEditText.setSelection(tempSelection);
					}

				}
			});
			break;
		case R.id.e_layout7:
			break;
		case R.id.e_layout8:
			// Not focusable, so no keyboard opens; a tap opens the choice dialog instead.
			mEditText.setFocusable(false);
			mEditText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertExpertSex();
				}
			});
			break;
		case R.id.e_layout12:
			// "1" shows as 男 and any other value as 女.
			if (value.equals("1"))
				mEditText.setText("男");
			else
				mEditText.setText("女");
			mEditText.setFocusable(false);
			mEditText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertExpertSex();
				}
			});
			break;
		default:
			break;
		}
	
	}
	
	
	/**
	 * 日期选择
	 */
	@Override
	protected Dialog onCreateDialog(int id,Bundle args){
		// Stays null for any id other than 1.
		DatePickerDialog dialog=null;
		Calendar c = Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		switch(id){
		case 1:
			// The picker opens on January 1 of the year 40 years before the current one; months
			// here are zero-based.
			dialog=new DatePickerDialog(
					this,
					new DatePickerDialog.OnDateSetListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1; the text has no zero
							// padding, so month 0, day 5 shows as "-1-5".
							mEditText.setText(new StringBuilder().append(year)
									.append("-")
									.append(monthOfYear + 1)
									.append("-")
									.append(dayOfMonth).toString());
						}
					}, year-40, 0, 1);
			// When enabled, this limits the picker to January 1 of Y-45 through January 1 of Y-20,
			// Y being the current year; Date.valueOf parses the "yyyy-mm-dd" strings.
			if(useAgeRange){
				DatePicker datePicker = dialog.getDatePicker();
				String min = String.valueOf(year-45)+"-01-01";
				String max = String.valueOf(year-20)+"-01-01";
				Date min_date = Date.valueOf(min);
				Date max_date = Date.valueOf(max);
				datePicker.setMinDate(min_date.getTime());
				datePicker.setMaxDate(max_date.getTime());
			} 
			break;
		}
		return dialog;
	}
	/**
	 * 跳转验证页面
	 */
	@SuppressWarnings("static-access")
	@SuppressLint("NewApi")
	protected void goNext() {
		// requestid is reused as the request code so onActivityResult can tell which field was
		// verified.
		Intent intent = new Intent(mContext, MVerifyActivity.class);
		intent.putExtra("keyid", keyid);
		intent.putExtra("keytype", keytype);
		startActivityForResult(intent, requestid);
	}

	protected void getCode() {
		// Sets MVerifyActivity's static flag before every code request.
		MVerifyActivity.isFirt = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("appfrom", ServiceConstant.APPFROM);
		RequestInformation information = RequestInformation.GET_CODE;
		// The success and failure callbacks below match this request by TaskConstant.GET_CODE.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						// The reply is wrapped in a BaseResult, which the base class then passes
						// to the success or failure callback.
						return new BaseResult(jsonObject);
					}
				});
	}
	
	/**
	 * 性别选择
	 */
	protected void alertExpertSex() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.e_selectsex);
		builder.setItems(R.array.e_expertsex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice index, not the label text, decides the value: 0 gives 男 and 1 gives
				// 女.
				switch (which) {
				case 0:
					mEditText.setText("男");
					break;
				case 1:
					mEditText.setText("女");
					break;
				}
			}
		});
		builder.create().show();
	}
	/**
	 * 验证码成功
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled verification leaves this screen open so the value can be edited again.
		if(resultCode!=RESULT_OK)return;
		switch (requestCode) {
		case R.id.e_layout17:
			// Returns whatever the editor holds now, the value that was just verified.
			mIntent.putExtra("backdata",mEditText.getText().toString());
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.e_layout18:
			mIntent.putExtra("backdata",mEditText.getText().toString());
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.e_layout4:
			mIntent.putExtra("backdata",mEditText.getText().toString());
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 请求
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			// A progress dialog covers the code request and is closed in callAfterDataBack.
			XtomProcessDialog.show(mContext, R.string.get_code);
			break;
		}
		
	}
	/**
	 * 取消加载
	 */
	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			XtomProcessDialog.cancel();
			break;
		}
		
	}
	/**
	 * 成功方法
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			// Opens verification, then records the value in old so confirming it again skips a
			// repeat request.
			goNext();
			old=keyid;
			break;
		}
		
	}
	/**
	 * 失败方法
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			// The server's message is shown and the screen stays open for another try.
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			
			break;
		}
		
	}

}
