/*
 * Lets the user pick a bank, enter a card number and a holder name, and send them to the server as
 * the withdrawal card. Values from the starting intent prefill the form. A tap on layout1 opens
 * BankListActivity, and the bank name it returns replaces the one shown. The save button checks
 * the input and then posts a SAVE_BANKCARD task, with the before and after callbacks showing and
 * hiding a progress dialog around it, and the reply's message is shown as a toast.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
 * 绑定提现银行卡
 */
public class EBindBankCardActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;
	private LinearLayout layout1;
	private TextView mTextView;
	private EditText editText2;
	private EditText editText3;
	private Button button;

	// 用户填写的信息
	private String selectbank;
	private String cardnum;
	private String cardauthor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_bindbankcard);
		super.onCreate(savedInstanceState);
		// init writes into views that findView looks up by id and copies strings that getExras
		// read, so it only works once both have run; the layout is set first so those ids resolve
		// in this screen.
		init();

	}

	private void init() {
		mTextView.setText(selectbank);
		editText2.setText(cardnum);
		editText3.setText(cardauthor);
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
		layout1 = (LinearLayout) findViewById(R.id.e_layout1);
		mTextView = (TextView) findViewById(R.id.e_textview);
		editText2 = (EditText) findViewById(R.id.e_edittext2);
		editText3 = (EditText) findViewById(R.id.e_edittext3);
		button = (Button) findViewById(R.id.e_button0);
	}

	@Override
	protected void getExras() {
		// The three extra keys are the same names that save sends as request parameters.
		selectbank=mIntent.getStringExtra("bankname");
		cardnum=mIntent.getStringExtra("bankcard");
		cardauthor=mIntent.getStringExtra("bankauthor");
	}

	@Override
	protected void setListener() {
		title.setText("提现银行卡");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setVisibility(View.INVISIBLE);

		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BankListActivity.class);
				// The layout's own view id serves as the request code, and onActivityResult
				// matches on the same id to know the reply carries a bank name.
				startActivityForResult(intent, R.id.e_layout1);

			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					save();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here and keeps whatever bank was shown before.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case R.id.e_layout1:
			selectbank = data.getStringExtra("bankname");
			mTextView.setText(selectbank);
			// Right gravity is applied only after a pick on this screen; a prefilled name keeps
			// the layout's own gravity.
			mTextView.setGravity(Gravity.RIGHT);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void save() {
		// Card number and holder are reread from the fields on every tap, while the bank comes
		// from the intent or from the last pick.
		cardnum = editText2.getText().toString();
		cardauthor = editText3.getText().toString();
		 // Checks run in the order bank, card number, holder name; only the first missing value
		 // gets a toast, and nothing is sent.
		 if (isNull(selectbank)) {
			XtomToastUtil.showShortToast(mContext, "请选择银行");
		} else if (isNull(cardnum)) {
			XtomToastUtil.showShortToast(mContext, "请输入银行卡号");
		} else if (isNull(cardauthor)) {
			XtomToastUtil.showShortToast(mContext, "请输入持卡人的姓名");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// getUser_2 must return a logged-in user here, since its token is read without a null
			// check.
			params.put("token", getUser_2().getToken());
			params.put("bankname", selectbank);
			params.put("bankcard", cardnum);
			params.put("openbank","北京银行");
			params.put("bankauthor", cardauthor);
			params.put("password","123456");

			// The task id from SAVE_BANKCARD is what the callbacks below switch on to recognize
			// this request.
			RequestInformation information = RequestInformation.SAVE_BANKCARD;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					// The whole reply is wrapped in a BaseResult, whose status and message drive
					// callBackForServerSuccess.
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_BANKCARD: {
			// The dialog appears only for the save task and is dismissed in callAfterDataBack, so
			// other tasks run without it.
			XtomProcessDialog.show(mContext, null);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_BANKCARD: {
			XtomProcessDialog.cancel();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.SAVE_BANKCARD:
			// A failed status and a successful one both show the server's message, and the screen
			// stays open either way.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				// Success also raises the static isNeedFresh flag on EAccountActivity; any other
				// status falls to the default and shows nothing.
				EAccountActivity.isNeedFresh=true;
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
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}
}
