/*
 * Registration screen where a mother picks a usual hospital, a doctor at that hospital and a
 * community on a map, each in another activity started for a result. On confirm, the picks and the
 * values this screen got in its intent are all forwarded to MRegisterStepTwoActivity. Each picker
 * is started with its button's view ID as the request code, and onActivityResult uses the same ID
 * to decide which field to fill. The doctor picker needs a hospital first, and choosing another
 * hospital clears the doctor.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SelectTopicByHospitalActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.model.entity.MImageParcelable;

import xtom.frame.util.XtomToastUtil;

/**
 * 医院，常看的医生，常去的社区
 * 
 * */
public class MRegisterStepOneCActivity extends BaseActivity {

	private String token;// 派发给妈妈的token
	private String nickname;
	private String birthday;
	private String linkmobile;
	private String city_id;
	private String district_name;
	/**
	 * Picker results start as empty strings, so an item never picked is forwarded as an empty
	 * extra.
	 */
	private String hospital_id = "";
	private String hospital = "";
	private String doctor_id = "";
	private String doctor = "";
	private String community = "";
	private String com_lng = "";
	private String com_lat = "";
	private ArrayList<MImageParcelable> mothers_avator;// 头像

	private Button left,right;
	private TextView title;
	private Button btn_hospital;
	private TextView text_hospital;
	private Button btn_doctor;
	private TextView text_doctor;
	private Button btn_district;
	private TextView text_district;
	private Button button;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.m_activity_registerstep1c);
		super.onCreate(arg0);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		// The extras are read under keys such as linkmoblie and mother_avator and written back
		// under the same keys on confirm, so the sender, this screen and the next step must use
		// these exact strings.
		token = mIntent.getStringExtra("token");
		mothers_avator = mIntent.getParcelableArrayListExtra("mother_avator");
		linkmobile = mIntent.getStringExtra("linkmoblie");
		nickname = mIntent.getStringExtra("nickname");
		birthday = mIntent.getStringExtra("birthday");
		district_name = mIntent.getStringExtra("district");
		city_id = mIntent.getStringExtra("city_id");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		btn_hospital = (Button) findViewById(R.id.m_button_0);
		text_hospital = (TextView) findViewById(R.id.m_textview_0);
		btn_doctor = (Button) findViewById(R.id.m_button_1);
		text_doctor = (TextView) findViewById(R.id.m_textview_1);
		btn_district = (Button) findViewById(R.id.m_button_2);
		text_district = (TextView) findViewById(R.id.m_textview_2);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("完善妈咪信息");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);

		// All four buttons share one listener, which tells them apart by view ID.
		setListener(btn_hospital);
		setListener(btn_doctor);
		setListener(btn_district);
		setListener(button);
	}

	private void setListener(Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent it;
				
				switch (v.getId()) {
				// Forwards every value unchanged. hospital_id and doctor_id are left out when the
				// chosen name is 无; when nothing was picked, the empty ID is still sent.
				case R.id.button:// 确定

					it = new Intent(mContext, MRegisterStepTwoActivity.class);
					it.putExtra("token", token);
					it.putExtra("mother_avator", mothers_avator);
					it.putExtra("linkmoblie", linkmobile);
					it.putExtra("nickname", nickname);
					it.putExtra("birthday", birthday);
					it.putExtra("district", district_name);
					it.putExtra("city_id", city_id);
					if(!"无".equals(hospital)){
						it.putExtra("hospital_id", hospital_id);
					}
					if(!"无".equals(doctor)){
						it.putExtra("doctor_id",doctor_id);
					}
					it.putExtra("community", community);
					it.putExtra("com_lat", com_lat);
					it.putExtra("com_lng", com_lng);

					startActivity(it);
					break;
				case R.id.m_button_0:

					it = new Intent(mContext, SelectTopicByHospitalActivity.class);
					// The hospital picker gets city_id under the key district_id.
					it.putExtra("district_id", city_id);
					it.putExtra("flag","4");
					startActivityForResult(it, R.id.m_button_0);
					
					break;
				case R.id.m_button_1:

					// Blocks the doctor picker until a hospital other than 无 is chosen; the picker
					// receives the hospital's name, not its ID.
					if(isNull(hospital)||"无".equals(hospital)){
						XtomToastUtil.showShortToast(mContext, "请先选择常去的医院");
						return;
					}else{
						it = new Intent(mContext, MDoctorByHospital.class);
						it.putExtra("keytype", "8");
						it.putExtra("title", "常看的医生");
						it.putExtra("hospital_name", hospital);
						startActivityForResult(it, R.id.m_button_1);
					}
					break;
				case R.id.m_button_2:

					// Map picker; its result brings back the community name and its coordinates as
					// strings.
					it = new Intent(mContext, ShowMapActivity.class);
					startActivityForResult(it, R.id.m_button_2);
					
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Fills a result field and right-aligns its text.
	 */
	private void setData(TextView textView,String data){
		textView.setText(data);
		textView.setGravity(Gravity.RIGHT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A canceled picker leaves every field as it was.
		if(resultCode==RESULT_OK) {

			switch (requestCode) {
			case R.id.m_button_0:

				// Picking a different hospital clears an earlier doctor, so the doctor always
				// belongs to the current hospital.
				String newHospitalId = data.getStringExtra("id");
				if (!TextUtils.equals(hospital_id, newHospitalId)) {
					doctor = "";
					doctor_id = "";
					text_doctor.setText("");
				}
				hospital = data.getStringExtra("name");
				hospital_id = newHospitalId;
				setData(text_hospital, hospital);
				break;
			case R.id.m_button_1:

				// The doctor picker returns the name under backdata and the ID under id.
				doctor = data.getStringExtra("backdata");
				doctor_id = data.getStringExtra("id");
				setData(text_doctor, doctor);
				break;
			case R.id.m_button_2:

				// The map picker returns the community name under backdata and the coordinates
				// under lat and lng.
				community = data.getStringExtra("backdata");
				com_lat = data.getStringExtra("lat");
				com_lng = data.getStringExtra("lng");

				log_i("com_lat = " + com_lat + ", com_lng = " + com_lng);

				setData(text_district, community);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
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
}
