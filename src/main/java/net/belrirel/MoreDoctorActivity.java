/*
 * Shows every doctor through a DoctorAllAdapter bound to the list. The title's right button opens
 * the search screen in doctor mode. It issues no requests of its own, so all four network
 * callbacks are empty.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.DoctorAllAdapter;

public class MoreDoctorActivity extends BaseActivity {
	private Button left;
	private ImageButton right;
	private TextView title;
	private ListView mListView;
	private DoctorAllAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectgrouptype);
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("更多医生");
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records a "doctor_search" analytics event through MobclickAgent before opening
				// the search screen.
				MobclickAgent.onEvent(mContext, "doctor_search");
				Intent it = new Intent(mContext, ESearchMotherActivity.class);
				// The token comes from the SysCache user, and client type "2" with the title
				// "搜索医生" puts the search screen in doctor-search mode.
				it.putExtra("token", SysCache.getUser().getToken());
				it.putExtra("clienttype", "2");
				it.putExtra("titlename", "搜索医生");
				startActivity(it);
			}
		});
		// Built in setListener, after findView has found mListView.
		adapter = new DoctorAllAdapter(mContext);
		mListView.setAdapter(adapter);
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
