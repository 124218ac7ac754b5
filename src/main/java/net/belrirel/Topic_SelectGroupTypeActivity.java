/*
 * Shows a list of topic group types fetched from the server and returns the user's choice to the
 * calling screen. On start it requests the list with the user's token. The success callback stores
 * the list and binds it to the list view, while the before and after callbacks show and hide a
 * progress dialog. Tapping a final type returns its id and name at once. Any other type opens a
 * sub-picker under request code 1, and onActivityResult then returns that picker's name together
 * with the tapped type's id.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.GroupTypeAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.GroupType;
import net.belrirel.mother.SelectHospitalActivity;
import net.belrirel.mother.SelectIllinessActivity;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class Topic_SelectGroupTypeActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;
	private ArrayList<GroupType> groups;
	private ListView mListView;
	private GroupTypeAdapter adapter;
	private String backid;
	private String backname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topictype);
		super.onCreate(savedInstanceState);
		// groups starts null on a new instance, so the fetch runs; otherwise the list already held
		// is bound directly.
		if (groups == null) {
			getGroupType();
		} else
			show(0);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	/**
	 * Builds a new adapter over the current groups on each call; position is not read.
	 */
	private void show(int position) {
		adapter = new GroupTypeAdapter(mContext, groups);
		mListView.setAdapter(adapter);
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

	}

	@Override
	protected void setListener() {
		title.setText("专题类型");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// backid and backname are stored before branching, so both the direct return and
				// onActivityResult can send the tapped type's id.
				GroupType type = groups.get(pos);
				backid = type.getId();
				backname = type.getGrouptype_name();

				// Only an isfinal of exactly "1" returns at once; any other value, including null,
				// goes to the sub-picker branches.
				if ("1".equals(type.getIsfinal())) {
					setResultAndFinish();
				} else {
					// The sub-picker is chosen by list position, not by type id:
					// SelectTopicByTimeActivity for 1 and 2, SelectHospitalActivity for 3,
					// SelectIllinessActivity for 4 and SelectTopicByEmotionActivity for 5. A
					// non-final type at position 0 or beyond 5 only records its id and name.
					if (pos == 1 || pos == 2) {
						Intent it = new Intent(mContext,
								SelectTopicByTimeActivity.class);
						it.putExtra("titlename", type.getGrouptype_name());
						startActivityForResult(it, 1);
					} else if (pos == 3) {
						Intent it = new Intent(mContext,
								SelectHospitalActivity.class);
						it.putExtra("titlename", "地区");
						it.putExtra("grouptype_name", "地区");
						it.putExtra("keyid", "0");
						it.putExtra("flag", "0");
						startActivityForResult(it, 1);
					} else if (pos == 4) {
						Intent it = new Intent(mContext,
								SelectIllinessActivity.class);
						it.putExtra("keyid", "0");
						it.putExtra("flag", "2");
						it.putExtra("titlename", "科室");
						startActivityForResult(it, 1);
					}

					else if (pos == 5) {
						Intent it = new Intent(mContext,
								SelectTopicByEmotionActivity.class);
						it.putExtra("titlename", type.getGrouptype_name());
						startActivityForResult(it, 1);
					}

				}

			}
		});
	}

	private void setResultAndFinish() {
		// The result carries name, id and a type of "1", the same three keys that onActivityResult
		// sends for sub-picker results.
		mIntent.putExtra("name", backname);
		mIntent.putExtra("id", backid);
		mIntent.putExtra("type", "1");
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled sub-picker results are ignored, and this screen stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 1:
				// The name comes from the sub-picker, but the id is that of the group type tapped
				// here (backid).
				mIntent.putExtra("name", data.getStringExtra("name"));
				mIntent.putExtra("id", backid);
				mIntent.putExtra("type", "1");
				setResult(RESULT_OK, mIntent);
				finish();

				return;

			default:
				break;
			}
			// Other OK results hand back the sub-picker's own data and finish.
			setResult(RESULT_OK, data);
			finish();
			// Reached only for request codes other than 1, after setResult and finish.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void getGroupType() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The user's token is the only request parameter.
		params.put("token", getUser_2().getToken());
		RequestInformation i = RequestInformation.GET_GROUPTYPE;
		XtomNetTask task = new XtomNetTask(i.getTaskID(), i.getUrlPath(),
				params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				// Each JSON object in the response becomes a GroupType in the MResult's object
				// list.
				return new MResult<GroupType>(jsonObject) {

					@Override
					public GroupType parse(JSONObject jsonObject)
							throws DataParseException {
						return new GroupType(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE:
			MResult<GroupType> base = (MResult<GroupType>) result;
			// Statuses other than failed and success are ignored, so nothing is bound to the list.
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;

			case ServiceConstant.STATUS_SUCCESS:
				groups = base.getObjects();
				show(0);
				break;
			}
			break;

		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_GROUPTYPE:
			// Paired with callAfterDataBack, which cancels this dialog for the same task id.
			XtomProcessDialog.show(mContext, "正在获取信息");
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_GROUPTYPE:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}

	}

}
