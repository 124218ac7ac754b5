package net.belrirel.mother.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.ApplyMyTopicActivity;
import net.belrirel.BaseSetFragment;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.ContactsActivity;
import net.belrirel.GuanzhuDyActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.ReplyActivity;
import net.belrirel.SalespromotionActivity;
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
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.mother.adapter.MFirstPageAdapter1;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Message overview built from locally stored counters; it is redrawn whenever ChatFresh signals
 * new chat data and polls the server for a dynamic count.
 */
public class MMessagesFragment extends BaseSetFragment implements ChatFresh.ChatFreshListener{

	private Button btn_message_return;
	private AlertDialog.Builder ab;
	private ListView mListView;
	private FirPagDBClient mClient;
	private ArrayList<FirPagCount> counts;
	private MFirstPageAdapter1 mAdapter;
	private FirPagCount mCount;
	private BothMainActivity activity;
	public static int mMessageCount;
	private DynamicCount dycount;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (BothMainActivity) getActivity();
		setContentView(R.layout.m_fragment_messages);
		super.onCreate(savedInstanceState);
		mClient=FirPagDBClient.get(activity
				.getApplicationContext());
		// Resets the shared throttle timestamp so the first onResume always requests the dynamic
		// count.
		SysCache.dynamicTime=0L;
	}

	private void getDynamicCount() {
           long nowtime=System.currentTimeMillis();
		// Throttles the dynamic-count request to at most once every 3 minutes (60*3*1000 = 180000
		// ms), shared through SysCache across instances.
		if(nowtime-SysCache.dynamicTime>=60*3*1000)
		{
			String request_time = XtomSharedPreferencesUtil.get(activity,
					"request_time");
			if (isNull(request_time)) {
				// With no stored request time, an all-zero timestamp is sent in its place.
				request_time = "0000-00-00 00:00:00";
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("request_time", request_time);// 取自本地的时间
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
			// The timestamp is set when the request is sent, not when it succeeds, so a failed
			// request still blocks retries for 3 minutes.
			SysCache.dynamicTime = nowtime;
		}
		
	}

	private View.OnClickListener getListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row carries its FirPagCount in the tag under R.id.action_settings; rows
				// without one are only logged.
				FirPagCount count = (FirPagCount) v.getTag(R.id.action_settings);
				if (count == null) {
					log_i("count is null");
				} else {
					// 系统消息是“sys”，妈咪社区是“top”，专属妈咪是“mom”，医生是“doc”
					if ("sys".equals(count.getType())) {
						// For "sys" rows the id selects the target screen; id "6" and unlisted ids
						// do nothing and keep their unread count.
						if ("1".equals(count.getId())) {
							Intent it = new Intent(activity,NoticeActivity.class);
							it.putExtra("keytype", "1");
							activity.startActivity(it);
							fresh(count);
						} else if ("2".equals(count.getId())) {
							Intent it = new Intent(activity,GuanzhuDyActivity.class);
							activity.startActivity(it);
							fresh(count);
						} else if ("3".equals(count.getId())) {
							Intent it = new Intent(activity,ReplyActivity.class);
							activity.startActivity(it);
							fresh(count);
						} else if ("4".equals(count.getId())) {
							Intent it = new Intent(activity,TopicNewBlogActivity.class);
								it.putExtra("client_id",getUser().getId());
								activity.startActivity(it);
							fresh(count);
						} else if ("5".equals(count.getId())) {
							Intent it = new Intent(activity,ApplyMyTopicActivity.class);	
								it.putExtra("keytype", "1");
								activity.startActivity(it);
							fresh(count);
						} else if ("6".equals(count.getId())) {
							// 不做处理
						} else if ("12".equals(count.getId())) {
							Intent it = new Intent(activity,ContactsActivity.class);
							it.putExtra("keytype", "2");
							it.putExtra("keyid", getUser().getId());
							activity.startActivity(it);
							fresh(count);
						} else if ("13".equals(count.getId())) {
							Intent it = new Intent(activity,SalespromotionActivity.class);
							activity.startActivity(it);
							fresh(count);
						} else if ("15".equals(count.getId())) {
							Intent it = new Intent(activity,MApplyTrackListActivity.class);							
							activity.startActivity(it);
							fresh(count);
						}
					} else if ("top".equals(count.getType())) {
						//---------进入妈咪社区---//
						Intent it = new Intent(activity,TopicMessageActivity.class);
						activity.startActivity(it);
								fresh(count);
					} else if ("mom".equals(count.getType())) {
						//---------进入专属妈咪---//
						log_w("msg--妈咪消息>");
							Intent it = new Intent(activity,ChatSiliaoActivity.class);
							it.putExtra("client_id", count.getClientid());
							it.putExtra("nickname", count.getClientnickname());
							it.putExtra("mobile", count.getClientmobile());
							it.putExtra("avatar", count.getClientavator());
							it.putExtra("isQuestion", count.getIsQuestion());
							activity.startActivity(it);
							fresh(count);
					} else if ("doc".equals(count.getType())) {
						//---------进入医生---//
						log_w("msg--医生消息->");
						Intent it = new Intent(activity,ChatSiliaoActivity.class);
						log_w("msg--医生消息->");
						it.putExtra("client_id", count.getClientid());
						it.putExtra("nickname",	count.getClientnickname());
						it.putExtra("mobile", count.getClientmobile());
						it.putExtra("avatar", count.getClientavator());
						// Only doctor chats pass the row id as packdetail_id.
						it.putExtra("packdetail_id", count.getId());
						it.putExtra("isQuestion", count.getIsQuestion());
						activity.startActivity(it);
						fresh(count);
					}
				}
			}

		};
	}

	private View.OnLongClickListener getLongListener() {
		return new View.OnLongClickListener() {
			// Kept as a field so the shared dialog's delete handler acts on the row last
			// long-pressed.
			private FirPagCount count1;
			@Override
			public boolean onLongClick(View v) {
				count1 = (FirPagCount) v.getTag(R.id.action_settings);
				if (count1 != null) {
					// The builder and its item listener are created once and reused; later long
					// presses only change the title and show again.
					if (ab == null) {
						ab = new AlertDialog.Builder(activity);
						ab.setTitle(count1.getTitle());
						ab.setItems(R.array.m_delete,new DialogInterface.OnClickListener() {
							@Override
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
						ab.show();
					} else {
						ab.setTitle(count1.getTitle());
						ab.show();
					}
				}
				// Returning true consumes the long press, so the row's click does not follow it.
				return true;
			}
		};
	}

	private void delete(FirPagCount count) {
		XtomProcessDialog.show(activity, null);
		mClient.delete(count);
		// The row is removed from both the database and the in-memory list the adapter shows, so
		// the list updates without a reload.
		counts.remove(count);
		XtomProcessDialog.cancel();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks a row read: zeroes its count in the database and redraws, before or while the opened
	 * screen is shown.
	 */
	private void fresh(FirPagCount count) {
		count.setCount("0");
		mClient.update(count);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void findView() {
		mListView = (ListView) rootView.findViewById(R.id.m_messageslist);
		btn_message_return = (Button)rootView.findViewById(R.id.btn_message_return);
		tv_title = (TextView)rootView.findViewById(R.id.text_title);
	}

	@Override
	protected void setListener() {
		
		tv_title.setText("消息");
		btn_message_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "set");
				activity.toogleFragment(MFirstpageFragment.class);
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
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch(netTask.getId())
		{
		case TaskConstant.GET_DYNAMIC_COUNT:
			MResult<DynamicCount> result3=(MResult<DynamicCount>) result;
			// Only the first returned object is used; an empty result list would throw here.
			dycount = result3.getObjects().get(0);
			String count=dycount.getDynamic_count();
			if(mAdapter!=null)
			{
				mAdapter.setDycount(count);
				mAdapter.notifyDataSetChanged();
			}
			// Also reloads the local counters so the list and the dynamic count refresh together.
			chatFresh();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		
		
	}
	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		
		// Failures of the dynamic-count request (88) are silent; others go to the default
		// handling.
		if(taskID!=TaskConstant.GET_DYNAMIC_COUNT)
		{
			super.callBackForGetDataFailed(type, taskID);
		}
	}
	@Override
	public void onResume() {
		// Loads the local data before listening, so the adapter exists before any ChatFresh
		// callback or server result arrives.
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
		getDynamicCount();
	}

	@Override
	public void onStop() {
		// The listener is removed in onStop and again in onDestroy; both calls are expected to
		// tolerate an already removed listener.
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
		// Reloads the whole list from the database on every call; "sys"/"2" is fetched separately
		// and handed to the adapter.
		counts = mClient.selectForMot();
		log_w("count-->" + counts);
		mCount = mClient.select("sys", "2");
		if (mAdapter == null) {
			mAdapter = new MFirstPageAdapter1(activity, counts, mListView,
					getListener(), getLongListener(), mCount);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(counts, mCount);
			mAdapter.notifyDataSetChanged();
		}
		// Publishes the total unread count in a static field for other screens to read.
		mMessageCount = mAdapter.getMessCount();
		
	}
}
