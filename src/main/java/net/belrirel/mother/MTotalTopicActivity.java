/*
 * Shows the full list of topic categories. A single request is sent from onCreate with the user's
 * token and the city part of the district name. Its parsed MTopicSortInfo items fill a list
 * through MTotalTopicAdapter. The activity keeps one infos list that the adapter is built on, so
 * later results refill that list and only notify the adapter. The list layout stays hidden behind
 * a progress bar until the request for this task completes, and the search button opens
 * SearchTopicActivity.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SearchTopicActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MTotalTopicAdapter;
import net.belrirel.mother.model.entity.MTopicSortInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;

public class MTotalTopicActivity extends BaseActivity {

	private Button btn_left;
	private ImageButton btn_search;
	private TextView tv_title;
	private RefreshLoadmoreLayout layout;
	private XtomListView lv;
	private ProgressBar progressBar;

	/**
	 * Backing list shared with the adapter. It is only cleared and refilled, never reassigned, so
	 * the adapter always reads the current items.
	 */
	private ArrayList<MTopicSortInfo> infos = new ArrayList<MTopicSortInfo>();

	private MTotalTopicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be in place before any findViewById call, so it is set ahead of
		// super.onCreate, and the topic request is sent last.
		setContentView(R.layout.activity_totaltopic);
		super.onCreate(savedInstanceState);
		getTotalTopic();
	}

	@Override
	protected void findView() {
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		tv_title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		lv = (XtomListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		btn_search.setImageResource(R.drawable.bt_search_doctor);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "topic_search");
				Intent it = new Intent(mContext, SearchTopicActivity.class);
				it.putExtra("token", SysCache.getUser().getToken());
				it.putExtra("keytype", "5");
				mContext.startActivity(it);
			}
		});
		// Pull-to-refresh and load-more are both off, so the list is loaded only by the single
		// request from onCreate.
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
		btn_left.setText("专题");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("全部专题");
	}

	private void getTotalTopic() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		String cityname = getUser_2().getDistrict_name();
		// Keeps the text after the first comma. For "A,B", indexOf gives 1 and substring(2) gives
		// "B", and "A,B,C" gives "B,C". With no comma, indexOf is -1 and the whole name is sent.
		cityname = cityname.substring(cityname.indexOf(",") + 1);
		params.put("cityname", cityname);
		RequestInformation information = RequestInformation.GET_TOTAL_TOPIC;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("totaltopic-->jsonObject" + jsonObject);
				// The inner parse turns each element of the response into an MTopicSortInfo, and
				// this MResult is what arrives as result in callBackForServerSuccess.
				return new MResult<MTopicSortInfo>(jsonObject) {

					@Override
					public MTopicSortInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new MTopicSortInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOTAL_TOPIC:
			@SuppressWarnings("unchecked")
			MResult<MTopicSortInfo> base = (MResult<MTopicSortInfo>) result;
			ArrayList<MTopicSortInfo> sorts = base.getObjects();
			// An empty result leaves the items already shown untouched instead of clearing the
			// list.
			if (sorts.size() > 0) {
				layout.refreshSuccess();
				infos.clear();
				infos.addAll(sorts);
			}
			// The adapter is created on the first success over the shared infos list. After that
			// only a notify is needed, because the list is the same object.
			if (adapter == null) {
				adapter = new MTotalTopicAdapter(mContext, infos, lv);
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_TOTAL_TOPIC:
			// Runs for this task without checking the outcome, swapping the progress bar for the
			// list layout.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
