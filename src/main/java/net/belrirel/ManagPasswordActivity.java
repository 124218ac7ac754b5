/*
 * Password-management screen with two layouts. layout1 holds the "not set" buttons bt0 and bt4,
 * and layout2 holds the "set" buttons bt1 to bt3. onCreate requests the user's homepage record
 * (GET_HOMEPAGE). Its success stores accountpwd, and init then shows one layout. bt0 starts a
 * chain of requests: VERIFY_USER with the user's mobile, then GET_CODE with the linked mobile on
 * success, then VerifyReplaceActivity on success. The other buttons open the change or recovery
 * screens directly. isMother, taken from client type "1", switches titles between the 支付 and 提现
 * wordings.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.expert.VerifyReplaceActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.User;
import net.belrirel.model.entity.VerifyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 密码管理
 * 
 */
public class ManagPasswordActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	/**
	 * Account (withdrawal or payment) password from the GET_HOMEPAGE reply. It stays null until
	 * that reply succeeds, so which layout is visible is decided only then.
	 */
	private String accountpwd;
	private LinearLayout layout1, layout2;
	private boolean isMother;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_managepwd);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the token and id from getUser_2 are read once the base
		// setup has finished.
		getInfo();
	}

	private void getInfo() {
		/* 取得用户信息 */
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken()); // 用户的令牌号
		// keytype "1" with keyid set to the user's own id requests this user's record. The reply
		// is parsed as MResult<User>.
		params.put("keytype", "1");
		params.put("keyid", getUser_2().getId()); // 用户标识
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject response) throws DataParseException {
				return new MResult<User>(response) {
					@Override
					public User parse(JSONObject response)
							throws DataParseException {
						return new User(response);
					}
				};
			}
		});
	}

	/**
	 * Needs layout1 and layout2 from findView. An absent password, as judged by isNull, shows the
	 * first-time-setup layout; otherwise the change/recover layout is shown.
	 */
	private void init() {
		if (isNull(accountpwd)) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		} else {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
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

	/**
	 * FindViews.
	 */
	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		// 未设置
		layout1 = (LinearLayout) findViewById(R.id.e_layout1);
		bt0 = (Button) findViewById(R.id.m_button_0);
		bt4 = (Button) findViewById(R.id.m_button_4);
		// 已设置
		layout2 = (LinearLayout) findViewById(R.id.e_layout2);
		bt1 = (Button) findViewById(R.id.m_button_1);
		bt2 = (Button) findViewById(R.id.m_button_2);
		bt3 = (Button) findViewById(R.id.m_button_3);
	}

	@Override
	protected void getExras() {
		// Client type "1" marks a mother account. Those users see 支付 (payment) titles, and all
		// other users see 提现 (withdrawal) titles.
		isMother = "1".equals(getUser_2().getClienttype());
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("密码管理");
		right.setVisibility(View.INVISIBLE);
		setListener(bt0);
		setListener(bt1);
		setListener(bt2);
		setListener(bt3);
		setListener(bt4);
	}

	private Button bt1;
	private Button bt2;
	private Button bt0;
	private Button bt3;
	private Button bt4;

	/**
	 * 按钮点击监听
	 * 
	 * @param bt
	 */
	private void setListener(Button bt) {
		// One shared listener body is used for all five buttons and dispatches on the clicked
		// view's id.
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 初次设置提现密码
				case R.id.m_button_0:
					/* 验证用户。 */
					HashMap<String, String> params = new HashMap<String, String>();
					String mobile;
					if (getUser_2().getMobile().contains("#")) {
						mobile = getUser_2().getMobile().replace("#", "@");
					} else {
						mobile = getUser_2().getMobile();
					}
					params.put("mobile", mobile); // 是用户的手机号码
					params.put("appfrom", ServiceConstant.APPFROM);
					RequestInformation information = RequestInformation.VERIFY_USER;
					getDataFromServer(new XtomNetTask(information.getTaskID(),
							information.getUrlPath(), params) {

						@Override
						public Object parse(JSONObject response)
								throws DataParseException {
							return new MResult<VerifyInfo>(response) {
								@Override
								public VerifyInfo parse(JSONObject response)
										throws DataParseException {
									return new VerifyInfo(response);
								}
							};
						}
					});
					break;
				// 修改支付密码
				case R.id.m_button_1:
					Intent intent = new Intent(mContext,
							ChangeLoginPwdActivity.class);
					intent.putExtra("token", getUser_2().getToken()); // 用户的令牌号
					// keytype "2" and the account password select the payment/withdrawal password,
					// whereas bt3 and bt4 pass keytype "1" with the login password.
					intent.putExtra("password", getUser_2().getAccountpwd()); // 支付密码
					if (isMother) {
						intent.putExtra("title", "修改支付密码");
					} else {
						intent.putExtra("title", "修改提现密码");
					}
					intent.putExtra("keytype", "2");
					startActivity(intent);
					break;
				// 提现密码找回
				case R.id.m_button_2:
					Intent intent2 = new Intent(mContext,
							FindWithDrawPwdActivity.class);
					if (isMother) {
						intent2.putExtra("title", "找回支付密码");
					} else {
						intent2.putExtra("title", "找回提现密码");
					}
					startActivity(intent2);
					break;
				// 修改登陆密码
				case R.id.m_button_3:
					Intent intent3 = new Intent(mContext,
							ChangeLoginPwdActivity.class);
					intent3.putExtra("token", getUser_2().getToken()); // 用户的令牌号
					intent3.putExtra("password", getUser_2().getPassword()); // 登录密码
					intent3.putExtra("keytype", "1");
					intent3.putExtra("title", "修改登录密码");
					startActivity(intent3);
					break;
				// 修改登陆密码
				case R.id.m_button_4:
					Intent intent4 = new Intent(mContext,
							ChangeLoginPwdActivity.class);
					intent4.putExtra("token", getUser_2().getToken()); // 用户的令牌号
					intent4.putExtra("password", getUser_2().getPassword()); // 登录密码
					intent4.putExtra("keytype", "1");
					intent4.putExtra("title", "修改登录密码");
					startActivity(intent4);
					break;
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		// Progress dialogs are shown only for the two requests in the bt0 chain. The GET_HOMEPAGE
		// load on entry runs without one.
		case TaskConstant.GET_CODE: // 获取验证码
			XtomProcessDialog.show(mContext, R.string.get_code);
			break;
		case TaskConstant.VERIFY_USER: // 验证用户
			XtomProcessDialog.show(mContext, R.string.verify_user);
			break;
		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_CODE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		// Second and third steps of the bt0 chain, and the completion of the initial user load. A
		// STATUS_FAILED reply only shows the server message and stops the chain at that step.
		switch (taskID) {
		case TaskConstant.GET_CODE:
			/* 获取验证码结果 */
			BaseResult baseResult = (BaseResult) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				/* 请求失败 */
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				/* 数据正常 */
				/* 跳转到验证界面。 */
				Intent intent = new Intent(mContext,
						VerifyReplaceActivity.class);
				if (isMother) {
					intent.putExtra("title", "设置支付密码");
				} else {
					intent.putExtra("title", "设置提现密码");
				}
				intent.putExtra("clienttype", getUser_2().getClienttype());
				intent.putExtra("keyid", getUser_2().getLinkmobile());
				intent.putExtra("password", getUser_2().getPassword());
				intent.putExtra("type", "设置提现(支付)密码");
				intent.putExtra("mobile", getUser_2().getMobile());
				intent.putExtra("keytype", "1");
				startActivity(intent);
				break;
			}
			break;
		case TaskConstant.VERIFY_USER:
			/* 验证用户结果 */
			MResult<User> verifyResult = (MResult<User>) result;
			switch (verifyResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				/* 请求失败 */
				XtomToastUtil.showShortToast(mContext, verifyResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				/* 数据正常 */
				/* 启动获取验证码 */
				VerifyReplaceActivity.isFirt = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", "1");
				// The code is requested for the linked mobile, not the login mobile used in
				// VERIFY_USER.
				params.put("keyid", getUser_2().getLinkmobile());
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation information = RequestInformation.GET_CODE;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject response)
							throws DataParseException {
						return new BaseResult(response);
					}
				});
				break;
			}
			break;
		case TaskConstant.GET_HOMEPAGE:
			/* 用户信息结果 */
			MResult<User> baseResult2 = (MResult<User>) result;
			switch (baseResult2.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				/* 请求失败 */
				XtomToastUtil.showShortToast(mContext, baseResult2.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				/*
				 * 数据正常 条目正常
				 */
				User user = baseResult2.getObjects().get(0);
				accountpwd = user.getAccountpwd();
				init();
				break;
			}
			break;
		}
		// The base handler runs after this class has handled the result.
		super.callBackForGetDataSuccess(taskID, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

}
