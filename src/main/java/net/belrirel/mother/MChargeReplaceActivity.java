/*
 * Runs a top-up screen where the user picks one of four preset amounts (30, 50, 100, 500) or types
 * a custom amount, then pays through Alipay or UnionPay. Five selected flags form a single-choice
 * group that is kept in step with the checkbox backgrounds, and each pay handler turns the edit
 * text, or the flags, into fee. The Alipay path asks the server for an order string
 * (GET_TRADE_NO), runs AliPay.pay on AlipayThread and posts the returned string to AlipayHandler,
 * which shows it as a toast. The UnionPay path asks the server for a trade number (UNIONPAY_PATH),
 * starts the UnionPay plugin with it and reads the outcome in onActivityResult.
 */
package net.belrirel.mother;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.alipay.Result;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.UnionTrade;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class MChargeReplaceActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private LinearLayout option30Layout, option50Layout, option100Layout, option500Layout, optionCustomLayout,
			alipayLayout,unionPayPendingLayout,unionPayLayout;
	private Button option30Button, option50Button, option100Button, option500Button, optionCustomButton;
	/**
	 * Each flag is 1 when its option is selected and 0 otherwise, and the click handlers keep at
	 * most one of them at 1. Starting option30Selected at 1 makes 30 the default amount when
	 * nothing has been typed.
	 */
	private int option30Selected = 1, option50Selected = 0, option100Selected = 0, option500Selected = 0,
			optionCustomSelected = 0;
	private EditText editText;
	private TextView accountText, balanceText, serviceText;
	/**
	 * Amount string that a pay click sets, from the edit text or a preset. toPay reads it, so it
	 * must be assigned before toPay runs.
	 */
	private String fee;
	/**
	 * The what code that AlipayThread puts on its result message; AlipayHandler shows a toast only
	 * for this code.
	 */
	private static final int RQF_PAY = 1;
	/**
	 * Given both to AliPay and to the result message so that the payment outcome reaches this
	 * handler.
	 */
	private AlipayHandler mHandler = new AlipayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// option30Button is assigned only in findView, so the next lines rely on super.onCreate
		// having run the view lookup against the layout set here.
		setContentView(R.layout.m_activity_charge_replace);
		super.onCreate(savedInstanceState);
		// Paints the 30 checkbox as checked to match option30Selected starting at 1.
		option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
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
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		option30Layout = (LinearLayout) findViewById(R.id.m_layout_0);
		option30Button = (Button) findViewById(R.id.m_button_0);
		option50Layout = (LinearLayout) findViewById(R.id.m_layout_1);
		option50Button = (Button) findViewById(R.id.m_button_1);
		option100Layout = (LinearLayout) findViewById(R.id.m_layout_2);
		option100Button = (Button) findViewById(R.id.m_button_2);
		option500Layout = (LinearLayout) findViewById(R.id.m_layout_3);
		option500Button = (Button) findViewById(R.id.m_button_3);
		optionCustomLayout = (LinearLayout) findViewById(R.id.m_layout_4);
		optionCustomButton = (Button) findViewById(R.id.m_button_4);
		editText = (EditText) findViewById(R.id.edittext);
		alipayLayout = (LinearLayout) findViewById(R.id.m_layout_5);
		unionPayPendingLayout = (LinearLayout) findViewById(R.id.m_layout_6);
		unionPayLayout = (LinearLayout) findViewById(R.id.m_layout_7);
		accountText = (TextView) findViewById(R.id.m_textview_0);
		balanceText = (TextView) findViewById(R.id.m_textview_1);
		serviceText = (TextView) findViewById(R.id.m_textview_2);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText(R.string.accountcharge);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		String mobile;
		if(getUser_2().getMobile().contains("#")){
			mobile=getUser_2().getMobile().replace("#", "@");
		}else{
			mobile=getUser_2().getMobile();
		}
		accountText.setText("账户 : "+mobile);
		balanceText.setText("余额 : "+getUser_2().getAccountfee());
		serviceText.setText("客服电话 : "+SysCache.getSysInfo().getService_phone());
		
		// Each preset has two listeners, one on its row and one on its checkbox, with the same
		// body, so any change must be copied to its pair. A click clears and disables the custom
		// field, then toggles: a selected preset is deselected and nothing is left chosen;
		// otherwise it becomes selected and all four other options are cleared.
		option30Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option30Selected == 1) {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option30Selected = 1;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		option30Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option30Selected == 1) {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option30Selected = 1;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		// Same toggle as the 30 pair, with 50 as the option that is turned on.
		option50Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option50Selected == 1) {
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option50Selected = 1;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		option50Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option50Selected == 1) {
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option50Selected = 1;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		// Same toggle, for 100.
		option100Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option100Selected == 1) {
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option100Selected = 1;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		option100Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option100Selected == 1) {
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option100Selected = 1;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		// Same toggle, for 500.
		option500Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option500Selected == 1) {
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option500Selected = 1;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		option500Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
				if (option500Selected == 1) {
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					option500Selected = 1;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					optionCustomSelected = 0;
				}
			}
		});

		// Selecting the custom option clears all four presets and enables the field for typing.
		// Deselecting it disables and empties the field, so a stale custom value cannot be picked
		// up by a later pay click.
		optionCustomLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (optionCustomSelected == 1) {
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					editText.setEnabled(false);
					editText.setText("");
					optionCustomSelected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					optionCustomSelected = 1;
					editText.setEnabled(true);
				}
			}
		});
		optionCustomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the checkbox listener, not the row listener, marks the field focusable
				// before toggling.
				editText.setFocusable(true);
				if (optionCustomSelected == 1) {
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					editText.setEnabled(false);
					editText.setText("");
					optionCustomSelected = 0;
				} else {
					option30Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option30Selected = 0;
					option50Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option50Selected = 0;
					option100Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option100Selected = 0;
					option500Button.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					option500Selected = 0;
					optionCustomButton.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					optionCustomSelected = 1;
					editText.setEnabled(true);
				}
			}
		});

		// At setup the field is enabled only if it already has focus. Otherwise it starts
		// disabled, which matches 30 being preselected.
		if (editText.hasFocus()) {
			editText.setEnabled(true);
		} else {
			editText.setEnabled(false);
		}

		// Typed text takes priority over the flags. Only when isNull(fee) holds does the handler
		// fall back to the selected preset, and with none selected it shows a toast asking for an
		// amount. Example: field empty and 100 selected gives fee "100".
		alipayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				// The field was disabled just above, so it stays locked after a pay click until
				// the custom option is toggled again.
				fee = editText.getText().toString();
				if (isNull(fee)) {
					if (option30Selected == 1) {
						fee = "30";
					} else if (option50Selected == 1) {
						fee = "50";
					} else if (option100Selected == 1) {
						fee = "100";
					} else if (option500Selected == 1) {
						fee = "500";
					} else {
						XtomToastUtil.showShortToast(mContext, "请输入金额");
						return;
					}
				}
				// parseFee maps text it cannot parse to 0, so 'abc', '0' and '-5' all show the
				// positive-number toast instead of starting a payment.
				if (parseFee(fee) > 0) {
					toPay();
				} else {
					XtomToastUtil.showShortToast(mContext, "请输入0以上的数字");
				}
			}
		});
		// Shows only a 'coming soon' toast and starts no request.
		unionPayPendingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				XtomToastUtil.showShortToast(mContext, "敬请期待");
			}
		});
		// Chooses fee by the same rules as the Alipay handler, then sends the amount scaled by 100
		// with the user id. The response is parsed into MResult<UnionTrade> and handled in
		// callBackForServerSuccess.
		unionPayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				fee = editText.getText().toString();
				if (isNull(fee)) {
					if (option30Selected == 1) {
						fee = "30";
					} else if (option50Selected == 1) {
						fee = "50";
					} else if (option100Selected == 1) {
						fee = "100";
					} else if (option500Selected == 1) {
						fee = "500";
					} else {
						XtomToastUtil.showShortToast(mContext, "请输入金额");
						return;
					}
				}
				if (parseFee(fee) > 0) {
					HashMap<String, String> params = new HashMap<String, String>();
					// parseFee has already parsed this text without error, so this call will not
					// throw.
					float f = Float.parseFloat(fee);
					// String.valueOf on a float keeps the decimal part. For example, fee "30"
					// gives amt "3000.0" and "12.5" gives "1250.0".
					String fee_e5=String.valueOf(100 * f);
					params.put("amt", fee_e5);
					params.put("client_id", SysCache.getUser().getId());
					RequestInformation information = RequestInformation.UNIONPAY_PATH;
					getDataFromServer(new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params) {
						@Override
						public Object parse(JSONObject object) throws DataParseException {
							log_w("YL-->"+object);
							return new MResult<UnionTrade>(object) {
								@Override
								public UnionTrade parse(JSONObject object) throws DataParseException {
									return new UnionTrade(object);
								}
							};
						}
					});
				} else {
					XtomToastUtil.showShortToast(mContext, "请输入0以上的数字");
				}
			}
		});
		// Opens the dialer with the service number prefilled. ACTION_DIAL only shows the number
		// and does not place the call.
		serviceText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + SysCache.getSysInfo().getService_phone()));
				startActivity(intent);
			}
		});
	}

	/**
	 * A progress dialog is shown only around the Alipay order request, and callAfterDataBack
	 * cancels it for the same task. The UnionPay request shows no dialog.
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.UNIONPAY_PATH:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.UNIONPAY_PATH:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			@SuppressWarnings("unchecked")
			MResult<String> mResult = (MResult<String>) result;
			// This is the alipay_url value. It is null when the response lacks that key, because
			// the parser in toPay returns null on a JSONException.
			String orderInfo = mResult.getObjects().get(0);
			// pay returns its result directly, so it runs on AlipayThread instead of in this
			// callback.
			new AlipayThread(orderInfo).start();
			break;
		case TaskConstant.UNIONPAY_PATH:
			@SuppressWarnings("unchecked")
			MResult<UnionTrade> tradeResult = (MResult<UnionTrade>) result;
			// Only STATUS_SUCCESS starts the plugin. Any other status ends here with no feedback.
			switch (tradeResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				UnionTrade uTrade = tradeResult.getObjects().get(0);
				String tradeNo = uTrade.getTn();
				String mMode = "00";
				// Starts the UnionPay plugin with the trade number tn and the mode string. Its
				// outcome comes back through onActivityResult.
				UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tradeNo, mMode);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			return;
		}
		// requestCode and resultCode are not checked, so any returning activity with non-null data
		// is read as a UnionPay result.
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "您取消了支付";
		}
		// A pay_result other than the three known values leaves msg empty, and an empty toast is
		// shown.
		XtomToastUtil.showLongToast(mContext, msg);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	/**
	 * Returns 0 for any text Float cannot parse, such as '' or '1.2.3'. Callers test for a value
	 * above 0, which rejects bad input and non-positive amounts alike. Example: '1e2' parses to
	 * 100.
	 */
	private float parseFee(String value) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sends the user token with fee exactly as held, so a custom entry such as '12.50' goes out as
	 * typed. The response becomes an MResult<String> holding the alipay_url value.
	 */
	private void toPay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("total_fee", fee);
		RequestInformation information = RequestInformation.GET_TRADE_NO;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new MResult<String>(object) {
					@Override
					public String parse(JSONObject object) throws DataParseException {
						String result = null;
						try {
							result = object.getString("alipay_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return result;
					}
				};
			}
		});
	}

	/**
	 * Built with the activity as its context. It wraps every incoming message's obj in a Result,
	 * even before checking what, and shows Result.getResult() as a toast only for RQF_PAY.
	 */
	private static class AlipayHandler extends Handler {
		private Context context;

		public AlipayHandler(Context _context) {
			context = _context;
		}

		@Override
		public void handleMessage(Message msg) {

			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				XtomToastUtil.showShortToast(context, result.getResult());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inner, non-static thread, so it can pass the activity and mHandler to AliPay. Each Alipay
	 * success callback creates one of these threads.
	 */
	private class AlipayThread extends Thread {
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			AliPay alipay = new AliPay(MChargeReplaceActivity.this, mHandler);

			String result = alipay.pay(orderInfo);

			// The raw result string is sent as obj, and AlipayHandler parses it into a Result on
			// the handler's thread.
			Message msg = new Message();
			msg.what = RQF_PAY;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
}
