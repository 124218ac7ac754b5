/*
 * Shows one forum post with its paged reply list, and lets the user reply, share, favourite and
 * delete through server tasks. getInfo fetches the post; on success the post is stored in
 * mBlogInfo, and a look-flag request and a topic request follow. A successful look-flag result
 * starts the first reply-list load, whose result creates the BlogInfoAdapter. Each request goes
 * through getDataFromServer, and its result comes back in a callback chosen by task ID; for the
 * reply list and for removal, the task's description string picks the branch. The field fla
 * switches between normal paging and showing a single page jumped to after a reply or another
 * screen's result.
 */
package net.belrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.BlogInfoAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.Reply;
import net.belrirel.model.entity.SendReplyInfo;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.onekeyshare.OnekeyShare;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 帖子详情
 */
public class BlogInfoActivity extends BaseActivity{
	
	private TextView mtitle;
	private Button button_reply,left;
	private ImageButton right;
	private RefreshLoadmoreLayout layout;
	private EditText editText;
	private ListView mListView;
	private ProgressBar progressBar;
	private LinearLayout layout1,layout_reply,layout_editreply;
	/**
	 * blog_id and id come from the launching intent: blog_id names the post in every request, and
	 * id is sent as keyid for the look flag. current_page holds the page number, as a string,
	 * returned after a reply or by another screen.
	 */
	private String blog_id,id,current_page;
	private BlogInfoAdapter mAdapter;
	private ArrayList<Reply> mReplies = new ArrayList<Reply>();
	private InputMethodManager mInputMethodManager;
	private Blog mBlogInfo;
	/**
	 * page counts load-more steps from 0; fla is 0 for normal paging and 1 while a single
	 * jumped-to page is shown; position is echoed back to the caller when the post is deleted.
	 */
	private int page=0,fla=0 ,position;
	/**
	 * Topic details used by the adapter, filled by the GET_TOPIC_DETAIL callback, which may arrive
	 * before or after the adapter exists.
	 */
	TopicInfo info = null;
	private String flag0="0";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The content view is set before super.onCreate, and layout1 is used right after that
		// call, so the view fields must be bound by the time it returns.
		setContentView(R.layout.activity_bloginfo);
		super.onCreate(savedInstanceState);
		// The post body stays hidden until callAfterDataBack shows it for the detail or reply-list
		// task.
		layout1.setVisibility(View.GONE);
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		getInfo();
	}
	
	private void getInfo() {
		// Hides the content until a result arrives. The response is parsed as an MResult of Blog
		// objects, and callBackForServerSuccess uses only the first one.
		hideContentView();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());	
		params.put("blog_id",blog_id);
		RequestInformation information = RequestInformation.GET_BLOG_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("tv_topicname-jsonObject->" + jsonObject);
				return new MResult<Blog>(jsonObject) {
					@Override
					public Blog parse(JSONObject jsonObject) throws DataParseException {
						return new Blog(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * Its result only stores info and passes it to the adapter if one exists; it does not trigger
	 * any further load.
	 */
	public void getTopicInfor(String topic_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());	
		params.put("topic_id",topic_id);
		RequestInformation information = RequestInformation.GET_TOPIC_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("topic-jsonObject->" + jsonObject);
				return new MResult<TopicInfo>(jsonObject) {
					@Override
					public TopicInfo parse(JSONObject jsonObject) throws DataParseException {
						return new TopicInfo(jsonObject);
					}
				};
			}
		});		
	}

	
	@Override
	protected boolean onKeyBack() {
		// 首页不在栈中时先打开首页
		if(!"1".equals("2")){
			  Activity ac=XtomActivityManager.getActivityByClass(BothMainActivity.class);
			  if(ac==null){
			  Intent it = new Intent(mContext,BothMainActivity.class);
			  startActivity(it);
			  }
			 }
		finish();
		return true;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		mtitle=(TextView) findViewById(R.id.text_title);
		left=(Button) findViewById(R.id.button_title_left);
		right=(ImageButton) findViewById(R.id.button_title_right);
		layout=(RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
		mListView=(ListView) findViewById(R.id.listview);
		layout_editreply=(LinearLayout) findViewById(R.id.layout);
		editText=(EditText) findViewById(R.id.edittext);
		button_reply=(Button) findViewById(R.id.button);
		layout1=(LinearLayout) findViewById(R.id.layout_blog);
		layout_reply=(LinearLayout) findViewById(R.id.e_layout2);	}

	@Override
	protected void getExras() {
		blog_id=mIntent.getStringExtra("blog_id");
		position=mIntent.getIntExtra("position", 0);
		id=mIntent.getStringExtra("id");
		// A missing extra falls back to "0". If the adapter already exists, it gets the new value
		// at once; otherwise the value is passed in when the adapter is built.
		flag0=mIntent.getStringExtra("flag0");
		if(flag0==null){
			flag0="0";
  		}
		if(mAdapter!=null){
			mAdapter.setFlag0(flag0);
			mAdapter.notifyDataSetChanged() ;
		}
	}

	@Override
	protected void setListener() {
		mtitle.setText(R.string.bloginfo);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing reads the headline and content from mBlogInfo, so it is ignored until
				// the post has loaded.
				if(mBlogInfo!=null){
				showShare(true, null);
				}
			}
		});
		layout_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the post body, shows the edit row and forces the keyboard up. The send
				// button relies on mBlogInfo, so it only opens after the post has loaded.
				if(mBlogInfo!=null){
				layout1.setVisibility(View.GONE);
				layout_editreply.setVisibility(View.VISIBLE);
				editText.requestFocus();
				mInputMethodManager.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
				}
			}
		});
		
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
					// A pull-to-refresh resets paging. In normal mode it reloads the whole post,
					// which in turn reloads replies from page 0. In jump mode it reloads replies
					// from page 0, and the "刷新" branch then sets fla back to 0.
					page=0;
					if(fla==0){
					getInfo();
					}
					if(fla==1){
						getReplys(page, null, null, "刷新");
					}
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// page is incremented before the request and is not rolled back, even when the
				// server returns an empty page.
				page++;
				getReplys(page, null, null, "加载");
			}
		});
		
		button_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=editText.getText().toString();
				// Spaces are stripped only for the check, so a reply made only of spaces is
				// refused, while the content sent keeps its spaces.
				String value = content.replace(" ", "");
				if(isNull(value)){
					XtomToastUtil.showShortToast(mContext, "抱歉,输入的内容不得为空");
				}else if(isNull(content)){
					XtomToastUtil.showShortToast(mContext, "抱歉,输入的内容不得为空");	
				}else{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", SysCache.getUser().getToken());
					params.put("content", content);
					params.put("blog_id", blog_id);
					// The post's client id goes in as parentid and its own id as reply_id, with
					// keytype "1". The callback then reads the page where the new reply landed.
					params.put("parentid", mBlogInfo.getClient_id());
					params.put("keytype", "1");
					params.put("reply_id", mBlogInfo.getId());
					RequestInformation information = RequestInformation.SAVE_REPLY;
					getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
						    {
				           @Override
				           public Object parse(JSONObject jsonObject) throws DataParseException {
							log_w("reply-->jsonObject"+jsonObject);
				           return new MResult<SendReplyInfo>(jsonObject){

							@Override
							public SendReplyInfo parse(JSONObject json)
									throws DataParseException {
								return new SendReplyInfo(json);
							}};
				           }
					});
				}
			}
		});
		
	}

	
	/**
	 * Both parameters are always passed as true and null by the share button. The title URL, URL
	 * and site URL all point to the same share page, built from the system web root plus blog_id.
	 */
	private void showShare(boolean silent, String platform) {
		 ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(mBlogInfo.getHeadline());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(SysCache.getSysInfo().getSys_web_root()+"links/share/index.php?id="+blog_id);
		
		// text是分享文本，正文最多取前110个字再接上链接
		String content=mBlogInfo.getContent();
		// Example: a 150-character body is cut to its first 110 characters, then the share link is
		// appended; a 90-character body gets the link appended unchanged.
		if(content.length()>110){
			content=content.substring(0, 110);
			oks.setText(content+SysCache.getSysInfo().getSys_web_root()+"links/share/index.php?id="+blog_id);
		}else{
			oks.setText(content+SysCache.getSysInfo().getSys_web_root()+"links/share/index.php?id="+blog_id);
		}
		// 帖子没有图片时使用默认图标
		if(mBlogInfo.getImgurl()!=null){
		oks.setImageUrl(mBlogInfo.getImgurl());
		}else{
		oks.setImageUrl("http://www.share-logo.example/logo.png");
		}
		oks.setImagePath("http://www.share-logo.example/logo.png");
		// url是分享链接
		oks.setUrl(SysCache.getSysInfo().getSys_web_root()+"links/share/index.php?id="+blog_id);

		oks.setComment(mContext
				.getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(SysCache.getSysInfo().getSys_web_root()+"links/share/index.php?id="+blog_id);
		// 使用快捷分享功能
		oks.setSilent(silent);

		// 指定了平台时直接分享到该平台
		if (platform != null) {
			// With a platform given, the share goes straight to that platform instead of showing
			// the chooser.
			oks.setPlatform(platform);
		}
		// 执行图文分享
		oks.show(this);
		
       }

	/**
	 * Adds the post to favourites. The result is handled in callBackForGetDataSuccess under
	 * SAVE_FAVORITE, and a progress dialog covers the request.
	 */
	public void shoucang(){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("token",getUser_2().getToken());
	    params.put("blog_id",blog_id);
	    RequestInformation information = RequestInformation.SAVE_FAVORITE;
	    getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
		    {
           @Override
           public Object parse(JSONObject jsonObject) throws DataParseException {
			return new BaseResult(jsonObject);
           }
           });
}
	
	/**
	 * description is stored on the task and picks the branch in the REMOVE_DATA callback: "删帖"
	 * returns to the caller, "删评论" drops mAdapter.reply from the list, and "删收藏" only shows a
	 * toast.
	 */
	public void remove(String keytype,String keyid,String parentid,String description){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("token",getUser_2().getToken());
	    params.put("keytype",keytype);
	    params.put("keyid",keyid);
	    params.put("parentid",parentid);
	    RequestInformation information = RequestInformation.REMOVE_DATA;
	    getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params,description)
		    {
          @Override
          public Object parse(JSONObject jsonObject) throws DataParseException {
			return new BaseResult(jsonObject);
          }
          });
	}
	
	/**
	 * Marks the post as viewed with keytype "2" and the intent's id. Its success, handled in
	 * callBackForGetDataSuccess, is what starts the first reply-list load.
	 */
	private void saveflag(){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("token",getUser_2().getToken());
	    params.put("keytype","2");
	    params.put("keyid",id);
	    RequestInformation information = RequestInformation.SAVE_LOOKFLAG;
	    getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
		    {
          @Override
          public Object parse(JSONObject jsonObject) throws DataParseException {
			return new BaseResult(jsonObject);
          }
          });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super is called only in that case. For the jump
		// cases, data must carry current_page as "0" or a number that Integer.parseInt accepts.
		if (resultCode == RESULT_OK) {
			if(requestCode==R.id.m_button_3){
				current_page=data.getStringExtra("current_page");
				// Page "0" reloads the whole post; any other page shows just that page of replies
				// and switches to jump mode, which disables load-more.
				if("0".equals(current_page)){
				getInfo();
				}else{
				getReplys(Integer.parseInt(current_page), null, null, "获取指定内容");
				}
				fla=1;
			} else {
				switch (requestCode) {
				case 0:
					// Request 0 passes the stored position back and closes this screen; request 2
					// below passes flag "1" back instead.
					mIntent.putExtra("position", position);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				case 1:
					current_page=data.getStringExtra("current_page");
					if("0".equals(current_page)){
					getInfo();
					}else{
					getReplys(Integer.parseInt(current_page), null, null, "获取指定内容");
					}
					fla=1;
					break;
				case 2:
					mIntent.putExtra("flag", "1");
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		  switch(taskID){
		  case TaskConstant.GET_BLOG_DETAIL:
			  MResult<Blog> mResult=(MResult<Blog>) result;
			  // A null object list counts as a failure: the refresh stops and an error adapter is
			  // set up if none exists yet.
			  if(mResult.getObjects()==null){
				  layout.refreshFailed();
				  failed();
					break;
			  }
			  // Only the first post is used. saveflag and getTopicInfor both start here, and the
			  // reply list follows once saveflag succeeds.
			  if(0!=mResult.getObjects().size()){
			  mBlogInfo=mResult.getObjects().get(0);	
			  if(mAdapter!=null){
			  mAdapter.setInfo(mBlogInfo);	
			  }
			  saveflag();
			  getTopicInfor(mBlogInfo.getTopic_id());
			  }else{
			
		       // An empty list means the post no longer exists. Closing the dialog returns
		       // needrefresh=true so the caller can reload its list.
		       AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			  
			  	View view=LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
			  	builder.setView(view);
			  	TextView information=(TextView) view.findViewById(R.id.e_textview);
			  	information.setText(" 您点击的帖子已经被删除了 !");
			  	builder.setNegativeButton("我知道了",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								mIntent.putExtra("needrefresh", true);
								setResult(RESULT_OK, mIntent);
								finish();
							}
						});
			  
			  builder.create().show();
			  }
			  break;
		  case TaskConstant.GET_REPLY_LIST:
			  MResult<Reply> mResult1= (MResult<Reply>) result;
			  ArrayList<Reply> infors=mResult1.getObjects();
		        if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				fla = 0;
				mReplies.clear();
				mReplies.addAll(infors);
					// Example: with a system page size of 10, a first page of 10 replies leaves
					// load-more on, while 7 replies turns it off.
					if (mReplies.size() >= SysCache.getSysInfo().getSys_pagesize()) {
						layout.setLoadmoreable(true);
					} else {
						layout.setLoadmoreable(false);
					}
				}
				if("加载".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// New replies are appended only in normal mode. In jump mode the loaded page is
				// not merged, and load-more is simply turned off.
				if(fla==0){
					if (infors.size() > 0) {
						mReplies.addAll(infors);
						mAdapter.notifyDataSetChanged();
					} else {
						layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");	
					}
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
				}
				if("获取指定内容".equals(netTask.getDescription())){
					// A jump replaces the list with that single page. If the page is empty, the
					// list stays empty and load-more is turned off.
					mReplies.clear();
				    if(infors.size() > 0){
				    		mReplies.addAll(mResult1.getObjects());	
				    	}else{
					    layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					    }
				}
				// The first successful reply load creates the adapter, using the current
				// mBlogInfo, info, fla and flag0; later loads only refresh it.
				if(mAdapter==null){
					mAdapter=new BlogInfoAdapter(mContext, mBlogInfo, info, mReplies,fla,flag0);
					mAdapter.setEmptyString("抱歉 \n目前没有回复");
					mListView.setAdapter(mAdapter);
					mListView.setSelection(0);
				}else{
					mAdapter.setEmptyString("抱歉 \n目前没有回复");
					mAdapter.notifyDataSetChanged();
				}
				break;
				
		  case TaskConstant.SAVE_REPLY:
			  MResult<SendReplyInfo> mResult2=(MResult<SendReplyInfo>) result;
			    // Only the first returned object is read; its current_page picks the same
			    // "0"-or-jump choice used for activity results.
			    current_page=mResult2.getObjects().get(0).getCurrent_page();
			    editText.setText("");
			    mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				if("0".equals(current_page)){
				getInfo();
				}else{
				getReplys(Integer.parseInt(current_page), null, null, "获取指定内容");
				fla=1;
				}
			  break;
		  case TaskConstant.REMOVE_DATA:
			  
              if("删帖".equals(netTask.getDescription())){
			  switch (result.getStatus()) {
				case ServiceConstant.STATUS_SUCCESS:
					mIntent.putExtra("position", position);
					mIntent.putExtra("needrefresh", true);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
					break;
			  }
              }else if("删评论".equals(netTask.getDescription())){
            	  // mAdapter.reply is the reply that was chosen for deletion, so the adapter must
            	  // exist and must have set it before this request is sent.
            	  mReplies.remove(mAdapter.reply);
            	  mAdapter.notifyDataSetChanged();
              }else if("删收藏".equals(netTask.getDescription())){
				XtomToastUtil.showShortToast(mContext, "已取消收藏!");
			  }
			  break;
		  case TaskConstant.GET_TOPIC_DETAIL:
			  MResult<TopicInfo> base1= (MResult<TopicInfo>) result;
			  log_w("topic-back->"+base1.getObjects());
			  // A null list leaves info as it was. A list that exists must hold at least one
			  // entry, because get(0) is read directly.
			  if(base1.getObjects()!=null){
			  info=base1.getObjects().get(0);
			  }
			  if(info!=null && mAdapter!=null){
			  mAdapter.setTopic(info);
			  }
			  break;
		  default:
			  break;
		  }
	}
	/**
	 * Builds an adapter whose empty text reports the failure, but only when no adapter exists yet.
	 * An already filled list is kept as it is.
	 */
	private void failed() {
		if (mAdapter == null) {
			layout1.setVisibility(View.GONE);
			mAdapter=new BlogInfoAdapter(mContext, mBlogInfo, info, mReplies,fla,flag0);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	
	}

	/**
	 * current_page is sent as a decimal string. description travels on the task and picks the
	 * "刷新", "加载" or "获取指定内容" branch in the callback.
	 */
	private void getReplys(int current_page, String index_name, String index_value, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("blog_id", blog_id);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_REPLY_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Reply>(jsonObject) {
					@Override
					public Reply parse(JSONObject jsonObject) throws DataParseException {
						return new Reply(jsonObject);
					}
				};
			}
		});
	}


	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
			case TaskConstant.SAVE_FAVORITE:
				BaseResult base2= (BaseResult)result;
				switch (base2.getStatus()) {
				case ServiceConstant.STATUS_FAILED:
					// Error code 108 gets a fixed duplicate-favourite message; any other failure
					// shows the server's own message.
					if(base2.getError_code()==108){
						XtomToastUtil.showShortToast(mContext, "已收藏过,请勿重复收藏!");
					}else{
						XtomToastUtil.showShortToast(mContext, base2.getMsg());
					}
					break;
				case ServiceConstant.STATUS_SUCCESS:
					XtomToastUtil.showShortToast(mContext, "已收藏!");
					break;
				}
				break;
			case TaskConstant.SAVE_LOOKFLAG:
				BaseResult base1= (BaseResult)result;
				switch(base1.getStatus()){
				case ServiceConstant.STATUS_FAILED:
					XtomToastUtil.showShortToast(mContext, base1.getMsg());
			    break;
				case ServiceConstant.STATUS_SUCCESS:
					// A successful look flag loads the first reply page as a refresh, which also
					// creates the adapter on the first load.
					getReplys(0, null, null, "刷新");
				break;
				}
				break;
			default:
				break;
		}
		super.callBackForGetDataSuccess(taskID, result);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		// Without a network, the detail and reply-list tasks end the same way as a server failure:
		// the refresh stops and an error adapter is set up if none exists.
		switch (task.getId()) {
			case TaskConstant.GET_BLOG_DETAIL:
				layout.refreshFailed();
				failed();
				break;
			case TaskConstant.GET_REPLY_LIST:// 获取评论列表
				layout.refreshFailed();
				failed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
			case TaskConstant.GET_BLOG_DETAIL:
				layout.refreshFailed();
				failed();
				break;
			case TaskConstant.GET_REPLY_LIST:// 获取评论列表
				layout.refreshFailed();
				failed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Write tasks show a blocking progress dialog, which callAfterDataBack cancels for the
		// same task IDs; loads use the in-layout progress bar instead.
		switch (taskID) {
			case TaskConstant.SAVE_REPLY:
				XtomProcessDialog.show(mContext, null);
				break;
			case TaskConstant.SAVE_FAVORITE:
				XtomProcessDialog.show(mContext, null);
				break;
			case TaskConstant.SAVE_GOOD:
				XtomProcessDialog.show(mContext, null);
				break;
			case TaskConstant.REMOVE_DATA:
				XtomProcessDialog.show(mContext, null);
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
			case TaskConstant.GET_BLOG_DETAIL:
				// The detail and reply-list tasks swap the progress bar for the content whether
				// they succeed or fail, and they also show layout1 again after it was hidden for
				// replying.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.VISIBLE);
				break;
			case TaskConstant.GET_REPLY_LIST:// 获取评论列表
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.VISIBLE);
				break;
			case TaskConstant.SAVE_REPLY:
				XtomProcessDialog.cancel();
				break;
			case TaskConstant.SAVE_FAVORITE:
				XtomProcessDialog.cancel();
				break;
			case TaskConstant.SAVE_GOOD:
				XtomProcessDialog.cancel();
				break;
			case TaskConstant.REMOVE_DATA:
				XtomProcessDialog.cancel();
				break;
			default:
				break;
		}
	}
}
