/*
 * Lets the user pick a hospital in one district from the local hospital database and hands its
 * name back to the caller. getExras reads the token, district id and title from the launching
 * intent; onCreate opens the database client with that token, and show fills the list with the
 * district's hospitals. A row tap takes the Hospital from the row view's tag and
 * setResultAndFinish returns its name with RESULT_OK. No network request is made here, so the
 * network callbacks stay empty.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.db.HospitalDBClient;
import net.belrirel.expert.adapter.HospitalListAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.entity.Hospital;

/**
 * 医院选择
 * 
 */
public class EHospitalActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;

	private ListView mListView;

	private String token;
	private String district_id;
	private String contentname;
	private String hospitalname;

	/**
	 * Opened in onCreate with the token from the intent and queried once by show.
	 */
	private HospitalDBClient dbc;
	private ArrayList<Hospital> hospitalList;

	// ************************************************* Activity生命周期开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that findViewById in findView can find these
		// views whenever the base setup runs it.
		setContentView(R.layout.e_activity_hospital);

		super.onCreate(savedInstanceState);
		// Relies on getExras having already filled token; show likewise needs district_id.
		dbc = HospitalDBClient.get(this, token);
		show();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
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
		mListView = (ListView) findViewById(R.id.e_listview);

	}

	// 完成getExras
	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		district_id = mIntent.getStringExtra("district_id");
		contentname = mIntent.getStringExtra("contentname");
	}

	// 完成setListener
	@Override
	protected void setListener() {
		title.setText(contentname);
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
				// The adapter must set each row view's tag to its Hospital; position and id are
				// not used.
				Hospital hospital = (Hospital) view.getTag();
				hospitalname = hospital.getName();
				setResultAndFinish();
			}
		});

	}

	/**
	 * 关闭
	 */
	protected void setResultAndFinish() {
		// mIntent still carries the token, district_id and contentname extras read in getExras, so
		// the caller gets those back along with the chosen name.
		mIntent.putExtra("hospitalname", hospitalname);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	/**
	 * 显示
	 */
	private void show() {
		hospitalList = dbc.selectByDistrict(district_id);
		mListView
				.setAdapter(new HospitalListAdapter(
						mContext, hospitalList));
	}

	// ************************************************* Activity生命周期结束

	// ************************************************* 网络连接相关
	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
