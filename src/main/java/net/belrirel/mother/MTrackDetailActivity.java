/*
 * Loads one track record by the track_id passed in the intent and fills a read-only detail screen.
 * The screen shows the doctor's avatar, badges, department, hospital, description and an image
 * gallery. The request is sent from onCreate, and a progress dialog shows from callBeforeDataBack
 * until callAfterDataBack for that task. On success the first parsed MTrackDetailInfor is stored
 * in infor and rendered by managedata. Tapping the doctor row opens MDoctorHomePageActivity, but
 * only once infor has been set.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.adapter.MBaoDaoImageAdapter;
import net.belrirel.mother.model.entity.MTrackDetailInfor;
import net.belrirel.mother.view.MGallery;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class MTrackDetailActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;

	private LinearLayout layout_doctor;
	private ImageView avatar;
	private ImageView renzheng;
	private ImageView ic_24hdoctor;
	private TextView nickname;
	private TextView deptandlevel;
	private TextView hospital;
	private Button guanzhu;
	
	private EditText editText;
	
	private MGallery mGallery;
	private Button button1;
	

	private MBaoDaoImageAdapter adapter;

	/**
	 * Null until the detail request succeeds. The doctor-row click checks it, so taps before the
	 * data arrives do nothing.
	 */
	private MTrackDetailInfor infor;

	private ArrayList<EPicShow> images;
	
	/**
	 * Read in getExras and sent as the request's track_id, so it must be set before getSign builds
	 * the request.
	 */
	private String track_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_baodaodetail);
		super.onCreate(savedInstanceState);
		getSign();
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes the screen directly and returns true to mark the key as handled.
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

		layout_doctor = (LinearLayout) findViewById(R.id.layout1);
		avatar = (ImageView) findViewById(R.id.e_avator);

		renzheng = (ImageView) findViewById(R.id.renzheng);
		ic_24hdoctor = (ImageView) findViewById(R.id.ic_24h);

		nickname = (TextView) findViewById(R.id.e_name);
		deptandlevel = (TextView) findViewById(R.id.e_deptandlevel);
		guanzhu = (Button) findViewById(R.id.e_btn_guanzhu);
		hospital = (TextView) findViewById(R.id.e_hospital);
		editText = (EditText)findViewById(R.id.e_edittext1);
		mGallery = (MGallery) findViewById(R.id.gallery);
		button1 = (Button) findViewById(R.id.e_button1);
	}

	@Override
	protected void getExras() {
	     track_id = mIntent.getStringExtra("track_id");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		layout_doctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (infor == null)
					return;
				Intent intent = new Intent(mContext,
						MDoctorHomePageActivity.class);
				// The doctor's id from the loaded record is passed as client_id, together with
				// keytype "1", to the home page screen.
				intent.putExtra("client_id",
						infor.getDoctor_id());
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
		});
		// Removing the key listener stops the description from being edited while it still shows
		// text. The action button below is also made unclickable and hidden.
		editText.setKeyListener(null);
		button1.setClickable(false);
		button1.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the header, doctor and description views from one detail record. It builds a new
	 * gallery adapter on each call, so calling it again replaces the images shown.
	 */
	private void managedata(MTrackDetailInfor infor) {
		title.setText(infor.getNickname());
		//设置图片
		String avatarurl = infor.getAvatar();
		try {
			// An avatar string that cannot be parsed as a URL falls back to the add_avator
			// drawable instead of loading an image.
			URL url = new URL(avatarurl);
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(avatar, url,
							mContext));
		} catch (MalformedURLException e) {
			avatar.setBackgroundResource(R.drawable.add_avator);
		}
		//设置认证
		if("0".equals(infor.getDoctorflag())){
			renzheng.setVisibility(View.GONE);
		}else{
			renzheng.setVisibility(View.VISIBLE);
		}
		if("0".equals(infor.getGroupflag())){
			ic_24hdoctor.setVisibility(View.INVISIBLE);
		}else{
			ic_24hdoctor.setVisibility(View.VISIBLE);
		}
		nickname.setText(infor.getNickname());
		deptandlevel.setText(infor.getDoctordept()+" "+infor.getDoctorlevel());
		hospital.setText(infor.getDoctorhospital());
		guanzhu.setVisibility(View.INVISIBLE);
		// Null and empty content both show the placeholder text rather than a blank field.
		if(infor.getContent()==null||"".equals(infor.getContent())){
			editText.setText("并未上传详情资料描述");
		}else{
			editText.setText(infor.getContent());
		}
		
		images = infor.getImages();
		adapter = new MBaoDaoImageAdapter(mContext, images, mGallery,false);
		mGallery.setAdapter(adapter);
		
		// The button is styled here even though setListener left it hidden and unclickable.
		button1.setTextColor(getResources().getColor(R.color.white));
		button1.setBackgroundResource(R.drawable.bt_service_over);
	}

	/*
	 * /////////////////////////////////////////////////////////////////////////
	 * 获取详情
	 */
	private void getSign() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("track_id",track_id);
		RequestInformation information = RequestInformation.M_GET_TRACK_DETAIL;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<MTrackDetailInfor>(jsonObject) {

					@Override
					public MTrackDetailInfor parse(JSONObject jsonObject)
							throws DataParseException {
						return new MTrackDetailInfor(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	/*
	 * //////////////////////////////////////////////////////////////////////////
	 * 返回
	 */

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_GET_TRACK_DETAIL:
			// The dialog opens only for the detail task and is closed in callAfterDataBack for the
			// same task.
			XtomProcessDialog.show(mContext, "正在获取信息...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_GET_TRACK_DETAIL:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_GET_TRACK_DETAIL:
			MResult<MTrackDetailInfor> base = (MResult<MTrackDetailInfor>) result;
			// Uses only the first parsed object, so the response must hold at least one or get(0)
			// throws IndexOutOfBoundsException. infor is set before managedata so the doctor-row
			// click works from then on.
			infor = base.getObjects().get(0);
			managedata(infor);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
