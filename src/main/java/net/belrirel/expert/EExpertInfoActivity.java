/*
 * Loads an expert or doctor profile from the server, shows it, and lets the profile's owner edit
 * it and add cropped photos. getExras decides from the intent whether the viewer owns the profile,
 * and that flag sets edit mode, the save button and how contact details are shown. getInfo fetches
 * the profile; callBackForServerSuccess passes it to managedata, which copies the values into
 * fields and builds the picture list before init fills the views. Each field row opens a picker or
 * input screen, and onActivityResult writes the returned value back into the matching field and
 * view. Photo uploads are queued per picture and only sent by save, just before the profile
 * itself.
 */
package net.belrirel.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.GridViewAdapter;
import net.belrirel.expert.entity.EExpertInfo;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.SelectAreaActivity;
import net.belrirel.mother.SelectHospitalActivity;
import net.belrirel.util.BaseUtil;
import net.belrirel.util.GetScoreUtil;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * Screen flow is driven by the BaseActivity hooks this class overrides: getExras, findView and
 * setListener for setup, and the callBack methods for network results.
 */
public class EExpertInfoActivity extends BaseActivity {
	//标题
	private Button left,right;
	private TextView title;
	/**
	 * client_id and keytype come from the intent; doctor_id is filled from the loaded profile and
	 * is the id that save sends when keytype is "2".
	 */
	private String client_id,doctor_id,keytype,token;
	/**
	 * Pending picture requests, keyed by picture and then by action name ("upload", "delete",
	 * "setavator"); filled by addTask and drained by doTask.
	 */
	private HashMap<EPicShow, HashMap<String, XtomNetTask>> tasks;
	/**
	 * isSelf is true only when the viewer's id or mobile matches client_id; isEdit tracks which
	 * action the right title button performs next.
	 */
	private boolean isSelf,isEdit=true;
	// 用户信息
	private String nickname, sex, birthday, age, hospital, district_name, district,
			depart, level,  connection, email, memo, score, skills, linkmobile;
	// 控件
	private TextView mTextView;
	private ImageView mImageView;
	private GridView mGridView;
	private GridViewAdapter mAdapter;
	//显示图片
	private ArrayList<EPicShow> mImages;
	// 控件
	private TextView text_name, text_sex, text_hospital, text_district,
			text_depart, text_level, text_connect, text_email, text_skills,
			text_memo;
	private LinearLayout layout_name, layout_sex, layout_hospital,
			layout_district, layout_depart, layout_level, layout_connect,
			layout_email, layout_skills, layout_memo;
	private ImageView image_name, image_sex, image_hospital, image_district,
			image_depart, image_level, image_connect, image_email,
			image_skills, image_memo;
	// 拍照所需全局定义
	private String imagepath,temppath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate so that views looked up by findView already
		// exist in this layout.
		setContentView(R.layout.e_activity_ziliao);
		super.onCreate(savedInstanceState);
		// Content stays hidden until GET_INFOR succeeds and callBackForServerSuccess calls
		// showContentView.
		hideContentView();
		getInfo();
	}
	
	@Override
	protected void onDestroy() 
	{
		//清理缓存文件
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}
	
	/**
	 * Requests the profile identified by keytype and client_id; the reply is parsed into a list of
	 * EExpertInfo, of which only the first is used.
	 */
	private void getInfo()
	{
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		RequestInformation information=RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				log_w("getinfo-->"+jsonObject);
				return new MResult<EExpertInfo>(jsonObject)
				{
					@Override
					public EExpertInfo parse(JSONObject jsonObject) throws DataParseException
					{
						return new EExpertInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void getExras()
	{
		token = SysCache.getUser().getToken();
		client_id=mIntent.getStringExtra("client_id");
		keytype=mIntent.getStringExtra("keytype");
		// keytype "1" means client_id is a user id, "2" means it is a mobile number; any other
		// keytype leaves isSelf false. client_id must be present for keytype "1" or "2", since
		// equals is called on it.
		if("1".equals(keytype))
		{
			isSelf=client_id.equals(SysCache.getUser().getId());
		}
		if("2".equals(keytype))
		{
			isSelf=client_id.equals(SysCache.getUser().getMobile());
		}
	}

	@Override
	protected void findView()
	{
        //view初始化
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		mTextView=(TextView) findViewById(R.id.e_tishi);
		mGridView=(GridView) findViewById(R.id.e_gridview1);
		mImageView=(ImageView) findViewById(R.id.e_imageview);
		
		layout_name = (LinearLayout) findViewById(R.id.e_layout11);
		text_name = (TextView) findViewById(R.id.e_textview11);
		image_name = (ImageView) findViewById(R.id.e_imageview1);

		layout_sex = (LinearLayout) findViewById(R.id.e_layout12);
		text_sex = (TextView) findViewById(R.id.e_textview12);
		image_sex = (ImageView) findViewById(R.id.e_imageview2);

		layout_hospital = (LinearLayout) findViewById(R.id.e_layout13);
		text_hospital = (TextView) findViewById(R.id.e_textview13);
		image_hospital = (ImageView) findViewById(R.id.e_imageview3);

		layout_district = (LinearLayout) findViewById(R.id.e_layout14);
		text_district = (TextView) findViewById(R.id.e_textview14);
		image_district = (ImageView) findViewById(R.id.e_imageview4);

		layout_depart = (LinearLayout) findViewById(R.id.e_layout15);
		text_depart = (TextView) findViewById(R.id.e_textview15);
		image_depart = (ImageView) findViewById(R.id.e_imageview5);

		layout_level = (LinearLayout) findViewById(R.id.e_layout16);
		text_level = (TextView) findViewById(R.id.e_textview16);
		image_level = (ImageView) findViewById(R.id.e_imageview6);

		layout_connect = (LinearLayout) findViewById(R.id.e_layout17);
		text_connect = (TextView) findViewById(R.id.e_textview17);
		image_connect = (ImageView) findViewById(R.id.e_imageview7);

		layout_email = (LinearLayout) findViewById(R.id.e_layout18);
		text_email = (TextView) findViewById(R.id.e_textview18);
		image_email = (ImageView) findViewById(R.id.e_imageview8);

		layout_skills = (LinearLayout) findViewById(R.id.e_layout19);
		text_skills = (TextView) findViewById(R.id.e_textview19);
		image_skills = (ImageView) findViewById(R.id.e_imageview9);

		layout_memo = (LinearLayout) findViewById(R.id.e_layout20);
		text_memo = (TextView) findViewById(R.id.e_textview20);
		image_memo = (ImageView) findViewById(R.id.e_imageview10);
	}

	@Override
	protected void setListener()
	{
		left.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Only the owner gets a working right button; it toggles between edit mode and save,
		// depending on isEdit.
		if(isSelf)
		{
			right.setText(R.string.save);
			right.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(!isEdit)
					{
						EExpertInfoActivity.this.eidtable();
					}
					else
					{
						EExpertInfoActivity.this.save();
					}
				}
			});
		}
		else
		{
			right.setVisibility(View.INVISIBLE);
		}
		
		// Every row gets the same listener, which tells rows apart by view id; uneditable makes
		// them unclickable for other viewers.
		setListener(layout_name);
		setListener(layout_sex);
		setListener(layout_hospital);
		setListener(layout_district);
		setListener(layout_depart);
		setListener(layout_level);
		setListener(layout_connect);
		setListener(layout_email);
		setListener(layout_skills);
		setListener(layout_memo);

		// The owner starts in edit mode, so the first press of the right button saves.
		if(isSelf)
		{
			eidtable();
		}
		else
			uneditable();

	}

	/**
	 * The request code sent with each screen is what onActivityResult switches on, so a row's
	 * request code and its result case must stay paired.
	 */
	private void setListener(LinearLayout layout) {
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.e_layout11:
					EExpertInfoActivity.this.goNext("姓名", R.id.e_layout11,
							text_name.getText().toString());					
					break;
				case R.id.e_layout12:
					// Passes the stored code ("1" or "2") as the current value, not the shown
					// text.
					EExpertInfoActivity.this.goNext("性别", R.id.e_layout12,
							sex);	
					break;
				case R.id.e_layout13:
					Intent intent = new Intent(mContext,
							SelectHospitalActivity.class);
					intent.putExtra("titlename", "医院");
					intent.putExtra("flag", "0");
					intent.putExtra("grouptype_name", "医院");
					mContext.startActivityForResult(intent, R.id.e_layout13);
					break;
				// Area picks return under request code e_layout1, department under e_layout2 and
				// title under e_layout3; onActivityResult handles those three ids, not the row
				// ids.
				case R.id.e_layout14:
					Intent intent_area = new Intent(mContext,
							SelectAreaActivity.class);
					intent_area.putExtra("titlename", "地区");
					intent_area.putExtra("grouptype_name", "地区");
					mContext.startActivityForResult(intent_area, R.id.e_layout1);
					break;
				case R.id.e_layout15:
					Intent intent_depart = new Intent(mContext,
							ESelectDepartActivity.class);
					intent_depart.putExtra("token", token);
					startActivityForResult(intent_depart, R.id.e_layout2);
					break;
				case R.id.e_layout16:
					Intent intent_diploma = new Intent(mContext,
							ESelectDiplomaActivity.class);
					intent_diploma.putExtra("token", token);
					intent_diploma.putExtra("name", "职称");
					startActivityForResult(intent_diploma, R.id.e_layout3);
					break;
				case R.id.e_layout17:
					EExpertInfoActivity.this.goNext("联系方式", R.id.e_layout17,
							text_connect.getText().toString());	
					break;
				case R.id.e_layout18:
					EExpertInfoActivity.this.goNext("邮箱", R.id.e_layout18,
							text_email.getText().toString());
					break;
				case R.id.e_layout19:
					EExpertInfoActivity.this.goNext("擅长", R.id.e_layout19,
							text_skills.getText().toString());	
					break;
				case R.id.e_layout20:
					EExpertInfoActivity.this.goNext("简历", R.id.e_layout20,
							text_memo.getText().toString());				
					break;
				}
			}
		});
	}
