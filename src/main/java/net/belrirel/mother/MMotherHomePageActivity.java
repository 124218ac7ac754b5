/*
 * Shows a mother's profile page: her profile, her signed doctors, the topics she created and
 * joined, and her blogs. getInfo loads the profile and the reply comes back to
 * callBackForServerSuccess. That callback switches on the task id, fills the views and may start
 * further requests. Topics load beside the profile when keytype is "1", or after it when keytype
 * is "2", because only then is mother_id known. Blogs load only after a non-empty created-topic
 * list. The owner can change the cover by camera or album: the picture is cropped, shown,
 * uploaded, and its URL is then saved as the background.
 */
package net.belrirel.mother;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.BlogByAuthorActivity;
import net.belrirel.ContactsActivity;
import net.belrirel.HealthRecordsActivity;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.ReportActivity;
import net.belrirel.TopicByAuthorActivity;
import net.belrirel.adapter.BlogAdapter;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.adapter.MSignDoctorAdapter;
import net.belrirel.mother.adapter.TopicMomAdapter;
import net.belrirel.mother.model.entity.ImageInfo;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.mother.model.entity.MSignDoctorInfo;
import net.belrirel.util.XListViewUtil;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * Also serves as the click handler for every view registered in setListener, dispatching on the
 * view id in onClick.
 */
