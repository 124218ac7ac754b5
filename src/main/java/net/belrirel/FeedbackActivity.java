/*
 * Sends one feedback text to the server from a one-field form. The title-bar button trims and
 * checks the text, then sends a SAVE_FEEDBACK request with the user's token. A progress dialog
 * spans the request. Success shows the server message and closes the screen, while failure shows
 * the message and keeps the text for another try.
 */
package net.belrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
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
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		content = (EditText) findViewById(R.id.e_edittext1);
	}

	@Override
	protected void setListener() {
		title.setText("意见反馈");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("提交");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFeedback();
			}
		});
	}

	private void saveFeedback() {
		// Trimming first means a text of only spaces is treated as empty and nothing is sent.
		String text = content.getText().toString().trim();
		if (isNull(text)) {
			XtomToastUtil.showShortToast(mContext, "请输入反馈内容");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("content", text);
		RequestInformation information = RequestInformation.SAVE_FEEDBACK;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Only the status and the message are needed, so a plain BaseResult is parsed.
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The dialog is tied to this task id, so other tasks don't open it.
		if (taskID == TaskConstant.SAVE_FEEDBACK)
			XtomProcessDialog.show(mContext, null);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.SAVE_FEEDBACK)
			XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		if (taskID == TaskConstant.SAVE_FEEDBACK) {
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// Closing after success keeps the same text from being sent twice by a second tap.
			finish();
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// On failure the screen stays open with the text kept.
		if (taskID == TaskConstant.SAVE_FEEDBACK)
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}
}
