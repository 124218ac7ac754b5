/*
 * Shows an account explanation page in a WebView. The page address is built from the web base path
 * plus a fixed relative path with the account query. init runs after super.onCreate and reads the
 * webView field, which must already have been set by findView. The title bar gets a fixed title, a
 * back button that closes the screen, and a hidden right button.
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

/**
 *账户说明
 * 
 */
public class EAccountInfoActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_accountinfo);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		RequestInformation r = RequestInformation.BASEPATH_WEB;
		// The relative path is appended directly, so the BASEPATH_WEB path must end with a slash;
		// for example, a base of /a/ gives /a/links/webview/index.php?parm=account.
		webView.loadUrl(r.getUrlPath()+"links/webview/index.php?parm=account");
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
		webView = (WebView) findViewById(R.id.webview);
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
		title.setText("账户说明");
		// INVISIBLE hides the button but keeps its space, so the title stays in the same place.
		right.setVisibility(View.INVISIBLE);
	
	}


	/**
	 * This screen sends no server requests, so this callback and the ones below stay empty.
	 */
	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
    protected void callBackForServerSuccess(int taskID,
            BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