public class MMotherHomePageActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout layout_notice, layout_fans, layout_baby,
			layout_createtopic, layout_joinTopic, layout_blog,
			layout_fengmian;
	private TextView tv_notice, tv_fans, tv_baby, tv_mom_name, tv_distance,
			tv_totalblog,tv_totaltopic;
	private ImageView iv_icon, iv_vip,iv_fengmian;
	private Button btn_msg, btn_notice;
	private RelativeLayout rl_health,rl_joinTopic, rl_blog;
	private XtomListView lv_blog, lv_createtopic,lv_jointopic,lv_doc;

	private LinearLayout layout_signdoc;

	private TextView title;
	private Button left, right;
	private String url;
	private String mobile;
	private String sectiontype;
	private String nickname;

	private String guanzhu;
	private String fans;
	private String age;
	private String district;

	private ArrayList<Topic> create_topics;
	private TopicMomAdapter adapter_create, adapter_join;
	private ArrayList<MSignDoctorInfo> docs;
	private MSignDoctorAdapter adapter_doc;
	private ArrayList<Blog> blogs;
	/**
	 * flag is the follow state, 0 for not following and 1 for following, set by init and by follow
	 * results. flag1 gates the health record: 0 shows a toast instead of opening it.
	 */
	private int flag, flag1;
	private String friendflag;
	private BlogAdapter adapter_blog;
	private String topic_id;
	private ArrayList<Topic> join_topics;

	private String avatar;

	/**
	 * Set in getExras by comparing client_id with the cached user's id or mobile. It picks the
	 * "more" menu, hides the message and follow buttons, and allows changing the cover.
	 */
	private boolean isSelf;

	/**
	 * Filled only by managedata from the profile reply. Every keytype "2" request uses it, so none
	 * of them can be sent before GET_HOMEPAGE succeeds.
	 */
	private String mother_id;

	/**
	 * The key from the intent that identifies whose page this is; the comment below explains how
	 * keytype reads it.
	 */
	private String client_id;
	/** 1：client_id 为用户 id；其他：client_id 为手机号 */

	private String keytype;

	/**
	 * "1" for follow and "2" for blacklist; the SAVE_FRIEND success branch reads it to decide
	 * whether to bump the fan count or reload the profile.
	 */
	private String friendtype;
	/**
	 * Cover image URL from the profile reply; init loads it into iv_fengmian when it is non-empty.
	 */
	private String imgUrlBig;
	/**
	 * Static, so the value is shared by every instance of this page and can be set from outside.
	 * onCreate sets it, and only a successful profile load clears it.
	 */
	public static boolean isNeedFresh = false;

	@Override
	protected void findView() {
		layout_notice = (LinearLayout) findViewById(R.id.layout_notice);
		layout_fans = (LinearLayout) findViewById(R.id.layout_fans);
		layout_baby = (LinearLayout) findViewById(R.id.layout_baby);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		tv_baby = (TextView) findViewById(R.id.tv_baby);
		tv_mom_name = (TextView) findViewById(R.id.tv_mom_name);
		 iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		btn_msg = (Button) findViewById(R.id.btn_msg);
		btn_notice = (Button) findViewById(R.id.btn_notice);
		lv_blog = (XtomListView) findViewById(R.id.lv_blog);
		 lv_createtopic = (XtomListView) findViewById(R.id.lv_createtopic);
		 lv_jointopic=(XtomListView) findViewById(R.id.lv_jointopic);
		layout_createtopic = (LinearLayout) findViewById(R.id.layout_createtopic);
		layout_joinTopic=(LinearLayout) findViewById(R.id.layout_jointopic);
		layout_blog = (LinearLayout) findViewById(R.id.layout_blog);
		tv_totalblog = (TextView) findViewById(R.id.tv_totalblog);
		tv_totaltopic = (TextView) findViewById(R.id.tv_total);
		lv_doc = (XtomListView) findViewById(R.id.lv_doc);
		 iv_vip = (ImageView) findViewById(R.id.iv_vip);
		rl_health = (RelativeLayout) findViewById(R.id.rl_health);
		rl_joinTopic=(RelativeLayout) findViewById(R.id.rl_jointopic);
		rl_blog = (RelativeLayout) findViewById(R.id.rl_blog);
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		layout_signdoc = (LinearLayout) findViewById(R.id.layout_signdoc);
		layout_fengmian = (LinearLayout) findViewById(R.id.layout_fengmian);
		iv_fengmian=(ImageView) findViewById(R.id.iv_fengmian);
	}

	@Override
	protected void setListener() {
		iv_icon.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		rl_health.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		layout_fans.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
		rl_blog.setOnClickListener(this);
		rl_joinTopic.setOnClickListener(this);
		layout_fengmian.setOnClickListener(this);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The title's right button becomes an icon-only "more" button whose menu depends on
		// isSelf.
		right.setText(null);
		right.setBackgroundResource(R.drawable.bt_more);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The switch positions must match the order of the string arrays. Own page: 0
				// profile, 1 BothMainActivity, 2 close. Another's page: 0 profile, 1 blacklist, 2
				// report, 3 BothMainActivity, 4 close.
				if (isSelf) {
					builder.setItems(R.array.e_home_right,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													Intent intent1 = new Intent(mContext, MMotherInfoActivity.class);
													intent1.putExtra("client_id", client_id);
													intent1.putExtra("keytype",keytype);
													startActivity(intent1);
													break;
												case 1:
													Intent intent = new Intent(mContext, BothMainActivity.class);
													startActivity(intent);
													break;
												case 2:
													dialog.cancel();
													break;
												default:
													break;
												}
											}
										});
					builder.create().show();
				} else {
					builder.setItems(R.array.m_home_right,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													Intent intent1 = new Intent(mContext, MMotherInfoActivity.class);
													intent1.putExtra("client_id", client_id);
													intent1.putExtra("keytype",keytype);
													startActivity(intent1);
													break;
												case 1:
													// A current user id of "0" is sent to
													// LoginReplaceActivity instead of the blacklist
													// dialog.
													if(!"0".equals(getUser_2().getId())){
														dialog.cancel();
														show();
													}else{
														Intent it = new Intent(mContext,LoginReplaceActivity.class);
														startActivity(it);
													}
													break;
												case 2:
													Intent it;
													if("0".equals(getUser_2().getId())){
														it = new Intent(mContext,LoginReplaceActivity.class);
													}else{
														it = new Intent(mContext,ReportActivity.class);
														// The report target is client_id for keytype "1" and
														// mother_id for "2"; with any other keytype no
														// target extra is added.
														if("1".equals(keytype)){
															it.putExtra("client_id", client_id);
														}
														if("2".equals(keytype)){
															it.putExtra("client_id", mother_id);
														}
													}
													startActivity(it);
													break;

												case 3:
													// Only client type "1" opens BothMainActivity,
													// adding flag "1" when the user id is "0"; client
													// type "2" does nothing.
													if ("1".equals(getUser_2()
															.getClienttype())) {
														Intent intent = new Intent(mContext, BothMainActivity.class);
														if("0".equals(getUser_2().getId())){
															intent.putExtra("flag", "1");
														}
														startActivity(intent);
													}else if("2".equals(getUser_2().getClienttype())){
													}
													break;
												case 4:
													dialog.cancel();
													break;
												default:
													break;
												}
											}
										});
					builder.create().show();
				}
			}

		});
	}

	
	private HuanXinChatDBClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_motherhomepage1);
		super.onCreate(savedInstanceState);
		// Forces the first onResume to load the page.
		isNeedFresh = true;
		// The default cover's pixel height becomes the square size for the cropped cover preview:
		// a 300 px tall drawable gives a 300x300 preview.
		Bitmap mBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.iv_doc_bg)).getBitmap();
		imagesize = mBitmap.getHeight();
		mClient = HuanXinChatDBClient.get(mContext);
	}

	@Override
	protected void onResume() {
		// The three requests run only while isNeedFresh is set. Only a successful homepage load
		// (task 64) clears it, so a failed load is retried on the next resume. A page opened by
		// mobile (keytype "2") asks for the topics once task 64 has given the mother's id.
		fresh();
		if(isNeedFresh){
			getInfo();
			if ("1".equals(keytype)) {
				getTopicInfo();
				getTopicInfo1();
			}
		}
		
		super.onResume();
	}

	/**
	 * Requests the profile by keytype and keyid=client_id. Each object in the reply is wrapped as
	 * an MMotherInfo, and callBackForServerSuccess uses only the first.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("sign_doc-->" + jsonObject);
				return new MResult<MMotherInfo>(jsonObject) {
					@Override
					public MMotherInfo parse(JSONObject jsonObject)	throws DataParseException {
						return new MMotherInfo(jsonObject);
					}
				};
			}
		});
	}
	 /**
	  * Requests page "0" of topics with keytype "6" under GET_TOPIC_LIST, which the success
	  * callback treats as the created list. keyid falls back to mother_id for keytype "2", which
	  * is why that path waits for the profile.
	  */
	 private void getTopicInfo() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("keytype", "6");
			params.put("keyid", "1".equals(keytype) ? client_id : mother_id);
			params.put("listtype", "2");
			params.put("current_page", "0");
			log_w("blog-topic->client_id" + client_id);
			RequestInformation information = RequestInformation.GET_TOPIC_LIST;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					log_w("topic-创建->" + jsonObject);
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
		//获取参加话题列表
		 private void getTopicInfo1() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("keytype", "7");
				// Same request as getTopicInfo except keytype "7" and the GET_TOPIC_LIST1 task, so
				// its reply fills the joined-topics section instead.
				params.put("keyid", "1".equals(keytype) ? client_id : mother_id);
				params.put("listtype", "2");
				params.put("current_page", "0");
				log_w("blog-topic->client_id" + client_id);
				RequestInformation information = RequestInformation.GET_TOPIC_LIST1;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("topic-join->" + jsonObject);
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
		 //获取博客列表
	    private void getBlogList() {
			// Page "0" of blogs with keytype "1" and ordertype "3", keyed like the topic lists. It
			// is only called from the created-topics branch when that list is non-empty.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("keytype", "1");
			if ("1".equals(keytype)) {
				params.put("keyid", client_id);
			} else {
				params.put("keyid", mother_id);
			}
			params.put("current_page", "0");
			params.put("ordertype", "3");
			RequestInformation information = RequestInformation.GET_BLOG_LIST;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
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
	 
	 /**
	  * Saves an uploaded image URL as the page background. No case in callBackForServerSuccess
	  * handles its reply, so the preview already set in onActivityResult is what the user sees.
	  */
	 private void changeImg(String path) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("bgimg", path);
			RequestInformation information = RequestInformation.CHANGE_IMAGE;
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params){
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					log_w("changeImg-->" + jsonObject);
					return new BaseResult(jsonObject);
				}});
		}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Every request in this page returns here and is routed by its task id; unknown ids fall
		// through with no effect.
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			 MResult<MMotherInfo> baseResult = (MResult<MMotherInfo>) result;
			 // Expects at least one object in the reply. For keytype "2" the topic requests start
			 // only now, because they need the mother_id that managedata has just set.
			 managedata(baseResult.getObjects().get(0));
			 if (!"1".equals(keytype)) {
				 getTopicInfo();
				 getTopicInfo1();
			 }
			 // Clearing this only on success means a failed profile load is retried on the next
			 // resume.
			 isNeedFresh = false;
			break;
		case TaskConstant.GET_BLOG_LIST:
			MResult<Blog> blogResult=(MResult<Blog>) result;
			  blogs = blogResult.getObjects();
			if (blogs != null&& blogs.size() != 0) {
				layout_blog.setVisibility(View.VISIBLE);
				tv_totalblog.setText("全部" + " ("
						+ blogs.size() + ")");
				ArrayList<Blog> blog = new ArrayList<Blog>();
				// More than two blogs shows only the first two while the header shows the full
				// count. For example, 5 blogs gives "全部 (5)" with two rows; with 2 or fewer the
				// whole list is shown.
				if (blogs != null && blogs.size() > 2) {
					blog.add(0, blogs.get(0));
					blog.add(1, blogs.get(1));
					
					adapter_blog = new BlogAdapter(mContext,
							blog, lv_blog,"MMMotherHomePageActivity");
					lv_blog.setAdapter(adapter_blog);
					
					
				} else {
					adapter_blog = new BlogAdapter(mContext,
							blogs, lv_blog,"MMMotherHomePageActivity");
					lv_blog.setAdapter(adapter_blog);
				}
				XListViewUtil xListViewUtil = new XListViewUtil();
				xListViewUtil.setListViewHeightBasedOnChilderen(lv_blog);
			} else {
				layout_blog.setVisibility(View.GONE);
			}
			break;
		case TaskConstant.GET_TOPIC_LIST:
			MResult<Topic> topicResult=(MResult<Topic>) result;
		    create_topics = topicResult.getObjects();
			log_w("topic-sizec" + create_topics.size());
			if (create_topics != null && create_topics.size() != 0) {
				// The first created topic's id is kept in topic_id.
				topic_id = create_topics.get(0).getId();
				layout_createtopic.setVisibility(View.VISIBLE);
				 // The blog section is shown with the created topics and its contents are then
				 // fetched by getBlogList. An empty created list hides both sections, so blogs are
				 // never requested.
				 layout_blog.setVisibility(View.VISIBLE);
					adapter_create = new TopicMomAdapter(
							mContext, create_topics,
							lv_createtopic);
					lv_createtopic
							.setAdapter(adapter_create);
				XListViewUtil xlistviewutil = new XListViewUtil();
				xlistviewutil
						.setListViewHeightBasedOnChilderen(lv_createtopic);
				getBlogList();
			} else {
				 layout_createtopic.setVisibility(View.GONE);
				 layout_blog.setVisibility(View.GONE);
			}
			break;
		case TaskConstant.GET_TOPIC_LIST1:
			MResult<Topic> topicResult1=(MResult<Topic>) result;
			join_topics = topicResult1.getObjects();
			log_w("topic-sizej" + join_topics.size());
			if (join_topics != null && join_topics.size() != 0) {
				layout_joinTopic.setVisibility(View.VISIBLE);
				tv_totaltopic.setText("全部" + "("
						+ join_topics.size() + ")");
				ArrayList<Topic> topics = new ArrayList<Topic>();
				// The joined list is capped at three rows while the header keeps the full count.
				// For example, 7 topics gives "全部(7)" with the first three shown.
				if (join_topics.size() > 3) {
					for (int i = 0; i < 3; i++) {
						topics.add(join_topics.get(i));
					}
				} else {
					topics.addAll(join_topics);
				}
					
						adapter_join = new TopicMomAdapter(
								mContext, topics,
								lv_createtopic);
						lv_jointopic
								.setAdapter(adapter_join);
					XListViewUtil xlistviewutil = new XListViewUtil();
					xlistviewutil
							.setListViewHeightBasedOnChilderen(lv_jointopic);
			} else {
				layout_joinTopic.setVisibility(View.GONE);
			}
			break;
		case TaskConstant.SAVE_FRIEND:
			BaseResult friendResult = result;
			switch (friendResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,
						friendResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// A follow success switches the button to "unfollow", sets flag to 1 and adds one
				// to the fan text locally, for example "12" becomes "13". fans must be numeric
				// text for Integer.parseInt.
				if("1".equals(friendtype)){
					btn_notice
							.setBackgroundResource(R.drawable.iv_doc_canclenotice);
					flag = 1;
					int i = Integer.parseInt(fans) + 1;
					fans = String.valueOf(i);
					tv_fans.setText(fans);
				}
				// A blacklist success reloads the whole profile instead of patching fields.
				if ("2".equals(friendtype)) {
					getInfo();
				}
				break;
			default:
				break;
			}
			break;
		case TaskConstant.REMOVE_FRIEND: // 取消关注
			BaseResult removeFriend = result;
			switch (removeFriend.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, removeFriend.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Only the icon and flag change here; the fan count was already lowered when the
				// unfollow was sent from onClick.
				btn_notice.setBackgroundResource(R.drawable.iv_doc_notice);
				flag = 0;
				
				break;
			default:
				break;
			}
			break;
		case TaskConstant.UPLOAD_FILE:
			// On success the first ImageInfo's large image URL is passed to changeImg; other
			// statuses do nothing.
			MResult<ImageInfo> imageResult=(MResult<ImageInfo>) result;
			switch(imageResult.getStatus()){
				case ServiceConstant.STATUS_SUCCESS:
					ImageInfo info = imageResult.getObjects().get(0);
					if(info != null){
						changeImg(info.getImgurlbig());
					}
					break;
			}
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@SuppressWarnings("deprecation")
	private void managedata(MMotherInfo info) {
		url = info.getAvatar();
		mother_id = info.getId();
		nickname = info.getNickname();
		mobile = info.getMobile();
		sectiontype = info.getSectionname();
		district = info.getDistrict_name();
		friendflag = info.getFriendflag();
		guanzhu = info.getViewcount();
		fans = info.getFanscount();
		docs = info.getDocs();
		imgUrlBig = info.getBackgroundimg();
		if("0".equals(info.getIshealthlog())){
			flag1 = 0;
		}else if("1".equals(info.getIshealthlog()) || isSelf){
			flag1 = 1;
		}
		if (docs != null && docs.size() != 0) {
			layout_signdoc.setVisibility(View.VISIBLE);
			adapter_doc = new MSignDoctorAdapter(mContext, docs,
					lv_doc,"");
			lv_doc.setAdapter(adapter_doc);
			XListViewUtil xListViewUtil = new XListViewUtil();
			xListViewUtil.setListViewHeightBasedOnChilderen(lv_doc);
		} else {
			layout_signdoc.setVisibility(View.GONE);
		}
		init(info);
	}

	private void init(MMotherInfo info) {
		// A non-empty cover URL is loaded into iv_fengmian; a malformed one shows the launcher
		// icon, and a null or empty one shows the default cover.
		if(imgUrlBig != null && imgUrlBig.length() != 0){
			try {
				URL url = new URL(imgUrlBig);
				((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(iv_fengmian, url, mContext));
			} catch (MalformedURLException e) {
				iv_fengmian.setBackgroundResource(R.drawable.ic_launcher);
			}
		}else{
			iv_fengmian.setBackgroundResource(R.drawable.iv_doc_bg);
		}
		try {
			// The avatar in the url field is loaded the same way, falling back to the launcher
			// icon if the URL cannot be built.
			URL url = new URL(this.url);
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(iv_icon, url, mContext,"1"));
		} catch (MalformedURLException e) {
			iv_icon.setBackgroundResource(R.drawable.ic_launcher);
		}
		// Only membership "0" hides the VIP badge; any other value, null included, shows it.
		if("0".equals(info.getMembership())){
			iv_vip.setVisibility(View.GONE);
		}else {
			iv_vip.setVisibility(View.VISIBLE);;
		}
		
		title.setText(nickname);
		tv_mom_name.setText(nickname);
		tv_notice.setText(guanzhu);
		tv_fans.setText(fans);
		tv_baby.setText(sectiontype);
		String distance = info.getDistance();
		// Null distance shows "0.0Km". Longer text is cut to its first three characters, so
		// "3.14159" shows "3.1Km" and "12.345" shows "12.Km".
		if(distance == null){
			tv_distance.setText("0.0Km");
		}else{
			if(distance.length() > 3){
				distance = distance.substring(0,3);
			}
			tv_distance.setText(distance +"Km");
		}

		// On the owner's page the message and follow buttons are hidden. Otherwise friendflag "0"
		// means not followed (flag 0), and any other value means followed (flag 1).
		if (isSelf) {
			btn_msg.setVisibility(View.GONE);
			btn_notice.setVisibility(View.GONE);
		} else {
			if("2".equals("1")){
				btn_msg.setEnabled(false);
			}else{
				btn_msg.setEnabled(true);
			}
			btn_msg.setVisibility(View.VISIBLE);
			btn_notice.setVisibility(View.VISIBLE);
			if ("0".equals(friendflag)) {
				btn_notice.setBackgroundResource(R.drawable.iv_doc_notice);
				flag = 0;
			} else {
				btn_notice.setBackgroundResource(R.drawable.iv_doc_canclenotice);
				flag = 1;
			}
		}
	}

	/**
	 * Asks to blacklist this mother. Confirming sets friendtype "2" and posts SAVE_FRIEND with
	 * friendtype "2" and friendid from client_id or mother_id by keytype. Its success reloads the
	 * profile.
	 */
	private void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.dialog_black, null);
		TextView tv = (TextView) view.findViewById(R.id.e_textview1);
		TextView tv1 = (TextView) view.findViewById(R.id.e_textview2);
		tv.setText("确认将 \u201C" + nickname	+ "\u201D加入黑名单吗?");
		tv1.setText(R.string.blackinfo);
		builder.setView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton("拉黑", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				friendtype="2";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getUser_2().getToken());
					if("1".equals(keytype)){
					     params.put("friendid", client_id);
					}
					if("2".equals(keytype)){
						params.put("friendid", mother_id);
					}
					params.put("friendtype", "2");
					RequestInformation information = RequestInformation.SAVE_FRIEND;
					getDataFromServer(new XtomNetTask(information
							.getTaskID(), information.getUrlPath(),params) {
						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
			}
		});
		builder.create();
		builder.show();

	}

	@Override
	protected void getExras() {
		 // The client_id extra is required, since equals is called on it.
		 client_id = mIntent.getStringExtra("client_id");
		 keytype=mIntent.getStringExtra("keytype");
		 // keytype "1" compares with the cached user's id; any other keytype, null included,
		 // compares with the cached user's mobile.
		 if("1".equals(keytype)){
			 isSelf = client_id.equals(SysCache.getUser().getId());
		 }else{
			 isSelf = client_id.equals(SysCache.getUser().getMobile());
		 }
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.rl_health:
			// flag1 0 shows "仅服务医生可查阅"; otherwise the health records open for mother_id, which is
			// null until the profile has loaded.
			if(flag1 == 0){
				XtomToastUtil.showShortToast(mContext, "仅服务医生可查阅");
			}else{
				MobclickAgent.onEvent(mContext, "center_record");	
				it = new Intent(mContext,HealthRecordsActivity.class);
				it.putExtra("mother_id", mother_id);
				startActivity(it);
			}
			break;
		case R.id.iv_icon:
			Intent intent2 = new Intent(mContext,MMotherInfoActivity.class);
			intent2.putExtra("client_id", client_id);
			intent2.putExtra("keytype", keytype);
			startActivity(intent2);
			break;
		case R.id.layout_fans:
			MobclickAgent.onEvent(mContext, "mother_home_fans");
			it = new Intent(mContext,ContactsActivity.class);
			// ContactsActivity gets keytype "2" for the fans list here and "1" for the following
			// list below, keyed by client_id or mother_id like the other requests.
			it.putExtra("keytype", "2");
			if ("1".equals(keytype)) {
				it.putExtra("keyid", client_id);
			}
			if ("2".equals(keytype)) {
				it.putExtra("keyid", mother_id);
			}
			startActivity(it);
			break;
		case R.id.btn_notice:
			// flag mirrors the follow state: 0 sends a follow and 1 sends an unfollow.
			switch (flag) {
			case 0:
				friendtype="1";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getUser_2().getToken());
					if("1".equals(keytype)){
					     params.put("friendid", client_id);
					}
					if("2".equals(keytype)){
						params.put("friendid", mother_id);
					}
					params.put("friendtype", "1");
					RequestInformation information = RequestInformation.SAVE_FRIEND;
					getDataFromServer(new XtomNetTask(information
							.getTaskID(), information.getUrlPath(),params) {
						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
				break;
			case 1:
				// Unfollow also uses friendtype "1". The fan count is lowered at once, before the
				// server answers, for example "13" becomes "12".
				friendtype="1";
					int i = Integer.parseInt(fans) - 1;
					fans = String.valueOf(i);
					tv_fans.setText(fans);
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("token", getUser_2().getToken());
					if("1".equals(keytype)){
					  params1.put("friendid", client_id);
					}
					if("2".equals(keytype)){
						params1.put("friendid", mother_id);
					}
					params1.put("friendtype", "1");
					RequestInformation information1 = RequestInformation.REMOVE_FRIEND;
					getDataFromServer(new XtomNetTask(
							information1.getTaskID(),information1.getUrlPath(),params1) {
						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
				break;
			default:
				break;
			}
			break;
		case R.id.layout_notice:
			MobclickAgent.onEvent(mContext, "mother_home_guanzhu_num");
			it = new Intent(mContext,ContactsActivity.class);
			it.putExtra("keytype", "1");
			if ("1".equals(keytype)) {
				it.putExtra("keyid", client_id);
			}
			if ("2".equals(keytype)) {
				it.putExtra("keyid", mother_id);
			}
			startActivity(it);
			break;
		case R.id.rl_blog:
			MobclickAgent.onEvent(mContext, "mother_home_blog");
			Intent intent7 = new Intent(mContext,BlogByAuthorActivity.class);
			if ("1".equals(keytype)) {
				intent7.putExtra("client_id", client_id);
			}
			if ("2".equals(keytype)) {
				intent7.putExtra("client_id", mother_id);
			}
			startActivity(intent7);
			break;
		case R.id.rl_jointopic:
			MobclickAgent.onEvent(mContext, "mother_home_topic");
			Intent intent6 = new Intent(mContext,TopicByAuthorActivity.class);
			if ("1".equals(keytype)) {
				intent6.putExtra("client_id", client_id);
			}
			if ("2".equals(keytype)) {
				intent6.putExtra("client_id", mother_id);
			}
			startActivity(intent6);
			break;
		case R.id.layout_fengmian:
			if(isSelf){
				// Only the owner can change the cover; the camera and album results are handled in
				// onActivityResult under R.id.M_CAMERA_M and R.id.M_ALBUM_M.
				AlertImageWay.show_m(mContext);
			}
			break;
		case R.id.btn_msg:
			if (!isSelf) {
				// Only client type "1" users can open a chat. It passes the target id by keytype,
				// the nickname, the avatar URL, and fixed "0" service and package ids.
				if ("1".equals(getUser_2().getClienttype())){
					MobclickAgent.onEvent(mContext, "mother_home_sendmessage");
	 					Intent it1 = new Intent(mContext,ChatActivity.class);
						if("1".equals(keytype)){
							it1.putExtra("client_id", client_id);
						}
					if("2".equals(keytype)){
						it1.putExtra("client_id", mother_id);
					}
					it1.putExtra("chatservice_type", "0");
					it1.putExtra("packdetail_id", "0");
					it1.putExtra("tonickname", nickname);
					it1.putExtra("toAvatar", url);
					it1.putExtra("flag", "1");
					startActivity(it1);
				}
			}
		default:
			break;
		}

	}

	/** 以下是修改封面图片的 */
	private String temppath, imagepath;
	private int imagesize;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super is reached only for RESULT_OK. The
		// flow is camera or album, then the crop under R.id.M_EIDTPIC_M, then preview and upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.M_CAMERA_M:// 照相机的响应
				camera(R.id.M_EIDTPIC_M);
				break;
			case R.id.M_ALBUM_M: // 相册的响应
				album(R.id.M_EIDTPIC_M, data);
				break;
			case R.id.M_EIDTPIC_M:
				Bitmap bitmap;
				try {
					// temppath is the file the crop wrote to; startPhotoZoom set it through
					// getTempUri. It is decoded as an imagesize square with rounded corners.
					bitmap = XtomImageUtil.getRoundedCornerBitmap(temppath,MConstant.ROUNDPX,imagesize,imagesize);
					iv_fengmian.setImageBitmap(bitmap);
					iv_fengmian.setVisibility(View.VISIBLE);
					if(!isNull(temppath)){
					  // The upload's UPLOAD_FILE reply then calls changeImg with the server URL.
					  upLoadImage();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 拍照
	private void camera(int requestCode) {
		// The photo path is the temp directory plus AlertImageWay.imagenamebycamera. Passing 0,0
		// as the size makes the crop output 640x640.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode,0,0);
	}
	//剪切
	private void editImage(String imagepath2,int requestCode,int w,int h) {
		// A null path starts no crop, so nothing further happens for that pick.
		if (imagepath2 == null) {
			return;
		}
		File picture = new File(imagepath2);
		startPhotoZoom(Uri.fromFile(picture), requestCode,w,h);
	}
	
	/**
	 * 调用系统的API进行调用相册
	 * 
	 * @param requestCode
	 * @param data
	 */
	@SuppressLint("InlinedApi")
	private void album(int requestCode, Intent data) {
		// With no result intent the pick is ignored.
		if (data != null) {
			// 得到图片的全路径
			Cursor cursor1;
			int column_index1;
			int w=0,h=0;
			String imagepath1;
			Uri selectedImageUri1 = data.getData();
			// From Jelly Bean on, the picked image's width and height are read as well, so the
			// crop can avoid upscaling. Older versions read only the path and pass 0,0.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				String[] proj1 = { MediaStore.Images.Media.DATA,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT };
				cursor1 = this.getContentResolver().query(selectedImageUri1, proj1, null, null, null);
				column_index1 = cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index2 = cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int column_index3 = cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor1.moveToFirst();
				imagepath1 = cursor1.getString(column_index1);
				w = cursor1.getInt(column_index2);
				h = cursor1.getInt(column_index3);
				editImage(imagepath1, requestCode,w,h);
			}else{
				String[] proj1 = { MediaStore.Images.Media.DATA };
				cursor1 = this.getContentResolver().query(selectedImageUri1, proj1, null, null, null);
				column_index1 = cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor1.moveToFirst();
				imagepath1 = cursor1.getString(column_index1);
				editImage(imagepath1, requestCode,0,0);
			}
		}
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Makes the temp directory if it is missing (one level only) and builds a fresh file name on
	 * each call. It sets temppath as a side effect, which onActivityResult and upLoadImage later
	 * read. A failed createNewFile is ignored and the File is still returned.
	 */
	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		temppath = savedir +XtomBaseUtil.getFileName()+".jpg";
		
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}
	
	private void startPhotoZoom(Uri uri, int requestCode,int w,int h) {
		// Starts a square 1:1 crop that writes a JPEG to a new temp file. The output side is
		// min(w,h) capped at 640: 1200x800 gives 640, 480x600 gives 480, and an unknown size (0)
		// gives 640.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (w!=0 && h!=0) {
			int small = w>h?h:w;
			if(small<640){
				intent.putExtra("outputX", small);
				intent.putExtra("outputY", small);
			}else{
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}else{
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}
		//是否按比例缩放
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The crop returns no bitmap in the intent; the result is read from temppath instead.
		intent.putExtra("return-data", false);

		startActivityForResult(intent, requestCode);
	}
	/**
	 * Uploads the cropped file at temppath as the "temp_file" part with keytype "11", orderby "1"
	 * and advance "1". The reply is handled in the UPLOAD_FILE case of callBackForServerSuccess.
	 */
	private void upLoadImage() {
		log_w("upload-->进入上传图片");
		HashMap<String, String> pics = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "11");
		pics.put("temp_file", temppath);
		params.put("orderby", "1");
		params.put("advance", "1");
		log_w("upload-->temppath"+temppath);
		RequestInformation information = RequestInformation.UPLOAD_FILE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, pics) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("upload-->" + jsonObject);
				return new MResult<ImageInfo>(jsonObject) {
					@Override
					public ImageInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new ImageInfo(jsonObject);
					}
				};
			}
		});
	}
}
