/*
 * Fills a topic screen's list with blog posts and sends topic-management requests for single
 * posts. getView recycles rows through a ViewHolder, then setData binds text, avatar, picture and
 * badges from a Blog and sets the taps that open the detail, author-home, large-picture and manage
 * screens. Author details come from a comma-separated client info string that is read by field
 * position. The static setEssence, cancleEssence, setTop, cancelTop and remove calls all use the
 * static fragment set by the latest constructor, which supplies the user token and sends the
 * request, so an adapter must be built before any of them runs.
 */
package net.belrirel.expert.adapter;

import android.app.Dialog;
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
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogInfoActivity;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.expert.SelectPicPopupWindow;
import net.belrirel.expert.fragment.EMyTopicFragment;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.Blog;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomFragment;
import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;

public class EBlogShowAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's own list, so rows show whatever
	 * that list holds when they are bound; a null list counts as empty.
	 */
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	/**
	 * Holds the row being bound right now; getView reassigns it on every call, so it only means
	 * something within that call.
	 */
	ViewHolder holder;
	private XtomListView mListView;
	public static String flag;
	private Dialog mDialog;
	/**
	 * Static so the static request methods can reach it; each new adapter overwrites it, and those
	 * methods use whichever fragment was set last.
	 */
	public static EMyTopicFragment fragment;
	/**
	 * The fragment must be an EMyTopicFragment or the cast throws ClassCastException; mListView is
	 * kept for queueing avatar loads.
	 */
	public EBlogShowAdapter(XtomFragment mFragment,
			ArrayList<Blog> blogs,XtomListView mListView) {
		super(mFragment);
		this.fragment=(EMyTopicFragment) mFragment;
		this.blogs = blogs;
		this.mListView=mListView;
		
	}

	/**
	 * Reports one row when there are no posts, so getView can return the inherited empty view in
	 * that row; 0 posts gives 1, and 5 posts give 5.
	 */
	@Override
	public int getCount() {
		log_w("blogs--adapter>"+(blogs == null ? 0 : blogs.size()));
		int count = blogs == null ? 0 : blogs.size();
		return count == 0 ? 1 : count;
	}

	/**
	 * Looks at the real post count, unlike getCount, and getView uses it to choose between the
	 * empty view and a post row.
	 */
	public boolean isEmpty() {
		int count = blogs == null ? 0 : blogs.size();
		return count == 0;
	}

	/**
	 * No item lookup is offered here; callers get null and must read the blogs list directly.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (isEmpty()) {
			return getEmptyView(parent);
		}
		// A new row is inflated from listitem_blog and its child views are looked up once into a
		// ViewHolder kept as the row tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_blog, null);
			
			holder = new ViewHolder();

			findView(holder, convertView);

			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Blog blog=blogs.get(position);
		
		setData(holder, blog,position);
		// The row click reads the post back from this tag, while the position it sends is the one
		// captured for this bind.
		convertView.setTag(R.id.button, blogs.get(position));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog blog =(Blog) v.getTag(R.id.button);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				// ding carries the like count string as the post holds it, which may be null.
				it.putExtra("blog_id", blog.getId());
				it.putExtra("position", position);
				it.putExtra("ding", blog.getGoodcount());
				mContext.startActivity(it);
				
			}
		});
	
		return convertView;
	}

	/**
	 * Binds every widget of one row and resets its click listeners, which matters because a
	 * recycled row still carries the previous post's views and listeners.
	 */
	private void setData(ViewHolder holder, final Blog blog,final int position) {
		// Set before loadPic, which reads this tag back from iv1.
		holder.iv1.setTag(R.id.button, blog);

		loadPic(holder,blog, position);
		
		// With no picture URL the large image is hidden; otherwise it loads through the fragment's
		// image worker, and a malformed URL shows the bg_bloglist1 drawable instead.
		if( isNull(blog.getImgurl()) ){ 
			holder.iv_big
			.setVisibility(View.GONE);
		}else {
			holder.iv_big
			.setVisibility(View.VISIBLE);
		URL imageurl;
		try {
			imageurl = new URL(blog.getImgurl());
			fragment.imageWorker.loadImage(new XtomImageTask(holder.iv_big, imageurl,
					mContext));

		} catch (MalformedURLException e) {
			holder.iv_big.setImageResource(R.drawable.bg_bloglist1);
		}
		}
		// A view keeps only one click listener, so the one set a few lines below replaces this
		// one, and a tap on the large image opens the picture viewer.
		holder.iv_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", blog.getId());
				it.putExtra("position", position);
				it.putExtra("ding", blog.getGoodcount());
				mContext.startActivity(it);
				
			}
		});
		
		
		
		
		
		holder.iv_big
		.setTag(R.id.authorrule,blog);
		holder.iv_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog infor = (Blog) v.getTag(R.id.authorrule);
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				ArrayList<String> imagelist = new ArrayList<String>();
				// Only the large-size URL is sent, and the start position goes as the string "0",
				// not an int.
				imagelist.add(0, infor.getImgurlbig());
				it.putExtra("imagelist", imagelist);
				it.putExtra("position", "0");
				mContext.startActivity(it);
				
			}
		});
	// Fields are read by index: 0 is the author id, 1 the client type and 2 the nickname. Type "1"
	// puts field 4 in tv_baby, type "2" shows fields 3 and 4 joined by a space and needs ten
	// fields to reach field 9, and any other type shows field 6 and leaves imageview_1 as the
	// recycled row had it. For "7,2,A,b,c,d,e,f,g,1", tv_baby reads "b c" and imageview_1 is
	// shown. Too few fields throws ArrayIndexOutOfBoundsException.
	String[] s =	blog.getClient_infor().split(",");
		if("1".equals(s[1])){
			holder.tv_nickname.setText(s[2]);
			holder.tv_baby.setText(s[4]);
    	}else{
    		holder.tv_nickname.setText(s[2]);
    		holder.tv_baby.setText(s[6]);

    	}
		String time = BaseUtil.transTime( blog.getUpdatetime());
		
		holder.tv_time.setText(time);
		
		if("2".equals(s[1])){
			
			if("1".equals(s[9])){
				holder.imageview_1.setVisibility(View.VISIBLE);
				
			}else{
				holder.imageview_1.setVisibility(View.GONE);
			}
			holder.tv_baby.setText(s[3]+" "+s[4]);
		}
		if("1".equals(s[1])){
			holder.imageview_1.setVisibility(View.GONE);
			holder.tv_baby.setText(s[4]);
			
		}
	
		// A null or empty like count is taken as 0 and shows the word label; a count that is not a
		// number throws NumberFormatException. For example "3" shows "3", and "0" shows "赞".
		int ding_num = Integer.parseInt(isNull(blog.getGoodcount()) ? "0"
				: blog.getGoodcount());

		// 点赞书<=0时为"赞"
		if (ding_num > 0) {
			holder.tv_beiding.setText(blog.getGoodcount());
		} else {
			holder.tv_beiding.setText("赞");
		}
		// Replies follow the same rule, so an empty count shows "回复" and "12" shows "12".
		int reply_num = Integer
				.parseInt(isNull(blog.getReplycount()) ? "0" : blog
						.getReplycount());

		if (reply_num > 0) {
			holder.tv_reply_num.setText(blog.getReplycount());
		} else {
			holder.tv_reply_num.setText("回复");
		}
		holder.tv_type.setText(blog.getHeadline());
		holder.tv_content.setText(blog.getContent());
		// Each clickable view stores the post under its own tag key, so the listeners below read
		// the post that the view shows at the time of the tap.
		holder.tv_content.setTag(R.id.action_settings, blog);
		holder.tv_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog infor = (Blog) v.getTag(R.id.action_settings);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("position", position);
				it.putExtra("blog_id", infor.getId());
				it.putExtra("ding", infor.getGoodcount());
				mContext.startActivity(it);
				
			}
		});
		// Routes by author: id "1" opens DoctorHomePage_24hActivity whatever the type, otherwise
		// type "1" opens the mother home page and any other type opens the doctor home page; every
		// route sends keytype "1".
		holder.iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id =blog.getClient_infor().split(",")[0];
				String client_type =blog.getClient_infor().split(",")[1];
				if( "1".equals(id)){Intent it = new Intent(
						mContext, DoctorHomePage_24hActivity.class);
				it.putExtra("client_id", id);
				it.putExtra("keytype", "1");
				mContext.startActivity(it); 
				
				}else	if ("1".equals(client_type)) {
					Intent it = new Intent(mContext,
							MMotherHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(
							mContext, MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
				
			}
		});
		// Records a "Manage" analytics event before opening the manage popup with the post's elite
		// and top flags and its id.
		holder.layout_manage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "Manage");
				 Intent it = new Intent(mContext,SelectPicPopupWindow.class);
			    	it.putExtra("Iselite", blog.getIselite()); 
			    	it.putExtra("IsTop", blog.getIstop()); 
				    it.putExtra("blog_id", blog.getId()); 
				    mContext.startActivity(it);
				
			}
		});
		// Only the exact string "0" hides a badge; null or any other value shows it.
		if( "0".equals(  blog.getIselite()))
		{
		holder.iv_elite.setVisibility(View.GONE);
		}else{
			holder.iv_elite.setVisibility(View.VISIBLE);
		}
		  if( "0".equals(  blog.getIstop())){
		holder.iv_top.setVisibility(View.GONE);
		  }else{
			  holder.iv_top.setVisibility(View.VISIBLE);
		  }
	}
	

		/**
		 * Menu labels for marking as essence, pinning to top and deleting, in that order.
		 */
		private String[] getString(){
			return new String[] {"加精华","置顶","删除"};
		}
		/**
		 * Sends the user's token and the post id as SET_BLOG_ENSSENCE through the fragment, and
		 * the reply is parsed into an MResult wrapping a BaseResult. It throws
		 * NullPointerException if no adapter has set fragment yet.
		 */
		public static void setEssence( String blog_id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", fragment.getUser().getToken());
			params.put("blog_id", blog_id);
			RequestInformation information = RequestInformation.SET_BLOG_ENSSENCE;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<BaseResult>(jsonObject) {

						@Override
						public BaseResult parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					};
				}
			});
		}
		
		
		/**
		 * Same request shape as setEssence; only the request type, CANCEL_BLOG_ENSSENCE, differs.
		 */
		public static void cancleEssence( String blog_id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", fragment.getUser().getToken());
			params.put("blog_id", blog_id);
			RequestInformation information = RequestInformation.CANCEL_BLOG_ENSSENCE;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<BaseResult>(jsonObject) {

						@Override
						public BaseResult parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					};
				}
			});
			
			
		}
		/**
		 * Same request shape as setEssence, sent as SET_BLOG_TOP.
		 */
		public  static void setTop( String blog_id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", fragment.getUser().getToken());
			params.put("blog_id", blog_id);
			RequestInformation information = RequestInformation.SET_BLOG_TOP;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<BaseResult>(jsonObject) {

						@Override
						public BaseResult parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					};
				}
			});
 
		}

		/**
		 * Same request shape as setEssence, sent as CANCEL_BLOG_TOP.
		 */
		public static void cancelTop(String blog_id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", fragment.getUser().getToken());
			params.put("blog_id", blog_id);
			RequestInformation information = RequestInformation.CANCEL_BLOG_TOP;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<BaseResult>(jsonObject) {

						@Override
						public BaseResult parse(JSONObject jsonObject)
								throws DataParseException {
							return new BaseResult(jsonObject);
						}
					};
				}
			});
		}
		/**
		 * Removal names the post as keyid with keytype "2" and the fragment's current topic as
		 * parentid, and it parses the reply as a Blog rather than a BaseResult.
		 */
		public static void remove(String blog_id ) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", fragment.getUser().getToken());
			params.put("keytype", "2");
			params.put("keyid", blog_id);
			params.put("parentid", fragment.getTopic().getId());

			RequestInformation information = RequestInformation.REMOVE_CONTENT;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(),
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
	 * Loads the author's avatar through the list view's task queue.
	 */

	private void loadPic(ViewHolder holder, Blog blog,int position) {

		Blog tag = (Blog) holder.iv1
				.getTag(R.id.button);
		
		// The task is queued on the list view under this row's position with index 0; a malformed
		// avatar URL clears the image and shows the launcher icon as the background instead.
		try {
			URL url = new URL(blog.getAvatar());
			BaseImageTask task = new BaseImageTask(holder.iv1, url, mContext,
					mListView);
			mListView.addTask(position, 0, task);
		} catch (MalformedURLException e1) {
			holder.iv1.setImageBitmap(null);
			holder.iv1.setBackgroundResource(R.drawable.ic_launcher);
		}

	}


	

	/**
	 * Runs once for each newly inflated row; each id comes from listitem_blog, and an id missing
	 * from that layout leaves its holder field null.
	 */
	private void findView(ViewHolder holder, View convertView) {

		holder.iv1 = (ImageView) convertView.findViewById(R.id.imageview);
		holder.iv_big = (ImageView) convertView.findViewById(R.id.iv_big);
		holder.tv_nickname = (TextView) convertView
				.findViewById(R.id.tv_nickname);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_baby = (TextView) convertView.findViewById(R.id.tv_baby);
		holder.tv_reply_num = (TextView) convertView
				.findViewById(R.id.tv_reply_num);
		holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_beiding = (TextView) convertView.findViewById(R.id.tv_beiding);
		holder.layout_person = (LinearLayout) convertView
				.findViewById(R.id.layout_person);
		holder.imageview_1 = (ImageView) convertView
				.findViewById(R.id.m_imageview_1);
		holder.layout_manage=(LinearLayout) convertView
				.findViewById(R.id.layout_manage);
		holder.iv_elite = (ImageView) convertView
				.findViewById(R.id.iv_elite);
		holder.iv_top = (ImageView) convertView
				.findViewById(R.id.iv_top);
	
	}

	/**
	 * Caches one row's child views so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {

		private ImageView  iv1, iv_big,imageview_1;
		private TextView tv_nickname, tv_baby, tv_time, tv_reply_num, tv_type,
				tv_content, tv_beiding;
		private ImageView iv_elite,iv_top;
		private LinearLayout  layout_person;
		private LinearLayout layout_manage;
	}

}
