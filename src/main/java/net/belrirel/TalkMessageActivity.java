package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.TalkMessageAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.ChatDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.CountMessage;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/** 
 * 类说明   对话消息中的新消息 其中新消息为数据库中持久化存储的数据
 */
public class TalkMessageActivity extends BaseActivity{
	
	private Button left;
	private Button right;
	private TextView title; 
	private ListView mListView;
	private TalkMessageAdapter mAdapter;
	private ArrayList<CountMessage> messages;
	private ChatDBClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topicmessage);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// The unread list is reloaded from the database on every resume. This way, returning from
		// another screen shows the current state.
		fresh();
		super.onResume();
	}
	
	/**
	 * Looks up a user by mobile number (keytype "2"). The result opens a home page in
	 * callBackForServerSuccess under GET_INFOR.
	 */
	public void toHomepage(String mobile){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getUser_2().getToken());
		params.put("keytype", "2");
		params.put("keyid", mobile);
		RequestInformation reqInfo = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(reqInfo.getTaskID(),reqInfo.getUrlPath(),params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<MMotherInfo>(jo) {
					@Override
					public MMotherInfo parse(JSONObject jo) throws DataParseException {
						return new MMotherInfo(jo);
					}
				};
			}
	    });
	}
	@Override
	public void fresh(){
		mClient = ChatDBClient.get(mContext);
		messages =mClient.getNotReadChatsForTalk(getUser_2().getMobile());
		// The adapter is created once. Later refreshes swap in the new list and notify it, instead
		// of building a new adapter.
		if(mAdapter==null){
			mAdapter =new TalkMessageAdapter(mContext,messages,mListView);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setList(messages);
			mAdapter.notifyDataSetChanged();
		}
		super.fresh();
	}
	
	@Override
	protected boolean onKeyBack() {
		// Returning false leaves the back key unhandled here.
		return false;
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		left = (Button)findViewById(R.id.button_title_left);
		right = (Button)findViewById(R.id.button_title_right);
		title = (TextView)findViewById(R.id.text_title);
		mListView=(ListView)findViewById(R.id.listview);
	}
	@Override
	protected void getExras() {
	}
	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving this screen also finishes TopicMessageActivity if it is open, so both
				// message screens close together.
				if(XtomActivityManager.getActivityByClass(TopicMessageActivity.class)!=null){
					XtomActivityManager.getActivityByClass(TopicMessageActivity.class).finish();
				}
				finish();
			}
		});
		title.setText("对话消息");
		right.setText("专题消息");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new TopicMessageActivity is started only if none is open. Otherwise this
				// screen finishes, so no second copy is created.
				if(XtomActivityManager.getActivityByClass(TopicMessageActivity.class)==null){
					Intent it = new Intent(mContext,TopicMessageActivity.class);
					startActivity(it);
				}else{
					finish();
				}
			}
		});
	}


	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
	     case TaskConstant.GET_INFOR:
	    	// This cast relies on the parser in toHomepage, which returns MResult<MMotherInfo> for
	    	// GET_INFOR.
	    	MResult<MMotherInfo> 	inforResult=(MResult<MMotherInfo>)result;
			User user = null;
			if (inforResult.getObjects() != null) {
				user = inforResult.getObjects().get(0);
			}
			Intent it = null;
			if (user != null) {

				// Only clienttype "1" opens the mother home page. Any other value, including null,
				// opens the doctor page.
				if ("1".equals(user.getClienttype())) {
					// 宝宝版用户
					it = new Intent(this, MMotherHomePageActivity.class);
				} else {
					// 专家用户
					it = new Intent(this, MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id", user.getId());
				it.putExtra("keytype", "1");
				startActivity(it);
			}
			break;
	    default:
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
