/*
 * Lets the user pick one of four membership plans and one of four ways to pay, then starts the
 * payment and reports the outcome. Eight flag fields track the two choice groups and drive the
 * checkbox images; the open button turns the chosen plan into a fee string and sends it down the
 * account-balance, Alipay SDK, web page or UnionPay path. Network replies arrive in
 * callBackForServerSuccess, keyed by task id. Alipay results come back from a worker thread
 * through a Handler. UnionPay plugin results come back through onActivityResult. A successful
 * account payment returns the membership dates to the caller and closes the screen.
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
 * Each plan row and each payment row registers both its layout and its inner button with this
 * listener, and onClick treats the two ids of a row the same way.
 */
public class MOpenVipActivity extends BaseActivity implements View.OnClickListener {
	private MylzhfInfo infor;
	private TextView tv_title;
	private Button btn_left;
	private Button btn_right;
	private Button button0, button1, button2, button3, button4, button5,
			button6, button7;
	private LinearLayout layout0, layout1, layout2, layout3, layout4, layout5,
			layout6, layout7;
	/**
	 * Selection flags: 1 means checked, 0 means unchecked. flag0 to flag3 are the plan group and
	 * flag4 to flag7 are the payment group; within each group onClick keeps at most one flag at 1.
	 */
	private int flag0 = 0;
	private int flag1 = 0;
	private int flag2 = 0;
	private int flag3 = 0;
	private int flag4 = 0;
	private int flag5 = 0;
	private int flag6 = 0;
	private int flag7 = 0;
	private TextView tv_balance;
	/** 开通vip按钮 */
	private LinearLayout btn_open_vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the lines below already use button0 and
		// button4, so the view lookups in findView must have run by then.
		setContentView(R.layout.m_activity_open_vip);
		super.onCreate(savedInstanceState);
		// Preselects the first plan and the account-balance payment; the flags are set to match so
		// the open button works without any taps.
		button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);
		flag0 = 1;
		button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
		flag4 = 1;
	}

	@Override
	protected void findView() {
		layout0 = (LinearLayout) findViewById(R.id.m_layout_0);
		button0 = (Button) findViewById(R.id.m_button_0);

		layout1 = (LinearLayout) findViewById(R.id.m_layout_1);
		button1 = (Button) findViewById(R.id.m_button_1);

		layout2 = (LinearLayout) findViewById(R.id.m_layout_2);
		button2 = (Button) findViewById(R.id.m_button_2);

		layout3 = (LinearLayout) findViewById(R.id.m_layout_3);
		button3 = (Button) findViewById(R.id.m_button_3);

		layout4 = (LinearLayout) findViewById(R.id.m_layout_4);
		button4 = (Button) findViewById(R.id.m_button_4);

		layout5 = (LinearLayout) findViewById(R.id.m_layout_5);
		button5 = (Button) findViewById(R.id.m_button_5);


		layout6 = (LinearLayout) findViewById(R.id.m_layout_6);
		button6 = (Button) findViewById(R.id.m_button_6);


		layout7 = (LinearLayout) findViewById(R.id.m_layout_7);
		button7 = (Button) findViewById(R.id.m_button_7);

		tv_balance = (TextView) findViewById(R.id.tv_balance);

		btn_open_vip = (LinearLayout) findViewById(R.id.btn_open_vip);

		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void setListener() {
		tv_title.setText("开通会员");
		btn_left.setText("会员简介");
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.INVISIBLE);
		// The balance text is cut to its first four characters, so "123.456" shows as "123." while
		// "12.5" is kept whole. The length check stops substring from throwing on shorter strings.
		String account=getUser_2().getAccountfee();
		tv_balance.setText("余额:" + (account.length() > 4 ? account.substring(0, 4) : account));

		layout0.setOnClickListener(this);
		button0.setOnClickListener(this);
		layout1.setOnClickListener(this);
		button1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		button2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		button3.setOnClickListener(this);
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

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Each reply is routed by the task id of the request that produced it. Replies for any
		// other id fall through and are ignored.
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:// 支付宝
			@SuppressWarnings("unchecked")
			MResult<String> mResult = (MResult<String>) result;
			// The single parsed object is the "alipay_url" string that toPay's parser extracted.
			// It is null if that key was missing.
			String orderInfo = mResult.getObjects().get(0);
			// Alipay's pay call runs on a separate thread, and its answer is posted back to
			// mHandler for display.
			new AlipayThread(orderInfo).start();
			break;
		case TaskConstant.UNIONPAY_PATH:// 银联
			// The UnionPay path only acts on success status. It takes the trade number from the
			// first UnionTrade and opens the UnionPay plugin with it, and that plugin's answer
			// arrives in onActivityResult.
			MResult<UnionTrade> base = (MResult<UnionTrade>) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				Class<?> cls = PayActivity.class;
				UnionTrade uTrade = base.getObjects().get(0);
				String uInfo = uTrade.getTn();

				// 银联支付模式
				final String mMode = "00";
				UPPayAssistEx.startPayByJAR(this, cls, null, null, uInfo, mMode);
				break;
			}
			break;

		// Both success and failure replies for this task land here, because
		// callBackForServerFailed forwards this id.
		case TaskConstant.GET_MEMBER_SHIP:// 账号支付
			log_w("status-->" + result);
			MResult<GetVipStatus> vipstatus = (MResult<GetVipStatus>) result;
			switch (vipstatus.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				log_w("status-vipstatus.getObjects()");
				// On success the caller receives RESULT_OK with the member_start and member_end
				// extras, and this screen closes.
				GetVipStatus vip = vipstatus.getObjects().get(0);
				mIntent.putExtra("member_start", vip.getMember_start());
				mIntent.putExtra("member_end", vip.getMember_end());
				setResult(RESULT_OK, mIntent);

				finish();
				break;
			case ServiceConstant.STATUS_FAILED:

				// The error code is compared as a string, so this works whether getError_code
				// returns a number or text. Any other failure code shows nothing.
				if ("106".equals("" + vipstatus.getError_code())) {
					XtomToastUtil.showShortToast(mContext,"您的余额不足，请及时充值");
				}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent makes this return early without a toast. The check does not look at
		// requestCode, so any returning activity with data is read as a payment result.
		if (data == null) {
			return;
		}
		String msg = "";
		/**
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
		// If pay_result is none of the three known words, msg stays empty and an empty toast is
		// still shown.
		XtomToastUtil.showLongToast(mContext, msg);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Only the account-payment task is forwarded, so its STATUS_FAILED branch can show the
		// low-balance message. Failures of the other tasks are dropped.
		if (taskID == TaskConstant.GET_MEMBER_SHIP)
			callBackForServerSuccess(taskID, result);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	/**
	 * Receives the Alipay result on the thread that created it and toasts its text. It is static
	 * and holds only a Context.
	 */
	private static class AlipayHandler extends Handler {

		/**
		 * 支付状态
		 */
		private static final int RQF_PAY = 1;

		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Result is built from the string before what is checked, so msg.obj must be the
			// String sent by AlipayThread.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				Log.w("apliay-->", result.getResult());
				XtomToastUtil.showShortToast(context, result.getResult());
				break;
			}
		}
	}

	private class AlipayThread extends Thread {
		/**
		 * 支付状态
		 */
		private static final int RQF_PAY = 1;
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			// mHandler is passed to the SDK as well as being used below. The message code set
			// further down must equal AlipayHandler's RQF_PAY (both are 1), or handleMessage
			// ignores the result.
			AliPay alipay = new AliPay(MOpenVipActivity.this, mHandler);
			String result = alipay.pay(orderInfo);
			Message msg = new Message();
			msg.what = RQF_PAY;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created when the activity object is constructed, so the handler is bound to that thread's
	 * looper. Activities are constructed on the main thread, so handleMessage and its toast run on
	 * the UI thread.
	 */
	private AlipayHandler mHandler = new AlipayHandler(this);
	private String originalsign;

	@Override
	public void onClick(View v) {
		// A tap on a plan row unchecks it if it is checked. Otherwise it checks that row and
		// unchecks the other three plan rows. Payment rows 4 to 7 follow the same rule among
		// themselves. Because a second tap clears a row, a group can end up with nothing selected.
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.m_layout_0:
			if (flag0 == 1) {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag0 = 1;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_layout_1:
			if (flag1 == 1) {
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag1 = 1;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_layout_2:
			if (flag2 == 1) {
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag2 = 1;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_layout_3:
			if (flag3 == 1) {
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag3 = 1;
			}
			break;
		// The payment group 4 to 7 is handled apart from the plan group, so choosing a payment
		// method never changes the chosen plan.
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
		// These button cases repeat the layout cases above, so any change to one row's behaviour
		// must be made in both places.
		case R.id.m_button_0:
			if (flag0 == 1) {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag0 = 1;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_button_1:
			if (flag1 == 1) {
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag1 = 1;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_button_2:
			if (flag2 == 1) {
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag2 = 1;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_button_3:
			if (flag3 == 1) {
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag3 = 1;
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

			// The first checked plan decides the fee: plan 0 gives "15", 1 gives "40", 2 gives
			// "75", 3 gives "140". If no plan is checked, fee keeps its previous value. That is ""
			// before the first successful press, and that blocks the payment below.
			if (flag0 == 1) {
				fee = "15";
			} else if (flag1 == 1) {
				fee = "40";
			} else if (flag2 == 1) {
				fee = "75";
			} else if (flag3 == 1) {

				fee = "140";
			}
			if (fee != null && fee.length() != 0) {
				// Account payment does not send at once. It asks for confirmation first, and the
				// dialog reads the fee field only when its positive button is pressed.
				if (flag4 == 1) {//余额支付
								
					getDialog().show();
					

				} else if (flag5 == 1) {//支付宝
					toPay(fee);
					
				} else if (flag6 == 1) {//网页
					// The web path opens the built URL in an outside viewer with client id and fee
					// as query parameters. It uses plain startActivity, so no result comes back to
					// this screen.
					Uri uri = Uri
							.parse(SysCache.getSysInfo().getSys_root_path()
									+ "AliWebPay/memberalipayapi.php?client_id="
									+ getUser_2().getId() + "&total_fee="
									+ fee);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {//银联
					getYL(fee);
				
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server for Alipay order data for the given fee. The reply comes back in
	 * callBackForServerSuccess under GET_TRADE_NO.
	 */
	private void toPay(String fee) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("total_fee", fee);

			
		RequestInformation information = RequestInformation.GET_TRADE_NO;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				log_w("apliay-->" + jsonObject);
				// The outer parse wraps the whole reply in an MResult. The inner parse is applied
				// per object and extracts only the alipay_url string.
				return new MResult<String>(jsonObject) {

					@Override
					public String parse(JSONObject jsonObject)
							throws DataParseException {
						String string = null;
						try {
							// A missing key is caught here and yields null instead of failing the
							// parse.
							string = jsonObject.getString("alipay_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return string;
					}
				};
			}
		});
	}
	/**
	 * The chosen plan's fee as a decimal string. It is set by the open button and read later by
	 * the confirmation dialog.
	 */
	String fee="";
	/**
	 * Builds a new dialog on each call. The negative button has an empty handler, so cancelling
	 * only closes the dialog.
	 */
	public Dialog getDialog()
	 {
	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	 
	 builder.setTitle("确定要进行账号支付吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

	 @Override
	 public void onClick(DialogInterface dialog, int which)
	 {
		 // Passes the current field value, so a fee changed after the dialog was built but before
		 // confirmation would be the one charged.
		 getAccount(fee);
	 }
	 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	 @Override
	 public void onClick(DialogInterface dialog, int which)
	 {
	 }
	 });
	 return builder.create();
	 }

	/**
	 * Sends the UnionPay request. The reply is parsed into a UnionTrade whose trade number starts
	 * the plugin in callBackForServerSuccess.
	 */
	private void getYL(String fee) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		int mom = 0;
		// fee must be a whole-number string. The values set by onClick ("15", "40", "75", "140")
		// all are.
		mom = Integer.parseInt(fee);
	
		// The amount is sent as the fee times 100, so "40" becomes "4000".
		params.put("amt", String.valueOf(mom * 100));
		// The client id here comes from SysCache.getUser(), while the other paths use getUser_2().
		params.put("client_id", SysCache.getUser().getId());

		RequestInformation information = RequestInformation.UNIONPAY_PATH;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				
				return new MResult<UnionTrade>(jsonObject) {
					@Override
					public UnionTrade parse(JSONObject jsonObject)
							throws DataParseException {

						return new UnionTrade(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Pays from the account balance. The reply is parsed into GetVipStatus, whose start and end
	 * dates are returned to the caller on success.
	 */
	private void getAccount(String fee) {
		
		log_w("账号支付");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("total_fee", fee);
		log_w("zhanghao-->"+fee);
		RequestInformation information = RequestInformation.ACCOUNT_PAYMENT;
		log_w("zhanghao-->"+information.getUrlPath());
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("zhanghao-->"+jsonObject);
				// Each object in the reply becomes a GetVipStatus. The callback reads the first
				// one for the membership start and end dates.
				return new MResult<GetVipStatus>(jsonObject) {
					@Override
					public GetVipStatus parse(JSONObject jsonObject)
							throws DataParseException {

						return new GetVipStatus(jsonObject);
					}
				};
			}
		});
	}

}
