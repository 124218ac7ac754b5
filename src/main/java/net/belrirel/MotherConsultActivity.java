/*
 * Lists the mother's unread consultation chats, read from the local ChatDBClient and reloaded on
 * every onResume. Tapping a row opens ChatSiliaoActivity for that conversation. toHomepage issues
 * a GET_INFOR request for a mobile number, and a successful reply opens either the mother homepage
 * or the doctor homepage depending on client type. A progress dialog covers only the GET_INFOR
 * request.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.adapter.MotherConsultAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.ChatDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.CountMessage;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class MotherConsultActivity extends BaseActivity {

	private ChatDBClient mClient;
	private MotherConsultAdapter mAdapter;
	private ListView mListView;
	private Button left;
	private Button right;
	private TextView title;
	/**
	 * Latest unread consultation messages, replaced on each resume and handed to the adapter.
	 */
	private ArrayList<CountMessage> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_motherconsult);
		super.onCreate(savedInstanceState);
		// Obtained after the layout is set, and before the first onResume queries it.
		mClient = ChatDBClient.get(mContext);
	}

	@Override
	protected void onResume() {
		// Requerying on every resume refreshes the list after returning from a chat. The adapter
		// is created once and then reused with setList and notifyDataSetChanged.
		messages = mClient.getNotReadChatsForConsult();
		if (mAdapter == null) {
			mAdapter = new MotherConsultAdapter(mContext, messages, mListView);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(messages);
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 进入个人主页。
	 */
	public void toHomepage(String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken()); // 用户令牌号
		params.put("keytype", "2");
		params.put("keyid", mobile); // 手机号
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject response) throws DataParseException {
				return new MResult<MMotherInfo>(response) {
					@Override
					public MMotherInfo parse(JSONObject response)
							throws DataParseException {
						return new MMotherInfo(response);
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
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("妈咪咨询");
		right.setVisibility(View.INVISIBLE);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Relies on each row view carrying its CountMessage as its tag.
				CountMessage message = (CountMessage) v.getTag();
				Intent it = new Intent(mContext, ChatSiliaoActivity.class);

				// With no recipient nickname, the chat partner's name and mobile come from the
				// xtom/from fields; otherwise they come from the recipient fields.
				if (message.getTonickname() == null) {
					it.putExtra("nickname", message.getXtomnickname());
					it.putExtra("avatar", message.getXtomnickname());
					it.putExtra("mobile", message.getFromjid());
				} else {
					it.putExtra("nickname", message.getTonickname());
					it.putExtra("avatar", message.getToavatar());
					it.putExtra("mobile", message.getTojid());
				}

				it.putExtra("packdetail_id", message.getPackdetail_id());
				it.putExtra("isQuestion", message.getIsQuestion());
				startActivity(it);
			}
		});

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR: // 获取用户信息
			MResult<MMotherInfo> baseResult2 = (MResult<MMotherInfo>) result;
			MMotherInfo user = null;
			// A reply with no objects leaves user null, and then nothing opens.
			if (baseResult2.getObjects() == null) {
				/* 无数据 */
			} else {
				user = baseResult2.getObjects().get(0);
			}
			if (user != null) {
				/* 信息结果正常 */
				Intent it;
				// Client type "1" opens the mother homepage and any other value opens the doctor
				// homepage. Both receive the user's id with keytype "1".
				if ("1".equals(user.getClienttype())) {
					it = new Intent(this, MMotherHomePageActivity.class);
				} else {
					it = new Intent(this, DoctorHomePageReplaceActivity.class);
				}
				it.putExtra("client_id", user.getId());
				it.putExtra("keytype", "1");
				startActivity(it);
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			XtomProcessDialog.cancel();
			break;
		}
	}

}
