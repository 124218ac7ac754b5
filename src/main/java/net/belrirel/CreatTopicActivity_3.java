/*
 * Third step of topic creation, in which the user picks a group type. getExras copies the circle,
 * location, district and name from the incoming intent. The row button opens
 * Topic_SelectGroupTypeActivity, and onActivityResult stores the type name and id it returns and
 * shows the name. The right title button moves on to CreatTopicActivity_4 only after a type name
 * is set, and passes those five values plus the chosen type.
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
 * 话题类型
 * */
public class CreatTopicActivity_3 extends BaseActivity {
	/**
	 * The phone path's counterpart here is none; title is the shared header text, and m_textview_0
	 * shows the chosen type name after a pick.
	 */
	private TextView m_textview_0,title;//话题类型
	private LinearLayout m_button_0;//类型
	/**
	 * Both this and groupttype_id stay null until onActivityResult accepts a selection, and a null
	 * or empty systypename blocks the next step.
	 */
	private String systypename;				//类型名
	private String groupttype_id;				//类型ID
	private Button left, right;
	
	/**
	 * These five values come from getExras and are passed on to step 4 unchanged.
	 */
	private String circle;
	private String lat;
	private String lng;
	private String district;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.m_activity_creattopic_3);
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	protected boolean onKeyBack() {
		
		// Only this screen closes, so the earlier wizard screens stay open behind it.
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
		
		
		
		m_button_0 = (LinearLayout)findViewById(R.id.m_button_0);
		m_textview_0 = (TextView)findViewById(R.id.m_textview_0);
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
				// Only the name is checked here, so groupttype_id goes forward as whatever the
				// picker returned with it.
				if(isNull(systypename)){
					XtomToastUtil.showShortToast(CreatTopicActivity_3.this, R.string.m_need_topic_type);
					return;
				}else{
					Intent it = new Intent(mContext,CreatTopicActivity_4.class);
					it.putExtra("circle", circle);
					it.putExtra("lng", lng);
					it.putExtra("lat", lat);
					it.putExtra("district", district);
					it.putExtra("name", name);
					// The type name goes under the key "group_name", and the id keeps the spelling
					// "groupttype_id", so step 4 must read these exact keys.
					it.putExtra("group_name", systypename);
					it.putExtra("groupttype_id", groupttype_id);
					startActivity(it);
					return;
				}
				
			}
		});
		
		m_button_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current user's token is handed to the picker, and the view id doubles as the
				// request code that onActivityResult switches on.
				Intent it0 = new Intent(mContext, Topic_SelectGroupTypeActivity.class);
				it0.putExtra("token", getUser_2().getToken());
				startActivityForResult(it0, R.id.m_button_0);
			}
		});
		
		
		title.setText(R.string.e_topic_create);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		
	}

	@Override
	protected void callBackForGetDataSuccess(int TaskID,Object result) {
	}

	@Override
	protected void callBackForServerSuccess(int TaskID,BaseResult baseResult) {
		

		
		
		
	}

	@Override
	protected void callBackForServerFailed(int TaskID,BaseResult baseResult) {
		
		
		
	}
	
	@Override
	protected void getExras() {
		circle = mIntent.getStringExtra("circle");
		lat = mIntent.getStringExtra("lat");
		lng = mIntent.getStringExtra("lng");
		district = mIntent.getStringExtra("district");
		name = mIntent.getStringExtra("name");
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		log_i("requestCode2=" + requestCode);
		// A cancelled picker is ignored and keeps any earlier selection on screen.
		if (resultCode == RESULT_OK) {
			switch(requestCode)
			{
				case R.id.m_button_0:{
						String type = data.getStringExtra("type");
						// A selection is taken only when the picker reports type "1". For example,
						// type "1" with name "Sports" sets the label to "Sports", while any other
						// type leaves the fields as they were.
						if("1".equals(type)){
							systypename = data.getStringExtra("name");
							groupttype_id = data.getStringExtra("id");
							m_textview_0.setText(systypename);
						}
					}
					break;
				
				default:
					break;
					
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	
}}
