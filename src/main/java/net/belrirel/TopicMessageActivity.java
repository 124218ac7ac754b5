package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.adapter.TopicMessageAdapter;
import net.belrirel.chat.ChatFresh;
import net.belrirel.db.ChatDBClient;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.entity.CountMessage;
import net.belrirel.model.entity.FirPagCount;

import xtom.frame.XtomActivityManager;

public class TopicMessageActivity extends BaseActivity implements ChatFresh.ChatFreshListener {

	private Button left;
	private TextView title;
	private Button right;
	private ListView mListView;
	private TopicMessageAdapter mAdapter;
	private ArrayList<CountMessage> messages;
	private ChatDBClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topicmessage);
		super.onCreate(savedInstanceState);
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
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (XtomActivityManager
						.getActivityByClass(TalkMessageActivity.class) != null) {
					XtomActivityManager
							.getActivityByClass(TalkMessageActivity.class)
							.finish();
				}
				finish();
			}
		});
		title.setText("专题聊天");
		if("2".equals(getUser_2().getClienttype()))
		{
			right.setVisibility(View.INVISIBLE);
		}else{
			right.setVisibility(View.VISIBLE);
		}
		right.setVisibility(View.INVISIBLE);
		right.setText("对话消息");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (XtomActivityManager
						.getActivityByClass(TalkMessageActivity.class) == null) {
					Intent it = new Intent(mContext,
							TalkMessageActivity.class);
					startActivity(it);
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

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

	@Override
	public void onResume() {
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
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
	public void finish() {
		upFir();
		super.finish();
	}

	private void upFir() {
		Integer cou = 0;
		if (messages != null) {
			try {
				for (CountMessage mess : messages) {
					cou += Integer.parseInt(mess.getCount());
				}
				FirPagDBClient firPagDBClient = FirPagDBClient.get(mContext);
				FirPagCount count = firPagDBClient.select("top",
						null);
				count.setCount(cou.toString());
				firPagDBClient.update(count);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void chatFresh() {
		mClient = ChatDBClient.get(mContext);		
		messages = mClient.getNotReadChatsForTopic();
		if (mAdapter == null) {
			mAdapter = new TopicMessageAdapter(mContext, messages, mListView);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(messages);
			mAdapter.notifyDataSetChanged();
		}
	}
}
