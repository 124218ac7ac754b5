/*
 * Shows the expert's account amounts fetched from the server and leads on to withdrawal, card
 * binding, the income records and an account explanation page. The public static isNeedFresh flag
 * is set in onCreate and checked in onResume. As a result, GET_ACCOUNT runs on first show and
 * again on any resume while the flag is true. A successful reply clears the flag. That reply also
 * fills the amount views and the bank fields, and the withdraw button reads those fields to choose
 * between a bind-card dialog and the withdrawal screen.
 */
package net.belrirel.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.EAccountInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 专家-账户-提现
 * 
 */
public class EAccountActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private TextView accountyue;//账户余额
	private TextView servicedjyue;//服务冻结金额
	private TextView tixianyue;//提现成功金额
	private TextView tixiandjyue;//提现冻结金额
	
	private Button button;//提现按钮
	
	/**
	 * Bank details and the withdrawable amount from the last account reply; they stay null until a
	 * load succeeds and are passed as extras to the withdrawal screen.
	 */
	private String bankname;
	private String bankcard;
	private String bankauthor;
	private String openbank;
	private String withdrawfee;
	
	private ImageView mImageView;
	/**
	 * True means the next onResume reloads the account; being public and static, it can also be
	 * set from outside this screen.
	 */
	public static boolean isNeedFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_account);
		super.onCreate(savedInstanceState);
		// Makes the first onResume load the data.
		isNeedFresh = true;
	}

	@Override
	protected void onResume() {
		// Skips the request when the last load succeeded and nothing has set the flag since.
		if(isNeedFresh){
			getInfo();
		}
		super.onResume();
	}

	/**
	 * Sends GET_ACCOUNT with the user's token and parses the reply into an MResult of EAccountInfo
	 * objects.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		RequestInformation r = RequestInformation.GET_ACCOUNT;
		getDataFromServer(new XtomNetTask(r.getTaskID(), r.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {

				return new MResult<EAccountInfo>(json) {
					@Override
					public EAccountInfo parse(JSONObject json)
							throws DataParseException {

						return new EAccountInfo(json);
					}
				};

			}
		});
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
		accountyue = (TextView) findViewById(R.id.e_textview4);
		servicedjyue = (TextView) findViewById(R.id.e_textview1);
		tixianyue = (TextView) findViewById(R.id.e_textview2);
		tixiandjyue = (TextView) findViewById(R.id.e_textview3);
		button = (Button) findViewById(R.id.e_button0);
		mImageView = (ImageView) findViewById(R.id.e_imageview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(R.string.e_set_account);
		right.setText(R.string.e_account_jilu);
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EInComeListActivity.class);
				startActivity(intent);
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no bank name, whether null or empty, a dialog offers to open
				// EBindBankCardActivity with the user's id instead of the withdrawal screen.
				if(bankname==null||"".equals(bankname)){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_withdraw, null);
					builder.setView(view);
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, EBindBankCardActivity.class);
							intent.putExtra("client_id", getUser_2().getId());
							startActivity(intent);
						}
					});
					builder.create().show();
				}else{
					// All five values are sent as strings; withdrawfee is the raw value from the
					// reply, without the ￥ prefix.
					Intent intent = new Intent(mContext, EWithDrawActivity.class);
					intent.putExtra("bankname", bankname);
					intent.putExtra("bankcard", bankcard);
					intent.putExtra("bankauthor", bankauthor);
					intent.putExtra("openbank", openbank);
					intent.putExtra("withdrawfee", withdrawfee);
					
					startActivity(intent);
				}
			}
		});
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EAccountInfoActivity.class);
				startActivity(intent);		
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled: for the e_button0 request code, the returned applyfee text
		// replaces the withdrawal-frozen amount, right-aligned.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case R.id.e_button0:
				String applyfee = data.getStringExtra("applyfee");
				tixiandjyue.setText(applyfee);		
				tixiandjyue.setGravity(Gravity.RIGHT);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows the three amounts with a ￥ prefix, stores the bank fields for the withdraw button, and
	 * shows their sum as the balance.
	 */
	private void init(EAccountInfo accountInfo) {
		servicedjyue.setText("￥"+accountInfo.getBlockfee());
		tixianyue.setText("￥"+accountInfo.getWithdrawfee());
		tixiandjyue.setText("￥"+accountInfo.getCashingfee());
		
		// The withdrawal screen receives this raw string, not the displayed text.
		withdrawfee=accountInfo.getWithdrawfee();
		bankname=accountInfo.getBankname();
		bankcard=accountInfo.getBankcard();
		openbank=accountInfo.getOpenbank();
		bankauthor=accountInfo.getBankauthor();
		// The balance is the sum of three amounts, for example 10.5 + 20 + 0 = 30.5.
		// new BigDecimal throws if any field is null or not numeric.
		BigDecimal money = new BigDecimal(accountInfo.getBlockfee()).add(new BigDecimal(accountInfo.getWithdrawfee())).add(new BigDecimal(accountInfo.getCashingfee())).setScale(2, RoundingMode.HALF_UP);
		
		log_i(String.valueOf(money)+",double money="+money);
		// The sum is exact decimal arithmetic shown with two decimal places.
		accountyue.setText("￥"+money.toPlainString());
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_ACCOUNT: // GET_ACCOUNT
			// The progress dialog covers the GET_ACCOUNT request from sending until the reply.
			XtomProcessDialog.show(mContext, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_ACCOUNT: // GET_ACCOUNT
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

	@Override
    protected void callBackForServerSuccess(int taskID,
            BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_ACCOUNT: // GET_ACCOUNT
			MResult<EAccountInfo> mResult = (MResult<EAccountInfo>) result;
			// Reads only the first returned object, so the reply must hold at least one.
			EAccountInfo accountInfo = mResult.getObjects().get(0);
			init(accountInfo);
			// Cleared only after the views are filled, so a load that fails before this point is
			// retried on the next onResume.
			isNeedFresh = false;
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_ACCOUNT: // GET_ACCOUNT
			// Also cancels the dialog on failure; isNeedFresh stays true, so returning to the
			// screen tries again.
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

}
