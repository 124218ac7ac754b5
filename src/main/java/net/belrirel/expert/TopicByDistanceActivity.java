/*
 * Locates the device, saves that position to the server, then shows a pageable list of nearby
 * topics. getPosition starts location updates and an eight-second timeout; the first non-null fix
 * stores latitude and longitude on the user, cancels the timeout and, through the handler, calls
 * fresh, which stops updates and sends SAVE_POSITION. After SAVE_POSITION succeeds or fails with
 * data, the first GET_TOPIC_NEAR page is requested; pull-to-refresh and load-more request later
 * pages. Each list request carries the description 刷新 or 加载, which the callbacks read to replace
 * or append results and to end the matching layout state.
 */
package net.belrirel.expert;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.adapter.TopicReplaceAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 附近时令
 *
 */
public class TopicByDistanceActivity extends BaseActivity implements AMapLocationListener {
	private Button left, right;
	private TextView title;
	private TopicReplaceAdapter adapter_fujin;
	private ListView mListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ArrayList<Topic> topics_fujin = new ArrayList<Topic>();
	/**
	 * Page index sent as current_page: starts at 0, is reset to 0 by refresh, is raised before a
	 * load-more request and is stepped back when that request fails, so a failed load of page 2
	 * leaves it at 1.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_topicbydistance);
		super.onCreate(savedInstanceState);
		getPosition();
	}

	/**
	 * 获取坐标
	 */
	private void getPosition() {
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		// If no fix arrives within 8 * 1000 = 8000 ms, runnable calls stopgetloc;
		// onLocationChanged and onDestroy remove it first.
		handler.postDelayed(runnable, 8 * 1000);
	}

	/**
	 * Null after onDestroy; disableMyLocation checks for null but enableMyLocation does not, so
	 * enableMyLocation works only after getPosition has set this.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			fresh();
		};
	};
	private Runnable runnable = new Runnable() {
		public void run() {
			stopgetloc();
		}
	};

	@Override
	protected void onPause() {
		disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		XtomFileUtil.deleteTempFile(mContext);
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		// Removing the runnable keeps stopgetloc from touching views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Timeout path: stops updates, hides the spinner and installs a new adapter over topics_fujin
	 * whose empty text reports the location failure.
	 */
	private void stopgetloc() {
		disableMyLocation();
		progressBar.setVisibility(View.GONE);
		XtomToastUtil.showLongToast(mContext, "定位失败");
		adapter_fujin = new TopicReplaceAdapter(mContext, topics_fujin, "1");
		adapter_fujin.setEmptyString("抱歉 \n保存位置信息失败");
		mListView.setAdapter(adapter_fujin);
	}

	/**
	 * Removes location updates before saving, so later fixes stop triggering more SAVE_POSITION
	 * requests.
	 */
	public void fresh() {
		disableMyLocation();
		XtomProcessDialog.cancel();
		savePosition();
		super.fresh();
	}

	/**
	 * 保存位置信息
	 */
	private void savePosition() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The lng and lat values are the strings onLocationChanged stored on the user.
		params.put("token", getUser_2().getToken());
		params.put("lng", getUser_2().getLng());
		params.put("lat", getUser_2().getLat());
		RequestInformation information = RequestInformation.SAVE_POSITION;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new BaseResult(object);
			}
		});
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, so the eight-second timeout stays armed.
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// Coordinates are kept as decimal strings, e.g. 31.23 becomes "31.23", the form later
			// put into request params.
			getUser_2().setLat(String.valueOf(geoLat));
			getUser_2().setLng(String.valueOf(geoLng));
			Message msg = new Message();
			if (handler != null) {
				handler.sendMessage(msg);
			}
			// Cancelling the timeout here keeps stopgetloc from reporting failure after a fix has
			// arrived.
			handler.removeCallbacks(runnable);
		}
	}

	public void enableMyLocation() {
		// Asks the lbs provider for updates at least 5000 ms and 10 m apart, delivered to this
		// listener.
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	public void disableMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mListView = (ListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.e_topic_bydistance);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				count = 0;
				getTopicList(count, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				count++;
				getTopicList(count, "加载");
			}
		});
	}

	/**
	 * 获取附近时令列表
	 * 
	 * @param count
	 * @param description
	 */
	private void getTopicList(int count, String description) {
		// The description is stored on the task rather than sent, and tells the callbacks whether
		// this is a refresh or a load-more.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("lng", getUser_2().getLng());
		params.put("lat", getUser_2().getLat());
		params.put("current_page", String.valueOf(count));
		RequestInformation information = RequestInformation.GET_TOPIC_NEAR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject object) throws DataParseException {
				return new MResult<Topic>(object) {
					@Override
					public Topic parse(JSONObject object) throws DataParseException {
						return new Topic(object);
					}
				};
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		// Because a data failure in callBackForGetDataFailed does the same, the list loads even
		// when saving the position failed.
		case TaskConstant.SAVE_POSITION: // SAVE_POSITION
			getTopicList(0, "刷新");
			break;
		case TaskConstant.GET_TOPIC_NEAR: // GET_TOPIC_NEAR
			MResult<Topic> base_topic = (MResult<Topic>) result;
			ArrayList<Topic> infors = base_topic.getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				topics_fujin.clear();
				topics_fujin.addAll(infors);
				// With a page size of 10, ten results enable load-more and seven disable it.
				if (topics_fujin.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page marks the end: load-more is switched off and count stays at the
				// index of that empty page.
				if (infors.size() > 0) {
					topics_fujin.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is made on the first result and then reused with notifyDataSetChanged;
			// topics_fujin is changed in place, never replaced.
			if (adapter_fujin == null) {
				adapter_fujin = new TopicReplaceAdapter(mContext, topics_fujin, "1");
				adapter_fujin.setEmptyString("抱歉 目前\n没有符合条件的专题");
				mListView.setAdapter(adapter_fujin);
			} else {
				adapter_fujin.setEmptyString("抱歉 目前\n没有符合条件的专题");
				adapter_fujin.notifyDataSetChanged();
			}
			break;
		}
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	/**
	 * Sets the failure empty text only when no adapter exists yet; an existing adapter keeps its
	 * rows and text.
	 */
	private void failed() {
		if (adapter_fujin == null) {
			adapter_fujin = new TopicReplaceAdapter(mContext, topics_fujin, "1");
			adapter_fujin.setEmptyString("抱歉 \n获取数据失败");
			mListView.setAdapter(adapter_fujin);
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// A failed GET_TOPIC_NEAR ends the refresh or load-more that sent it. A failed load-more
		// steps count back, since onStartLoadmore has already increased it.
		switch (netTask.getId()) {
		case TaskConstant.SAVE_POSITION: // SAVE_POSITION
			getTopicList(0, "刷新");
			break;
		case TaskConstant.GET_TOPIC_NEAR: // GET_TOPIC_NEAR
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreFailed();
				count--;
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		// With no network the position save ends the loading state itself, and no list request
		// follows.
		case TaskConstant.SAVE_POSITION: // SAVE_POSITION
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_TOPIC_NEAR: // GET_TOPIC_NEAR
			if ("加载".equals(task.getDescription())) {
				layout.loadmoreFailed();
				count--;
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Only the list request hides the progress bar and shows the list; after SAVE_POSITION
		// both stay as they are until the list responds or noNetWork runs.
		switch (TaskID) {
		case TaskConstant.GET_TOPIC_NEAR: // GET_TOPIC_NEAR
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

}
