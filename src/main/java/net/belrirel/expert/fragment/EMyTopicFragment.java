/*
 * Shows one topic, identified by the topic_id argument, as a header with avatar, title, circle and
 * counts, above a paged list of posts that three tabs switch between. A tab click, pull-to-refresh
 * or load-more sends a request through getDataFromServer. The result comes back by task id to the
 * callBackFor… methods, which replace or append to the single blogs list depending on the task
 * description, 刷新 or 加载. The flag fields record which list request went out last, and the
 * refresh/load-more listener reads them to repeat that list, paging with one counter per list. Two
 * static booleans, set in onCreate, make onResume reload the topic and the first list.
 */
package net.belrirel.expert.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.SendBlogActivity;
import net.belrirel.TopicInfoActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.EBlogShowAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专家模式链接--专题列表
 * 
 */

public class EMyTopicFragment extends EBaseFragment implements View.OnClickListener {
	/**
	 * Inflated in findView and added as the list header, so the topic details, the three tab
	 * buttons and the post button scroll with the posts.
	 */
	private View headView;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout refershLayout;
	private XtomListView mListView;
	/**
	 * The only row list, shared by all three tabs: a 刷新 result clears and refills it, and a 加载
	 * result appends to it.
	 */
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	private EBlogShowAdapter Eblogadapter;
	/**
	 * Each of getBlogs, getBlogs1 and getBlogs2 sets exactly one of these three and clears the
	 * other two. Before any of them runs, all three are false, so a pull-to-refresh would reload
	 * only the topic details.
	 */
	private boolean flag = false;
	private boolean flag1 = false;
	private boolean flag2 = false;

	/**
	 * Static, so every instance of this fragment shares them; onCreate sets both to true.
	 */
	public static boolean isNeedFresh = false;
	/**
	 * Cleared only when a list result arrives while an adapter already exists; that result then
	 * builds a fresh adapter instead of notifying the old one.
	 */
	public static boolean isBlogNeedRefersh = false;
	private TextView tv_nickname, tv_hospital, tv_mom_num, tv_note_number;
	private LinearLayout e_layout1, e_layout2, e_layout3,btn_post;
	private ImageView e_avatar;
	private TextView e_tv1, e_tv2, e_tv3, tv_title;
	private Activity activity;
	/**
	 * These three come from the fragment arguments; topic_avatar may be replaced later by the
	 * topic's first image when the argument is empty.
	 */
	private String topic_id;
	private String topic_name;
	private String topic_avatar;

