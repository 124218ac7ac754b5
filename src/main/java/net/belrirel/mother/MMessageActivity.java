package net.belrirel.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.ApplyMyTopicActivity;
import net.belrirel.BaseActivity;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.ContactsActivity;
import net.belrirel.GuanzhuDyActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.ReplyActivity;
import net.belrirel.TopicMessageActivity;
import net.belrirel.TopicNewBlogActivity;
import net.belrirel.chat.ChatFresh;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.DynamicCount;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.mother.adapter.MFirstPageAdapter1;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class MMessageActivity extends BaseActivity implements ChatFresh.ChatFreshListener{

	private ListView mListView;
	private MFirstPageAdapter1 mAdapter;
	private ArrayList<FirPagCount> counts;
	private FirPagCount mCount;
	private FirPagDBClient mClient;
	private AlertDialog.Builder alertBuilder;

	private Button btn_message_return;
	private DynamicCount dycount;
	/**
	 * 首页消息数目
	 */
	public static int mMessageCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_fragment_messages);
		super.onCreate(savedInstanceState);
		mClient = FirPagDBClient.get(getApplicationContext());
		SysCache.dynamicTime=0L;
	}
	
	
	private void getDynamicCount(){
		String request_time;
		/** 距上次请求满180秒，才请求服务器 */
		long nowtime=System.currentTimeMillis();
		
		if(nowtime-SysCache.dynamicTime>=3*60*1000){	
			
			request_time = XtomSharedPreferencesUtil.get(this, "request_time");
			if (isNull(request_time)) {
				request_time = "0000-00-00 00:00:00";
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("request_time", request_time);
			RequestInformation information = RequestInformation.GET_DYNAMIC_COUNT;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<DynamicCount>(jsonObject) {

						@Override
						public DynamicCount parse(JSONObject jsonObject)
								throws DataParseException {
							return new DynamicCount(jsonObject);
						}
					};
				}
			});
			
			SysCache.dynamicTime=nowtime;
		}

	}

	/**
	 * 监听
	 */
	private android.view.View.OnClickListener getListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				FirPagCount count = (FirPagCount) v
						.getTag(R.id.action_settings);
				if (count == null) {
					log_i("count is null");
					return;
				}
				if ("sys".equals(count.getType())) {
					if ("1".equals(count.getId())) {
						Intent it = new Intent(mContext, NoticeActivity.class);
						it.putExtra("keytype", "1");
						mContext.startActivity(it);
						fresh(count);
					} else if ("2".equals(count.getId())) {

						Intent it = new Intent(mContext,
								GuanzhuDyActivity.class);
						mContext.startActivity(it);
						fresh(count);
					} else if ("3".equals(count.getId())) {
						Intent it = new Intent(mContext, ReplyActivity.class);
						mContext.startActivity(it);
						fresh(count);
					} else if ("4".equals(count.getId())) {
						Intent it = new Intent(mContext, TopicNewBlogActivity.class);
						it.putExtra("client_id", getUser_2().getId());
						mContext.startActivity(it);
						fresh(count);
					}else if("5".equals(count.getId())){
						Intent it = new Intent(mContext, ApplyMyTopicActivity.class);
						it.putExtra("keytype", "1");
						mContext.startActivity(it);
						fresh(count);
					}else if("6".equals(count.getId())){

					}else if("12".equals(count.getId())){
						Intent it = new Intent(mContext, ContactsActivity.class);	
						it.putExtra("keytype", "2");
						it.putExtra("keyid", getUser_2().getId());
						mContext.startActivity(it);
						fresh(count);
					}else if("13".equals(count.getId())){

					}else if("15".equals(count.getId())){
						Intent it = new Intent(mContext, MApplyTrackListActivity.class);
						mContext.startActivity(it);
						fresh(count);
					}
				} else if ("top".equals(count.getType())) {
					Intent it = new Intent(mContext, TopicMessageActivity.class);
					mContext.startActivity(it);
					fresh(count);
				} else if ("mom".equals(count.getType())) {
					Intent it = new Intent(mContext, ChatSiliaoActivity.class);
					it.putExtra("client_id", count.getClientid());
					it.putExtra("nickname", count.getClientnickname());
					it.putExtra("mobile", count.getClientmobile());
					it.putExtra("avatar", count.getClientavator());
					it.putExtra("isQuestion",count.getIsQuestion());
					mContext.startActivity(it);
					fresh(count);
				} else if ("doc".equals(count.getType())) {
					Intent it = new Intent(mContext, ChatSiliaoActivity.class);
					it.putExtra("client_id", count.getClientid());
					it.putExtra("nickname", count.getClientnickname());
					it.putExtra("mobile", count.getClientmobile());
					it.putExtra("avatar", count.getClientavator());
					it.putExtra("packdetail_id", count.getId());
					it.putExtra("isQuestion",count.getIsQuestion());
					mContext.startActivity(it);
					fresh(count);
				}
			}
		};
	}


	private View.OnLongClickListener getLongListener(){

		return new View.OnLongClickListener() {

			private FirPagCount count1;

			public boolean onLongClick(View v) {
				count1 = (FirPagCount) v.getTag(R.id.action_settings);
				if(count1 != null){
					if (alertBuilder == null) {
						alertBuilder = new AlertDialog.Builder(
								MMessageActivity.this);
						alertBuilder.setTitle(count1.getTitle());
						alertBuilder.setItems(R.array.m_delete,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,int which) {
										switch (which) {
										case 0:
											delete(count1);
											break;

										default:
											break;
										}
									}
								});
						alertBuilder.show();
					} else {
						alertBuilder.setTitle(count1.getTitle());
						alertBuilder.show();
					}
				}
				return true;
			}
		};
	}

	private void delete(FirPagCount count){
		XtomProcessDialog.show(this, null);
		mClient.delete(count);
		counts.remove(count);
		XtomProcessDialog.cancel();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新
	 */
	private void fresh(FirPagCount count) {
		count.setCount("0");
		mClient.update(count);
		mAdapter.notifyDataSetChanged();
	}

	// --------------------------------------- 下面是重写的方法
	// ------------------------------------------//
	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.m_messageslist);
		btn_message_return = (Button) findViewById(R.id.btn_message_return);
	}

	@Override
	protected void setListener() {
		setTitle("首页");
		btn_message_return.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}
	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		
		case TaskConstant.GET_DYNAMIC_COUNT:
			break;
		default:
			super.callBackForGetDataFailed(type, taskID);
		}
	}

	@Override
	public void onResume() {
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
		getDynamicCount();
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
	}

	@Override
	public void chatFresh() {
		counts = mClient.selectForMot();
		mCount = mClient.select("sys", "2");
		if (mAdapter == null) {
			mAdapter = new MFirstPageAdapter1(mContext, counts, mListView,
					getListener(), getLongListener(), mCount);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(counts, mCount);
			mAdapter.notifyDataSetChanged();
		}
		mMessageCount = mAdapter.getMessCount();
	}
//--------------------------------重写方法------------------------------//

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

		switch (taskID) {
		case TaskConstant.GET_DYNAMIC_COUNT:
			MResult<DynamicCount> result3 = (MResult<DynamicCount>) result;
			dycount=result3.getObjects().get(0);
			String count=dycount.getDynamic_count();
			if (mAdapter != null) {
				mAdapter.setDycount(count);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

}
