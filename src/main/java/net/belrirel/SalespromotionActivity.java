/*
 * Shows a paged list of promotions fetched from the server. Each pull-to-refresh or load-more
 * gesture sets current_page and calls getPromotion, which tags the request with a description
 * string. The success and failure callbacks read that tag back to decide whether to replace or
 * append to promotions, and to undo the page increment when a load-more fails. The adapter is
 * created lazily on the first response or the first refresh failure, and afterwards is only
 * notified, so it keeps wrapping the same promotions list. Once a request finishes,
 * callAfterDataBack hides the progress bar and shows the list.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.PromotionAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.PromotionInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 医院优惠活动页面
 *
 */
public class SalespromotionActivity extends BaseActivity{

	private Button left,right;
	private TextView title;
	private ListView mListView;
	private RefreshLoadmoreLayout layout;//下拉上啦刷新控件
	private ProgressBar progressBar;//进度条

	/**
	 * 活动集合
	 */
	private ArrayList<PromotionInfo> promotions = new ArrayList<PromotionInfo>();
	private PromotionAdapter adapter;
	/**
	 * Zero-based page index sent as current_page. It is reset to 0 on refresh and incremented
	 * before each load-more request.
	 */
	private int current_page=0;//当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_salespromotion);
		super.onCreate(savedInstanceState);
		// The first request uses the refresh tag, so its result replaces the list and decides
		// whether load-more is enabled.
		getPromotion("刷新");
		Tag = SalespromotionActivity.class.getSimpleName();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(R.string.youhui);
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Reset before requesting so the refreshed list starts again from page 0.
				current_page=0;
				getPromotion("刷新");
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Incremented before the request is sent. The failure callbacks decrement it, so a
				// failed load-more asks for the same page next time.
				current_page++;
				getPromotion("加载");
			}
		});
		
	}

	/**
	 * 根据情况 设置http请求2个参数：用户token  当前页码
	 * @param description
	 */
	private void getPromotion(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getUser_2().getToken());
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information=RequestInformation.GET_MARKETING_LIST;
		// The description given here is read back with getDescription() in the callbacks, which
		// branch on "刷新" (refresh) versus "加载" (load more).
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params,description) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// The anonymous MResult supplies the element parser that turns each JSON object
				// into a PromotionInfo.
				return new MResult<PromotionInfo>(jsonObject) {
					
					@Override
					public PromotionInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new PromotionInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Left empty because this activity handles success in the three-argument overload below, which
	 * also carries the request's description.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_MARKETING_LIST:
			MResult<PromotionInfo> base=(MResult<PromotionInfo>)result;
			ArrayList<PromotionInfo> infors=base.getObjects();
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				promotions.clear();
				promotions.addAll(infors);
				// Load-more is enabled only when the first page came back full. With a page size
				// of 10, 10 items enable it and 9 disable it.
				if(promotions.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty page is treated as the end of the list, so load-more is switched off
				// and a short toast is shown.
				if(infors.size()>0){
					promotions.addAll(infors);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			// Both branches set the same empty-list message. The adapter is built only once and
			// reuses the promotions list by reference, so later responses only need
			// notifyDataSetChanged.
			if(adapter==null){
				adapter=new PromotionAdapter(mContext, promotions);
				adapter.setEmptyString("抱歉 目前\n没有优惠活动");
				mListView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("抱歉 目前\n没有优惠活动");
				adapter.notifyDataSetChanged();
			}
			
			break;

		default:
			break;
		}
		// BaseActivity's handler runs after the list has been updated.
		super.callBackForServerSuccess(taskID, netTask, result);
	}



	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_MARKETING_LIST:
			// A failed refresh resets the pull indicator and, when nothing has been shown yet,
			// installs the failure message through failed().
			if("刷新".equals(netTask.getDescription())){
				layout.refreshFailed();
				failed();
			}
			layout.refreshFailed();
			if("加载".equals(netTask.getDescription())){
				// Undoes the increment made in onStartLoadmore, so the next attempt requests the
				// same page.
				current_page--;
				layout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void noNetWork(XtomNetTask task) {
		// Handles a missing network for this task the same way as a failed request.
		switch (task.getId()) {
		case TaskConstant.GET_MARKETING_LIST:
			if("刷新".equals(task.getDescription())){
				layout.refreshFailed();
				failed();
			}
			if("加载".equals(task.getDescription())){
				current_page--;
				layout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_MARKETING_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	/**
	 * Installs an adapter with the failure message only when none exists. Once data has been
	 * shown, a later failure leaves the list and its empty message as they are.
	 */
	private void failed(){
		
		if(adapter==null){
			adapter=new PromotionAdapter(mContext, promotions);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}
}
