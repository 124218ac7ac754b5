/*
 * Shows one of three child fragments in e_topic_frame. The choice depends on the check status of
 * topics returned by the topic list request that onCreate sends. With no topics, the creation page
 * is shown. Otherwise the first topic whose checktype is "2" or "1" decides between the user's
 * topic page and the pending page.
 */
package net.belrirel.expert.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.Topic;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 侧边栏的专题：按自己创建的专题的审核状态显示我的专题、审核中或创建专题（同MainActivity.goFristPage）
 */
public class ETopicFragment extends EBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs.
		setContentView(R.layout.e_fragment_topic);
		super.onCreate(savedInstanceState);
		getCreatTopics();
	}

	/**
	 * Requests page 0 of the topic list with keyid set to the user's own id. The response is
	 * parsed into an MResult of Topic.
	 */
	private void getCreatTopics() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "6");
		params.put("keyid", getUser().getId());
		params.put("listtype", "1");
		params.put("current_page", "0");
		RequestInformation information = RequestInformation.GET_TOPIC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject)
							throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	/** 把子页面放进本页的e_topic_frame */
	private void show(Fragment fragment, Bundle bundle) {
		// The bundle may be null; the child then gets no arguments.
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.replace(R.id.e_topic_frame, fragment).commit();
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		// The cast holds because the task's parse always builds an MResult<Topic>.
		ArrayList<Topic> topics = ((MResult<Topic>) result).getObjects();
		if (topics.size() == 0) {
			show(new ECreateTopicFragment(), null);
			return;
		}
		// Topics with any other checktype are skipped. If no topic has "2" or "1", no child
		// fragment is shown.
		for (int i = 0; i < topics.size(); i++) {
			if ("2".equals(topics.get(i).getChecktype())) {
				// 审核通过
				Bundle bundle = new Bundle();
				bundle.putString("topic_id", topics.get(i).getId());
				bundle.putString("topic_name", topics.get(i).getTitle());
				bundle.putString("topic_avatar", topics.get(i).getImgurl());
				show(new EMyTopicFragment(), bundle);
				return;
			} else if ("1".equals(topics.get(i).getChecktype())) {
				// 审核中
				show(new ECreateTopicSucessFragment(), null);
				return;
			}
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

	}
}
