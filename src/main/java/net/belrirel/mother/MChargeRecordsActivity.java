/*
 * Lists the user's recharge records with pull-to-refresh and paging. getList sends the token, the
 * paging cursor index_id and a fixed index_type of "1", and tags each task with a description
 * string. The success callback reads that tag back to either replace records or append to it, then
 * updates one lazily created adapter. Network and data failures stop the matching refresh or
 * load-more spinner and fall back to failed().
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChargeRecords;
import net.belrirel.mother.adapter.MChargeRecordsAdapter;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class MChargeRecordsActivity extends BaseActivity{
	private TextView title;
	private Button right,left;
	//列表
	private ListView mListView;
	//加载试图
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	//数据适配器
	private MChargeRecordsAdapter mAdapter;
	//记录
	private ArrayList<ChargeRecords> records=new ArrayList<ChargeRecords>();
	/**
	 * The paging cursor is "0" for the first page and otherwise the id of the last loaded record.
	 */
	private String index_id="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_chargerecords);
		super.onCreate(savedInstanceState);
		// The tags "刷新" (refresh) and "加载更多" (load more) are matched literally in every callback,
		// so these strings must stay identical everywhere.
		getList("刷新");
	}
	/**
	 * The reply is parsed into an MResult, with each JSON item built into a ChargeRecords.
	 */
	private void getList(String decription) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("index_id", index_id);
		params.put("index_type", "1");
		RequestInformation request = RequestInformation.GET_TRADE_LIST;
		getDataFromServer(new XtomNetTask(request.getTaskID(), request.getUrlPath(),
				params,decription) {
			@Override
			public Object parse(JSONObject data) throws DataParseException {
				return new MResult<ChargeRecords>(data) {
					@Override
					public ChargeRecords parse(
							JSONObject data) throws DataParseException {
						return new ChargeRecords(data);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title=(TextView)findViewById(R.id.text_title);
		left=(Button)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		layout=(RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar)findViewById(R.id.progressbar);
		mListView=(ListView)findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("充值记录");
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The button is hidden but keeps its space in the title bar.
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting the cursor makes the refresh start again from the first page.
				index_id="0";
				getList("刷新");
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Assumes records is not empty. Load-more is enabled only after a refresh that
				// returned at least a full page.
				index_id=records.get(records.size()-1).getId();
				getList("加载更多");
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int TaskType, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int TaskType, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_LIST:
			// Runs after every trade-list reply, whether it succeeds or fails, swapping the
			// progress bar for the list.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_LIST:
			MResult<ChargeRecords> mResult=(MResult<ChargeRecords>)result;
			 ArrayList<ChargeRecords> infors = mResult.getObjects();
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				records.clear();
				records.addAll(infors);
				// A refresh replaces the list and allows load-more only for a full page: with a
				// page size of 10, 10 records enable it and 7 disable it.
				if(records.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			if("加载更多".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty page turns paging off and shows an end-of-list toast, and the existing
				// records stay.
				if(infors.size()>0){
					records.addAll(infors);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			// The adapter wraps the records list and is created once, and after that it is only
			// notified of changes.
			if(mAdapter==null){
				mAdapter=new MChargeRecordsAdapter(mContext, records);
				mAdapter.setEmptyString("抱歉 \n目前没有充值记录");
				mListView.setAdapter(mAdapter);
			}else{
				mAdapter.setEmptyString("抱歉 \n目前没有充值记录");
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	private void failed() {
		// Sets the failure message only when no adapter exists yet. After a successful load, a
		// failure keeps the shown records.
		if(mAdapter==null){
			mAdapter=new MChargeRecordsAdapter(mContext, records);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_TRADE_LIST:
			// Any task not tagged "加载更多" is treated as a refresh failure.
			if("加载更多".equals(netTask.getDescription())){
				layout.loadmoreFailed();
			}else{
				layout.refreshFailed();
			}
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_TRADE_LIST:
			if("加载更多".equals(task.getDescription())){
				layout.loadmoreFailed();
			}else{
				layout.refreshFailed();
			}
			failed();
			break;
		default:
			break;
		}
	}

}
