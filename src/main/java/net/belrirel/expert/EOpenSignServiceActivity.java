/*
 * Lets the user set the price of one sign service pack and switch it on or off, then saves both in
 * one request. The extras give the title, the allowed fee range, the current status, the pack type
 * and the current fee, and setListener shows them and binds the handlers. The switch only flips
 * flag and its drawable locally. The title-bar confirm button checks the typed price against the
 * range and sends it together with flag, and after a successful save the price and flag go back to
 * the caller as the activity result.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class EOpenSignServiceActivity extends BaseActivity implements
		OnClickListener {
	private Button btn_open;

	private EditText et_price;
	private TextView tv_title;

	private String title;

	private String minfee;

	private String maxfee;

	private String status;

	private String packtype;
	private Button right;
	private Button left;

	/**
	 * Price last read from the edit text on confirm; it is returned as the result after a
	 * successful save.
	 */
	private String price;

	private TextView tv_price;

	/**
	 * Switch state, "1" for on and "0" for off, sent as status in the save request.
	 */
	private String flag;

	private String needfee;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.sign_item);
		super.onCreate(arg0);

	}

	@Override
	protected void findView() {
		btn_open = (Button) findViewById(R.id.btn_open);
		et_price = (EditText) findViewById(R.id.et_price);
		tv_title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		left = (Button) findViewById(R.id.button_title_left);
		tv_price = (TextView) findViewById(R.id.tv_price);

	}

	@Override
	protected void getExras() {
		title = mIntent.getStringExtra("title");
		minfee = mIntent.getStringExtra("minfee");
		maxfee = mIntent.getStringExtra("maxfee");
		status = mIntent.getStringExtra("status");
		packtype = mIntent.getStringExtra("packtype");
		needfee = mIntent.getStringExtra("needfee");
	}

	@Override
	protected void setListener() {
		tv_title.setText(title);
		// Any status other than "0", null included, starts the switch in the on state.
		if ("0".equals(status)) {
			btn_open.setBackgroundResource(R.drawable.iv_close);
			flag = "0";
		} else {
			btn_open.setBackgroundResource(R.drawable.iv_open);
			flag = "1";
		}
		// A fee of "0", or no fee at all, leaves the field empty instead of showing 0.
		if (needfee != null && !"0".equals(needfee)) {
			et_price.setText(needfee);
		}
		btn_open.setOnClickListener(this);
		tv_price.setText("￥" + minfee + "~" + "￥" + maxfee);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EOpenSignServiceActivity.this.finish();
			}
		});
		right.setText("确定");
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						et_price.getWindowToken(), 0);
				price = et_price.getText().toString();
				if (!isNull(price)) {
					// A typed price that is not an integer is refused as out of range; parseInt of
					// a missing minfee or maxfee still throws NumberFormatException.
					int pr;
					try {
						pr = Integer.parseInt(price);
					} catch (NumberFormatException e) {
						XtomToastUtil.showShortToast(mContext, "不在价格区间内");
						return;
					}
					// Both bounds are exclusive: with minfee 10 and maxfee 100, the values 10 and
					// 100 are refused and 11 to 99 pass.
					if (pr > Integer.parseInt(minfee)
							&& pr < Integer.parseInt(maxfee)) {
						saveInfo(price);
					} else {
						XtomToastUtil.showShortToast(mContext, "不在价格区间内");
					}
				} else {
					XtomToastUtil.showShortToast(mContext, "价格不能为空");
				}

			}
		});
		et_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String price = et_price.getText().toString();
				if (!isNull(price)) {
					// Tapping a filled field clears it so a new price is typed from scratch, and
					// the keyboard is then forced open.
					et_price.setText("");
				}
				mInputMethodManager.showSoftInput(et_price,
						InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * Sends the token, the pack type, the checked price and the current flag; the reply is parsed
	 * only as a BaseResult, whose status callBackForServerSuccess checks.
	 */
	private void saveInfo(String prices) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packtype", packtype);
		params.put("needfee", prices);
		params.put("status", flag);
		RequestInformation request = RequestInformation.SAVE_SIGN;
		getDataFromServer(new XtomNetTask(request.getTaskID(),
				request.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jb) throws DataParseException {
				return new BaseResult(jb);

			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int TaskID, BaseResult mResult) {
		switch (TaskID) {
		// Task 256 is the save request; on status 1 the entered price and switch state go back
		// with RESULT_OK. Any other status keeps the screen open without a message.
		case TaskConstant.SAVE_SIGN:
			switch (mResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("needfee", price);
				intent.putExtra("flag", flag);
				setResult(RESULT_OK, intent);
				finish();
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
	protected void callBackForServerFailed(int TaskID, BaseResult mResult) {
		// A failed save shows no message and leaves the screen open.
		switch (TaskID) {

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:

			// Flips flag and the drawable together; the change reaches the server only when
			// confirm saves it.
			if ("0".equals(flag)) {

				btn_open.setBackgroundResource(R.drawable.iv_open);
				flag = "1";
			} else {
				btn_open.setBackgroundResource(R.drawable.iv_close);
				flag = "0";
			}

			break;

		default:
			break;
		}

	}

}
