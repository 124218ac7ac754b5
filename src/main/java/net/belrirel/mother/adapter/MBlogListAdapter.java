/*
 * Feeds a list whose first row is a topic header and whose other rows are blog posts, so every
 * post position is one more than its index in blogs. getView picks one of two layouts through
 * getItemViewType, keeps each row's widget lookups in a holder stored as a view tag, and fills the
 * row through setData for the header or setDataBlog for a post. The header's join/quit button
 * sends a request through the hosting XtomActivity, and setRefersh later swaps that button's image
 * through the header holder kept in the holder field. Tapping a post, the member area, or the
 * doctor or elite areas opens another activity with an id taken from the tapped data.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.BlogSortListActivity;
import net.belrirel.mother.MMemberListActivity;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class MBlogListAdapter extends BaseAdapter {

	private ArrayList<Blog> blogs;
	private TopicInfo topicInfo;
	private XtomListView lv;
	/**
	 * Overwritten by the parse callback of each join or quit request sent from the header button.
	 */
	private BaseResult result;
	/**
	 * When not null, this text is shown as the header's hospital; when null, the seventh
	 * comma-separated field of the topic's client info is shown instead.
	 */
	private String hospital;
	/**
	 * "1" hides the hospital text, the doctor-post link and the view bound next to it; any other
	 * value shows all three.
	 */
	private String isDoc;
	/**
	 * Header row holder, reassigned each time position 0 is bound; setRefersh reaches the button
	 * through it, so setRefersh needs the header to have been bound at least once or it throws
	 * NullPointerException.
	 */
	ViewHloder holder;
	public MBlogListAdapter(Context mContext, ArrayList<Blog> blogs,
			XtomListView lv, TopicInfo topicInfo,String hospital,String isDoc) {
		super(mContext);
		this.blogs = blogs;
		this.lv = lv;
		this.topicInfo = topicInfo;
		this.hospital = hospital;
		this.isDoc = isDoc;
	}
	public void setTopicInfo(TopicInfo topicInfo){
		this.topicInfo = topicInfo;
	}

	@Override
	public int getCount() {
		// Adds one row for the header, so 3 blogs give 4 rows and a null list still gives the
		// header alone.
		return blogs == null ? 1 : (blogs.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		// With getViewTypeCount returning 2, the list only recycles a convertView of the same
		// type, so the casts from tags in getView always meet the matching holder class.
		return position == 0 ? 0 : 1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolderBlog blog;
		switch (type) {
		case 0:

			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bloglist_title, null);
				holder = new ViewHloder();
				findView(convertView, holder);
				convertView.setTag(R.id.TAG, holder);
			}
			else
			{
				holder = (ViewHloder) convertView.getTag(R.id.TAG);
			}
			setData(holder, position);
			break;
		case 1:
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bloglist_item, null);
				blog = new ViewHolderBlog();
				findViewBlog(convertView, blog);
				// The post holder uses a different tag key from the header holder, so each layout
				// reads back only its own holder.
				convertView.setTag(R.id.button, blog);
			}
			else
			{
				blog = (ViewHolderBlog) convertView.getTag(R.id.button);
			}
			// Position 0 is the header, so position 1 shows blogs.get(0).
			setDataBlog(blog, position, blogs.get(position - 1));
			// Storing the Blog on the row lets the click listener read the post currently bound,
			// which stays correct after the row is recycled for another post.
			convertView.setTag(R.id.action_settings, blogs.get(position - 1));
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Blog infor = (Blog) v.getTag(R.id.action_settings);
					Intent it = new Intent(mContext, BlogInfoActivity.class);
					it.putExtra("blog_id", infor.getId());
					mContext.startActivity(it);
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * "0" shows the add image and "1" the quit image; other values change nothing, and topicInfo's
	 * jointype is not updated, so the next header bind chooses the image from topicInfo again.
	 */
	public void setRefersh(String isAdd){
		if ("0".equals(isAdd)) {
			holder.iv_addTopic.setImageResource(R.drawable.iv_add_topic);
		}else if ("1".equals(isAdd)) {
			holder.iv_addTopic.setImageResource(R.drawable.iv_quit);
		}
	}

	/**
	 * 设置数据
	 */
	private void setData(ViewHloder holder, int position) {
		loadPic(holder,position);
		System.out.println("topicInfo-->Jointype"+topicInfo.getJointype());
		//1.正在审核；2已经加入；3、4未加入
		if ("2".equals(topicInfo.getJointype())) {
			// Only jointype "2" shows the quit image; pending ("1") and every other value show the
			// add image.
			holder.iv_addTopic.setImageResource(R.drawable.iv_quit);
		}else{
			holder.iv_addTopic.setImageResource(R.drawable.iv_add_topic);
		}
		holder.iv_addTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jointype is read when the button is clicked, not when it is bound, so a topic
				// passed to setTopicInfo later decides which request is sent.
				if ("2".equals(topicInfo.getJointype())) {
					// 退出话题
					HashMap<String, String> params = new HashMap<String, String>();
					// Quitting sends the user's token, the topic id and the user's id, while
					// joining sends only the token and topic id.
					params.put("token", SysCache.getUser().getToken());
					params.put("topic_id", topicInfo.getId());
					params.put("client_id", SysCache.getUser().getId());
					RequestInformation information = RequestInformation.QUIT_TOPIC;
					((XtomActivity) mContext).getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException
						{
							result = new BaseResult(jsonObject);
							return result;
						}
					});
				}else if("3".equals(topicInfo.getJointype()) || "4".equals(topicInfo.getJointype())){
					//加入话题
					MobclickAgent.onEvent(mContext, "topic_join");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", SysCache.getUser().getToken());
					params.put("topic_id", topicInfo.getId());
					RequestInformation information = RequestInformation.JOIN_TOPIC;
					((XtomActivity) mContext).getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException
						{
							result = new BaseResult(jsonObject);
							return result;
						}
					});
				}else if("1".equals(topicInfo.getJointype())){
					// A pending application only shows a toast; a jointype outside "1" to "4"
					// makes the click do nothing.
					XtomToastUtil.showShortToast(mContext, "你的申请正在审核");
				}
			}
		});

		if ("1".equals(isDoc)) {
			holder.tv_hospital.setVisibility(View.GONE);
			holder.ll_doc.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		}else{
			holder.tv_hospital.setVisibility(View.VISIBLE);
			if (hospital == null) {
				// Needs at least seven comma-separated fields, or index 6 throws
				// ArrayIndexOutOfBoundsException; for "a,b,c,d,e,f,X" the header shows "X".
				String[] clientInfo = topicInfo.getClient_infor().split(",");
				holder.tv_hospital.setText(new StringBuilder().append(clientInfo[6]));
			}else{
				holder.tv_hospital.setText(new StringBuilder().append(hospital));
			}
			holder.ll_doc.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
		}
		// StringBuilder.append turns counts into text and a null value into the text "null"
		// instead of throwing.
		holder.tv_topic_name.setText(new StringBuilder().append(topicInfo.getTitle()));
		holder.tv_moms.setText(new StringBuilder().append(topicInfo.getMothercount()));
		holder.tv_blogs.setText(new StringBuilder().append(topicInfo.getBlogcount()));
		// The topic is tagged on the member area so its listener reads the topic bound at click
		// time.
		holder.ll_mem.setTag(R.id.imageview, topicInfo);
		holder.ll_mem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopicInfo infor = (TopicInfo) v.getTag(R.id.imageview);
				MobclickAgent.onEvent(mContext, "topic_doctor");
				Intent it = new Intent(mContext, MMemberListActivity.class);
				it.putExtra("topicid", infor.getId());
				mContext.startActivity(it);
			}
		});
		
		// The doctor area and the elite area both open BlogSortListActivity for this topic, with
		// flag "1" and flag "0" respectively.
		holder.ll_doc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, BlogSortListActivity.class);
				it.putExtra("title", "医生帖");
				it.putExtra("topic_id", topicInfo.getId());
				it.putExtra("flag", "1");
				mContext.startActivity(it);
			}
		});
		
		holder.ll_elite.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent(mContext, BlogSortListActivity.class);
				it.putExtra("title", "精华帖");
				it.putExtra("topic_id", topicInfo.getId());
				it.putExtra("flag", "0");
				mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * 设置帖子List数据
	 */
	private void setDataBlog(final ViewHolderBlog holderBlog, int positon, Blog blog) {
		// Client info is comma-separated; field 1 picks the doctor icon and status format, field 2
		// is the name, and fields 3 and 4 make up the status.
		String info = blog.getClient_infor();
		// Five empty strings let indexes 0 to 4 work when info is null; a non-null info with fewer
		// than five fields still throws when those indexes are read.
		String[] clientInfo = {"", "", "", "", ""};
		if(info != null){
			clientInfo = info.split(",");
		}
		
		if ("0".equals(blog.getIstop())) {
			holderBlog.iv_ding.setVisibility(View.GONE);
		}else{
			holderBlog.iv_ding.setVisibility(View.VISIBLE);
		}
		if ("0".equals(blog.getIselite())) {
			holderBlog.iv_elite.setVisibility(View.GONE);
		}else{
			holderBlog.iv_elite.setVisibility(View.VISIBLE);
		}
		// Field 1 equal to "1" hides the doctor icon and below shows only field 4 as status;
		// otherwise the icon shows and status is field 3, a space, then field 4.
		if ("1".equals(clientInfo[1])) {
			holderBlog.iv_doc.setVisibility(View.GONE);
		}else{
			holderBlog.iv_doc.setVisibility(View.VISIBLE);
		}
		log_w("blog-->imgurl"+blog.getImgurl());
		// Imgurl must not be null here; an empty string hides the picture indicator and any other
		// text shows it.
		if (blog.getImgurl().length()!=0) {
			holderBlog.iv_tu.setVisibility(View.VISIBLE);
		}else{
			holderBlog.iv_tu.setVisibility(View.GONE);
		}
		holderBlog.tv_blog_name.setText(new StringBuilder().append(blog.getHeadline()));
		holderBlog.tv_name.setText(new StringBuilder().append(clientInfo[2]));
		
		if ("1".equals(clientInfo[1])) {
			holderBlog.tv_status.setText(new StringBuilder().append(clientInfo[4]));
		}else{
			holderBlog.tv_status.setText(new StringBuilder().append(clientInfo[3]).append(" ").append(clientInfo[4]));
		}
		
		// Whole minutes since the update: under 60 they are shown as minutes, under 1440 as hours
		// (125 gives 2), otherwise as days (3000 gives 3000/60 = 50, then 50/24 = 2).
		int time = getTime(blog.getUpdatetime());
		if(time < 60){
			holderBlog.tv_time.setText(new StringBuilder().append(time).append(
					"分钟以前"));
		}else if(time < 60*24){
			int c = time/60;
			holderBlog.tv_time.setText(new StringBuilder().append(c).append(
			"小时以前"));
		}else{
			int b = (time/60)/24;
			holderBlog.tv_time.setText(new StringBuilder().append(b).append(
			"天以前"));
		}
		holderBlog.tv_reply.setText(new StringBuilder().append(blog.getReplycount()).append("回复"));
	}
	
	/**
	 * Parses the time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns the
	 * minutes elapsed, truncated; an unparsable value logs the exception and returns 0.
	 */
	private int getTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long mm = 0;
		try {
			Date date = sdf.parse(time);
			mm = (System.currentTimeMillis() - date.getTime()) / 1000 / 60;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) mm;
	}
	
	/**
	 * 获取图片
	 */
	private void loadPic(ViewHloder holder, int position) {
		System.out.println("avatar-->"+topicInfo.getAvatar());
		URL url;
		try {
			url = new URL(topicInfo.getImgurl());
			/** 后台异步加载资源图片 */
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url,
					mContext, lv,"0");
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_icon.setImageBitmap(null);
		}
	}
	
	private void findViewBlog(View view, ViewHolderBlog holderBlog) {
		holderBlog.iv_ding = (ImageView) view.findViewById(R.id.iv_ding);
		holderBlog.iv_doc = (ImageView) view.findViewById(R.id.iv_doc);
		holderBlog.iv_elite = (ImageView) view.findViewById(R.id.iv_elite);
		holderBlog.iv_tu = (ImageView) view.findViewById(R.id.iv_tu);
		
		holderBlog.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holderBlog.tv_blog_name = (TextView) view.findViewById(R.id.tv_blogname);
		holderBlog.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holderBlog.tv_status = (TextView) view.findViewById(R.id.tv_status);
		holderBlog.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
	}
	
	private void findView(View view, ViewHloder holder) {
		holder.iv_addTopic = (ImageView) view.findViewById(R.id.iv_addtopic);
		holder.iv_icon = (ImageView) view.findViewById(R.id.iv_pic);
		holder.tv_moms = (TextView) view.findViewById(R.id.tv_moms_num);
		holder.tv_topic_name = (TextView) view.findViewById(R.id.tv_topic_name);
		holder.tv_moms = (TextView) view.findViewById(R.id.tv_moms_num);
		holder.tv_blogs = (TextView) view.findViewById(R.id.tv_blog_num);
		holder.tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
		
		holder.ll_mem = (LinearLayout) view.findViewById(R.id.ll_mem);
		holder.ll_elite = (LinearLayout) view.findViewById(R.id.ll_elite);
		holder.ll_doc = (LinearLayout) view.findViewById(R.id.ll_doc);
		
		holder.view = view.findViewById(R.id.view);
	}

	/**
	 * Widget lookups for the header row; view is hidden and shown together with ll_doc depending
	 * on isDoc.
	 */
	private class ViewHloder{
		ImageView iv_addTopic;
		ImageView iv_icon;
		TextView tv_topic_name;
		TextView tv_moms;
		TextView tv_blogs;
		TextView tv_hospital;
		LinearLayout ll_mem;
		LinearLayout ll_elite;
		LinearLayout ll_doc;
		View view;
	}
	
	private class ViewHolderBlog {
		ImageView iv_ding;
		ImageView iv_doc;
		ImageView iv_elite;
		ImageView iv_tu;
		TextView tv_blog_name;
		TextView tv_name;
		TextView tv_time;
		TextView tv_status;
		TextView tv_reply;
	}
}
