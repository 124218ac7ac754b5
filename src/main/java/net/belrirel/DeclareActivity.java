/*
 * Shows a server-hosted web page under a title bar whose back button closes the screen. The page
 * is chosen by getParm and the title by getTitleText. These are two hooks a subclass can override
 * to reuse this screen for another page.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;

/**
 * 注册声明（用户协议），网页取自服务器web根目录
 */
public class DeclareActivity extends BaseActivity {
	private Button left;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);
		// webView must already be found at this point. The URL is the web base path plus a fixed
		// script and the parm, so this class's URL ends in "index.php?parm=declare".
		webView.loadUrl(RequestInformation.BASEPATH_WEB.getUrlPath()
				+ "links/webview/index.php?parm=" + getParm());
	}

	/** 网页参数，同EServiceInfo的parm=service */
	protected String getParm() {
		return "declare";
	}

	/**
	 * Title text shown in the bar; subclasses override it together with getParm.
	 */
	protected String getTitleText() {
		return "声明";
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setListener() {
		title.setText(getTitleText());
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
	}

	@Override
	protected void callAfterDataBack(int taskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}
}
