/*
 * Shows the service description as a web page inside a WebView, under a fixed title, with a left
 * button that closes the screen.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;

//服务说明
public class EServiceInfo extends BaseActivity {
	private WebView webView;
	private Button right,left;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_service_info);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		RequestInformation information = RequestInformation.BASEPATH_WEB;
		// The page address is the web base path from RequestInformation plus a fixed page path
		// that asks for the service section; webView must already have been found by findView when
		// this runs.
		webView.loadUrl(information.getUrlPath()+"links/webview/index.php?parm=service");
	}

	@Override
	protected boolean onKeyBack() {
		// The back key closes the screen and returns true to mark the key handled; the menu key
		// below returns false and is left unhandled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		right=(Button) findViewById(R.id.button_title_right);
		left=(Button) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.text_title);
		webView=(WebView) findViewById(R.id.webview);
		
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
		right.setVisibility(View.INVISIBLE);
		title.setText(R.string.e_service_info);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}
	
	

}
