/*
 * Binds a list of Blog entries to list rows, filling each row through a cached ViewHolder and
 * wiring taps on the topic name and picture to open other screens. getView inflates or reuses a
 * row, then setData copies the topic, title, content, picture, author badge, author name and time
 * into the holder's views. Each clickable view carries its Blog as a keyed tag, and its listener
 * reads the entry back from the tapped view. A null or empty list yields a single row filled by
 * the base class's empty view.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.model.entity.Blog;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

public class BlogAdapter extends BaseAdapter {
	private ArrayList<Blog> blogs;
	private String name;


	public BlogAdapter(Context context, ArrayList<Blog> blogs,ListView mListView,String name) {
		super(context);
		this.blogs=blogs;
		this.name=name;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row so getView can return the empty view there;
		// otherwise there is one row per blog.
		return ((isEmpty() ? 1 : blogs.size()));
	}

	@Override
	public boolean isEmpty() {
		return ((blogs == null ? 0 : blogs.size()) == 0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated only when none is recycled, and the holder is stored under the
			// R.id.TAG key so the plain tag stays free for the row's Blog set below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bloglist4, null);
			holder = new ViewHolder();
			findView(holder,convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		Blog mBlog=blogs.get(position);
		setData(holder, mBlog, position);
		convertView.setTag(mBlog);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog tag = (Blog) v.getTag();
			}
		});
		return convertView;
	}
	
	private void setData(ViewHolder holder,Blog blog,int position){
		//热点话题区
		holder.topic_name.setText(blog.getTitle());
		// The blog is stored on the view under the R.id.button_exit key and read back on click to
		// pass its topic id and title to BlogNewReplaceActivity.
		holder.topic_name.setTag(R.id.button_exit,blog);
		holder.topic_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog blog=(Blog) v.getTag(R.id.button_exit);
				Intent it = new Intent(mContext, BlogNewReplaceActivity.class);
				it.putExtra("topic_id",blog.getTopic_id());
				it.putExtra("topic_name",blog.getTitle());
				mContext.startActivity(it);
			}
		});
		//标题
		if(blog.getHeadline()!=null&&!"".equals(blog.getHeadline())){
			holder.title.setText(blog.getHeadline());
		}else{
			// Without a headline the title falls back to the content: text over ten characters is
			// cut to its first eight, e.g. 15 characters show characters 0 to 7, while ten or
			// fewer show in full.
			if(blog.getContent().length()>10){
				holder.title.setText(blog.getContent().subSequence(0, 8));
				
			}else{
				holder.title.setText(blog.getContent());
			}
		}
		//内容
		holder.content.setText(blog.getContent());
		//大图和图标
		if(blog.getImgurl()!=null&&!"".equals(blog.getImgurl())){
			holder.image.setVisibility(View.VISIBLE);
			// Loading goes through the imageWorker of the hosting activity, so mContext must be an
			// XtomActivity; a URL that cannot be parsed sets the img_wu background instead.
			try {
				URL imageUrl = new URL(blog.getImgurl());
				((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
						holder.image, imageUrl, mContext));
			} catch (MalformedURLException e) {
				holder.image.setBackgroundResource(R.drawable.img_wu);
			}
		}else{
			holder.image.setVisibility(View.GONE);
		}
		// A tap opens ShowLargePicActivity with a one-item list holding the large image URL and a
		// start position of 0.
		holder.image.setTag(R.id.imageview, blog);
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.imageview);
				ArrayList<String> urllist = new ArrayList<String>();
				urllist.add(blog.getImgurlbig());
				Intent intent = new Intent(mContext,
						ShowLargePicActivity.class);
				intent.putExtra("imagelist", urllist);
				intent.putExtra("position", 0);
				mContext.startActivity(intent);
			}
		});
		//评论数
		if(blog.getRegdate()!=null&&!"".equals(blog.getRegdate())){
			// The registration date, converted by BaseUtil.transTime, is shown here and again in
			// the time field; a null or empty date clears the text so a recycled row keeps no old
			// value.
			holder.replycount.setText(new BaseUtil().transTime(blog.getRegdate()));
		}else{
			holder.replycount.setText("");
		}
		//作者信息
		if ("1".equals(blog.getClient_infor().split(",")[1])) {
			holder.client_kind.setBackgroundResource(R.drawable.blog_author_mother);
		} else {
			holder.client_kind.setBackgroundResource(R.drawable.blog_author_doctor);
		}
		holder.text_author.setText(blog.getClient_infor().split(",")[2]);
		//时间
		if(blog.getRegdate()!=null&&!"".equals(blog.getRegdate())){
			holder.time.setText(new BaseUtil().transTime(blog.getRegdate()));
		}else{
			holder.time.setText("");
		}
	}
	
	private void findView(ViewHolder holder,View view){
		holder.topic_name=(TextView) view.findViewById(R.id.e_textview);
		holder.title=(TextView) view.findViewById(R.id.e_textview1);
		holder.image=(ImageView) view.findViewById(R.id.imageview);
		holder.content=(TextView) view.findViewById(R.id.e_textview2);
		holder.replycount=(TextView) view.findViewById(R.id.e_textview7);
		holder.client_kind=(ImageView) view.findViewById(R.id.e_imageview);
		holder.text_author=(TextView) view.findViewById(R.id.e_textview5);
		holder.time=(TextView) view.findViewById(R.id.e_textview8);
	}
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView topic_name;
		TextView title;
		ImageView image;
		TextView content;
		TextView replycount;
		ImageView client_kind;
		TextView text_author;
		TextView time;
	}
}
