/*
 * Lets the user submit a text report about another user whose id comes from the launching intent.
 * The confirm button calls save, which checks the minimum length and sends the token, the text and
 * the id as a SAVE_REPORT request. A progress dialog covers the request, and a success status
 * closes the screen. A text watcher keeps a counter label up to date and trims input that goes
 * past the maximum.
 */
package net.belrirel;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ReportActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;

	private EditText editText;
	private TextView textView;
	/**
	 * Non-space characters last counted by the text watcher; it starts at 0, so the label first
	 * reads "0/70".
	 */
	private int count;
	/**
	 * The maximum is tested against the full text including spaces, while the label counts without
	 * spaces; the minimum is tested in save on the raw text.
	 */
	private static final int MAX_COUNT = 70;
	private static final int MIN_COUNT = 6;
	private String client_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_report);
		super.onCreate(savedInstanceState);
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

		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void getExras() {
		// The "black_id" extra wins when present, otherwise "client_id" is read; either value is
		// sent under the black_id parameter, and it is null if neither extra is set.
		client_id = mIntent.getStringExtra(mIntent.hasExtra("black_id") ? "black_id" : "client_id");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title.setText("举报");
		
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		textView.setText(count+"/"+MAX_COUNT);
		editText.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so afterTextChanged can test its full length, spaces
				// included.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String msg = s.toString();
				// Only ASCII spaces are removed, so "a b" counts 2 and the label shows "2/70".
				msg = msg.replaceAll(" ", "");
				// This sets the activity's count field; the watcher's count parameter exists only
				// in onTextChanged.
				count = msg.length();
				
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// On overflow one character before the cursor is dropped, through the selection
				// end if text is selected. setText then runs this watcher again on the shorter
				// text, and the label is updated on that second pass.
				if (temp.length() > MAX_COUNT) {
					XtomToastUtil.showShortToast(mContext, "最多能输入"+MAX_COUNT+"个字呢");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}else{
					textView.setText(count+"/"+MAX_COUNT);
				}
			}
		});
	}

	protected void save() {
		String content = editText.getText().toString();
		// The raw length includes spaces, so "ab cd e" (7) passes even though the counter shows 5.
		if (content.length()<MIN_COUNT) {
			XtomToastUtil.showShortToast(mContext, "最少要输入"+MIN_COUNT+"个字呢");
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("content", editText.getText().toString());
		params.put("black_id", client_id);
		RequestInformation information = RequestInformation.SAVE_REPORT;
		XtomNetTask netTask = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject src) throws DataParseException {
				// Only status and message are needed; callBackForServerSuccess acts on them.
				return new BaseResult(src);
			}

		};

		getDataFromServer(netTask);

	}
	
	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_REPORT:
			XtomProcessDialog.show(mContext, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.SAVE_REPORT:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

		switch (taskID) {
		case TaskConstant.SAVE_REPORT:
			switch (result.getStatus()) {
			// The server message is shown and the screen stays open, so the text can be edited and
			// sent again.
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showLongToast(mContext, result.getMsg());
				break;
				
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				// Statuses other than these two are ignored.
				finish();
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
