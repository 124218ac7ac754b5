/*
 * Shows one reply floor of a blog with its sub-replies and lets the user post a reply to it.
 * Loading is chained: getFloorDetail fetches the floor, its success callback stores it in infor
 * and starts getFloorReplyList tagged "刷新", and that result fills replys and builds the
 * CommentListAdapter on first use. send posts a reply, and on success the page counter resets and
 * the list reloads the same way. The shared page field, current_page and each task's description
 * decide whether a load-more appends items or stops.
 */
package net.belrirel;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.CommentListAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.FloorDetailInfor;
import net.belrirel.model.entity.ReplyFloorListInfor;
import net.belrirel.model.entity.SendReplyInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SendCommentActivity extends BaseActivity{
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private ProgressBar progressBar;
	public LinearLayout layout_send;
	public EditText mEditText;
	public Button btn_send,btn_close;
	/**
	 * keytype is sent unchanged with every reply. current_page is set only from a successful
	 * save's response, so until a reply is saved, load-more paging has no upper bound.
	 */
	private String keytype = "2",blog_id,reply_id1,content,current_page,name,id,flag;
	public String  parentid,reply_id;
	private CommentListAdapter adapter;
	private FloorDetailInfor infor;
	/**
	 * Zero-based index of the last requested reply page, shared by refresh, load-more and the
	 * no-network rollback.
	 */
	private int page = 0;
	/**
	 * Backing list handed to the adapter; it is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ReplyFloorListInfor> replys = new ArrayList<ReplyFloorListInfor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendcomment);
		super.onCreate(savedInstanceState);
		// Relies on flag, name and the views already being set once super.onCreate returns. With
		// flag "1" the input bar opens prefilled with the addressee's name when one is given; any
		// other value, including null, shows only the close button.
		if("1".equals(flag)){
			layout_send.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.GONE);
			if(isNull(name)){
				mEditText.setText("");
			}else{
				mEditText.setText("回复"+name+":");
			}
		}else{
			layout_send.setVisibility(View.GONE);
			btn_close.setVisibility(View.VISIBLE);
		}
		
		// Only the floor detail is requested here; the reply list follows from its success
		// callback.
		getFloorDetail();
	}
	
	private void getFloorDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("reply_id", reply_id);
		RequestInformation requestInformation = RequestInformation.GET_FLOOR_DETAIL;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<FloorDetailInfor>(jsonObject) {
					@Override
					public FloorDetailInfor parse(JSONObject jsonObject)
							throws DataParseException {
						return new FloorDetailInfor(jsonObject);
					}
				};
			}
		});
	
	}
	/**
	 * Takes the ids as arguments rather than reading the fields; the send button passes the
	 * current field values.
	 */
	public void send(String parentid, String reply_id) {
		content = mEditText.getText().toString();
		if(isNull(content)){
			XtomToastUtil.showShortToast(mContext, "请输入内容");
		}else{
			// reject content made only of spaces, but send it unchanged
			String value = content.replace(" ", "");
			if(isNull(value)){
					XtomToastUtil.showShortToast(mContext, "请输入内容");
					return;
			}else{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("blog_id", blog_id);
				params.put("content", content);
				params.put("parentid", parentid);
				params.put("keytype", keytype);
				params.put("reply_id", reply_id);
				
				// The log gets a copy without the token, while the request itself still carries
				// it.
				HashMap<String, String> loggedParams = new HashMap<String, String>(params);
				loggedParams.remove("token");
				log_w("reply-->params"+loggedParams.toString());
				RequestInformation requestInformation = RequestInformation.SAVE_REPLY;
				log_w("reply-->information"+requestInformation.toString());
				getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
						requestInformation.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("reply-->jsonObjectgenlou"+jsonObject);
						return new MResult<SendReplyInfo>(jsonObject) {
							@Override
							public SendReplyInfo parse(JSONObject jsonObject)
									throws DataParseException {
								return new SendReplyInfo(jsonObject);
							}
						};
					}
				});
				
			}	
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the keyboard for mEditText one second after every resume, whether or not the input
		// bar is visible.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mEditText, 0);
			}
		}, 1000);
	}
	
	@Override
	protected boolean onKeyBack() {
		// The first back press only hides an open input bar and restores the close button; a
		// second press finishes the activity.
		if(layout_send.getVisibility() == View.VISIBLE){
			layout_send.setVisibility(View.GONE);
			btn_close.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
		return true;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_send = (LinearLayout) findViewById(R.id.layout);
		mEditText = (EditText) findViewById(R.id.edittext);
		btn_send = (Button) findViewById(R.id.button);
		btn_close = (Button) findViewById(R.id.button_infor);
	}

	@Override
	protected void getExras() {
		blog_id = mIntent.getStringExtra("blog_id");
		reply_id = mIntent.getStringExtra("reply_id");
		reply_id1 = mIntent.getStringExtra("reply_id");
		parentid = mIntent.getStringExtra("parent_id");
		name = mIntent.getStringExtra("name");
		id = mIntent.getStringExtra("id");
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void setListener() {
		// Pull and load-more both start disabled. Load-more is turned on only after a refresh
		// returns a full page.
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(SendCommentActivity.this.parentid,SendCommentActivity.this.reply_id);
			}
		});
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getFloorDetail();
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// For example, with current_page "3", page 2 becomes 3 and page 3 is requested.
				// With page already 3, loading ends. Without a value, page grows with every
				// load-more.
				if(!isNull(current_page)){
					// With a known count the page stops at current_page, and a later load-more
					// ends loading instead of asking for the same page again.
					if(page < Integer.parseInt(current_page)){
						page++;
					}else{
						layout.loadmoreSuccess();
						layout.setLoadmoreable(false);
						return;
					}
				}else{
					page++;
				}
				getFloorReplyList(page,"加载");
			}
		});
	}
	
	/**
	 * The description travels with the task and is read back in the callbacks to choose between
	 * replace and append handling. reply_id1 holds the same extra as reply_id.
	 */
	private void getFloorReplyList(int page,String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("blog_id", blog_id);
		params.put("reply_id", reply_id1);
		params.put("current_page", String.valueOf(page));
		RequestInformation requestInformation = RequestInformation.GET_REPLY_FLOOR_LIST;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<ReplyFloorListInfor>(jsonObject) {
					@Override
					public ReplyFloorListInfor parse(JSONObject jsonObject)
							throws DataParseException {
						return new ReplyFloorListInfor(jsonObject);
					}
				};
			}
		});
	}

	
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_REPLY_FLOOR_LIST: // reply floor list
			MResult<ReplyFloorListInfor> base = (MResult<ReplyFloorListInfor>) result;
			ArrayList<ReplyFloorListInfor> infors = base.getObjects();
			// A refresh replaces the list. With a page size of 10, ten replies enable load-more,
			// while seven mean there are no more pages.
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				replys.clear();
				replys.addAll(infors);
				if(replys.size() >=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty page turns load-more off and shows a toast. page keeps its advanced
				// value.
				if(infors.size() > 0){
					if(!isNull(current_page)){
						// Items are added only while page is within current_page, so a page
						// past the known count does not add replies.
						if(page <= Integer.parseInt(current_page)){
							replys.addAll(infors);
						}
					}else{
						replys.addAll(infors);
					}
					adapter.notifyDataSetChanged();
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created on the first list result and takes infor as it is at that
			// moment; later results only notify it.
			if(adapter == null){
				adapter = new CommentListAdapter(mContext, infor, replys, id);
				adapter.setEmptyString("抱歉,获取数据失败");
				mListView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("抱歉,获取数据失败");
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.GET_FLOOR_DETAIL: // floor detail
			MResult<FloorDetailInfor> mResult = (MResult<FloorDetailInfor>) result;
			// Assumes the detail response holds at least one object. The list is fetched only
			// after infor is set, so the adapter built from it has the floor.
			infor = mResult.getObjects().get(0);
			getFloorReplyList(this.page,"刷新");
			break;
		case TaskConstant.SAVE_REPLY: // save reply
			MResult<SendReplyInfo> reply_base = (MResult<SendReplyInfo>) result;
			switch (reply_base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, reply_base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// This local infor shadows the field, so the stored floor detail is kept.
				SendReplyInfo infor = reply_base.getObjects().get(0);
				SendCommentActivity.this.current_page = infor.getCurrent_page();
				// After a successful save the list reloads from page 0 as a refresh. The input is
				// cleared and the bar is hidden.
				page = 0;
				getFloorReplyList(0,"刷新");
				mEditText.setText("");
				btn_close.setVisibility(View.VISIBLE);
				layout_send.setVisibility(View.GONE);
				break;
			}
			break;
		
		}
		
		// The base class handler runs after the task-specific handling above.
		super.callBackForServerSuccess(taskID, netTask, result);
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}
	
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Only the detail and list tasks are handled here; each ends the refresh and makes sure an
		// adapter exists. Save failures fall through without action.
		switch (taskID) {
		case TaskConstant.GET_FLOOR_DETAIL:
		case TaskConstant.GET_REPLY_FLOOR_LIST:
			layout.refreshFailed();
			failed();
			break;
		}
	}
	
	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_FLOOR_DETAIL:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_REPLY_FLOOR_LIST:
			// A failed load-more rolls page back so the next attempt asks for the same page again.
			// For example, if page 2 fails, page returns to 1 and the next load-more requests 2.
			if ("加载".equals(task.getDescription())) {
				page--;
				layout.loadmoreFailed();
			} else
				layout.refreshFailed();
			failed();
			break;
		}
	}

	/**
	 * Builds the adapter only if none exists, so its empty message can show. infor is still null
	 * here if the detail never arrived.
	 */
	private void failed() {
		if(adapter == null){
			adapter = new CommentListAdapter(mContext, infor, replys, id);
			adapter.setEmptyString("抱歉,获取数据失败");
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			// The progress dialog opened for a save is cancelled in callAfterDataBack.
			XtomProcessDialog.show(mContext, "正在发送...");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_REPLY_FLOOR_LIST:
		case TaskConstant.GET_FLOOR_DETAIL:
			// The list replaces the loading spinner once a detail or list task returns.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case TaskConstant.SAVE_REPLY:
			XtomProcessDialog.cancel();
			break;
		}
	}
	


}
