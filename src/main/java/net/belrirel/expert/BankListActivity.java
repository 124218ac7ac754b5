/*
 * Shows a list of banks fetched from the server and hands the chosen bank name back to the calling
 * screen. onCreate sets the layout and then sends one GET_BANK_LIST request carrying the user's
 * token. callBeforeDataBack and callAfterDataBack show and cancel a progress dialog around that
 * request. On success, the list is filtered and bound to a BankAdapter. setResultAndFinish returns
 * a name through mIntent and closes the screen.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.BankAdapter;
import net.belrirel.expert.entity.Bank;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 银行列表
 * 
 */
public class BankListActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private ListView mListView;
	/**
	 * Server list minus the first entry named 系统红包; the adapter is given this same list.
	 */
	private ArrayList<Bank> banklist;
	private BankAdapter adapter;
	private String bankname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_banklist);
		super.onCreate(savedInstanceState);
		getInfo();
	}

	/**
	 * Its parse turns the JSON reply into an MResult whose items are each built by new Bank(json).
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		RequestInformation r = RequestInformation.GET_BANK_LIST;
		getDataFromServer(new XtomNetTask(r.getTaskID(), r.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<Bank>(json) {
					@Override
					public Bank parse(JSONObject json)
							throws DataParseException {
						return new Bank(json);
					}
				};

			}
		});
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
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title text is fixed here instead of being read from a string resource.
		title.setText("选择银行");
		right.setVisibility(View.INVISIBLE);

	}

	/**
	 * Returns the given name as the "bankname" extra with RESULT_OK, reusing mIntent, and then
	 * closes the screen.
	 */
	public void setResultAndFinish(String name) {
		this.mIntent.putExtra("bankname", name);
		setResult(RESULT_OK, this.mIntent);
		finish();
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_BANK_LIST: // GET_BANK_LIST
			XtomProcessDialog.show(mContext, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_BANK_LIST: // GET_BANK_LIST
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BANK_LIST: // GET_BANK_LIST
			MResult<Bank> mResult = (MResult<Bank>) result;
			// When the reply holds no list, no adapter is set and the ListView stays empty.
			if (mResult.getObjects() != null) {
				banklist = mResult.getObjects();
				// Removes only the first entry named 系统红包 and then stops, so [A, 系统红包, B] becomes
				// [A, B]; stopping also means no index is read after the list shifts.
				for (int i = 0; i < banklist.size(); i++) {
					if ("系统红包".equals(banklist.get(i).getName())) {
						banklist.remove(i);
						break;
					}
				}
				// A new adapter is built for every successful reply, and it replaces any earlier
				// one.
				adapter = new BankAdapter(mContext, this, banklist);
				mListView.setAdapter(adapter);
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
