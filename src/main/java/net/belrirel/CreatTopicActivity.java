/*
 * First step of creating a topic, where the user chooses a community. Tapping the row opens
 * CircleActivity for a result, and the returned name, latitude, longitude and district are stored
 * and the name is shown. The right title button passes those four values on to
 * CreatTopicActivity_2, but only once a community has been chosen. This step makes no server
 * calls, so its data callbacks are empty.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.belrirel.model.BaseResult;

import xtom.frame.util.XtomToastUtil;

/**
 * 创建话题<br>
  * 选择小区
  */
public class CreatTopicActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private LinearLayout m_button_0;
	private TextView m_textview_0;
	/**
	 * These stay null until a choice comes back in onActivityResult.
	 */
	private String circle;
	private String lat;
	private String lng;
	private String district;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_creattopic_1);
		super.onCreate(savedInstanceState);
	}

	protected boolean onKeyBack() {
		finish();
		return true;
	}

	protected boolean onKeyMenu() {
		return false;
	}
	
	protected void findView() {
		title = (TextView)findViewById(R.id.text_title);
		left=(Button) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		m_button_0=(LinearLayout) findViewById(R.id.m_button_0);
		m_textview_0=(TextView) findViewById(R.id.m_textview_0);
	}

	@Override
	protected void getExras() {
	}

	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No community chosen yet means a toast is shown and the screen does not move on.
				if(isNull(circle)){
					XtomToastUtil.showShortToast(CreatTopicActivity.this, R.string.m_need_circlr_name);
				}else{
					Intent it=new Intent(mContext, CreatTopicActivity_2.class);
					it.putExtra("circle", circle);
					it.putExtra("lng", lng);
					it.putExtra("lat", lat);
					it.putExtra("district", district);
					startActivity(it);					
				}
			}
		});
		
		m_button_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same id, R.id.m_button_4, is sent as an extra and used as the request code,
				// and onActivityResult matches on it.
				Intent it4=new Intent(mContext, CircleActivity.class);
				it4.putExtra("name", "社区");
				it4.putExtra("requestCode", R.id.m_button_4);
	        	startActivityForResult(it4,R.id.m_button_4);				
			}
		});
		
		title.setText(R.string.e_topic_create);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns early, so any earlier choice stays as it was.
		if(resultCode!=RESULT_OK){
			return;
		}
		if(requestCode==R.id.m_button_4){
			// The community name comes back under "backdata", next to its coordinates and
			// district.
			circle=data.getStringExtra("backdata");
			lat=data.getStringExtra("lat");
			lng=data.getStringExtra("lng");
			district=data.getStringExtra("district");
			m_textview_0.setText(circle);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseResult) {
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseResult) {
		
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		
	}
}
