/*
 * Final step of topic creation, which collects the description and submits the topic. oknext
 * checks the text, then savetopic sends SAVE_ADD_TOPIC with the values carried through the earlier
 * steps. When that succeeds, the new topic id is read from the reply and uploadfile sends the
 * picture at pic_path tied to that id. After the upload succeeds and no net tasks are pending, a
 * MyDialog is shown. Its finishall callback broadcasts completion and closes this screen and the
 * four earlier ones. A progress dialog covers both requests.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.TopicID;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.MyDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 话题描述
 * */
public class CreatTopicActivity_5 extends BaseActivity implements MyDialog.OnCustomDialogListener{
	private EditText m_edittext_0;//描述
	/**
	 * This stays null until the save succeeds, and the upload and the dialog both read it, so the
	 * save must finish before uploadfile runs.
	 */
	private String topic_id;
	/**
	 * The text is captured once in oknext so that savetopic sends exactly the text that passed
	 * validation.
	 */
	private String dec;
	private String name;
	private String systypename;
	private Button left, right;
	private TextView title;

	private String groupttype_id;
	/**
	 * This is the local picture path from the previous step, sent as the file part of the upload.
	 */
	private String pic_path;
	
	private String circle;
	private String lat;
	private String lng;
	private String district;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.m_activity_creattopic_5);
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
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		m_edittext_0 = (EditText)findViewById(R.id.m_edittext_0);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 oknext();
			}
		});

		title.setText(R.string.e_topic_create);
		
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Both tasks show the same progress dialog, and callAfterDataBack cancels it for the same
		// two tasks.
		switch(TaskID){
			case TaskConstant.UPLOAD_FILE: // 上传图片
			XtomProcessDialog.show(mContext, null);
			break;
			case TaskConstant.SAVE_ADD_TOPIC: // 保存话题
			XtomProcessDialog.show(mContext, null);
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch(TaskID){
			case TaskConstant.UPLOAD_FILE:
			XtomProcessDialog.cancel();
			break;
			case TaskConstant.SAVE_ADD_TOPIC:
			XtomProcessDialog.cancel();
		}
	}


	
	@Override
	protected void getExras() {
		circle = mIntent.getStringExtra("circle");
		lat = mIntent.getStringExtra("lat");
		lng = mIntent.getStringExtra("lng");
		district = mIntent.getStringExtra("district");
		name = mIntent.getStringExtra("name");
		
		systypename = mIntent.getStringExtra("group_name");
		groupttype_id = mIntent.getStringExtra("groupttype_id");
		pic_path = mIntent.getStringExtra("pic_path");
		
		
	}
	
	
	/**
	 * Empty text and text shorter than 15 chars both show the same toast. For example, "Nice view"
	 * (9 chars) is rejected and any 15-char text is saved. length() counts UTF-16 units, so 15
	 * Chinese characters pass.
	 */
	protected void oknext() {
		dec = m_edittext_0.getText().toString();
		if(isNull(dec)){
			XtomToastUtil.showShortToast(this, R.string.m_topic_descripe);
			return;
		}else{
			if(dec.length()<15){
				XtomToastUtil.showShortToast(this, R.string.m_topic_descripe);
				return;
			}else{
				savetopic();
			}
		}
		
		
	}
	/**
	 * 保存话题信息
	 * */
	protected void savetopic() {
		// The topic title comes from the name extra, and checkflag is always sent as "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("title", name);
		params.put("grouptype_id", groupttype_id);
		params.put("group_name", systypename);
		params.put("content", dec);
		params.put("district_name",district);
		params.put("circle",circle);
		params.put("lng",lng);
		params.put("lat",lat);
		params.put("checkflag","0");
		RequestInformation information = RequestInformation.SAVE_ADD_TOPIC;
		// The reply is parsed into an MResult whose items are built as TopicID, and
		// callBackForServerSuccess casts back to that type.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<TopicID>(jsonObject) {
					@Override
					public TopicID parse(JSONObject jsonObject) throws DataParseException {
						return new TopicID(jsonObject);
					}
				};
			}

		});
		
	}
	
	/**
	 * The upload is linked to the new topic through keyid = topic_id, with fixed keytype "3" and
	 * orderby "1". The file path goes in a separate map under temp_file, apart from the form
	 * fields.
	 */
	protected void uploadfile(){
		
		HashMap<String, String> pics = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", getUser_2().getToken());
		params.put("keytype", "3");
		pics.put("temp_file", pic_path);
		params.put("orderby", "1");
		params.put("keyid", topic_id);
		
		RequestInformation information=RequestInformation.UPLOAD_FILE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params,pics) {
			
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Only the status and message are needed from the upload reply.
				return new BaseResult(jsonObject);
			}
		});
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.SAVE_ADD_TOPIC:{
			
			// The unchecked cast holds because savetopic's parser is the only one that produces
			// this task's result.
			MResult<TopicID> mResult=(MResult<TopicID>) result;
			
			// Only the first returned object is used for the id.
			topic_id = mResult.getObjects().get(0).getTopic_id();
			
			uploadfile();

		}
			break;
		//图片上传
		case TaskConstant.UPLOAD_FILE:{
			
			
			// The confirmation dialog waits until the base class reports no pending net tasks.
			if(isNetTasksFinished()){
				showMyDialog(name, topic_id);
			}
			
		}
			break;
			
			
		default:
			break;

		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A failure only toasts the server message; if the save fails, the upload is never
		// started.
		switch (taskID) {
		
		case TaskConstant.SAVE_ADD_TOPIC:
		
		XtomToastUtil.showShortToast(mContext, result.getMsg()); 
		
		break;
		case TaskConstant.UPLOAD_FILE:
		
		XtomToastUtil.showShortToast(mContext, result.getMsg()); 
		break;
		}
	}


	public void showMyDialog(String title,String topic_id) {
	    // This activity is passed as the listener, which is how the dialog reaches finishall.
	    MyDialog dialog = new MyDialog(this,R.style.mydialog,title,topic_id,this); 
	    dialog.show();
	}
	
	
	@Override
	public void finishall() {
		// Receivers must register this exact action string, spelling included.
		sendBroadcast(new Intent("CreateTopicSunccess"));
		// The earlier wizard screens are found by class through XtomActivityManager. They are
		// closed after this one, from step 4 back to step 1.
		Activity c1 = XtomActivityManager.getActivityByClass(CreatTopicActivity.class);
		Activity c2 = XtomActivityManager.getActivityByClass(CreatTopicActivity_2.class);
		Activity c3 = XtomActivityManager.getActivityByClass(CreatTopicActivity_3.class);
		Activity c4 = XtomActivityManager.getActivityByClass(CreatTopicActivity_4.class);
		finish();
		c4.finish();
		c3.finish();
		c2.finish();
		c1.finish();
		
	}
}
