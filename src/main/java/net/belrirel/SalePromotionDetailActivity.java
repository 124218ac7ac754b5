/*
 * Shows one marketing promotion and lets the user join it. The intent's id is sent in a detail
 * request, and the first returned PromotionInfo sets the title and loads the promotion's web page
 * with the user's token and id. When that page moves to the join_marketing action URL, loading
 * stops and a join request is sent with the user's mobile. A successful join closes this screen
 * and opens MServiceActivity; a refused one shows a toast. A progress dialog is shown before each
 * request and cancelled after it.
 */
package net.belrirel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.PromotionInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * @description 活动详情
 */
public class SalePromotionDetailActivity extends BaseActivity{

	private Button left;
	private Button right;
	private TextView title;
	private String id;
	/**
	 * Filled only by the detail response; init reads it, so init must not run before that response
	 * arrives.
	 */
	private PromotionInfo infor;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_promotiondetail);
		super.onCreate(savedInstanceState);
		// The request sends id as marketing_id, so id must already hold the intent's "id" extra by
		// this point.
		this.getDetailInfo();
	}
	private void getDetailInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getUser_2().getToken());
		params.put("marketing_id",id);
		RequestInformation requestInfo = RequestInformation.GET_MARKETING_DETAIL;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(), requestInfo
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject result) throws DataParseException {
				return new MResult<PromotionInfo>(result) {

					@Override
					public PromotionInfo parse(JSONObject result)
							throws DataParseException {
						return new PromotionInfo(result);
					}

				};
			}
		});

	}

	@Override
	protected boolean onKeyBack() {
		// Returns true after finishing, so the back key is treated as handled here.
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void findView() {
		left = (Button) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout stays the
		// same.
		right.setVisibility(View.INVISIBLE);

		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				// Returning false lets the WebView load every link itself instead of passing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				// endsWith needs the URL to end exactly with this action, e.g.
				// ".../system_service.php?action=join_marketing"; if a parameter follows, no join
				// is sent.
				if(url.endsWith("system_service.php?action=join_marketing")){
					view.stopLoading();
					joinMarketing();					
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				// The same URL is stopped at start too, but only onPageFinished sends the join
				// request.
				if(url.endsWith("system_service.php?action=join_marketing")){
					view.stopLoading();
				}
			}
			
			
		});
	}
	private void joinMarketing() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getUser_2().getToken());
		params.put("marketing_id",id);
		String mobile ="";
		// A '#' in the stored mobile is sent as '@', e.g. "abc#x" becomes "abc@x"; a mobile
		// without '#' is sent unchanged.
		if (this.getUser_2().getMobile().contains("#")) {
			mobile = this.getUser_2().getMobile().replace("#", "@");
		} else {
			mobile = this.getUser_2().getMobile();
		}
		params.put("mobile",mobile);
		RequestInformation requestInfo = RequestInformation.JOIN_MARKETING;
		getDataFromServer(new XtomNetTask(requestInfo.getTaskID(), requestInfo
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject result) throws DataParseException {
				return new BaseResult(result);
			}
		});
	}
	private void init() {
		title.setText(infor.getTitle());
		// The page URL carries the promotion id, the user's token and the user's id as cid.
		webView.loadUrl(SysCache.getSysInfo().getSys_web_root() + "links/marketing/detail.php?id="
				+ infor.getId() + "&token=" + this.getUser_2().getToken() + "&cid=" + this.getUser_2().getId());
		// The logged copy masks the token as "***" but keeps the rest of the URL.
		log_i("url==="
				+ SysCache.getSysInfo().getSys_web_root() + "links/marketing/detail.php?id="
				+ infor.getId() + "&token=***" + "&cid=" + this.getUser_2().getId());
		
	}
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_MARKETING_DETAIL: {
			@SuppressWarnings("unchecked")
			MResult<PromotionInfo> base = (MResult<PromotionInfo>) result;
			// Takes the first parsed object, so the response must hold at least one promotion.
			infor = base.getObjects().get(0);
			init();
			break;
		}
		 case TaskConstant.JOIN_MARKETING:{
		 switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:{
		    // Finishing before opening MServiceActivity removes this screen, so going back from
		    // there does not return to it.
		    finish();
		    Intent it=new Intent(mContext,MServiceActivity.class);
		    it.putExtra("client_id", this.getUser_2().getId());
		    startActivity(it);
			break;
		    }
			case ServiceConstant.STATUS_FAILED:{
			// Error code 501 means the promotion was already joined, so a fixed message is shown
			// in place of the server's msg.
			if(result.getError_code()==501){
			XtomToastUtil.showShortToast(mContext, "此活动已经参与过了");
			}else{
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			}
			break;

		    }
		   }
		  }
		}
	}
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A refused join (status 0) is told in the join case above.
		if (taskID == TaskConstant.JOIN_MARKETING) {
			callBackForServerSuccess(taskID, result);
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_MARKETING_DETAIL:
			XtomProcessDialog.show(mContext, "正在获取信息");
			break;
		case TaskConstant.JOIN_MARKETING:
			// The join request shows the dialog with no message text.
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_MARKETING_DETAIL:
			XtomProcessDialog.cancel();
			break;
		 case TaskConstant.JOIN_MARKETING:
			XtomProcessDialog.cancel();
			break;
		}
	}
}
