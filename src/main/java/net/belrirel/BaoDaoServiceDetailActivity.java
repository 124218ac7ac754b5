/*
 * Lets a mother send a written description of her case to the doctor named by the doctor_id extra.
 * The title-bar button checks the text and sends one M_APPLY_TRACK request with the user's token.
 * A progress dialog covers the request. Success opens the tracking list and closes this screen,
 * and failure only shows the server message.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.MApplyTrackListActivity;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 诊后跟踪（报到服务）：妈咪向医生(doctor_id)申请报到，成功后进入我的跟踪申请列表
 */
public class BaoDaoServiceDetailActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	private EditText content;
	/**
	 * Read once from the intent and sent as-is with the request.
	 */
	private String doctor_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_baodaoservicedetail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		doctor_id = mIntent.getStringExtra("doctor_id");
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
		title.setText("诊后跟踪");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("申请");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyTrack();
			}
		});
	}

	private void applyTrack() {
		// Whitespace is trimmed first, so a text of only spaces counts as empty and nothing is
		// sent.
		String text = content.getText().toString().trim();
		if (isNull(text)) {
			XtomToastUtil.showShortToast(mContext, "请描述您的情况");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		params.put("content", text);
		RequestInformation information = RequestInformation.M_APPLY_TRACK;
		// The reply is parsed only as a BaseResult, since only its status and message are used.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The dialog is tied to this task id, so other tasks leave it alone.
		if (taskID == TaskConstant.M_APPLY_TRACK)
			XtomProcessDialog.show(mContext, null);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.M_APPLY_TRACK)
			XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		if (taskID == TaskConstant.M_APPLY_TRACK) {
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			startActivity(new Intent(mContext, MApplyTrackListActivity.class));
			// Finishing after opening the list keeps the back key from returning to the form that
			// was already sent.
			finish();
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// On failure the screen stays open with the text kept, so the user can send again.
		if (taskID == TaskConstant.M_APPLY_TRACK)
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}
}
