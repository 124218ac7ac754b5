/*
 * Shows one level of a department tree fetched from the server and lets the user drill down
 * through nested levels. Each non-final pick starts another instance of this activity for the
 * child list, with keyid set to the picked id and count increased by one. A final pick returns the
 * department id and name to the caller. On the way back each level prefixes its own pick, so the
 * first caller receives the deepest id and the names joined by commas from top to bottom. When
 * flag is "2", a pick opens the doctors list for that department instead.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.DepartListAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.mother.model.entity.GroupType_Disease;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ESelectDepartActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	private ListView mDepartListView;
	/**
	 * Static, so every instance of this activity, including the nested ones it launches, shares
	 * one reference; each successful load replaces it.
	 */
	private static ArrayList<GroupType_Disease> departlist;
	private String keyid, titlename, parentid, flag, backid;
	/**
	 * Depth in the drill-down chain: 0 unless passed in, one more at each nested level; show()
	 * uses it to choose the adapter form.
	 */
	private int count;
	private String tempname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_depart_list);
		super.onCreate(savedInstanceState);
		// The department list for keyid arrives later in callBackForGetDataSuccess.
		getDepart();
	}

	@Override
	protected boolean onKeyBack() {

		return false;
	}

	private void getDepart() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyid", keyid);
		RequestInformation information = RequestInformation.E_GET_DR_DEPT;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<GroupType_Disease>(jsonObject) {

					@Override
					public GroupType_Disease parse(JSONObject jsonObject)
							throws DataParseException {
						
						return new GroupType_Disease(jsonObject);
					}

				};
			}

		});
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
		mDepartListView = (ListView) findViewById(R.id.listview);

	}

	@Override
	protected void getExras() {
		titlename = mIntent.getStringExtra("depart");
		parentid = mIntent.getStringExtra("parentid");
		count = mIntent.getIntExtra("count", 0);
		flag = mIntent.getStringExtra("flag");
		// Falls back to "0" when the extra is absent.
		keyid = mIntent.getStringExtra("keyid") == null ? "0" : mIntent
				.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		if (titlename == null) {
			title.setText(R.string.e_technicaloffices);
		} else {
			// Long names are cut: a ten-character name shows its first eight characters followed
			// by "...".
			if (titlename.length() > 8) {
				title.setText(titlename.subSequence(0, 8) + "...");
			} else {
				title.setText(titlename);
			}
		}
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		mDepartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int paosition, long id) {
				// The clicked department is read from the row view's tag.
				GroupType_Disease depart = (GroupType_Disease) view.getTag();
				// With flag "2" the pick ends here: the doctors list opens with titlename as the
				// hospital name and keytype "23", and this screen stays open.
				if ("2".equals(flag)) {
					Intent it = new Intent(mContext, MDoctorByHospital.class);
					it.putExtra("hospital_name", titlename);
					it.putExtra("dept_name", depart.getName());
					it.putExtra("keytype", "23");
					startActivity(it);
				} else {
					// Kept so setResultAndFinish or onActivityResult can report this level's pick.
					backid = depart.getId();
					tempname = depart.getName();
					if ("1".equals(depart.getIsfinal())) {
						// 最后一个
						setResultAndFinish();
					} else {
						// Opens the child level with request code 1; only depart, keyid and count
						// are passed, so the child gets no flag or parentid.
						Intent intent = new Intent(mContext,
								ESelectDepartActivity.class);
						intent.putExtra("depart", depart.getName());
						intent.putExtra("keyid", depart.getId());
						intent.putExtra("count", count + 1);
						startActivityForResult(intent, 1);
					}

				}

			}
		});
	}

	protected void setResultAndFinish() {
		// Returns the pick on mIntent, the intent whose extras getExras reads.
		mIntent.putExtra("id", backid);
		log_i(parentid);
		mIntent.putExtra("depart", tempname);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from the child closes this level; with any other result code this
		// list stays on screen.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("depart");
			// If this level picked "A" and the child returned "B", the caller gets "A,B"; an empty
			// child name yields just "A". The child's id extra passes through unchanged.
			if ("".equals(name)) {
				data.putExtra("depart", tempname);
			} else {
				data.putExtra("depart", tempname + "," + name);
			}
			setResult(resultCode, data);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		// The progress dialog is shown and cancelled only for the E_GET_DEPT task id.
		case TaskConstant.E_GET_DEPT:

			XtomProcessDialog.show(mContext, R.string.e_getdepart);
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.E_GET_DEPT:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	private void show() {
		// Levels 0 and 1 use the three-argument adapter; from level 2 on, the title name is passed
		// too.
		if (count < 2) {
			mDepartListView.setAdapter(new DepartListAdapter(mContext,
					departlist, count));
		} else {
			mDepartListView.setAdapter(new DepartListAdapter(mContext,
					departlist, count, titlename));
		}
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		case TaskConstant.E_GET_DR_DEPT:

			MResult<GroupType_Disease> baseResult = (MResult<GroupType_Disease>) result;
			// A failed status shows the server message; other statuses apart from success are
			// ignored.
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;

			case ServiceConstant.STATUS_SUCCESS:
				departlist = baseResult.getObjects();
				show();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

}
