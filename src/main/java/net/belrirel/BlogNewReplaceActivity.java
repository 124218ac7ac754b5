/*
 * Loads a topic's detail, then its two member lists, then its posts, as one chain of requests
 * driven from callBackForServerSuccess. getTopicInfor triggers getTopicMem("5") on success, which
 * fills mothers and requests "6", which fills doctors and calls getBlogs("刷新"). The lists blogs,
 * counts, mothers and doctors are passed by reference to BlogNewReplaceAdapter, so they are
 * cleared and refilled in place and then notifyDataSetChanged repaints. The static isNeedFresh
 * flag makes onResume rerun the chain and makes the next post-list result rebuild the adapter.
 * Pull-to-refresh reruns the whole chain, while load-more fetches only the next page of posts.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.BlogNewReplaceAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class BlogNewReplaceActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private XtomListView mListView;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout refreshlayout;
	/**
	 * Static, so other screens can set it. When true, onResume reloads the chain and the next
	 * post-list success rebuilds the adapter and clears it. Join or quit success also clears it.
	 */
	public static boolean isNeedFresh = false;
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	private ArrayList<User> mothers = new ArrayList<User>();
	private ArrayList<User> doctors = new ArrayList<User>();
	/**
	 * Holds one 0 for each loaded post, appended whenever posts are appended, so it stays the same
	 * length as blogs.
	 */
	private ArrayList<Integer> counts = new ArrayList<Integer>();
	private String topic_id, topic_name, topic_avatar;
	private TopicInfo topicInfor;
	private String jointype;
	private BlogNewReplaceAdapter adapter;
	/**
	 * current_page is the post-list page sent by getBlogs: it is reset to 0 on refresh and
	 * incremented on load-more. current_page1 is sent as the member-list page.
	 */
	private int current_page = 0, current_page1 = 0;
	private String type;
	public String ordertype = "1";

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public String getOrdertype() {
		return ordertype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blognewreplace);
		super.onCreate(savedInstanceState);
		// Set here so the first onResume after creation starts the load chain.
		isNeedFresh = true;
	}

	@Override
	protected void onResume() {
		if (isNeedFresh) {
			getTopicInfor();
		}
		super.onResume();
		MobclickAgent.onPageStart("BlogNewReplaceActivity");
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BlogNewReplaceActivity"); 
        MobclickAgent.onPause(this);
    }

	// 1.获取专题的详细信息
	public void getTopicInfor() {
		// Resets paging so that the getBlogs("刷新") at the end of the chain asks for the first
		// page.
		current_page = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		RequestInformation information = RequestInformation.GET_TOPIC_DETAIL;
		// The parsed MResult of TopicInfo arrives in callBackForServerSuccess under
		// GET_TOPIC_DETAIL, which continues the chain.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("加入专题--》"+jsonObject);
				return new MResult<TopicInfo>(jsonObject) {

					@Override
					public TopicInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new TopicInfo(jsonObject);
					}
				};

			}
		});
	}

	// 2.获取帖子信息
	public void getBlogs(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// keytype "4" with keyid set to the topic id selects this topic's posts. The description
		// is read back in the callback to tell refresh from load-more.
		params.put("keytype", "4");
		params.put("keyid", topic_id);
		params.put("current_page", String.valueOf(current_page));
		params.put("ordertype", "3");
		RequestInformation information = RequestInformation.GET_BLOG_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("blog-->jsonObject"+jsonObject);
				return new MResult<Blog>(jsonObject) {

					@Override
					public Blog parse(JSONObject jsonObject)
							throws DataParseException {
						return new Blog(jsonObject);
					}
				};
			}
		});

	}

	@Override
	protected boolean onKeyBack() {
		if (!"1".equals("2")) {
			Activity ac = XtomActivityManager
					.getActivityByClass(BothMainActivity.class);
			if (ac == null) {
				Intent it = new Intent(mContext, BothMainActivity.class);
				startActivity(it);
			} else {
				// When the main screen already exists it is not started again. Instead
				// TopicByAuthorActivity is marked to reload.
				TopicByAuthorActivity.isNeedFresh = true;
			}
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return super.onKeyMenu();
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		refreshlayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id");
		topic_name = mIntent.getStringExtra("topic_name");
		topic_avatar = mIntent.getStringExtra("topic_avatar");
		

	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});

		// Names longer than six characters show their first seven characters plus "...": a
		// 10-character name shows 7 characters and the dots.
		if (!isNull(topic_name)) {
			if (topic_name.length() > 6) {
				title.setText(topic_name.subSequence(0, 7) + "...");
			} else {
				title.setText(topic_name);
			}
		}
		right.setText("专题详情");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopicInfoActivity.class);
				intent.putExtra("topic_id", topic_id);
				startActivity(intent);
			}
		});
		refreshlayout
				.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

					@Override
					public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
						// A refresh reruns detail, members and posts, while load-more requests
						// only the next page of posts.
						current_page = 0;
						getTopicInfor();
					}

					@Override
					public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
						current_page++;
						getBlogs("加载更多");
					}

				});

	}

	// 获取专题成员信息（5为宝妈，6为医生）
	public void getTopicMem(String type) {
		// Remembered so the GET_CLIENT_LIST callback knows which list to fill. The chain requests
		// "6" only after the "5" result has arrived, so the value is not overwritten mid-flight.
		this.type = type;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", type);
		params.put("keyid", topic_id);
		params.put("current_page", String.valueOf(current_page1));
		RequestInformation information = RequestInformation.GET_CLIENT_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, "刷新") {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled, and super is called only in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 reloads the first page of posts when the child reports needrefresh.
			// Request 3 reloads the whole chain when flag is "1". Request 0 only logs the position
			// and always reloads.
			case 1:
				boolean needrefresh = data
						.getBooleanExtra("needrefresh", false);
				if (needrefresh) {
					current_page = 0;
					getBlogs("刷新");
				}
				break;

			case 3:
				String flag = data.getStringExtra("flag");
				if ("1".equals(flag)) {
					getTopicInfor();
				}
				break;
			case 0:
				int position = data.getIntExtra("position", 0);
				log_i("position="+position);
				getTopicInfor();

				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL:
			// Expects at least one parsed object, because get(0) throws on an empty list.
			MResult<TopicInfo> base = (MResult<TopicInfo>) result;
			if (topicInfor != null) {
				topicInfor = null;
			}
			topicInfor = base.getObjects().get(0);
			jointype = topicInfor.getJointype();
			log_i("jointype="+jointype);
			// The title and avatar come from the detail only when the intent did not supply them.
			// The avatar is taken from the first image's large URL.
			if (isNull(topic_name)) {
				topic_name = topicInfor.getTitle();
				if (topic_name.length() > 6) {
					title.setText(topic_name.subSequence(0, 7) + "...");
				} else {
					title.setText(topic_name);
				}
			}
			if (isNull(topic_avatar)) {
				ArrayList<MImage> imgs = topicInfor.getImglist();
				if (imgs != null && imgs.size() > 0) {
					topic_avatar = imgs.get(0).getImgurlbig();
				}
			}
			// Members, and through them the posts, are requested only on success. The detail
			// fields above are read whatever the status.
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				getTopicMem("5");
				break;

			}
			break;
		// 加入专题
		case TaskConstant.JOIN_TOPIC:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// Only error code 405 gets a toast; other failures show nothing.
				if (result.getError_code()==405) {
					XtomToastUtil.showShortToast(mContext, "专题成员数量达到上限!请到其他专题吧");
					}
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg()+",您可以开始发帖啦");
				// The adapter holds this same topicInfor object, so the changed jointype is
				// visible to it. A checkflag of "0" gives jointype "2" and switches the adapter to
				// state 0; any other value gives "1".
				if ("0".equals(topicInfor.getCheckflag())) {
					topicInfor.setJointype("2");
					adapter.flag=0;
					adapter.setdata(0);
				} else {
					topicInfor.setJointype("1");
				}
				// Prevents the next onResume from reloading and replacing the adapter.
				isNeedFresh = false;
				break;
			}
			break;
		case TaskConstant.QUIT_TOPIC:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:

				topicInfor.setJointype("4");
				adapter.setdata(1);
				isNeedFresh = false;
				break;
			}
			break;

			// 获取专题成员
		case TaskConstant.GET_CLIENT_LIST:
			MResult<User> memberResult = (MResult<User>) result;
			switch (memberResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Type "5" fills mothers and then requests "6". Type "6" fills doctors and then
				// loads the posts, which ends the chain.
				if ("5".equals(type)) {
					mothers.clear();
					mothers.addAll(memberResult.getObjects());
					getTopicMem("6");

				} else if ("6".equals(type)) {
					doctors.clear();
					doctors.addAll(memberResult.getObjects());
					getBlogs("刷新");
				}
				break;

			}
			break;
		// 3.得到帖子信息
		case TaskConstant.GET_BLOG_LIST:
			MResult<Blog> mResult = (MResult<Blog>) result;
			ArrayList<Blog> infors = mResult.getObjects();
			// Builds one 0 for each post just received, appended to counts in step with blogs.
			ArrayList<Integer> arr = new ArrayList<Integer>();
			for (int i = 0; i < infors.size(); i++) {
				arr.add(0);
			}
			if ("刷新".equals(netTask.getDescription())) {
				refreshlayout.refreshSuccess();
				blogs.clear();
				blogs.addAll(infors);
				counts.clear();
				counts.addAll(arr);
				// Load-more is enabled only when the first page has at least 3 posts; for example,
				// 2 posts disable it.
				if (blogs.size() >= 3) {
					refreshlayout.setLoadmoreable(true);
				} else {
					refreshlayout.setLoadmoreable(false);
				}
			}
			if ("加载更多".equals(netTask.getDescription())) {
				refreshlayout.loadmoreSuccess();
				// An empty page turns load-more off and shows a toast. current_page keeps its
				// incremented value until the next refresh resets it.
				if (infors.size() > 0) {
					blogs.addAll(infors);
					counts.addAll(arr);
					adapter.notifyDataSetChanged();
				} else {
					refreshlayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			// The first post-list result creates the adapter. Later results rebuild it when
			// isNeedFresh is set, so it picks up the replaced topicInfor; otherwise they just
			// repaint it.
			if (adapter == null) {
				adapter = new BlogNewReplaceAdapter(mContext, counts, blogs,
						topicInfor, topic_avatar, mothers, doctors,
						"BlogNewActivity", mListView);
				adapter.setEmptyString("获取数据失败啦");
				mListView.setAdapter(adapter);
			} else {
				// A new adapter is built when isNeedFresh is set, so it takes the replaced
				// topicInfor reference.
				if (isNeedFresh) {
					isNeedFresh = false;
					adapter = new BlogNewReplaceAdapter(mContext, counts, blogs,
							topicInfor, topic_avatar, mothers, doctors,
							"BlogNewActivity", mListView);
					adapter.setEmptyString("获取数据失败啦");
					mListView.setAdapter(adapter);
				} else {
					adapter.setEmptyString("获取数据失败啦");
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case TaskConstant.REMOVE_DATA:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				finish();
				TopicByAuthorActivity.isNeedFresh = true;
				break;
			}
			break;
		}
		// super runs for every task id, after the handling above.
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Only topic-detail and post-list failures are handled here. Both stop the refresh
		// animation and make sure an adapter exists.
		switch (netTask.getId()) {
		case TaskConstant.GET_TOPIC_DETAIL:
			refreshlayout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_BLOG_LIST:
			refreshlayout.refreshFailed();
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_TOPIC_DETAIL:
			refreshlayout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_BLOG_LIST:
			refreshlayout.refreshFailed();
			failed();
			break;
		}
	}

	/**
	 * Creates the adapter only if none exists, so the list can show its empty string. An existing
	 * adapter is left untouched.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new BlogNewReplaceAdapter(mContext, counts, blogs,
					topicInfor, topic_avatar, mothers, doctors,
					"BlogNewActivity", mListView);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Join and remove show a blocking progress dialog, which callAfterDataBack cancels.
		switch (TaskID) {
		case TaskConstant.JOIN_TOPIC:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.REMOVE_DATA:
			XtomProcessDialog.show(mContext, null);
			break;

		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_TOPIC_DETAIL:
			// Runs whether the detail request succeeded or failed, swapping the initial progress
			// bar for the list.
			progressBar.setVisibility(View.GONE);
			refreshlayout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.JOIN_TOPIC:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.REMOVE_DATA:
			XtomProcessDialog.cancel();
			break;
		}
	}
}
