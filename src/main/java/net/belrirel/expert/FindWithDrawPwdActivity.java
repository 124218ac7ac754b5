/*
 * Offers two ways to recover the withdrawal password, plus a customer service number that opens
 * the phone dialer. The phone route is a chain of two requests: VERIFY_USER checks the user's
 * mobile, a successful reply sends GET_CODE, and a successful GET_CODE opens VerifyActivity with
 * the stored user details. The other button skips the server and opens GetPassInputActivity with
 * keytype "2". A progress dialog covers only the VERIFY_USER call, and both requests report back
 * through callBackForGetDataSuccess, which switches on the task id.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.GetPassInputActivity;
import net.belrirel.R;
import net.belrirel.VerifyActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.model.entity.VerifyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 找回提现密码（专家端）
 * 
 */
public class FindWithDrawPwdActivity extends BaseActivity {

	private Button left, right;
	private TextView title;
	private String title_text;
	private Button telephone;
	private Button email;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getpass);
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
		// The two route buttons reuse the ids name and password from the shared activity_getpass
		// layout.
		telephone = (Button) findViewById(R.id.name);
		email = (Button) findViewById(R.id.password);
		mTextView = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void getExras() {
		title_text = mIntent.getStringExtra("title");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(title_text);
		right.setVisibility(View.INVISIBLE);
		
		telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();

				String mobile;
				if (getUser_2().getMobile().contains("#")) {
					mobile = getUser_2().getMobile().replace("#", "@");
				} else {
					mobile = getUser_2().getMobile();
				}
				params.put("mobile", mobile);
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation information = RequestInformation.VERIFY_USER;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						// The reply is only read for status, error code and message in the
						// callback, so the element type of the MResult is never used.
						return new MResult<VerifyInfo>(jsonObject) {
							@Override
							public VerifyInfo parse(JSONObject jsonObject)
									throws DataParseException {
								return new VerifyInfo(jsonObject);
							}
						};
					}
				});
			}
		});
		
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GetPassInputActivity.class);
				
				// keytype "2" marks this route, while the phone route sends keytype "1".
				it.putExtra("keytype", "2");
				it.putExtra("type", "找回提现(支付)密码");
				
				startActivity(it);
			}
		});
		
		mTextView.setText("客服电话："+SysCache.getSysInfo().getService_phone());
		
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				intent.setData(Uri.parse("tel:" + SysCache.getSysInfo().getService_phone()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.VERIFY_USER:
			// Only the verification step shows a dialog; the GET_CODE request that follows it runs
			// without one.
			XtomProcessDialog.show(mContext, R.string.verify_user);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.cancel();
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

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		case TaskConstant.GET_CODE:
			BaseResult baseResult = (BaseResult) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				Intent intent = new Intent(mContext,
						VerifyActivity.class);
				intent.putExtra("title", "手机号验证");
				intent.putExtra("clienttype", getUser_2().getClienttype());
				// keyid comes from getLinkmobile, while the mobile extra carries getMobile.
				intent.putExtra("keyid", getUser_2().getLinkmobile());
				intent.putExtra("password", getUser_2().getPassword());
				intent.putExtra("type", "找回提现(支付)密码");
				intent.putExtra("mobile", getUser_2().getMobile());
				intent.putExtra("keytype", "1");
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		case TaskConstant.VERIFY_USER:
			MResult<User> verifyResult = (MResult<User>) result;
			switch (verifyResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// Every error code, 503, 504 or any other, ends the same way, by showing the
				// server's message.
				switch (verifyResult.getError_code()) {
				case 503:
					XtomToastUtil.showShortToast(mContext,
							verifyResult.getMsg());
					break;
				case 504:
					XtomToastUtil.showShortToast(mContext,
							verifyResult.getMsg());
					break;
				default:
					XtomToastUtil.showShortToast(mContext,
							verifyResult.getMsg());
					break;
				}
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// The static flag is set before the code request, so it is already set when
				// VerifyActivity opens after GET_CODE succeeds.
				VerifyActivity.isFirt = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", "1");
				// keyid is the stored mobile as is, without the "#" to "@" change made for
				// VERIFY_USER.
				params.put("keyid", getUser_2().getMobile());
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation information = RequestInformation.GET_CODE;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The base class gets every result after this screen's handling, including task ids not
		// handled here.
		super.callBackForGetDataSuccess(taskID, result);
	}
}
