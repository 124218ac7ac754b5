/*
 * Lets the user pick one of four fixed physician rank titles and returns it to the caller. show()
 * turns the levels array into single-key maps for a SimpleAdapter. A click reads the title back
 * from the same array by row position, adds it as the "level" extra on the starting intent and
 * finishes with RESULT_OK. No server request is made, so the data callbacks are empty.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.model.BaseResult;

public class ESelectDiplomaActivity extends BaseActivity {

	private Button left, right;
	private TextView title;
	private ListView mListView;
	private String titlename, level;
	/**
	 * Order matters: rows are built in this order, and a click maps its row position straight back
	 * into this array.
	 */
	private String[] levels = { "主任医师", "副主任医师", "主治医师", "住院医师" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_depart_list);
		super.onCreate(savedInstanceState);
		show();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		// Back closes the screen without setting a result, so the caller gets no level.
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
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		// Used only as the screen title.
		titlename = mIntent.getStringExtra("name");
	}

	@Override
	protected void setListener() {
		title.setText(titlename);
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
				// The row position indexes levels directly, e.g. the third row gives levels[2].
				level = levels[position];
				mIntent.putExtra("level", level);
				setResult(RESULT_OK, mIntent);
				finish();

			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	private void show() {
		ArrayList<HashMap<String, String>> object = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("name", levels[0]);
		object.add(item);
		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("name", levels[1]);
		object.add(item2);
		HashMap<String, String> item3 = new HashMap<String, String>();
		item3.put("name", levels[2]);
		object.add(item3);
		HashMap<String, String> item4 = new HashMap<String, String>();
		item4.put("name", levels[3]);
		object.add(item4);
		// Binds each map's "name" value to the textview of the listitem_kind row layout.
		SimpleAdapter adapter = new SimpleAdapter(mContext, object,
				R.layout.listitem_kind, new String[] { "name" },
				new int[] { R.id.textview });
		mListView.setAdapter(adapter);
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
