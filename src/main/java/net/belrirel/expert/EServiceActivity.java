/*
 * Shows the list of services offered by one doctor, fetched from the server page by page, and
 * reacts to the results of service purchases. The intent supplies token and client_id, and
 * comparing client_id with the signed-in user decides the title and whether the right-hand button
 * can open the new-service screen. getInfo sends every list request. Its description, REFRESH or
 * LOADMORE, travels with the task, and the callbacks read it back to either replace or extend
 * serviceList. serviceList is the one list the adapter displays, so callbacks change it in place
 * and then notify the adapter, while index_id acts as the paging cursor.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.ServiceListAdapter;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MChargeReplaceActivity;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 当前类名: EServiceActivity
 */
public class EServiceActivity extends BaseActivity {

	private TextView title ;
	private Button left ;
	private Button right ;
	private ListView mListView ;
	private RefreshLoadmoreLayout layout ;
	/**
	 * Backing list handed to ServiceListAdapter; it is cleared and refilled rather than replaced,
	 * so the adapter keeps seeing the same instance.
	 */
	private ArrayList<EExpertServiceInfo> serviceList = new ArrayList<EExpertServiceInfo>() ;
	/**
	 * Task descriptions passed to getInfo and compared in the callbacks to tell a first-page
	 * reload from a next-page fetch.
	 */
	private static final String REFRESH = "refresh";
	private static final String LOADMORE = "loadmore";
	private String client_id ;
	private String token ;
	/**
	 * Paging cursor sent as index_id: "0" asks for the first page, and before a load-more it is
	 * set to the id of the last listed item.
	 */
	private String index_id = "0" ;
	private ProgressBar progressBar ;
	private ServiceListAdapter adapter ;
	/**
	 * True when the listed doctor is the signed-in user; set in getExras and passed to the
	 * adapter.
	 */
	private boolean isSelf ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, then the first page is requested with
		// cursor "0", index_type "1", no name or value filter and the REFRESH tag.
		setContentView(R.layout.e_fuwu);
		super.onCreate(savedInstanceState);
		getInfo(client_id, index_id, "1", null, null, REFRESH);
	}
	
	/** 网络请求  获取医生服务列表*/
	private void getInfo(String client_id , String index_id , String index_type,
			String index_name, String index_value , String description){
		// index_name and index_value are optional filters, each added only when isNull does not
		// report it empty, while the other four keys are always sent, even when their value is
		// null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("doctor_id", client_id);
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		if (!isNull(index_name)) {
			params.put("index_name", index_name);
		}
		if (!isNull(index_value)) {
			params.put("index_value", index_value);
		}
				
		RequestInformation information = RequestInformation.E_GET_SHOW_LIST ;
		// The description argument is stored on the task and comes back through getDescription in
		// the callbacks, which is how refresh and load-more responses are told apart.
		XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				// Wraps the response in an MResult whose item parser builds one EExpertServiceInfo
				// per JSON object, giving callBackForServerSuccess its list through getObjects.
				return new MResult<EExpertServiceInfo>(json) {
					@Override
					public EExpertServiceInfo parse(JSONObject json) throws DataParseException {
						return new EExpertServiceInfo(json);
					}
				};
			}
		};
		getDataFromServer(task);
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
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		mListView = (ListView)findViewById(R.id.e_listview);
		layout = (RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// client_id must be present in the intent, because equals is called on it; comparing it
		// with the signed-in user's id sets isSelf, which drives the title and button setup in
		// setListener.
		token = mIntent.getStringExtra("token");
		client_id = mIntent.getStringExtra("client_id");
		isSelf = client_id.equals(getUser_2().getId());
	}

	@Override
	protected void setListener() {
		/** 左上角按钮的点击事件 */
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EServiceActivity.this.finish();
			}
		});
		
		// Three cases: the signed-in user with client type "2" viewing their own list gets the
		// new-service button; a signed-in user of another client type sees their own list under a
		// different title with the button hidden; any other doctor's list gets the doctor-services
		// title with the button hidden.
		if (isSelf) {
			if (getUser_2().getClienttype().equals("2")) {
				right.setVisibility(View.VISIBLE);
				title.setText(R.string.e_myservice);
				right.setText(R.string.e_newservice);
				// The button is visible in both branches, but only doctorflag "1" opens
				// EAddNewServiceActivity with the same token and client_id; any other flag shows a
				// toast saying creating services is not yet permitted and to contact support about
				// the certificate review.
				if ("1".equals(getUser_2().getDoctorflag())) {
					right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/** 进入新建服务界面 */
							Intent intent = new Intent(mContext,EAddNewServiceActivity.class);
							intent.putExtra("token", token);
							intent.putExtra("client_id", client_id);
							startActivity(intent);
						}
					});
				}else{
					right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							XtomToastUtil.showShortToast(mContext, "您现在尚没有权利创建服务，请跟客服联系，查看您证书的审核情况");
						}
					});
				}
			}else{
				right.setVisibility(View.INVISIBLE);
				title.setText(R.string.e_mydoctorservice);
			}
		}else{
			right.setVisibility(View.INVISIBLE);
			title.setText(R.string.e_doctorservice);
		}
		
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting the cursor to "0" makes the request start again from the first page.
				index_id = "0";
				/** 发起网络请求 刷新*/
				getInfo(client_id, index_id, "1", null, null, REFRESH);
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The next page is requested after the last item currently held, so the cursor
				// comes from the tail of serviceList.
				index_id = serviceList.get(serviceList.size()-1).getId();
				/** 发起网络请求 加载*/
				getInfo(client_id, index_id, "1", null, null, LOADMORE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload; the request is tagged REFRESH, so its response
		// replaces serviceList, using whatever cursor index_id holds at that moment.
		if (resultCode == Activity.RESULT_OK) { /** 刷新数据*/
			getInfo(client_id, index_id, "1", null, null, REFRESH);
			adapter.notifyDataSetChanged();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		/** 准备请求数据 */
		case TaskConstant.M_SAVE_SERVICE: /** 购买服务  回调 */
			// Purchase requests show a blocking progress dialog, which callAfterDataBack cancels
			// when the task ends.
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		/** 请求数据结束后要执行的操作放在这里 */
		case TaskConstant.M_SAVE_SERVICE:  /** 购买服务  回调*/
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.E_GET_SHOW_LIST: /** 获取服务列表  回调*/
			// The list response, whatever its outcome, swaps the progress bar for the list layout.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}


	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		/** 获取数据成功  自定义实现 */
		case TaskConstant.M_SAVE_SERVICE:  /** 购买服务  回调 */
			// A success status opens a dialog whose confirm button starts MServiceActivity for the
			// signed-in user's own id; cancel just closes it.
			final BaseResult result2 = (BaseResult)result;
			switch (result2.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.e_dialog_item, null);
				((TextView)view.findViewById(R.id.e_textview)).setText("  恭喜，购买服务成功!\n您要到自己的服务列表去吗?");
				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 查看服务  跳转到此人的服务列表界面*/
						Intent intent = new Intent(mContext,MServiceActivity.class);
						intent.putExtra("client_id", getUser_2().getId());
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case ServiceConstant.STATUS_FAILED: /** 失败了 */
				// Error code 106 offers to open MChargeReplaceActivity to top up the balance; 108
				// offers the same jump to the user's own service list as a success does; any other
				// code only toasts the server message.
				if (result2.getError_code() == 106) { /** 账户的余额不足*/
					AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
					LayoutInflater inflater2 = LayoutInflater.from(mContext);
					View view2 = inflater2.inflate(R.layout.e_dialog_item, null);
					((TextView)view2.findViewById(R.id.e_textview)).setText("您账户的余额不足，是否前去充值?");
					builder2.setView(view2);
					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/** 去充值 */
							Intent intent2 = new Intent(mContext,MChargeReplaceActivity.class);
							mContext.startActivity(intent2);
						}
					});
					builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog dialog2 = builder2.create();
					dialog2.show();
				}else if (result2.getError_code() == 108) { /** 已经购买过该服务*/
					AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
					LayoutInflater inflater3 = LayoutInflater.from(mContext);
					View view3 = inflater3.inflate(R.layout.e_dialog_item, null);
					((TextView)view3.findViewById(R.id.e_textview)).setText("该服务已经购买过，是否为您跳转到医生服务列表?");
					builder2.setView(view3);
					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext,MServiceActivity.class);
							intent.putExtra("client_id", getUser_2().getId());
							startActivity(intent);
						}
					});
					builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog dialog2 = builder2.create();
					dialog2.show();
				}else{
					XtomToastUtil.showShortToast(mContext, result2.getMsg());
				}
				break;
			default:
				break;
			}
			break;
		case TaskConstant.E_GET_SHOW_LIST:  /** 获取服务列表  回调 */
			BaseResult result3 = (BaseResult)result;
			switch (result3.getStatus()) {
			// A failed list status only shows the server message; serviceList is left unchanged.
			case ServiceConstant.STATUS_FAILED: /** 失败啦 */
				XtomToastUtil.showShortToast(mContext, result3.getMsg());
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The base class's handling runs after the per-task branches, for every task id.
		super.callBackForGetDataSuccess(taskID, result);
	}

	
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		/** 服务器返回成功  自定义实现 */
		case TaskConstant.E_GET_SHOW_LIST:  /** 获取服务列表  回调 */
			MResult<EExpertServiceInfo> result4 = (MResult<EExpertServiceInfo>)result;
			ArrayList<EExpertServiceInfo> models = result4.getObjects();
			// Refresh replaces the list and enables load-more only when a full page came back:
			// with a system page size of 10, 10 items enable it and 7 disable it.
			if (REFRESH.equals(netTask.getDescription())) { /** 刷新*/
				/** 刷新成功*/
				layout.refreshSuccess();
				serviceList.clear();
				serviceList.addAll(models);
				if (serviceList.size() >= SysCache.getSysInfo().getSys_pagesize()) { 
					layout.setLoadmoreable(true);/** 满一页  可以加载更多*/
				}else{
					layout.setLoadmoreable(false);/** 不满一页  不可加载更多*/
				}
			} 
			// Load-more appends a non-empty page; an empty page disables further loading and tells
			// the user the end of the list is reached.
			if (LOADMORE.equals(netTask.getDescription())) { /** 加载*/
				layout.loadmoreSuccess();
				if (models.size()>0) {
					serviceList.addAll(result4.getObjects());
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created on the first successful response and reused afterwards; its
			// empty-list text says no services have been created yet.
			if (adapter == null) {
				adapter = new ServiceListAdapter(mContext, serviceList, isSelf);
				adapter.setEmptyString("抱歉 目前\n您还没有创建服务");
				mListView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("抱歉 目前\n您还没有创建服务");
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		/** 服务器返回失败  自定义实现*/
		case TaskConstant.E_GET_SHOW_LIST:  /** 获取服务列表  回调 */
			// Both this and the two-argument success callback below only toast the server message
			// for list requests and leave the list untouched.
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		/** 服务器返回成功  自定义实现 */
		case TaskConstant.E_GET_SHOW_LIST:  /** 获取服务列表  回调 */
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates the adapter with a failure message as its empty text, but only when none exists yet,
	 * so a list already on screen stays as it is.
	 */
	private void failed(){
		if (adapter == null) {
			adapter = new ServiceListAdapter(mContext, serviceList, isSelf);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Switches on the task's own id; a failed refresh stops the refresh indicator and sets up
		// the failure text through failed(), and a failed load-more stops the load indicator.
		switch (netTask.getId()) {
		/** 获取数据失败  自定义实现 */
		case TaskConstant.E_GET_SHOW_LIST: /** 获取服务列表  回调 */
			if (REFRESH.equals(netTask.getDescription())) { /** 刷新*/
				layout.refreshFailed();
				failed();
			}
			layout.refreshFailed();
			if (LOADMORE.equals(netTask.getDescription())) { /** 加载*/
				layout.loadmoreFailed();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void noNetWork(XtomNetTask task) {
		/** 没有网络  自定义实现 */
		switch (task.getId()) {
		case TaskConstant.E_GET_SHOW_LIST:
			// Without network the handling matches a failed request: refresh shows the failure
			// state through failed(), while load-more only stops its indicator.
			if (REFRESH.equals(task.getDescription())) { /** 刷新*/
				layout.refreshFailed();
				failed();
			}
			if (LOADMORE.equals(task.getDescription())) { /** 加载*/
				layout.loadmoreFailed();
			}
			break;
		default:
			break;
		}
	}
}
