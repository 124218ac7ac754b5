/*
 * Shows the signed-in user's mobile and account balance and links to the charge, recharge-record
 * and purchase-record screens. getInfor sends a GET_HOMEPAGE request for the current user, and
 * pull-to-refresh sends it again. The three-argument server callbacks route the reply by task id.
 * On success the first returned User is cached and its fields are displayed. On failure the
 * layout's refresh is marked failed and the values of the user already held by getUser_2 are shown
 * instead.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EAccountInfoActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MAccountActivity extends BaseActivity {

	private TextView title;
	private Button left;
	private Button right;

	private XtomRefreshLoadmoreLayout layout;
	
	private TextView mTextView;
	private TextView yue;
	private Button czjl, gmjl;
	private Button charge;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_account);
		super.onCreate(savedInstanceState);

		getInfor();

	}

	/**
	 * Sends the token and the user's id with keytype "1" so the server returns that user. The
	 * parser wraps each JSON object as a User inside an MResult, and the reply comes back through
	 * callBackForServerSuccess or callBackForServerFailed under the GET_HOMEPAGE task id.
	 */
	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", getUser_2().getId());
		// 发起请求，获取当前的账户余额
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	@Override
	protected boolean onKeyBack() {
		// Returning true after finishing tells the base class the back key was consumed.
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

		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mTextView = (TextView) findViewById(R.id.textview);
		yue = (TextView) findViewById(R.id.m_textview_0);

		czjl = (Button) findViewById(R.id.m_button_0);
		gmjl = (Button) findViewById(R.id.m_button_1);

		charge = (Button) findViewById(R.id.button);

		mImageView = (ImageView) findViewById(R.id.imageview);

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("账户");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE rather than GONE keeps the unused title button's space, so the title stays
		// where it is.
		right.setVisibility(View.INVISIBLE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout xtomLayout) {
				// A pull-down repeats the same request as onCreate, so the balance can be
				// refreshed in place.
				getInfor();

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomLayout) {
			}
		});

		// There is only a single account to show, so load-more is switched off and onStartLoadmore
		// stays empty.
		layout.setLoadmoreable(false);

		czjl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转充值记录页面
				Intent it = new Intent(mContext, MChargeRecordsActivity.class);
				startActivity(it);

			}
		});

		gmjl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转购买记录页面
				Intent it = new Intent(mContext, MBuyRecordsActivity.class);
				startActivity(it);

			}
		});

		charge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到余额充值页面
				Intent it = new Intent(mContext, MChargeReplaceActivity.class);
				startActivity(it);

			}
		});

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 补全宝妈信息
				Intent intent = new Intent(mContext,
						EAccountInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_HOMEPAGE:
			// The refresh layout is only made visible once a GET_HOMEPAGE reply has been handled.
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask xtomNetTask,
			BaseResult baseresult) {
		switch (xtomNetTask.getId()) {
		case TaskConstant.GET_HOMEPAGE: {
			MResult<User> base = (MResult<User>) baseresult;
			// Only the first parsed object is used, so the reply must hold at least one user.
			User user = base.getObjects().get(0);
			// Caches the fresh user so getUser_2() and failed() show the latest balance.
			SysCache.setUser(user);

			layout.refreshSuccess();

			String mobile = null;
			if (user.getMobile().contains("#")) {
				mobile = user.getMobile().replace("#", "@");
			} else {
				mobile = user.getMobile();
			}
			mTextView.setText(mobile);
			// The balance is shown as given, with a yuan sign and a space in front, e.g.
			// accountfee "12.50" becomes "￥ 12.50".
			yue.setText("￥ " + user.getAccountfee());
		}
			break;

		default:
			break;
		}
		super.callBackForServerSuccess(taskID, xtomNetTask, baseresult);

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask xtomNetTask,
			BaseResult baseresult) {
		switch (xtomNetTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			// Ends the pull-to-refresh animation before falling back to the user values already
			// held.
			layout.refreshFailed();
			failed();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the same '#'-to-'@' and "￥ " formatting as the success path, but reads from
	 * getUser_2 instead of a fresh reply.
	 */
	private void failed() {
		String mobile = null;
		if (getUser_2().getMobile().contains("#")) {
			mobile = getUser_2().getMobile().replace("#", "@");
		} else {
			mobile = getUser_2().getMobile();
		}
		mTextView.setText(mobile);
		yue.setText("￥ " + getUser_2().getAccountfee());
	}

	/**
	 * The two-argument callbacks are empty; this screen handles its results in the overloads that
	 * also receive the XtomNetTask.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseresult) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseresult) {

	}

}
