/*
 * Shows the details of one topic, fetched by topic_id with GET_TOPIC_DETAIL, and lets the user
 * edit it, join it or quit it. The content view stays hidden until the detail arrives. Then
 * mTopicInfo is stored, its image list is published in the static mImages, and init fills the
 * views. The right title button's text serves as the screen's state: onclickright chooses edit,
 * join or quit by reading it. Join and quit successes change that text and the local jointype
 * without fetching the detail again. A progress dialog is shown around each of the three requests.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.TopicAvatorAdapter;
import net.belrirel.adapter.TopicImageAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.mother.view.MGallery;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class TopicInfoActivity extends BaseActivity{
	private LinearLayout layout_topic;//点击进入主页
	private TextView client_infor;
	private TextView doctorcount;//参与专题的医生数量
	private TextView mothercount;//参与专题的妈咪数量
	private MGallery doctorlist;//参与专题的医生Gallery
	private MGallery motherlist;//参与专题的妈咪Gallery
	private Button left, right;
	private LinearLayout doctor;//医生布局
	private LinearLayout mother;//妈咪布局
	private TextView mtitle;
	private TextView mTextView;
	
	private GridView mGridView;
	private ImageView mImageView;
	private ImageView plus;
	private ImageView renzheng;
	private ImageView ic_24hdoctor;
	private TextView id;
	private TextView systypename;
	private TextView title;
	private TextView content;
	
	private TextView district_name;
	private TextView circle;
	
	
	
	private TextView name;
	
	/**
	 * Read from the intent; sent with the detail, join and quit requests and passed on to the edit
	 * screen.
	 */
	private String topic_id;
	/**
	 * Set only by a successful detail response; the member-list, author, edit and join handlers
	 * all read this last loaded detail.
	 */
	private TopicInfo mTopicInfo;
	
	
	/**
	 * Static and replaced with the topic's image list on each successful detail load.
	 */
	public static ArrayList<MImage> mImages;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topicinfo);
		super.onCreate(savedInstanceState);
		// The content stays hidden until the detail request succeeds and init has filled it.
		hideContentView();
		
		getInfo();
	}
	/**
	 * This request carries no description; the reply is parsed into an MResult whose items become
	 * TopicInfo objects.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		RequestInformation information = RequestInformation.GET_TOPIC_DETAIL;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<TopicInfo>(jsonObject) {

					@Override
					public TopicInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new TopicInfo(jsonObject);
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
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button)findViewById(R.id.button_title_left);
		right = (Button)findViewById(R.id.button_title_right);
		mTextView = (TextView) findViewById(R.id.textview);
		mGridView = (GridView) findViewById(R.id.gridview);
		
		
		id = (TextView) findViewById(R.id.m_textview_10);
		systypename = (TextView) findViewById(R.id.m_textview_0);
		title = (TextView) findViewById(R.id.m_textview_1);
		content = (TextView) findViewById(R.id.m_textview_2);
		
		district_name = (TextView) findViewById(R.id.m_textview_3);
		circle = (TextView) findViewById(R.id.m_textview_4);
		
		name = (TextView) findViewById(R.id.m_textview_6);
		plus = (ImageView) findViewById(R.id.m_textview_5);
		renzheng = (ImageView) findViewById(R.id.renzheng);
		ic_24hdoctor = (ImageView) findViewById(R.id.ic_24hdoctor);
		layout_topic = (LinearLayout) findViewById(R.id.linearlayout1);
		
		client_infor = (TextView) findViewById(R.id.m_textview_7);
		doctorcount = (TextView) findViewById(R.id.m_textview_8);
		mothercount = (TextView) findViewById(R.id.m_textview_9);
		
		mImageView = (ImageView) findViewById(R.id.imageview);
		doctorlist = (MGallery) findViewById(R.id.gallery);
		motherlist = (MGallery) findViewById(R.id.m_temp_0);
		doctor = (LinearLayout) findViewById(R.id.linearlayout);
		mother = (LinearLayout) findViewById(R.id.m_temp_1);
	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id");
	}

	@Override
	protected void setListener() {
		mtitle.setText(R.string.topicinfo);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept invisible until init makes it visible and labels it, after the detail has loaded.
		right.setVisibility(View.INVISIBLE);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickright();
			}
		});
		
		mTextView.setVisibility(View.GONE);
		
		
		
		doctor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,
						TopicMemberActivity.class);
				// The doctor row opens the member list with keytype "6"; the mother row below uses
				// "5".
				it.putExtra("keytype", "6");
				it.putExtra("keyid", mTopicInfo.getId());
				it.putExtra("client_id", mTopicInfo.getClient_id());
				startActivity(it);
			}
		});
		
		mother.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, TopicMemberActivity.class);
				it.putExtra("keytype", "5");
				it.putExtra("keyid", mTopicInfo.getId());
				it.putExtra("client_id", mTopicInfo.getClient_id());
				startActivity(it);
			}
		});
		
		
		layout_topic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// client_infor is comma-separated: field 0 is the client id and field 1 the type.
				// For example "12,2,…" opens the doctor home page for client 12, and type "1"
				// opens the mother home page.
				if("1".equals(mTopicInfo.getClient_infor().split(",")[1])){
					Intent it =new Intent(mContext, MMotherHomePageActivity.class);
					it.putExtra("client_id", mTopicInfo.getClient_infor().split(",")[0]);
					it.putExtra("keytype", "1");
					startActivity(it);
					
				}
				if("2".equals(mTopicInfo.getClient_infor().split(",")[1])){
					Intent it =new Intent(mContext, MDoctorHomePageActivity.class);
					it.putExtra("client_id", mTopicInfo.getClient_infor().split(",")[0]);
					it.putExtra("keytype", "1");
					startActivity(it);
				}
			}
		});
		
	}
	

	private void onclickright() {
	
		// A click has an effect only when the label equals one of these three literal texts.
		String buttonText=right.getText().toString();
		if("编辑".equals(buttonText)){
			Intent it = new Intent(mContext,EditTopicActivity.class);
			it.putExtra("topic_id", topic_id);
			it.putExtra("checktype", mTopicInfo.getChecktype());
			it.putExtra("systypename", mTopicInfo.getSystypename());
			it.putExtra("selftypename", mTopicInfo.getSelftypename());
			// R.id.button serves as the request code, which onActivityResult matches.
			startActivityForResult(it, R.id.button);
		}
		
		if("加入专题".equals(buttonText)){
			
			// An id of "0" sends the user to the login screen instead of sending the join request.
			if("0".equals(getUser_2().getId())){// 未登陆
				Intent it = new Intent(mContext, LoginReplaceActivity.class);
				startActivity(it);
			}else{
				// The blog screen is flagged for reloading before the join request is sent,
				// whatever its outcome.
				BlogNewReplaceActivity.isNeedFresh=true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("topic_id", topic_id);				
				RequestInformation information = RequestInformation.JOIN_TOPIC;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
			
		}
		
		if("退出专题".equals(buttonText)){
			BlogNewReplaceActivity.isNeedFresh=true;
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("topic_id", topic_id);
			// Quitting also sends the current user's id as client_id, which joining does not.
			params.put("client_id", getUser_2().getId());
			RequestInformation information = RequestInformation.QUIT_TOPIC;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log_i("ActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			log_i("requestCode=" + requestCode);
			switch (requestCode) {
			case R.id.button:
				// The edit screen's flag decides the next step: "0" passes RESULT_OK with flag "0"
				// back to this screen's caller and closes it, while any other value, null
				// included, fetches the detail again.
				String flag = data.getStringExtra("flag");
				log_i("flag="+flag);
				if ("0".equals(flag)) {
					mIntent.putExtra("flag", "0");

					setResult(Activity.RESULT_OK, mIntent);
					finish();
				} else {
					getInfo();
				}
				break;

			default:
				break;
			}
			// super.onActivityResult is reached only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	
	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL://获取详情
            // A modal progress dialog is shown for each of the three requests and cancelled in
            // callAfterDataBack.
            XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.JOIN_TOPIC://加入专题
            XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.QUIT_TOPIC://退出专题
            XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL://获取详情
            XtomProcessDialog.cancel();
			break;
		case TaskConstant.JOIN_TOPIC://加入专题
            XtomProcessDialog.cancel();
			break;
		case TaskConstant.QUIT_TOPIC://退出专题
            XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL://获取详情
			MResult<TopicInfo> mResult = (MResult<TopicInfo>) result;
			// Only the first parsed object is used, and its images are published through the
			// static mImages.
			mTopicInfo =  mResult.getObjects().get(0);
			mImages = mTopicInfo.getImglist();
			
			init();
			showContentView();
			break;
		case TaskConstant.JOIN_TOPIC://加入专题
			// Uses the topic's checkflag: "0" means the user joins at once (jointype "2", button
			// offers quitting), while "1" means the join awaits review (jointype "1"). Other
			// values leave the button unchanged.
			if("0".equals(mTopicInfo.getCheckflag())){
				right.setText(R.string.exittopic);
				mTopicInfo.setJointype("2");
			}
			if("1".equals(mTopicInfo.getCheckflag())){
				right.setText(R.string.waitforcheck);
				mTopicInfo.setJointype("1");
				
			}
			
			break;
		case TaskConstant.QUIT_TOPIC://退出专题
			right.setText(R.string.jointopic);
			// jointype "4" is not one of the values init labels specially, so it would show the
			// join label again.
			mTopicInfo.setJointype("4");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the right button and labels it. The author gets "edit"; for others, jointype "1" shows
	 * awaiting review, "2" shows quit, and any other value shows join. It then fills the detail
	 * fields, the author block and both member galleries.
	 */
	private void init() {
		//右侧按钮
		right.setVisibility(View.VISIBLE);
		
		
		
		//设置按钮名字
		if(mTopicInfo.getClient_id().equals(getUser_2().getId())){// 是作者
			right.setText(R.string.edit);
		}else{
			if("1".equals(mTopicInfo.getJointype())){
				right.setText(R.string.waitforcheck);
			}else if("2".equals(mTopicInfo.getJointype())){
				right.setText(R.string.exittopic);
			}else if("3".equals(mTopicInfo.getJointype())){
				right.setText(R.string.jointopic);
			}else{
				right.setText(R.string.jointopic);
			}
		}
		
		
		//设置详情
		mGridView.setAdapter(new TopicImageAdapter(mContext, mTopicInfo.getImglist(), mGridView, false));
		
		id.setText(mTopicInfo.getId());
		systypename.setText(mTopicInfo.getSystypename());
		title.setText(mTopicInfo.getTitle());
		content.setText(mTopicInfo.getContent());
		
		// Commas are removed rather than replaced, so "A,B" is shown as "AB".
		if(mTopicInfo.getDistrict_name().contains(",")){
			String district = mTopicInfo.getDistrict_name().replace(",", "");
			district_name.setText(district);
		}else{
			district_name.setText(mTopicInfo.getDistrict_name());
		}
		circle.setText(mTopicInfo.getCircle());
			
		// 头像
		loadAvator();

		// 作者信息
		manageClientInfor(mTopicInfo.getClient_infor());
		
		//参与专题的医生，妈咪数量
		doctorcount.setText("医生"+"("+mTopicInfo.getDoctorcount()+"人)");
		mothercount.setText("妈咪"+"("+mTopicInfo.getMothercount()+"人)");
		
		doctorlist.setAdapter(new TopicAvatorAdapter(mContext, mTopicInfo.getDoctorlist(), doctorlist));
		motherlist.setAdapter(new TopicAvatorAdapter(mContext, mTopicInfo.getMotherlist(), motherlist));
		
		
	}
	/**
	 * The avatar URL comes from the topic; a malformed URL is only logged, and the image view
	 * keeps whatever it showed before.
	 */
	private void loadAvator() {
		try {
			URL url = new URL(mTopicInfo.getAvatar());
			imageWorker.loadImage(new BaseImageTask(mImageView, url, mContext, "1"));
		} catch (MalformedURLException e) {
			log_w("下载作者头像失败");
		}
	}
	/**
	 * Parses the comma-separated author string: field 0 is the id, 1 the type, 2 the name, and 3
	 * and 4 the info text. Doctors (type "2") also use fields 9 and 10, where "0" hides the
	 * certification or 24-hour badge. Empty input returns early and leaves these views unchanged.
	 */
	private void manageClientInfor(String info) {
		if (isNull(info)) {
			return;
		}
		String[] temp = info.split(",");		

			if ("1".equals(temp[1])) {
				plus.setVisibility(View.GONE);
				renzheng.setVisibility(View.GONE);
				ic_24hdoctor.setVisibility(View.GONE);
				// For type "1" all three badges are hidden and "岁" is appended to field 3.
				client_infor.setText(temp[3] + "岁" +" "+temp[4]);
			}
			
			if ("2".equals(temp[1])) {
				plus.setVisibility(View.VISIBLE);
				
				if("0".equals(temp[9])){
					renzheng.setVisibility(View.GONE);
				}else{
					renzheng.setVisibility(View.VISIBLE);
				}
				
				if("0".equals(temp[10])){
					ic_24hdoctor.setVisibility(View.GONE);	
				}else{
					ic_24hdoctor.setVisibility(View.VISIBLE);	
				}
				
				client_infor.setText(temp[3] + " " +temp[4]);
			}
			
			name.setText(temp[2]);
			
			// Copied into finals so the avatar click listener can use them after this method
			// returns.
			final String clientid= temp[0];
			final String clienttype=temp[1];
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("1".equals(clienttype)) {
						Intent it = new Intent(mContext,
								MMotherHomePageActivity.class);
						it.putExtra("client_id", clientid);
						it.putExtra("keytype", "1");
						startActivity(it);
					}
					if ("2".equals(clienttype)) {
						Intent it = new Intent(mContext,
								MDoctorHomePageActivity.class);
						it.putExtra("client_id", clientid);
						it.putExtra("keytype", "1");
						startActivity(it);
					}
				}
			});
		
	}
	/**
	 * Only a detail failure replaces the screen with the failure view; join and quit failures are
	 * not handled here.
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL://获取详情
			showGetDataFailedView();
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		// A detail fetch that fails before any server reply also shows the failure view, and then
		// the base handling runs.
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL://获取详情
			showGetDataFailedView();
			break;
		default:
			break;
		}
		super.callBackForGetDataFailed(type, taskID);
	}
	@Override
	protected void noNetWork(int taskID) {
		// Without a network the detail screen shows the no-network view, and then the base
		// handling runs.
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL://获取详情
			showNoNetWorkView();
			break;
		default:
			break;
		}
		super.noNetWork(taskID);
	}

}
