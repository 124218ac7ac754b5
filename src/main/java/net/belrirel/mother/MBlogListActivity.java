/*
 * Lists the posts of one topic, whose id comes from the intent, and lets the user join the topic
 * or open the post composer. Two requests feed the screen: GET_TOPIC_DETAIL fills topicInfo and
 * GET_BLOG_LIST fills blogs. The adapter needs both, so whichever response arrives second attaches
 * it to the list view. Refresh and load-more use a page counter and description tags, as in paging
 * lists. Posting is allowed only when jointype is "2"; jointype "4" leads to a join dialog, and a
 * successful join sets jointype to "2" or "1" depending on checkflag.
 */
package net.belrirel.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.SendBlogActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.adapter.MBlogListAdapter;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MBlogListActivity extends BaseActivity {
	
	private String topic_id ;
	private ProgressBar progressBar ;
	private Button btn_left , btn_right ;
	private TextView tv_title ;
	private XtomListView lv ;
	private RefreshLoadmoreLayout layout ;
	private MBlogListAdapter adapter ;
	/**
	 * Shared with the adapter by reference and changed in place by the list callbacks.
	 */
	private ArrayList<Blog> blogs = new ArrayList<Blog>() ;
	private TopicInfo topicInfo ;
	/**
	 * isDoc and hospital are passed through to the adapter; hospital is read from the intent only
	 * when isDoc is "2" and otherwise stays null.
	 */
	private String isDoc ;
	private String hospital ;
	/**
	 * Zero-based index of the page of posts most recently requested.
	 */
	private int count = 0 ;
	
	public static boolean isNeedFresh = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_bloglist) ;
		super.onCreate(savedInstanceState) ;
		isNeedFresh = true ;
		
		getTopicInfor() ;
		// Topic details and the first page of posts are requested at the same time, and their
		// responses can arrive in either order; the list is shown once both are in.
		getInfo("0", "刷新") ;
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout) ;
		lv = (XtomListView) findViewById(R.id.listview) ;
		progressBar = (ProgressBar) findViewById(R.id.progressbar) ;
		btn_left = (Button) findViewById(R.id.button_title_left) ;
		btn_right = (Button) findViewById(R.id.button_title_right) ;
		tv_title = (TextView) findViewById(R.id.text_title) ;
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			// The page counter lives in the activity, so the post-success reload in
			// onActivityResult resets it when it requests page 0.
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refetches the topic as well as page 0, so the join state and details shown with
				// the list are current.
				count = 0 ;
				getTopicInfor() ;
				getInfo("0", "刷新") ;
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				count++ ;
				// Pages after the first go only to the post list; topic details are not requested
				// again.
				getInfo(String.valueOf(count), "加载") ;
			}
		});
		
		btn_left.setText("专题") ;
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});
		
		tv_title.setText("帖子列表") ;
		
		btn_right.setText("发帖") ;
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//未加入专题时先提示加入
				if("4".equals(topicInfo.getJointype())){
					showDialog() ;
				}
				if("2".equals(topicInfo.getJointype())){
					MobclickAgent.onEvent(mContext, "topic_sendblog");//统计发帖次数
					Intent intent = new Intent(mContext , SendBlogActivity.class) ;
					intent.putExtra("topic_id", topicInfo.getId());
					// Request code 1 matches the case in onActivityResult, which reloads the list
					// when the composer returns RESULT_OK.
					mContext.startActivityForResult(intent, 1) ;
				}
			}
		});
	}
	
	/**
	 * The positive button sends the join request; the negative button only dismisses the dialog.
	 */
	private void showDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext) ;
		dialog.setTitle("加入专题才能发帖哦") ;
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				joinTopic() ;
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss() ;
			}
		});
		dialog.create().show() ;
	}
	
	public void getTopicInfor(){
		// The response is parsed as a list of TopicInfo, and the success handler keeps only the
		// first element.
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken()) ;
		params.put("topic_id", topic_id) ;
		RequestInformation info = RequestInformation.GET_TOPIC_DETAIL ;
		getDataFromServer(new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("TopicInfo--》"+jsonObject) ;
				return new MResult<TopicInfo>(jsonObject) {
					@Override
					public TopicInfo parse(JSONObject jsonObject) throws DataParseException {
						return new TopicInfo(jsonObject) ;
					}
				};
			}
		});
	}
	
	private void getInfo(String current_page  , String des){
		// keytype "4" with keyid set to topic_id and ordertype "3" are sent as fixed values; des
		// is the refresh or load tag that the callbacks read back.
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "4") ;
		params.put("keyid" , topic_id) ;
		params.put("current_page", current_page) ;
		params.put("ordertype", "3") ;
		RequestInformation blogInfo = RequestInformation.GET_BLOG_LIST ;
		getDataFromServer(new XtomNetTask(blogInfo.getTaskID(), blogInfo.getUrlPath(), params, des) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Blog>(jsonObject) {
					@Override
					public Blog parse(JSONObject jsonObject) throws DataParseException {
						return new Blog(jsonObject) ;
					}
				};
			}
		});
	}
	
	public void joinTopic(){
		MobclickAgent.onEvent(mContext, "topic_join");
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken()) ;
		params.put("topic_id", topic_id) ;
		RequestInformation info = RequestInformation.JOIN_TOPIC ;
		getDataFromServer(new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// A plain BaseResult is enough here, since the handler reads only the status,
				// error code and message.
				return new BaseResult(jsonObject) ;
			}
		});
	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id") ;
		isDoc = mIntent.getStringExtra("isDoc") ;
		if("2".equals(isDoc)){
			hospital = mIntent.getStringExtra("hospital") ;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL:
			MResult<TopicInfo> base = (MResult<TopicInfo>) result ;
			if(topicInfo != null){
				topicInfo = null ;
			}
			// Replaces any topic from an earlier request with the first returned object.
			topicInfo = base.getObjects().get(0) ;
			// If the posts arrived first, the adapter already exists but is not attached; giving
			// it the topic and attaching it here completes the screen. A later refresh attaches it
			// again with the new topic.
			if(adapter != null){
				adapter.setTopicInfo(topicInfo) ;
				lv.setAdapter(adapter) ;
			}
			break ;
		case TaskConstant.GET_BLOG_LIST://帖子列表
			MResult<Blog> base1 = (MResult<Blog>) result ;
			ArrayList<Blog> blog = base1.getObjects() ;
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess() ;
				blogs.clear() ;
				blogs.addAll(blog) ;
				// Load-more is enabled only for a full page: with a page size of 10, ten posts
				// turn it on and fewer turn it off.
				if(blog.size() >= SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true) ;
				}else {
					layout.setLoadmoreable(false) ;
				}
			}
			if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess() ;
				if(blog.size() > 0){
					blogs.addAll(blog) ;
				}else {
					// An empty page ends paging without any message.
					layout.setLoadmoreable(false) ;
				}
			}
			if(adapter == null){
				adapter = new MBlogListAdapter(mContext, blogs , lv, topicInfo, hospital , isDoc) ;
				adapter.setEmptyString("暂无数据") ;
				// Until the topic arrives, the adapter is built but not attached; the topic-detail
				// case attaches it.
				if(topicInfo != null)
					lv.setAdapter(adapter) ;
			}else {
				adapter.setEmptyString("暂无数据") ;
				adapter.notifyDataSetChanged() ;
			}
			break ;
		case TaskConstant.JOIN_TOPIC://加入专题
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// Only error code 405 gets its own message; any other failure code shows nothing.
				if(result.getError_code() == 405){
					XtomToastUtil.showShortToast(mContext, "专题成员数量达到上限!请到其他专题吧");
				}
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg()+",您可以开始发帖啦");
				// A topic with checkflag "0" is joined at once, so jointype becomes "2" and
				// posting is allowed. Otherwise jointype becomes "1", which leaves the post button
				// inactive.
				if("0".equals(topicInfo.getCheckflag())){//不需要验证的专题
					topicInfo.setJointype("2") ;
					adapter.setRefersh("1") ;
				}else {
					topicInfo.setJointype("1") ;
				}
				break;
			}
			break ;
		case TaskConstant.QUIT_TOPIC://退出专题
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Setting jointype back to "4" makes the post button ask the user to join again.
				topicInfo.setJointype("4") ;
				adapter.setRefersh("0") ;
				break;
			}
			break ;
		}
		
	}

	/**
	 * Failed join or quit results are passed to the success handler with a null task; those two
	 * cases never read netTask, so null does not reach any use.
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A refused join or quit (status 0) is handled by its case above
		if(taskID == TaskConstant.JOIN_TOPIC || taskID == TaskConstant.QUIT_TOPIC)
			callBackForServerSuccess(taskID, null, result) ;
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_BLOG_LIST:
			// Replaces the initial progress bar with the list once the post-list request comes
			// back.
			progressBar.setVisibility(View.GONE) ;
			layout.setVisibility(View.VISIBLE) ;
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Only a RESULT_OK return triggers the reload; a cancelled composer leaves the list as it
		// is.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1://发帖成功，刷新列表
				count = 0 ;
				getTopicInfor() ;
				getInfo("0", "刷新") ;
				break;
			}
		}
	}

}
