/*
 * Lets the user choose one of four payment options for a fee supplied by the launching intent,
 * then starts that payment. getExras reads the fee, doctor_id and packtype, and every payment
 * request sends them. Four flag fields record which option is checked, and the confirm control
 * routes on them: the account option asks for confirmation and then posts a balance payment, one
 * option requests an order string from the server, one opens a server web page in a browser, and
 * the last requests a UnionPay trade number. Server replies return through
 * callBackForServerSuccess, keyed by task ID. Alipay results come back through a background thread
 * and mHandler, and UnionPay results arrive through onActivityResult.
 */
package net.belrirel.mother;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import net.belrirel.mother.model.entity.GetVipStatus;
import net.belrirel.mother.model.entity.MylzhfInfo;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 
 * @ClassName: MPayActivity
 * @Description:选择支付方式
 * 
 */

public class MPayActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_right, btn_left;
	private TextView tv_title;
	private MylzhfInfo infor;
	private LinearLayout layout4, layout5, layout6, layout7, btn_open_vip;
	private Button button4, button5, button6, button7;
	/**
	 * Each flag is 1 while its option is checked and 0 otherwise. onClick keeps at most one of
	 * them at 1, and the confirm handler tests them in the order 4, 5, 6 before falling through to
	 * UnionPay.
	 */
	private int flag4 = 0, flag5 = 0, flag6 = 0, flag7 = 0;
	/**
	 * needfee starts empty, and getExras replaces it with the fee extra, which may be null. The
	 * confirm handler acts only on a non-null, non-empty value.
	 */
	private String needfee = "", doctor_id, packtype, originalsign;
	private TextView tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// button4 must be non-null right after super.onCreate, so findView has to have run by
		// then. setContentView comes first so that the views exist for any lookup the base class
		// makes.
		setContentView(R.layout.m_activity_pay);
		super.onCreate(savedInstanceState);
		// The account-balance option starts checked, which matches flag4 = 1.
		button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
		flag4 = 1;
	}

	/**
	 * Binds the four option rows with their checkbox buttons, the balance label, the confirm
	 * control and the title bar. Later methods assume all of these fields are set.
	 */
	protected void findView() {
		layout4 = (LinearLayout) findViewById(R.id.m_layout_4);
		button4 = (Button) findViewById(R.id.m_button_4);
		layout5 = (LinearLayout) findViewById(R.id.m_layout_5);
		button5 = (Button) findViewById(R.id.m_button_5);
		layout6 = (LinearLayout) findViewById(R.id.m_layout_6);
		button6 = (Button) findViewById(R.id.m_button_6);
		layout7 = (LinearLayout) findViewById(R.id.m_layout_7);
		button7 = (Button) findViewById(R.id.m_button_7
		);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		btn_open_vip = (LinearLayout) findViewById(R.id.btn_open_vip);

		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
	}

	/**
	 * The fee is sent unchanged with the account and order requests, but the UnionPay path needs
	 * it to be a whole-number string.
	 */
	protected void getExras() {
		needfee = mIntent.getStringExtra("fee");
		doctor_id = mIntent.getStringExtra("doctor_id");
		packtype = mIntent.getStringExtra("packtype");

	}

	protected void setListener() {
		tv_title.setText("选择支付方式");
		btn_left.setText("返回");
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.INVISIBLE);

		// Shows at most the first four characters of the balance. For example, "123.456" becomes
		// "123." and "12" stays "12". A null account fee throws on length().
		String account = getUser_2().getAccountfee();
		tv_balance.setText("余额:" + account.substring(0, Math.min(4, account.length())));

		// Rows and buttons both go to onClick, so tapping either one toggles the same option.
		layout4.setOnClickListener(this);
		button4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		button5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		button6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		button7.setOnClickListener(this);
		btn_open_vip.setOnClickListener(this);
	}

	protected void callBeforeDataBack(int TaskID) {
	}

	protected void callAfterDataBack(int TaskID) {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO: // Alipay order info
			MResult<String> mResult_0 = (MResult<String>) result;
			String orderInfo = mResult_0.getObjects().get(0);
			// AliPay.pay runs on AlipayThread instead of the UI thread, and its result comes back
			// later through mHandler.
			new AlipayThread(orderInfo).start();
			break;
		case TaskConstant.UNIONPAY_PATH: // UnionPay trade number
			MResult<UnionTrade> mResult_1 = (MResult<UnionTrade>) result;
			switch (mResult_1.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				UnionTrade uTrade = mResult_1.getObjects().get(0);
				String uInfo = uTrade.getTn();
				// Hands the trade number from the reply to the UnionPay plug-in. Any status other
				// than success falls through with no action.
				UPPayAssistEx.startPayByJAR(MPayActivity.this, PayActivity.class, null, null, uInfo, "00");
				break;
			}

			break;
		case TaskConstant.SIGN_ACCOUNT_PAY: // account balance payment
			log_w("status-->" + result);
			MResult<GetVipStatus> mResult_2 = (MResult<GetVipStatus>) result;
			switch (mResult_2.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Reuses the launching intent as the result and adds sign to it, so the caller can
				// read the outcome before this screen closes.
				mIntent.putExtra("sign", "已签约");
				setResult(RESULT_OK, mIntent);
				this.finish();
				break;
			case ServiceConstant.STATUS_FAILED:
				String error = "" + mResult_2.getError_code();
				// Only error code 106 gets a message, telling the user the balance is too low.
				// Other failure codes show nothing.
				if ("106".equals(error)) {
					XtomToastUtil.showShortToast(mContext, "您的余额不足，请及时充值");
				}

				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Being static, it holds no implicit reference to the activity, only the context passed in. It
	 * turns the result string in msg.obj into a Result and shows its getResult text as a toast
	 * when msg.what is RQF_PAY.
	 */
	private static class AlipayHandler extends Handler {
		private static final int RQF_PAY = 1;
		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// The Result is built before the what check, so every message this handler receives
			// must carry a String in obj.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				Log.w("apliay-->", result.getResult());
				XtomToastUtil.showShortToast(context, result.getResult());
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Because it is an inner class, it can use the activity and its mHandler directly.
	 */
	private class AlipayThread extends Thread {
		/**
		 * Must equal AlipayHandler.RQF_PAY (both are 1), or the handler ignores the message.
		 */
		private static final int RQF_PAY = 1;
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			AliPay alipay = new AliPay(MPayActivity.this, mHandler);
			// pay returns its result string synchronously, which is why it runs here rather than
			// on the UI thread.
			String result = alipay.pay(orderInfo);

			Message msg = new Message();
			msg.what = RQF_PAY;
			msg.obj = result;
			// Sending through mHandler delivers the message on the thread whose looper the handler
			// is bound to, where the toast is then shown.
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Only SIGN_ACCOUNT_PAY failures are forwarded, so a failed status there still reaches the 106
	 * check. Failures of other tasks end here with no action.
	 */
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A refused balance payment (status 0) is handled with the others above.
		if (taskID == TaskConstant.SIGN_ACCOUNT_PAY)
			callBackForServerSuccess(taskID, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any returning activity that supplies data is read for
		// pay_result. A missing pay_result leaves str null, and equalsIgnoreCase then throws. A
		// value other than success, fail or cancel leaves msg empty and shows an empty toast.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "您取消了支付";
			}
			XtomToastUtil.showLongToast(mContext, msg);
		}
	}

	/**
	 * Initialised when the activity is constructed. With no Looper argument, the Handler binds to
	 * the looper of that constructing thread.
	 */
	private AlipayHandler mHandler = new AlipayHandler(this);


	/**
	 * Builds a new dialog on each call. Only the positive button starts the balance payment with
	 * needfee; the negative button just lets the dialog close.
	 */
	public Dialog getDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要进行账号支付吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getAccount(needfee);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		// The four row ids and the four button ids repeat the same toggle. Tapping a checked
		// option unchecks it, and tapping an unchecked one checks it and clears the other three,
		// so at most one flag is 1.
		switch (v.getId()) {
		case R.id.button_title_left:
			this.finish();
			break;
		case R.id.m_layout_4:
			if (flag4 == 1) {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag4 = 1;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}
			break;
		case R.id.m_layout_5:
			if (flag5 == 1) {
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag5 = 1;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}
			break;
		case R.id.m_layout_6:
			if (flag6 == 1) {
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag6 = 1;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}
			break;
		case R.id.m_layout_7:
			if (flag7 == 1) {
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag7 = 1;
			}
			break;
		case R.id.m_button_4:
			if (flag4 == 1) {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag4 = 1;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}
			break;
		case R.id.m_button_5:
			if (flag5 == 1) {
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag5 = 1;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}
			break;
		case R.id.m_button_6:
			if (flag6 == 1) {
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag6 = 1;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}
			break;
		case R.id.m_button_7:
			if (flag7 == 1) {
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag7 = 1;
			}
			break;
		case R.id.btn_open_vip:
			// Nothing happens without a fee. flag4 opens the confirm dialog, flag5 requests the
			// order string and flag6 opens the web page. The final else covers flag7 and also the
			// case where no option is checked, and both go to UnionPay.
			if (needfee != null && needfee.length() != 0) {
				if (flag4 == 1) {
					getDialog().show();
				} else if (flag5 == 1) {

					toPay(needfee);
				} else if (flag6 == 1) {
					// Builds a GET URL under the server root path, with client id, fee, packtype
					// and doctor_id appended as they are. For example, a fee of 30 gives
					// "&total_fee=30". Any activity that handles ACTION_VIEW for that URI opens
					// it.
					String ss = SysCache.getSysInfo().getSys_root_path() + "AliWebPay/privateservice_alipayapi.php?client_id=" + getUser_2().getId() + "&total_fee=" + needfee
							+ "&packtype=" + packtype + "&doctor_id=" + doctor_id;
					Uri uri = Uri.parse(ss);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				} else {
					getYL(needfee);
				}
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Posts the GET_SIGN_TRADE_NO request with token, doctor_id, packtype and the needfee field.
	 * The reply's alipay_url becomes the single object of an MResult<String>.
	 */
	private void toPay(String fee) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		params.put("packtype", packtype);
		params.put("needfee", needfee);
		RequestInformation information = RequestInformation.GET_SIGN_TRADE_NO;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("apliay-->" + jsonObject);
				return new MResult<String>(jsonObject) {
					@Override
					public String parse(JSONObject jsonObject) throws DataParseException {
						String alipayurl = null;
						try {
							// If alipay_url is missing, printStackTrace logs the exception and the
							// object stays null instead of the parse failing.
							alipayurl = jsonObject.getString("alipay_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return alipayurl;
					}
				};
			}
		});
	}

	/**
	 * Requests a UnionPay trade number. The reply is wrapped as a UnionTrade and handled under
	 * UNIONPAY_PATH in callBackForServerSuccess.
	 */
	private void getYL(String fee) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The fee is treated as whole units and sent multiplied by 100, so "30" becomes amt
		// "3000". A fee such as "30.5" makes parseInt throw NumberFormatException.
		int amount = Integer.parseInt(fee);
		params.put("amt", String.valueOf(amount * 100));
		params.put("client_id", SysCache.getUser().getId());
		params.put("packtype", packtype);
		params.put("doctor_id", doctor_id);
		RequestInformation information = RequestInformation.UNIONPAY_PATH;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<UnionTrade>(jsonObject) {
					@Override
					public UnionTrade parse(JSONObject jsonObject) throws DataParseException {
						return new UnionTrade(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Reached only from the confirm dialog. It posts the balance payment with the fee and the
	 * caller's doctor_id and packtype, and the GetVipStatus reply is handled under
	 * SIGN_ACCOUNT_PAY for both success and failure.
	 */
	private void getAccount(String fee) {
		log_w("账号支付");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		params.put("packtype", packtype);
		params.put("needfee", fee);
		log_w("zhanghao-->" + fee + "doctor_id-" + doctor_id + "packtype-" + packtype);
		RequestInformation information = RequestInformation.SIGN_ACCOUNT_PAY;
		log_w("zhanghao-->" + information.getUrlPath());
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("zhanghao-->" + jsonObject);
				return new MResult<GetVipStatus>(jsonObject) {
					@Override
					public GetVipStatus parse(JSONObject jsonObject) throws DataParseException {
						return new GetVipStatus(jsonObject);
					}
				};
			}
		});

	}

}
