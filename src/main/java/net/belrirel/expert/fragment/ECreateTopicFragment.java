/*
 * Shows the topic entry screen for an expert: tapping the create button asks the server whether
 * this user may create a topic, and only a success status opens the creation screen. The grant
 * request carries just the token, is parsed as a bare BaseResult, and is bracketed by a progress
 * dialog through the before and after hooks.
 */
package net.belrirel.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.CreatTopicActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 专家添加专题的界面
 * 
 */
public class ECreateTopicFragment extends EBaseFragment implements
		View.OnClickListener {
	private Button btn_create_topic;
	private boolean isFirst = true;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_fragment_createtopic);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findView() {
		btn_create_topic = (Button) rootView.findViewById(R.id.btn_create_topic);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);

	}

	@Override
	protected void setListener() {
		// The fragment itself handles the click and dispatches on the view id in onClick.
		btn_create_topic.setOnClickListener(this);
		tv_title.setText("专题");

	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT:
			// Status 1 opens the topic creation, status 0 shows the server message.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The creation screen opens only after the grant check succeeds; each tap on the
				// button repeats the check.
				getActivity().startActivity(new Intent(getActivity(), CreatTopicActivity.class));
				break;
			case ServiceConstant.STATUS_FAILED:
				// On refusal the server's message is shown as a short toast.
				XtomToastUtil.showShortToast(getActivity(), result.getMsg());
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
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT:
			XtomProcessDialog.show(getActivity(), null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_topic:
			getTopicgrant();
			break;

		default:
			break;
		}
	}

	private void getTopicgrant() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		RequestInformation information = RequestInformation.M_GET_TOPIC_GRANT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// The grant response is read only for its status and message, so no item parser is
				// needed.
				return new BaseResult(jsonObject);
			}
		});
	}

}
