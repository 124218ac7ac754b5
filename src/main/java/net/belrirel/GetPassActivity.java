/*
 * Shows the first password-recovery screen, where the user picks recovery by mobile number or by
 * email, or dials the service phone. Each choice opens GetPassInputActivity with a keytype code
 * ("1" for mobile, "2" for email) and the "type" extra this screen received, forwarded unchanged.
 */
package net.belrirel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;

/**
 * 找回密码界面
 */
public class GetPassActivity extends BaseActivity {

	private TextView title;
	private Button left;
	private Button right;
	private Button mobile;
	private Button email;
	private TextView mTextView;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any view lookups made during it
		// resolve against this layout.
		setContentView(R.layout.activity_getpass);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();// 结束本activity的生命周期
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
		mobile = (Button) findViewById(R.id.name);
		email = (Button) findViewById(R.id.password);
		mTextView = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void getExras() {
		// Read once here and forwarded untouched by goNext; it is null if the caller set no such
		// extra.
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.getpassword);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		// 手机号找回密码
		mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext("1");
			}
		});
		// 邮箱找回密码
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext("2");
			}
		});
		// 拨打客服电话
		mTextView.setText("客服电话：" + SysCache.getSysInfo().getService_phone());
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in but leaves placing the
				// call to the user, so no call permission is needed.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + SysCache.getSysInfo().getService_phone()));
				startActivity(intent);
			}
		});
	}

	// 跳转到填写账号界面
	private void goNext(String keytype) {
		Intent it = new Intent(mContext, GetPassInputActivity.class);
		it.putExtra("keytype", keytype);
		it.putExtra("type", type);
		startActivity(it);
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {

	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
