/*
 * Lists forum posts. Each row shows pinned, elite, doctor and picture markers, then the title,
 * author name, status, relative age and reply count, and tapping a row opens BlogInfoActivity with
 * the post id. A null or empty list reports one row and returns the base class's empty view for
 * it. Author details come from the comma-separated client_infor string, read by index: 1 is the
 * user type, 2 the name, and 3 and 4 the status parts.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.Blog;

public class BlogSortListAdapter extends BaseAdapter {
	private ArrayList<Blog> blogs ;
	private class ViewHolderBlog {
		ImageView iv_ding,iv_elite,iv_doc,iv_tu;
		TextView tv_name,tv_blog_name,tv_time,tv_status,tv_reply;
	}
	
	public BlogSortListAdapter(Context mContext, ArrayList<Blog> blogs) {
		super(mContext);
		this.blogs = blogs ;
	}
	@Override
	public int getCount() {
		// Reports at least one row so the empty placeholder is drawn. isEmpty gives the real
		// emptiness, and getView checks it first.
		int size = blogs == null ? 0:blogs.size() ;
		return size == 0 ? 1 : size ;
	}
	@Override
	public boolean isEmpty() {
		int size = blogs == null ? 0:blogs.size() ;
		return size == 0 ;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(isEmpty()){
			return getEmptyView(parent) ;
		}
		
		View view = null ;
		ViewHolderBlog holderBlog;
		if(convertView == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.bloglist_item, null);
			holderBlog = new ViewHolderBlog();
			findViewBlog(view, holderBlog);
			// The holder and the bound Blog live under separate tag keys, R.id.button and
			// R.id.action_settings, so neither overwrites the other on a recycled row.
			view.setTag(R.id.button, holderBlog);
		}else {
			view = convertView ;
			holderBlog = (ViewHolderBlog) convertView.getTag(R.id.button) ;
		}
		
		setDataBlog(holderBlog,position, blogs.get(position));
		// The click listener reads the post from this tag, so a recycled row always opens the post
		// currently bound to it.
		view.setTag(R.id.action_settings, blogs.get(position));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Blog infor=(Blog) v.getTag(R.id.action_settings);
				Intent it=new Intent(BlogSortListAdapter.this.mContext,BlogInfoActivity.class);
				it.putExtra("blog_id", infor.getId());
				BlogSortListAdapter.this.mContext.startActivity(it);
				
			}
		});
		return view;
	}

	private void setDataBlog (ViewHolderBlog holderBlog,int positon ,Blog blog){
		// Defaults to five empty fields when client_infor is null. Then str[1] is not "1", so the
		// doctor marker is shown and the status becomes str[3] + " " + str[4], which is a single
		// space.
		String[] str = {"", "", "", "", ""} ;
		String s = blog.getClient_infor();
		if(s!=null){
			str = s.split(",");
		}
		
		// 是否置顶
		if("0".equals(blog.getIstop())){
			holderBlog.iv_ding.setVisibility(View.GONE);
		}else{
			holderBlog.iv_ding.setVisibility(View.VISIBLE);
		}
		// 是否精华
		if("0".equals(blog.getIselite())){
			holderBlog.iv_elite.setVisibility(View.GONE);
		}else{
			holderBlog.iv_elite.setVisibility(View.VISIBLE);
		}
		// USertype
		if("1".equals(str[1])){//用户
			holderBlog.iv_doc.setVisibility(View.GONE);
		}else{//医生
			holderBlog.iv_doc.setVisibility(View.VISIBLE);
		}
		// 是否含有图片
		if(blog.getImgurl().length()==0){
			holderBlog.iv_tu.setVisibility(View.GONE);
		}else{
			holderBlog.iv_tu.setVisibility(View.VISIBLE);
		}
		
		// blog标题
		holderBlog.tv_blog_name.setText(""+blog.getHeadline());
		// 名称
		holderBlog.tv_name.setText(""+str[2]);
		// 医生：状态，等级(有，则显示，无，忽略) ，质询：阶段
		if("1".equals(str[1])){//1==用户
			holderBlog.tv_status.setText(""+str[4]);
		}else{//医生
			holderBlog.tv_status.setText(""+str[3]+" "+str[4]);
		}
		
		// blog更新时间
		int num = getTime(blog.getUpdatetime());
		if(num<60){
			holderBlog.tv_time.setText(""+num+"分钟以前");
		}else if(num<1440){
			holderBlog.tv_time.setText(""+(num/60)+"小时以前");
		}else{
			holderBlog.tv_time.setText(""+(num/60/24)+"天以前");
		}
		// 回复数量
		holderBlog.tv_reply.setText(""+blog.getReplycount()+"回复");
		
	}
	
	/**
	 * Returns the whole minutes elapsed since a "yyyy-MM-dd HH:mm:ss" time read in the device's
	 * default time zone. An unparsable string is logged and yields 0, which is shown as 0 minutes
	 * ago.
	 */
	private int getTime(String input){
		long mm = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(input);
			mm = (System.currentTimeMillis() - date.getTime()) / 1000L / 60L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) mm;
	}
	
	private void findViewBlog (View view ,ViewHolderBlog holderBlog){
		holderBlog.iv_ding = (ImageView)view.findViewById(R.id.iv_ding);
		holderBlog.iv_doc = (ImageView)view.findViewById(R.id.iv_doc);
		holderBlog.iv_elite = (ImageView)view.findViewById(R.id.iv_elite);
		holderBlog.iv_tu = (ImageView)view.findViewById(R.id.iv_tu);
		
		holderBlog.tv_name = (TextView)view.findViewById(R.id.tv_name);
		holderBlog.tv_blog_name  = (TextView)view.findViewById(R.id.tv_blogname);
		holderBlog.tv_time = (TextView)view.findViewById(R.id.tv_time);
		holderBlog.tv_status = (TextView)view.findViewById(R.id.tv_status);
		holderBlog.tv_reply = (TextView)view.findViewById(R.id.tv_reply);
	}

}
