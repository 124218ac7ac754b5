/*
 * Shows a list of days from EWenDaysAdapter and returns the one the user taps. The adapter is
 * built from the context alone, and the title bar has only a back button. A row tap reads the day
 * string from the row view's tag, puts it in the "day" extra of mIntent and finishes with
 * RESULT_OK. No network request is made, so the network callbacks stay empty.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.expert.adapter.EWenDaysAdapter;
import net.belrirel.model.BaseResult;

/**
 * 选择时间
 * 
 */
public class ESelectWenDaysActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;
	private ListView mListView;

	private EWenDaysAdapter adapter;

	private String days = "";
	private String nowday;

	// ************************************************* Activity生命周期开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_selectwendays);
		super.onCreate(savedInstanceState);
		show();
	}

	/**
	 * 显示
	 */
	private void show() {
		// Created in onCreate after super.onCreate, so mListView has already been looked up in
		// findView.
		adapter = new EWenDaysAdapter(mContext);
		mListView.setAdapter(adapter);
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

	// 完成findView
	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
	}

	// 完成getExras
	@Override
	protected void getExras() {
		// Read from the launching intent; in the shown code it is only written to the log.
		nowday = mIntent.getStringExtra("nowday");
	}

	// 完成setListener
	@Override
	protected void setListener() {
		log_i("days=" + days + ",nowday=" + nowday);
		title.setText("请选择");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter must set each row view's tag to its day string; position and id are
				// not used.
				String selday = (String) view.getTag();
				// mIntent is reused as the result, so any extras it arrived with go back with the
				// chosen day.
				mIntent.putExtra("day", selday);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
		});

	}

	// ************************************************* 网络连接相关

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}
}