	private TopicInfo topicInfor;
	/**
	 * Last page requested for each list, starting at 0: count for getBlogs, count1 for getBlogs1,
	 * count2 for the third list.
	 */
	private int count;
	private int count1, count2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		// A key missing from the arguments leaves the matching field null; topic_id is then sent
		// as null in every request.
		topic_id = getArguments().getString("topic_id");
		topic_name = getArguments().getString("topic_name");
		topic_avatar = getArguments().getString("topic_avatar");
		setContentView(R.layout.e_fragment_mytopic);
		super.onCreate(savedInstanceState);
		this.isNeedFresh = true;
		this.isBlogNeedRefersh = true;

	}

	public TopicInfo getTopic() {

		return topicInfor;
	}

	@SuppressLint("NewApi")
	public void onResume() {
		// The detail request and the list request go out together, and their results are handled
		// independently by task id.
		if (isNeedFresh) {
			getTopicInfor("刷新");
		}
		if (isBlogNeedRefersh) {
			getBlogs("刷新", 0);
			// getBlogs always loads the first list, so only the first tab is highlighted here; the
			// other two tabs' backgrounds are left as they were.
			e_tv1.setBackgroundResource(R.drawable.e_firstpage_left_p);
			e_tv1.setTextColor(getResources().getColor(R.color.white));

		}
		super.onResume();
	}

	/**
	 * 专题详细
	 */
	public void getTopicInfor(String tip) {

		// The result arrives in callBackForServerSuccess under TaskConstant.GET_TOPIC_DETAIL and
		// is shown by init.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser().getToken());
		params.put("topic_id", topic_id);

		RequestInformation information = RequestInformation.GET_TOPIC_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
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

	/*
	 * 最后回复
	 */
	public void getBlogs(String tip, int current_page) {
		// The flags are set before the request goes out, so a later pull or load-more repeats this
		// list even if this response fails. Compared with getBlogs1 it sends ordertype 3 instead
		// of 1; compared with getBlogs2 it sends keytype 4 instead of 6.
		this.flag = true;
		this.flag1 = false;
		this.flag2 = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "4");
		params.put("keyid", topic_id);
		params.put("current_page", String.valueOf(current_page));
		params.put("ordertype", "3");

		RequestInformation information = RequestInformation.GET_BLOG_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, tip) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("最近回复-->" + information.getUrlPath());
				// MResult receives a per-item parser that builds one Blog from each JSON object it
				// hands over.
				return new MResult<Blog>(jsonObject) {
					@Override
					public Blog parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("最近回复-->" + jsonObject);
						return new Blog(jsonObject);
					}

				};
			}
		});
	}

	/**
	 * Same request as getBlogs apart from ordertype 1 and GET_BLOG_LIST1; its results and failures
	 * are routed under TaskConstant.GET_BLOG_LIST1.
	 */
	public void getBlogs1(String tip, int current_page) {
		this.flag = false;
		this.flag1 = true;
		this.flag2 = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "4");
		params.put("keyid", topic_id);
		params.put("current_page", String.valueOf(current_page));
		params.put("ordertype", "1");

		RequestInformation information = RequestInformation.GET_BLOG_LIST1;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, tip) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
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

	/*
	 * 精华
	 */
	public void getBlogs2(String tip, int current_page) {
		// Uses keytype 6 where the other two use 4, and the GET_BLOG_LIST2 request.
		this.flag = false;
		this.flag1 = false;
		this.flag2 = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "6");
		params.put("keyid", topic_id);
		params.put("current_page", String.valueOf(current_page));
		params.put("ordertype", "3");

		RequestInformation information = RequestInformation.GET_BLOG_LIST2;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, tip) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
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
	protected void findView() {
		// tv_title is looked up in rootView; every other widget comes from this header.
		headView = LayoutInflater.from(activity).inflate(
				R.layout.e_fragment_mytopic_title, null);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		e_avatar = (ImageView) headView.findViewById(R.id.e_avator);
		tv_nickname = (TextView) headView.findViewById(R.id.tv_nickname);
		tv_hospital = (TextView) headView.findViewById(R.id.tv_hospital);
		tv_mom_num = (TextView) headView.findViewById(R.id.tv_mom_num);

		tv_note_number = (TextView) headView.findViewById(R.id.tv_note_number);
		e_layout1 = (LinearLayout) headView.findViewById(R.id.e_layout1);
		e_layout2 = (LinearLayout) headView.findViewById(R.id.e_layout2);
		e_layout3 = (LinearLayout) headView.findViewById(R.id.e_layout3);
		e_tv1 = (TextView) headView.findViewById(R.id.e_tv1);
		e_tv2 = (TextView) headView.findViewById(R.id.e_tv2);
		e_tv3 = (TextView) headView.findViewById(R.id.e_tv3);

		btn_post = (LinearLayout) headView.findViewById(R.id.btn_post);
		refershLayout = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
		// The header is added here, before any adapter is set on the list; the adapter is attached
		// only when the first list result arrives.
		mListView.addHeaderView(headView);

	}

	@Override
	protected void setListener() {
		e_layout1.setOnClickListener(this);
		e_layout2.setOnClickListener(this);
		e_layout3.setOnClickListener(this);

		tv_title.setText("专题");
		btn_post.setOnClickListener(this);
		// Tapping the avatar opens the topic's detail screen, passing the same topic_id.
		e_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, TopicInfoActivity.class);
				intent.putExtra("topic_id", topic_id);
				activity.startActivity(intent);
			}
		});
		refershLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			// The page counters are the fragment's, so a failed load-more can step its own back;
			// only a pull-to-refresh starts them again, a tab click leaves them. Every load-more
			// asks for the next page of the list currently selected by the flags.

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// All three counters restart together, but only the list whose flag is set is
				// fetched again, from page 0, along with the topic details.
				count = count1 = count2 = 0;
				getTopicInfor("刷新");
				log_w("flag->" + flag + "flag1->" + flag1 + "flag2->" + flag2);
				if (flag) {
					getBlogs("刷新", 0);// 最后回复
				}
				if (flag1) {
					getBlogs1("刷新", 0);// 最新发表
				}
				if (flag2) {
					getBlogs2("刷新", 0);// 精华内容
				}
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Example: after a refresh count is 0, so the first load-more raises it to 1 and
				// asks for page 1, the next for page 2.
				if (flag) {
					count++;
					getBlogs("加载", count);// 最后回复
				}
				if (flag1) {
					count1++;
					getBlogs1("加载", count1);// 最新发表
				}
				if (flag2) {
					count2++;
					getBlogs2("加载", count2);// 精华内容
				}
			}

		});

	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		// Failures of the topic-detail task match no case and are ignored.
		switch (netTask.getId()) {
		case TaskConstant.GET_BLOG_LIST:
		case TaskConstant.GET_BLOG_LIST1:
		case 246:
			// The description decides which half of the layout's pending state is ended, so the
			// spinner of the matching gesture stops.
			if ("刷新".equals(netTask.getDescription())) {
				refershLayout.refreshFailed();
			}
			if ("加载".equals(netTask.getDescription())) {
				refershLayout.loadmoreFailed();
				// Example: count is 2 and a load-more raises it to 3. That request fails, so count
				// drops back to 2 and the next load-more asks for page 3 again. Any id here other
				// than the two named constants steps count2 back.
				if (netTask.getId() == TaskConstant.GET_BLOG_LIST) {
					count--;
				} else if (netTask.getId() == TaskConstant.GET_BLOG_LIST1) {
					count1--;
				} else {
					count2--;
				}
			}
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int failedType, XtomNetTask netTask) {
		super.callBackForGetDataFailed(failedType, netTask);
		// Passing null is safe because callBackForServerFailed reads only the task, never the
		// result.
		callBackForServerFailed(netTask, null);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		super.noNetWork(task);
		// With no network, the list gesture's refresh or load-more ends the same way as after a
		// server failure.
		callBackForServerFailed(task, null);
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {

		case TaskConstant.GET_TOPIC_DETAIL:
			// Only the first object of the detail result is used as the topic.
			MResult<TopicInfo> base1 = (MResult<TopicInfo>) result;
			if (topicInfor != null) {
				topicInfor = null;
			}
			topicInfor = base1.getObjects().get(0);
			// An avatar passed in the arguments wins; otherwise the big URL of the topic's first
			// image is used, and with no images topic_avatar stays empty.
			if (isNull(topic_avatar)) {
				ArrayList<MImage> imgs = topicInfor.getImglist();
				if (imgs != null && imgs.size() > 0) {
					topic_avatar = imgs.get(0).getImgurlbig();
				}
			}
			init(topicInfor);
			break;
		case TaskConstant.GET_BLOG_LIST:// 最后回复
			MResult<Blog> mResult = (MResult<Blog>) result;
			ArrayList<Blog> infors = mResult.getObjects();
			// Example: with a system page size of 10, a first page of 10 rows enables load-more,
			// while 7 rows disables it because there can be no next page.
			if ("刷新".equals(netTask.getDescription())) {
				refershLayout.refreshSuccess();
				blogs.clear();
				blogs.addAll(infors);
				if (blogs.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					refershLayout.setLoadmoreable(true);
				} else {
					refershLayout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription())) {
				refershLayout.loadmoreSuccess();
				// An empty page means the end of the list: load-more is switched off and a short
				// toast is shown instead of adding rows.
				if (infors.size() > 0) {
					blogs.addAll(infors);
					Eblogadapter.notifyDataSetChanged();
				} else {
					refershLayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}

			// The first list result of this fragment creates the adapter; an empty list then shows
			// the failure text.
			if (Eblogadapter == null) {
				log_w("blogs-->" + blogs.size());
				Eblogadapter = new EBlogShowAdapter(this, blogs,mListView);
				Eblogadapter.setEmptyString("获取数据失败啦");
				mListView.setAdapter(Eblogadapter);
			} else {

				// isBlogNeedRefersh is still true from onCreate or from an outside change, so the
				// adapter is rebuilt once and the flag consumed. Later results only notify the
				// existing adapter.
				if (isBlogNeedRefersh) {
					isBlogNeedRefersh = false;
					Eblogadapter = new EBlogShowAdapter(this, blogs, mListView);
					Eblogadapter.setEmptyString("获取数据失败啦");
					mListView.setAdapter(Eblogadapter);
				} else {
					Eblogadapter.setEmptyString("没有可读的数据哦");
					Eblogadapter.notifyDataSetChanged();
				}
			}

			// Stores which list was loaded last in a static field of the adapter class: "0" here,
			// "1" and "2" in the other two cases.
			EBlogShowAdapter.flag = "0";

			break;

		// Same replace, append and adapter steps as the case above, for the list fetched by
		// getBlogs1.
		case TaskConstant.GET_BLOG_LIST1:// 最新发布
			MResult<Blog> mResult1 = (MResult<Blog>) result;
			log_w("blogs-->result" + mResult1.getObjects());
			ArrayList<Blog> infors1 = mResult1.getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				refershLayout.refreshSuccess();
				blogs.clear();
				log_w("blogs-->info" + infors1.size());
				blogs.addAll(infors1);
				if (blogs.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					refershLayout.setLoadmoreable(true);
				} else {
					refershLayout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription())) {
				refershLayout.loadmoreSuccess();

				if (infors1.size() > 0) {
					blogs.addAll(infors1);
					Eblogadapter.notifyDataSetChanged();
				} else {
					refershLayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}

			if (Eblogadapter == null) {
				Eblogadapter = new EBlogShowAdapter(this, blogs,mListView);
				Eblogadapter.setEmptyString("获取数据失败啦");
				mListView.setAdapter(Eblogadapter);
			} else {
				if (isBlogNeedRefersh) {
					isBlogNeedRefersh = false;
					Eblogadapter = new EBlogShowAdapter(this, blogs,mListView);
					Eblogadapter.setEmptyString("获取数据失败啦");
					mListView.setAdapter(Eblogadapter);
				} else {
					Eblogadapter.setEmptyString("没有可读的数据哦");
					Eblogadapter.notifyDataSetChanged();
				}
			}

			EBlogShowAdapter.flag = "1";

			break;
		// Handles a third list the same way, except that its empty text stays the failure message
		// when the adapter is reused.
		case 246:// 精华
			log_w("onClick-->精华内容请求成功");
			MResult<Blog> mResult2 = (MResult<Blog>) result;
			log_w("blogs-->result" + mResult2.getObjects());
			ArrayList<Blog> infors2 = mResult2.getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				refershLayout.refreshSuccess();
				blogs.clear();
				log_w("blogs-->info" + infors2.size());
				blogs.addAll(infors2);
				if (blogs.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					refershLayout.setLoadmoreable(true);
				} else {
					refershLayout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription())) {
				refershLayout.loadmoreSuccess();

				if (infors2.size() > 0) {
					blogs.addAll(infors2);
					Eblogadapter.notifyDataSetChanged();
				} else {
					refershLayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}

			if (Eblogadapter == null) {
				log_w("blogs-->" + blogs.size());
				Eblogadapter = new EBlogShowAdapter(this, blogs,mListView);
				Eblogadapter.setEmptyString("获取数据失败啦");
				mListView.setAdapter(Eblogadapter);
			} else {
				if (isBlogNeedRefersh) {
					isBlogNeedRefersh = false;
					Eblogadapter = new EBlogShowAdapter(this, blogs,mListView);
					Eblogadapter.setEmptyString("获取数据失败啦");
					mListView.setAdapter(Eblogadapter);
				} else {
					Eblogadapter.setEmptyString("获取数据失败啦");
					Eblogadapter.notifyDataSetChanged();
				}
			}
			EBlogShowAdapter.flag = "2";

			break;
		}

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// For the topic-detail task and the three list ids, undoes what a tab click does: the list
		// reappears and the progress bar is hidden.
		switch (netTask.getId()) {
		case TaskConstant.GET_TOPIC_DETAIL:
			refershLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case TaskConstant.GET_BLOG_LIST:
			refershLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case TaskConstant.GET_BLOG_LIST1:
			refershLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 246:
			refershLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// Each tab highlights itself, greys the other two and logs an analytics event. It then
		// reloads its own list from page 0 and hides the list behind the progress bar until
		// callAfterDataBack shows it again.
		switch (v.getId()) {

		case R.id.e_layout1:
			log_w("onClick-->点击最后回复");
			e_tv1.setBackgroundResource(R.drawable.e_firstpage_left_p);
			e_tv2.setBackgroundResource(R.drawable.e_firstpage_middle);
			e_tv3.setBackgroundResource(R.drawable.e_firstpage_right);

			e_tv1.setTextColor(getResources().getColor(R.color.white));
			e_tv2.setTextColor(getResources().getColor(R.color.shenhui));
			e_tv3.setTextColor(getResources().getColor(R.color.shenhui));
			MobclickAgent.onEvent(activity, "LastReply");

			// A tab click requests page 0 but leaves the page counters as they are.
			getBlogs("刷新", 0);
			refershLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			break;
		case R.id.e_layout2:
			log_w("onClick-->点击最近发表");
			e_tv1.setBackgroundResource(R.drawable.e_firstpage_left);
			e_tv2.setBackgroundResource(R.drawable.e_firstpage_middle_p);
			e_tv3.setBackgroundResource(R.drawable.e_firstpage_right);
			e_tv1.setTextColor(getResources().getColor(R.color.shenhui));
			e_tv2.setTextColor(getResources().getColor(R.color.white));
			e_tv3.setTextColor(getResources().getColor(R.color.shenhui));
			MobclickAgent.onEvent(activity, "LastPublish");
			getBlogs1("刷新", 0);
			refershLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.e_layout3:
			log_w("onClick-->点击精华内容");

			e_tv1.setBackgroundResource(R.drawable.e_firstpage_left);
			e_tv2.setBackgroundResource(R.drawable.e_firstpage_middle);
			e_tv3.setBackgroundResource(R.drawable.e_firstpage_right_p);
			e_tv1.setTextColor(getResources().getColor(R.color.shenhui));
			e_tv2.setTextColor(getResources().getColor(R.color.shenhui));
			e_tv3.setTextColor(getResources().getColor(R.color.white));
			MobclickAgent.onEvent(activity, "JinghuaTopic");
			getBlogs2("刷新", 0);
			refershLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_post:// 发帖子

			// The post screen gets the topic_id so a new post is made under this topic.
			Intent intent = new Intent(activity, SendBlogActivity.class);
			log_w("topic_id" + topic_id);
			intent.putExtra("topic_id", topic_id);
			activity.startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void init(TopicInfo topic) {
		// 加载头像
		String url = topic_avatar;
		log_w("url--->" + url);
		// If topic_avatar is not a valid URL, the URL constructor throws and the launcher icon is
		// set as the avatar background instead.
		try {
			URL avatorurl = new URL(url);
			imageWorker.loadImage(new XtomImageTask(e_avatar, avatorurl,
					activity));
		} catch (MalformedURLException e1) {
			e_avatar.setBackgroundResource(R.drawable.ic_launcher);
		}

		topic.getClient_infor();
		// Header texts come straight from the topic: title, circle name, the post count inside
		// "共…贴" and the mother count after "妈咪".
		tv_nickname.setText(topic.getTitle());
		tv_hospital.setText(topic.getCircle());// 圈圈
		tv_note_number.setText("共" + topic.getBlogcount() + "贴");
		tv_mom_num.setText("妈咪  " + topic.getMothercount());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
