/*
 * Shows the service introduction page in a WebView that loads a page under the web base path. The
 * title bar has a left button that closes the screen, a hidden right button and a fixed title. No
 * network tasks are issued, so every data callback is left empty.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;

/**
 * 服务简介
 */
public class MServiceInfo extends BaseActivity{

	private Button left,right;
	private TextView title;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_service_info);
		super.onCreate(savedInstanceState);
		init();
	}
	private void init() {
		// Builds the URL from the web base path, the page path and the service query. webView must
		// already be bound by findView, or this dereference fails.
		RequestInformation infomation=RequestInformation.BASEPATH_WEB;
		webView.loadUrl(infomation.getUrlPath()+"/links/webview/index.php?parm=service");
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
		right=(Button)findViewById(R.id.button_title_right);
		left=(Button)findViewById(R.id.button_title_left);
		title=(TextView)findViewById(R.id.text_title);
		webView=(WebView)findViewById(R.id.webview);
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
		// INVISIBLE rather than GONE keeps the button's layout space while hiding it.
		right.setVisibility(View.INVISIBLE);
		title.setText(R.string.m_service_info);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}
	
}