// 普通输入框
	protected void goNext(String name,int requestCode,String value) {
		// Opens the shared text input screen; name is its title, and requestCode is sent as an
		// extra as well as used as the result code.
		Intent intent = new Intent(mContext,
				ESetInputInfoActivity.class);
		intent.putExtra("ename", name);
		intent.putExtra("token", token);
		intent.putExtra("mobile", linkmobile);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("value",value);
		startActivityForResult(intent, requestCode);
	}

	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that are not RESULT_OK are dropped, and then super.onActivityResult is not
		// called either.
		if (resultCode == Activity.RESULT_OK) 
		{//仅处理成功返回的结果
			switch(requestCode)
			{
			//添加头像拍照
			case R.id.E_CAMERA_A:
				// A finished camera capture is passed on to cropping; the crop result then returns
				// under the matching E_EIDTPIC id.
				camera(R.id.E_EIDTPIC_A);
				break;
			case R.id.E_CAMERA_D:
				camera(R.id.E_EIDTPIC_D);
				break;
			//编辑头像拍照
			case R.id.E_CAMERA_A_1:
				camera(R.id.E_EIDTPIC_A_1);
				break;
			case R.id.E_CAMERA_D_1:
				camera(R.id.E_EIDTPIC_D_1);
				break;
			//添加头像相册
			case R.id.E_ALBUM_A:
				album(R.id.E_EIDTPIC_A,data);
				break;
			case R.id.E_ALBUM_D:
				album(R.id.E_EIDTPIC_D,data);
				break;
			//编辑头像相册
			case R.id.E_ALBUM_A_1:
				album(R.id.E_EIDTPIC_A_1,data);
				break;
			// Crop result when replacing a picture: the one at the adapter's index is swapped for
			// the new crop in temppath, with orderby "1" at position 0 and "2" elsewhere. No
			// upload is queued on this path.
			case R.id.E_EIDTPIC_A_1:
				mImages.remove(mAdapter.index);
				if(mAdapter.index==0)
				{
					mImages.add(mAdapter.index, new EPicShow(temppath, "1", "1"));
				}
				else
				{
					mImages.add(mAdapter.index,new EPicShow(temppath, "1", "2"));
				}
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.E_ALBUM_D_1:
				album(R.id.E_EIDTPIC_D_1,data);
				break;
			//添加头像
			case R.id.E_EIDTPIC_A:
				// Crop result when adding a picture: the new crop in temppath gets orderby "1" if
				// the list is empty, else "2". For example, with two pictures already present, the
				// third gets "2".
				EPicShow mImage;
				if(mImages.size()==0)
				{
					mImage = new EPicShow(temppath, "1", "1");
					mImages.add(mImage);
				}
				else
				{
					mImage = new EPicShow(temppath, "1", "2");
					mImages.add(mImage);
				}
				mAdapter.notifyDataSetChanged();
				// The upload is only queued here, keyed by the new picture; doTask sends it when
				// save passes validation.
				HashMap<String, String> pics = new HashMap<String, String>();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", SysCache.getUser().getToken());
				params.put("keytype",mImage.getKeytype());
				params.put("orderby", mImage.getOrderby());
				pics.put("temp_file", mImage.getLocalpath());
				RequestInformation information=RequestInformation.UPLOAD_FILE;
				addTask(mImage, "upload", new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, pics){
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException
					{
						return  new BaseResult(jsonObject);
					}
				});
				break;
			case R.id.e_layout1:
				district_name = data.getStringExtra("name");
				// district_name keeps its commas because save sends it; only the shown text has
				// them removed, so "a,b" is shown as "ab".
				if (district_name.contains(",")) 
				{
					district = district_name.replace(",", "");
					text_district.setText(district);
				} 
				else 
				{
					text_district.setText(district_name);
				}
				text_district.setGravity(Gravity.RIGHT);
				break;
			case R.id.e_layout2:
				depart = data.getStringExtra("depart");
				setdata(depart, text_depart);
				break;
			case R.id.e_layout3:
				level = data.getStringExtra("level");
				setdata(level, text_level);
				break;

			case R.id.e_layout11:
				nickname = data.getStringExtra("backdata");
				setdata(nickname, text_name);
				break;
			case R.id.e_layout12:
				String backdata = data.getStringExtra("backdata");
				// Any reply other than "男" is stored as "2"; the shown text keeps the reply
				// itself.
				if ("男".equals(backdata))
				{
					sex = "1";
				} 
				else 
				{
					sex = "2";
				}
				setdata(backdata, text_sex);
				break;
			case R.id.e_layout13:
				hospital = data.getStringExtra("name");
				setdata(hospital, text_hospital);
				break;
			case R.id.e_layout17:
				connection = data.getStringExtra("backdata");
				setdata(connection, text_connect);
				break;
			case R.id.e_layout18:
				email = data.getStringExtra("backdata");
				setdata(email, text_email);
				break;
			case R.id.e_layout19:
				skills = data.getStringExtra("backdata");
				text_skills.setText(skills);
				break;
			case R.id.e_layout20:
				memo = data.getStringExtra("backdata");
				text_memo.setText(memo);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sets the text and aligns it to the right, the style used for picked values in the rows.
	 */
	private void setdata(String name ,TextView textview)
	{
		textview.setText(name);
		textview.setGravity(Gravity.RIGHT);
	}

	/**
	 * 可编辑
	 */
	protected void eidtable()
	{
		// Shows the hint and row arrows and makes every row clickable; uneditable reverses each of
		// these steps.
		isEdit=true;
		right.setText(R.string.save);
		mTextView.setVisibility(View.VISIBLE);
		layout_name.setClickable(true);
		image_name.setVisibility(View.VISIBLE);
		layout_sex.setClickable(true);
		image_sex.setVisibility(View.VISIBLE);
		layout_hospital.setClickable(true);
		image_hospital.setVisibility(View.VISIBLE);
		layout_district.setClickable(true);
		image_district.setVisibility(View.VISIBLE);
		layout_depart.setClickable(true);
		image_depart.setVisibility(View.VISIBLE);
		layout_level.setClickable(true);
		image_level.setVisibility(View.VISIBLE);
		layout_connect.setClickable(true);
		image_connect.setVisibility(View.VISIBLE);
		layout_email.setClickable(true);
		image_email.setVisibility(View.VISIBLE);
		layout_skills.setClickable(true);
		image_skills.setVisibility(View.VISIBLE);
		layout_memo.setClickable(true);
		image_memo.setVisibility(View.VISIBLE);
	}

	/**
	 * 保存
	 */
	protected void save()
	{
		// An empty email becomes "无" before checking, so email never blocks saving.
		if (isNull(email)) 
		{
			email = "无";
		}
		// Checks run in the same order as the rows and stop at the first empty value, showing one
		// toast for it; nothing is sent until all pass.
		if (isNull(nickname)) 
		{
			XtomToastUtil.showShortToast(mContext, "请填写您的姓名");
		} 
		else if (isNull(sex)) 
		{
			XtomToastUtil.showShortToast(mContext, "请选择您的性别");
		}
		else if (isNull(hospital)) 
		{
			XtomToastUtil.showShortToast(mContext, "请选择您所在的医院");
		}
		else if (isNull(district_name)) 
		{
			XtomToastUtil.showShortToast(mContext, "请选择您所在的地区");
		} 
		else if (isNull(depart)) 
		{
			XtomToastUtil.showShortToast(mContext, "请选择您所在的科室");
		}
		else if (isNull(level)) 
		{
			XtomToastUtil.showShortToast(mContext, "请选择您的职称");
		}
		else if (isNull(connection)) 
		{
			XtomToastUtil.showShortToast(mContext, "请填写您的手机号码");
		}
		else if (isNull(skills)) 
		{
			XtomToastUtil.showShortToast(mContext, "请填写您的擅长");
		}
		else if (isNull(memo)) 
		{
			XtomToastUtil.showShortToast(mContext, "请填写您的履历");
		}
		else if (mImages.size() <= 0) 
		{
			// The picture check uses the list shown in the grid, which includes added pictures
			// whose upload is still queued.
			XtomToastUtil.showShortToast(mContext, "请上传至少一张头像");
		}
		else 
		{
			// Sets the doctor home page's static flag before the request is sent.
			MDoctorHomePageActivity.isNeedFresh=true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			// The id sent depends on how the profile was looked up: keytype "1" sends client_id
			// itself, "2" sends the doctor_id from the loaded profile.
			if ("1".equals(keytype)) 
			{
				params.put("client_id", client_id);
			}
			if("2".equals(keytype))
			{
				params.put("client_id", doctor_id);
			}
			params.put("nickname", nickname);
			params.put("email", email);
			params.put("doctorsex", sex);
			params.put("mobile", linkmobile);
			params.put("doctorhospital", hospital);
			params.put("district_name", district_name);
			params.put("doctordept", depart);
			params.put("doctorlevel", level);
			params.put("linkmobile", connection);
			params.put("doctorskills", skills);
			params.put("doctormemo", memo);
			// doctortime falls back to "无" when the cached user has none; doctorday is always "无".
			params.put("doctortime", (getUser_2().getDoctortime() == null ? "无": getUser_2().getDoctortime()));
			params.put("doctorday", "无");
			XtomProcessDialog.show(mContext, null);
			// Queued picture requests are sent before the profile save request.
			doTask();
			RequestInformation information=RequestInformation.E_SAVE;
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params){
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException
				{
					log_w("save--->"+jsonObject);
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	/**
	 * Read-only mode; sets isEdit false so the right button's next press calls eidtable.
	 */
	private void uneditable()
	{
		isEdit=false;
		right.setText(R.string.edit);
		mTextView.setVisibility(View.GONE);
		layout_name.setClickable(false);
		image_name.setVisibility(View.GONE);
		layout_sex.setClickable(false);
		image_sex.setVisibility(View.GONE);
		layout_hospital.setClickable(false);
		image_hospital.setVisibility(View.GONE);
		layout_district.setClickable(false);
		image_district.setVisibility(View.GONE);
		layout_depart.setClickable(false);
		image_depart.setVisibility(View.GONE);
		layout_level.setClickable(false);
		image_level.setVisibility(View.GONE);
		layout_connect.setClickable(false);
		image_connect.setVisibility(View.GONE);
		layout_email.setClickable(false);
		image_email.setVisibility(View.GONE);
		layout_skills.setClickable(false);
		image_skills.setVisibility(View.GONE);
		layout_memo.setClickable(false);
		image_memo.setVisibility(View.GONE);
	}

	private void camera(int requestCode)
	{
		// Expects the camera image in the temp directory under the name held by
		// EAlertImageWay.imagenamebycamera; its size is unknown, so the crop output is 640.
		imagepath = XtomFileUtil.getTempFileDir(mContext)+EAlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode,0,0);
	}
	@SuppressLint("InlinedApi")
	private void album(int requestCode,Intent data)
	{
		// A null result intent leaves everything unchanged.
		if (data != null)
		{

			Uri selectedImageUri = data.getData();
			String imagepath;
			int width,height;
			// On Jelly Bean and later the gallery's width and height are read as well, so the crop
			// size can follow the image; older versions get only the path and crop to 640.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				String[] projection =
				{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						projection, null, null, null);
				int column_index_imagepath = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index_width = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int column_index_height = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor.moveToFirst();
				// 取出图片地址和图片的宽高，传入图片压缩方法，比较大小
				imagepath = cursor.getString(column_index_imagepath);
				width = cursor.getInt(column_index_width);
				height = cursor.getInt(column_index_height);
				editImage(imagepath, requestCode,width,height);
			}
			else
			{
				String[] projection =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						projection, null, null, null);
				int column_index_imagepath = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// 取出图片地址
				imagepath = cursor.getString(column_index_imagepath);
				editImage(imagepath, requestCode,0,0);
			}
		}
	}
	
	/**
	 * A null path returns without starting the crop screen.
	 */
	private void editImage(String imagepath, int requestCode,int width,int height)
	{
		if (imagepath == null) {
			return;
		}
		File fileurl=new File(imagepath);
		Uri uri = Uri.fromFile(fileurl);
		startPhotoZoom(uri, requestCode,width,height);
	}
	
	private void startPhotoZoom(Uri uri, int requestCode,int width,int height)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		// getTempUri creates a new file and sets temppath as a side effect, which is how the
		// E_EIDTPIC result cases find the cropped image.
		intent.putExtra( MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//已知图片的宽高
		if (width != 0&&height != 0) {
			// The crop is square (aspect 1:1), sized to the shorter side but capped at 640. For
			// example, 800x600 gives cut 600, so the output is 600x600; 3000x2000 gives cut 2000,
			// so it is 640x640.
			int cut;
			//取较短的一边
			if (width > height) {
				cut = height;
			} else {
				cut = width;
			}

			if (cut < 640) {//若cut小于640，则直接将较短一边的像素设为输出图片大小
				// 输出图片大小
				intent.putExtra("outputX", cut);
				intent.putExtra("outputY", cut);
			} else {//否则设定图片输出大小为640
				// 输出图片大小
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}
		else{// 宽高未知时，输出图片大小为640
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The image is written to EXTRA_OUTPUT instead of being returned in the result intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
	
	private Uri getTempUri() {  
	    return Uri.fromFile(getTempFile());  
	}

	/**
	 * Each call makes a new file name in the temp directory and stores its path in temppath,
	 * replacing the one before; an IOException on creation is ignored and the File is still
	 * returned.
	 */
	private File getTempFile() {
		File file = null;
		String PATH = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(PATH);
		if (!dir.exists()) {
			// 创建目录
			dir.mkdir();
		}
		String imageName=XtomBaseUtil.getFileName();
		// 照片命名
		temppath = PATH + imageName + "." + "jpg";
		file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * Every request type here shows the progress dialog; saving shows the e_saveinfor message.
	 */
	@Override
	protected void callBeforeDataBack(int taskID)
	{
		switch (taskID)
		{
			case TaskConstant.UPLOAD_FILE:
				 XtomProcessDialog.show(mContext,null);
				 break;
			// 获取资料
		    case TaskConstant.GET_INFOR:
		    	XtomProcessDialog.show(mContext,null);
		    	break;
			// 保存资料
			case TaskConstant.E_SAVE:
				XtomProcessDialog.show(mContext,R.string.e_saveinfor);
				break;
		}
	}

	/**
	 * Closes the dialog for the same three tasks that callBeforeDataBack opened it for.
	 */
	@Override
	protected void callAfterDataBack(int taskID)
	{
		switch (taskID)
		{
			case TaskConstant.UPLOAD_FILE:
				XtomProcessDialog.cancel();
				break;
		    case TaskConstant.GET_INFOR:
				XtomProcessDialog.cancel();
		    	break;
			case TaskConstant.E_SAVE:
				XtomProcessDialog.cancel();
				break;
		}
	}
	
	/**
	 * Rebuilds mImages from the reply, keeping only pictures with keytype "1" and putting any with
	 * orderby "1" first. For example, [A(orderby "2"), B(orderby "1"), C(keytype "2")] becomes [B,
	 * A].
	 */
	private void managedata(EExpertInfo info)
	{
		ArrayList<EPicShow> images=info.getImages();
		mImages=new ArrayList<EPicShow>();
		if(images!=null)
		{
			for(int i=0;i<images.size();i++)
			{
				if("1".equals(images.get(i).getKeytype()))
				{
					if("1".equals(images.get(i).getOrderby()))
					{
						mImages.add(0, images.get(i));
					}						
					else
					{
						mImages.add(images.get(i));
					}
				}
			}
		}
		score=info.getDoctorscore();
		doctor_id=info.getId();
		linkmobile=info.getLinkmobile();
		nickname=info.getNickname();
		sex=info.getDoctorsex();
		birthday=info.getBirthday();
		hospital=info.getDoctorhospital();
		district_name=info.getDistrict_name();
		depart=info.getDoctordept();
		level=info.getDoctorlevel();
		// The contact field starts from linkmobile, the same value as the field linkmobile.
		connection=info.getLinkmobile();
		email=info.getEmail();
		skills=info.getDoctorskills();
		log_i("skills = "+skills);
		memo=info.getDoctormemo();
		init(info);
	}
	
	/**
	 * Fills the views from the fields set in managedata; sex must not be null, since equals is
	 * called on it.
	 */
	private void init(EExpertInfo info)
	{
		title.setText(nickname);
		mImageView.setBackgroundResource(new GetScoreUtil().caculateScore(score));
		setdata(nickname, text_name);
		if (sex.equals("1"))
		{
			setdata("男", text_sex);
		} else 
		{
			setdata("女", text_sex);
		}
		if (!isNull(birthday))
		{
			// The current time is appended to the birthday so that TransTime gets a full date-time
			// string; age is then the difference in years only, ignoring month and day.
			String yearbirthday = XtomTimeUtil.TransTime(birthday+ XtomTimeUtil.getCurrentTime(" HH:mm:ss"),"yyyy");
			String yearnow = XtomTimeUtil.TransTime(XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"), "yyyy");
			int yearage = Integer.valueOf(yearnow)- Integer.valueOf(yearbirthday);
			age = String.valueOf(yearage);
		}
		else 
		{
			age = info.getAge();
		}
		setdata(hospital, text_hospital);
		if (district_name.contains(",")) 
		{
			district = district_name.replace(",", "");
			text_district.setText(district);
		} 
		else 
		{
			text_district.setText(district_name);
		}
		text_district.setGravity(Gravity.RIGHT);
		setdata(depart, text_depart);
		setdata(level, text_level);
		// Empty, null or "无" contact values are shown as "无"; for other viewers the value is
		// masked by BaseUtil.hide, with mode "1" for the contact and "2" for the email.
		if (connection != null && !"".equals(connection)&& !"无".equals(connection))
		{
			text_connect.setText(isSelf?connection:BaseUtil.hide(connection, "1"));
		} 
		else
		{
			text_connect.setText("无");
		}
		text_connect.setGravity(Gravity.RIGHT);
		if (!"无".equals(email)&& !"".equals(email) && !isNull(email))
		{
			text_email.setText(isSelf?email:BaseUtil.hide(email, "2"));
		}
		else {
			text_email.setText("无");
		}
		text_email.setGravity(Gravity.RIGHT);
		text_skills.setText(skills);
		text_memo.setText(memo);
		// The adapter gets the same list as mImages, so later changes to mImages plus
		// notifyDataSetChanged refresh the grid; isSelf is passed on to it.
		mAdapter=new GridViewAdapter(mContext, mImages,mGridView,isSelf);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * "delete" and "setavator" each clear earlier actions for the picture and replace them;
	 * "upload" is added next to existing ones; "clear" empties them. Other types only leave an
	 * empty map. For example, upload then delete leaves only delete.
	 */
	public void addTask(EPicShow key, String type, XtomNetTask netTask)
	{
		if (tasks == null)
		{
			tasks = new HashMap<EPicShow, HashMap<String, XtomNetTask>>();
		}
		if (tasks.get(key) == null)
		{
			tasks.put(key, new HashMap<String, XtomNetTask>());
		}
		HashMap<String, XtomNetTask> netTasks = tasks.get(key);
		if ("delete".equals(type))
		{// 删除
			netTasks.clear();
			netTasks.put(type, netTask);
		}
		if ("setavator".equals(type))
		{// 设为头像
			netTasks.clear();
			netTasks.put(type, netTask);
		}
		if ("upload".equals(type))
		{
			netTasks.put(type, netTask);
		}
		if ("clear".equals(type))
		{
			netTasks.clear();
		}
	}

	/**
	 * For each picture a pending delete is sent alone; otherwise setavator is sent before upload.
	 * The order across pictures follows HashMap iteration. All requests are cleared afterwards, so
	 * a second save does not send them again.
	 */
	private void doTask()
	{
		if (tasks != null)
		{
			for (Map.Entry<EPicShow, HashMap<String, XtomNetTask>> entry : tasks
					.entrySet())
			{
				HashMap<String, XtomNetTask> map = entry.getValue();
				if (map.get("delete") != null)
				{// 如果有删除项
					getDataFromServer(map.get("delete"));
				}
				else 
				{
					if (map.get("setavator") != null)
					{// 设置头像
						getDataFromServer(map.get("setavator"));
					}
					if (map.get("upload") != null)
					{
						getDataFromServer(map.get("upload"));
					}
				}
			}
			tasks.clear();
		}
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result)
	{
		switch (taskID)
		{
			case TaskConstant.GET_INFOR:
				// The result is cast to the MResult built in getInfo, and getObjects must hold at
				// least one profile.
				MResult<EExpertInfo> baseResult=(MResult<EExpertInfo>) result;
				managedata(baseResult.getObjects().get(0));
				showContentView();
				if(isSelf)
				{
					right.setVisibility(View.VISIBLE);
				}
				else
				{
					right.setVisibility(View.INVISIBLE);
				}
				break;
		    // After a successful save the screen goes back to read-only and the right button shows
		    // edit.
		    case TaskConstant.E_SAVE:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				uneditable();
				break;
		}
	}
	
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result)
	{
		switch (taskID)
		{
			// Only a failed profile load replaces the screen with the failure view and hides the
			// right button; failed uploads or saves only close the dialog.
			case TaskConstant.GET_INFOR:
				showGetDataFailedView();
				right.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type,int taskID)
	{
		switch (taskID)
		{
			case TaskConstant.GET_INFOR:
				showGetDataFailedView();
				right.setVisibility(View.INVISIBLE);
				break;
		}
		// The superclass handler still runs after the GET_INFOR handling, for every task.
		super.callBackForGetDataFailed(type,taskID);
	}

	@Override
	protected void noNetWork(int taskID)
	{
		switch (taskID)
		{
			case TaskConstant.GET_INFOR:
				showNoNetWorkView();
				right.setVisibility(View.INVISIBLE);
				break;
		}
		// As with other failures, the superclass handler runs for every task after the GET_INFOR
		// case.
		super.noNetWork(taskID);
	}
}
