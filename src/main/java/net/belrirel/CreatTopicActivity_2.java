/*
 * Second step of creating a topic, where the user enters the topic name. It receives the community
 * name, coordinates and district from the first step. When the name is not empty, it passes these
 * on unchanged, together with the name, to CreatTopicActivity_3. It makes no server calls.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.belrirel.model.BaseResult;

import xtom.frame.util.XtomToastUtil;

/**
 * 创建话题<br>
  * 输入话题名称
  */
public class CreatTopicActivity_2 extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private EditText m_edittext_0;
	private String circle;
	private String lat;
	private String lng;
	private String district;
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_creattopic_2);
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
		m_edittext_0=(EditText) findViewById(R.id.m_edittext_0);
	}

	@Override
	protected void getExras() {
		// These are copied as received and stay null if the first step did not send them.
		circle=mIntent.getStringExtra("circle");
		lat=mIntent.getStringExtra("lat");
		lng=mIntent.getStringExtra("lng");
		district=mIntent.getStringExtra("district");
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
				oknext();
			}
		});
		
		title.setText(R.string.e_topic_create);
	}
	
	/**
	 * Checks the entered name and opens the third step. This screen is not finished, so going back
	 * from the next step returns here with the name still typed in.
	 */
	protected void oknext(){
		String name=m_edittext_0.getText().toString();
		// An empty name only shows a toast and keeps the user on this step.
		if(isNull(name)){
			XtomToastUtil.showShortToast(this, R.string.m_need_topic_name);
		}else{
			Intent it=new Intent(mContext,CreatTopicActivity_3.class);
			it.putExtra("circle", circle);
			it.putExtra("lng", lng);
			it.putExtra("lat", lat);
			it.putExtra("district", district);
			it.putExtra("name", name);
			startActivity(it);
		}		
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
