/*
 * Shows the paged chat history for one packdetail_id, fetched with the GET_CHAT_LIST request.
 * onCreate loads page 0 as a refresh. The layout's listener reloads page 0 on pull-to-refresh and
 * asks for the next page on load-more. Each task carries a REFRESH or LOADMORE description, so the
 * success and failure callbacks know whether to replace or append to records. The adapter is built
 * lazily, on the first success or failure, over the same records list, so later updates only need
 * notifyDataSetChanged. packdetail_id and nickname come from the intent extras.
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

import net.belrirel.adapter.ChatRecordAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.ChatRecordInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ChatSiliaoRecordActivity extends BaseActivity {

	private String nickname;
	private Button left;
	private Button right;
	private TextView title;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private static final String REFRESH = "refresh";
	private static final String LOADMORE = "loadmore";
	private ListView mListView;
	private ChatRecordAdapter adapter;
	private ArrayList<ChatRecordInfo> records = new ArrayList<ChatRecordInfo>();
	private String packdetail_id;
	private String index_id = "0";
    private String index_type = "2";
	/**
	 * Set when a load-more fails, so the next load-more asks for the same page again instead of
	 * skipping it; every new request clears it.
	 */
	private boolean lastLoadmoreFailed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate runs; the first fetch comes after it and
		// uses packdetail_id as it stands then.
		setContentView(R.layout.activity_chat_siliao_record);
		super.onCreate(savedInstanceState);
		getChatList(packdetail_id,"0",REFRESH);
	}
	/**
	 * Pages count from 0. The description is not sent to the server; it only tags the task for the
	 * callbacks.
	 */
	private void getChatList(String id,String page,String description){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packdetail_id", id);
		params.put("current_page", page);
		RequestInformation information  = RequestInformation.GET_CHAT_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				log_w("recordlist--->" + json);
				// MResult parses the response list, turning each element into a ChatRecordInfo
				// through the anonymous parse.
				return new MResult<ChatRecordInfo>(json) {
					@Override
					public ChatRecordInfo parse(JSONObject json)
							throws DataParseException {
						return new ChatRecordInfo(json);
					}
				};
			}
		});
	}
	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_CHAT_LIST:
			// Swaps the initial spinner for the list once the chat request has returned.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID,XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CHAT_LIST:
			MResult<ChatRecordInfo> base = (MResult<ChatRecordInfo>) result;
			ArrayList<ChatRecordInfo> infors = base.getObjects();
			log_w("recordlist--->re" + infors.toString()); 
			if(REFRESH.equals(netTask.getDescription())){
				layout.refreshSuccess();
				records.clear();
				records.addAll(infors);
				// With a page size of 20, a first page of 20 items enables load-more, while 12
				// items disable it.
				if (records.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if(LOADMORE.equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// Only an empty page ends paging. A short but non-empty page is still appended, so
				// one more load-more is needed to reach the toast.
				if (infors.size() > 0) {
					records.addAll(infors);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			// The adapter holds the records list itself, so records.clear and addAll above are
			// what it displays.
			if (adapter == null) {
				adapter = new ChatRecordAdapter(mContext, records, mListView,nickname);
				adapter.setEmptyString("抱歉 \n目前没有聊天记录");
				mListView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉 \n目前没有聊天记录");
				adapter.notifyDataSetChanged();
			}

			break;
		}
		// The base class sees the result only after the list has been updated.
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	/**
	 * This overload stays empty; all handling lives in the netTask overload above.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(int errorType,
			XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_CHAT_LIST:
			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreFailed();
				lastLoadmoreFailed = true;
			} else {
				layout.refreshFailed();
			}
			// failed only builds an adapter when none exists, so a failed first load shows the
			// failure text, and later failures keep the current list.
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_CHAT_LIST:
			if (LOADMORE.equals(task.getDescription())) {
				layout.loadmoreFailed();
				lastLoadmoreFailed = true;
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}

	@Override
	protected void findView() {
		right = (Button) findViewById(R.id.button_title_right);
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		packdetail_id = mIntent.getStringExtra("packdetail_id");
		nickname = mIntent.getStringExtra("nickname");
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChatSiliaoRecordActivity.this.finish();
			}
		});
		title.setText(nickname);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			// Page index of the last load-more request, kept in this listener; a refresh resets it
			// to 0.
			int count = 0;

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// 刷新时从第一页重新加载
				count = 0;
				lastLoadmoreFailed = false;
				getChatList(packdetail_id,count+"",REFRESH);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Say pages 0 and 1 have loaded, so count is 1. A load-more raises it to 2 and
				// fails, setting the flag. The next load-more skips the increment and requests
				// page 2 again.
				if (!lastLoadmoreFailed) {
					count++;
				}
				lastLoadmoreFailed = false;
				getChatList(packdetail_id,count+"",LOADMORE);
			}
		});
	}
	/**
	 * Gives the list an adapter with a failure message when no request has succeeded yet.
	 */
	private void failed(){
		if (adapter == null) {
			adapter = new ChatRecordAdapter(mContext, records, mListView,nickname);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}
}
