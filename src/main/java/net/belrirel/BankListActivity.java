/*
 * Lets the user pick a bank from a list fetched from the server. On creation it sends one request
 * for the bank list and shows the result in a list view. When a row is tapped, it returns that
 * bank's name to the caller as the bankname extra with RESULT_OK and closes. The progress dialog
 * and the success handler react only to task ID 43.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.BankAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.Bank;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * -银行列表
 */
public class BankListActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private ListView mListView;
	/**
	 * Name of the tapped bank, set just before setResultAndFinish reads it.
	 */
	private String bankname;
	private ArrayList<Bank> banklist;
	private BankAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_banklist);
		super.onCreate(savedInstanceState);
		// The request is sent once; this screen has no refresh or retry path.
		getInfo();
	}
	private void getInfo() {
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("token", getUser_2().getToken());
		RequestInformation information = RequestInformation.GET_BANK_LIST;
		XtomNetTask netTask=new XtomNetTask(
				information.getTaskID(), information.getUrlPath(), hashMap) {
			@Override
			public Object parse(JSONObject resultJSONObject)throws DataParseException {
				return new MResult<Bank>(resultJSONObject) {
					@Override
					public Bank parse(JSONObject jsonObject)throws DataParseException {
						return new Bank(jsonObject);
					}
				};
			}
		};
		getDataFromServer(netTask);
		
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
		left=(Button) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView) findViewById(R.id.text_title);
		mListView=(ListView) findViewById(R.id.listview);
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
		title.setText("选择银行");
		right.setVisibility(View.INVISIBLE);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row view's tag must hold a Bank for this cast to succeed.
				Bank bank=(Bank) v.getTag();
				bankname=bank.getName();
				setResultAndFinish();
			}
		});
	}
	
	/**
	 * Puts the chosen name into mIntent, sets it as the result with RESULT_OK, then closes the
	 * screen.
	 */
	protected void setResultAndFinish() {
		mIntent.putExtra("bankname", bankname);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseResult) {
		switch (taskID) {
		case 43:
			MResult<Bank> mResult=(MResult<Bank>) baseResult;
			// A null object list leaves the list view without an adapter, so no rows are shown.
			if (mResult.getObjects()!=null) {
				banklist=mResult.getObjects();
				adapter=new BankAdapter(mContext,banklist);
				mListView.setAdapter(adapter);
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseResult) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case 43:
			// The dialog opened here is closed in callAfterDataBack for the same task ID.
			XtomProcessDialog.show(mContext, null);
			break;
		}
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case 43:
			// Closes the dialog opened in callBeforeDataBack once the response is back.
			XtomProcessDialog.cancel();
			break;
		}
		
	}


}
