/*
 * Menu screen for browsing mothers by stage; it sends no server requests, so its four data
 * callbacks are empty. Each of the three rows opens MMotherListActivity with a title and keytype
 * "24", differing only in keyid: "3" for mothers trying to conceive, "2" for pregnant mothers and
 * "1" for mothers with a baby, as the titles read. The right title button logs a "mother_search"
 * analytics event and opens the search screen with the user token, clienttype "1" and a title.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.model.BaseResult;

public class MMoreMotherActivity extends BaseActivity {
	private TextView title;
	private Button left,right;
	private LinearLayout layout_0;
	private LinearLayout layout_1;
	private LinearLayout layout_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_moremother);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		layout_0=(LinearLayout) findViewById(R.id.m_layout_0);
		layout_1=(LinearLayout) findViewById(R.id.m_layout_1);
		layout_2=(LinearLayout) findViewById(R.id.m_layout_2);
	}

	@Override
	protected void setListener() {
		title.setText("更多妈咪");
		
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is logged on every tap, before the search screen starts.
				MobclickAgent.onEvent(mContext, "mother_search");
				Intent it = new Intent(mContext, ESearchMotherActivity.class);
				// The token is read from getUser_2 at tap time and passed to the search screen as
				// an intent extra.
				it.putExtra("token", getUser_2().getToken());
				it.putExtra("clienttype", "1");
				it.putExtra("titlename", "搜索妈咪");
				startActivity(it);
			}
		});
		
		layout_0.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext,MMotherListActivity.class);
				it.putExtra("title", "备孕的妈咪");
				// All three rows send the same keytype, so only keyid and the title tell the list
				// which group to show.
				it.putExtra("keytype", "24");
				it.putExtra("keyid", "3");
				startActivity(it);
			}
		});
		layout_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext,MMotherListActivity.class);
				it.putExtra("title", "怀孕的妈咪");
				it.putExtra("keytype", "24");
				it.putExtra("keyid", "2");
				startActivity(it);
				
			}
		});
		layout_2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext,MMotherListActivity.class);
				it.putExtra("title", "有宝宝的妈咪");
				it.putExtra("keytype", "24");
				it.putExtra("keyid", "1");
				startActivity(it);
			}
		});
		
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
