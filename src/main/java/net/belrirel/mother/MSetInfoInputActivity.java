/*
 * Lets the user edit one personal-info field and returns the text to the calling screen as the
 * "backdata" extra with RESULT_OK. The caller chooses the field through the int extra requestCode,
 * which holds a view id. setListener uses that id to pick how the field is filled: free typing, a
 * baby-sex list, or one of three date pickers. On confirm, the same id decides whether the
 * nickname rule applies. Date pickers are built in onCreateDialog, and their range limits depend
 * on the SDK flag set in onResume; the GET_CODE callbacks manage a progress dialog and an error
 * toast for that task.
 */
package net.belrirel.mother;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.Date;
import java.util.Calendar;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import xtom.frame.util.XtomToastUtil;
import net.belrirel.constant.TaskConstant;

/**
 * 个人信息录入界面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MSetInfoInputActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private EditText mEditText;
	private String token, name, old;
	private String keytype;
	private String inputText;
	private String value;
	/**
	 * A view id sent by the caller, or 0 if absent, which matches no case; it selects both the
	 * input mode and the validation. It is separate from the requestCode parameter of
	 * onActivityResult.
	 */
	private int requestCode;// 请求码
	private int requestid;
	/**
	 * Read by onCreateDialog: getDatePicker and setMinDate/setMaxDate exist only from API 11, so
	 * date ranges are skipped below it.
	 */
	private boolean sdkAtLeastHoneycomb = false;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_setinfoinput);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sdkAtLeastHoneycomb = true;
		} else {
			sdkAtLeastHoneycomb = false;
		}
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
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mEditText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		name = mIntent.getStringExtra("name");
		requestCode = mIntent.getIntExtra("requestCode", 0);
		value = mIntent.getStringExtra("value");
		log_i("token" + token);
	}

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	@Override
	protected void setListener() {
		title.setText(name);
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
				inputText = mEditText.getText().toString();
				// Empty input gets a toast and the screen stays open; what counts as empty is
				// decided by isNull.
				if (isNull(inputText)) {
					XtomToastUtil.showShortToast(mContext, "内容不得为空,请重新填写");
				} else {
					switch (requestCode) {
					case R.id.m_button_0:// 修改昵称
						// Example: "abc_01" passes, while "_abc", "abc_" and "a b" fail. The
						// lookaheads forbid a leading or trailing underscore, and the class allows
						// only letters, digits, underscore and the CJK range U+4E00–U+9FA5.
						if (inputText
								.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {// 检查是否含有特色字符
							mIntent.putExtra("backdata", inputText);
							setResult(Activity.RESULT_OK, mIntent);
							finish();
						} else {
							XtomToastUtil.showShortToast(mContext,
									"昵称只能包含数字、字母、汉字和下划线且不能以下划线开头和结尾");
						}
						break;
					// Every other field is returned as typed, with no format check.
					default:
						mIntent.putExtra("backdata", inputText);
						setResult(Activity.RESULT_OK, mIntent);
						finish();
						break;
					}
				}
			}
		});
		switch (requestCode) {
		case R.id.m_button_1:
			// Returning true consumes the touch, so the field takes no focus and opens no
			// keyboard; every touch event, not only a tap, calls showDialog.
			mEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					showDialog(1);
					return true;
				}
			});
			break;
		case R.id.m_button_4:// 选择胎儿性别
			// Without focus, the first tap reaches the click listener instead of being spent on
			// focusing the field.
			mEditText.setFocusable(false); // 没有焦点
			mEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertBbsex();
				}
			});
			break;
		case R.id.m_button_5:// 出生年月
			mEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					showDialog(2);
					return true;
				}
			});
			break;
		case R.id.m_button_6:
			mEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					showDialog(3);
					return true;
				}
			});
			break;

		default:
			break;
		}
	}

	/* 页面回调 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. For m_button_7 and m_button_8 the current field text is sent
		// back at once; for any other result, super is not called.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case R.id.m_button_7:
				mIntent.putExtra("backdata", mEditText.getText().toString());
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
			case R.id.m_button_8:
				mIntent.putExtra("backdata", mEditText.getText().toString());
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Under the deprecated showDialog API this runs once per id and the dialog is then reused,
		// so each range below is computed from the date of the first opening.
		DatePickerDialog dialog = null;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 当前年
		int month = c.get(Calendar.MONTH);// 当前月
		int day = c.get(Calendar.DAY_OF_MONTH);// 当前日
		Date max_date, min_date;
		DatePicker picker;
		switch (id) {
		// With current year Y, the picker opens on 1 Jan of Y-25 and is limited to 1 Jan Y-45
		// through 1 Jan Y-20.
		case 1:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1; the parts are not
							// zero-padded, so the text looks like Y-3-7.
							mEditText.setText(year + "-" + (monthOfYear + 1)
									+ "-" + (dayOfMonth));
						}
					}, year - 25, 0, 1);
			/* 日期范围仅在 SDK 11 及以上设置 */
			if (sdkAtLeastHoneycomb) {
				picker = dialog.getDatePicker();
				String max_minStr = String.valueOf(year - 45) + "-01-01";
				String min_maxStr = String.valueOf(year - 20) + "-01-01";
				min_date = Date.valueOf(max_minStr);
				max_date = Date.valueOf(min_maxStr);
				picker.setMinDate(min_date.getTime());
				picker.setMaxDate(max_date.getTime());
			}
			break;
		case 2:// 出生年月
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mEditText.setText(year + "-" + (monthOfYear + 1)
									+ "-" + (dayOfMonth));
						}
					}, year, month - 1, day);
			if (sdkAtLeastHoneycomb) {
				picker = dialog.getDatePicker();
				// The range runs from 1 Jan ten years back up to today; the zero-based month is
				// written one-based in the string.
				String max_minStr = String.valueOf(year - 10) + "-01-01";
				String min_maxStr = String.valueOf(year) + "-"
						+ String.valueOf(month + 1) + "-" + String.valueOf(day);
				min_date = Date.valueOf(max_minStr);
				max_date = Date.valueOf(min_maxStr);
				picker.setMinDate(min_date.getTime());
				picker.setMaxDate(max_date.getTime());
			}
			break;
		case 3:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mEditText.setText(year + "-" + (monthOfYear + 1)
									+ "-" + (dayOfMonth));
						}
					}, year, month - 1, day);
			if (sdkAtLeastHoneycomb) {
				picker = dialog.getDatePicker();
				String max_minStr = String.valueOf(year) + "-"
						+ String.valueOf(month + 1) + "-" + String.valueOf(day);
				// The upper bound is 10 months on, in the next year from March.
				String min_maxStr = String.valueOf(year + (month + 10) / 12) + "-"
						+ String.valueOf((month + 10) % 12 + 1) + "-" + String.valueOf(day);
				min_date = Date.valueOf(max_minStr);
				max_date = Date.valueOf(min_maxStr);
				picker.setMinDate(min_date.getTime());
				picker.setMaxDate(max_date.getTime());
			}
			break;
		}
		return dialog;
	}

	/**
	 * 选择宝宝胎儿性别
	 */
	public void alertBbsex() {
		// Only items 0 and 1 of the m_babysex array write text; any other index leaves the field
		// unchanged.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.m_paleasechoice);
		ab.setItems(R.array.m_babysex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					mEditText.setText("小王子");// 宝宝胎儿性别
					break;
				case 1:
					mEditText.setText("小公主");
					break;
				}
			}
		});
		ab.create().show();
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// For GET_CODE a progress dialog is shown here and cancelled in callAfterDataBack; success
		// copies inputText into old, and failure toasts the server message.
		switch (taskID) {
		case TaskConstant.GET_CODE:
			XtomProcessDialog.show(mContext, R.string.get_code);
			break;

		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			XtomProcessDialog.cancel();
			break;

		}

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			old = inputText;
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		}

	}
}
