/*
 * Binds new blog posts to list rows showing the topic, title, content, author and time, or a
 * single empty-view row when there are no posts. Tapping the topic opens that topic's page, and
 * tapping the title or content opens the blog itself, with ids read back from view tags at click
 * time so that recycled rows act on their current post.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BlogInfoActivity;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.R;
import net.belrirel.model.entity.NewBlogInfor;
import net.belrirel.util.BaseUtil;

public class NewBlogAdapter extends BaseAdapter {
	private ArrayList<NewBlogInfor>		newblogs	= null;
	private Context	context;
	
	public NewBlogAdapter(Context mContext,ArrayList<NewBlogInfor> newblogs) {
		super(mContext);
		this.context = mContext;
		this.newblogs = newblogs;
	}

	@Override
	public int getCount() {
		// Reports one row when the list is null or empty so that getView can return the empty view
		// at position 0.
		int acount = (newblogs == null ? 1 : newblogs.size());
		return acount == 0 ? 1 : acount;
	}

	@Override
	public boolean isEmpty() {
		int acount = (newblogs == null ? 0 : newblogs.size());
		return acount == 0;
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
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dynamic_newblog,null);
				holder = new ViewHolder();
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			NewBlogInfor topicnewbloginfor = newblogs.get(position);
			setData(holder, topicnewbloginfor, convertView);
			// This plain tag and the R.id.title tag set in setData both hold data for the current
			// post, but nothing in this class reads them.
			convertView.setTag(topicnewbloginfor);
			setListener(holder,topicnewbloginfor);
			return convertView;
		}
	}
	private void setListener(ViewHolder holder,NewBlogInfor infor){
		// The info is fetched from the tag inside onClick, so a recycled view opens the topic it
		// currently shows.
		holder.topicname.setTag(R.id.button,infor);
		holder.topicname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewBlogInfor infor = (NewBlogInfor)v.getTag(R.id.button);
				Intent it = new Intent(mContext,BlogNewReplaceActivity.class);
				it.putExtra("topic_id", infor.getTopic_id());
				mContext.startActivity(it);
			}
		});
		holder.blog_name.setTag(R.id.title,infor.getId());
		holder.blog_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String blogid = (String)v.getTag(R.id.title);
				// A blog id for which isNull reports true is ignored, and the tap does nothing.
				if(!isNull(blogid)){
					Intent intent = new Intent(mContext,BlogInfoActivity.class);
					intent.putExtra("blog_id", blogid);
					mContext.startActivity(intent);
				}
			}
		});
		holder.blog_content.setTag(R.id.action_settings,infor.getId());
		holder.blog_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String blogid = (String)v.getTag(R.id.action_settings);
				if(!isNull(blogid)){
					Intent intent = new Intent(mContext,BlogInfoActivity.class);
					intent.putExtra("blog_id", blogid);
					mContext.startActivity(intent);
				}
			}
		});
		
	}
	private void setData(ViewHolder holder, NewBlogInfor topicnewbloginfo, View convertView) {
		String topicname = topicnewbloginfo.getTitle();
		String blogtitle = topicnewbloginfo.getHeadline();
		String blogcontent = topicnewbloginfo.getContent();
		// The author name is field 2 of the comma-separated client_infor, so that string needs at
		// least three fields.
		String clientname = topicnewbloginfo.getClient_infor().split(",")[2];
		String time = topicnewbloginfo.getRegdate();
		String blogid = topicnewbloginfo.getId();
		// The displayed time is regdate after conversion by BaseUtil.transTime.
		String time_str = BaseUtil.transTime(time);
		holder.topicname.setText(topicname);
		holder.blog_name.setText(blogtitle);
		holder.blog_content.setText(blogcontent);
		holder.clentname.setText(clientname);
		holder.time.setText(time_str);
		convertView.setTag(R.id.title, blogid);
	}

	private void findView(ViewHolder holder, View view) {
		holder.topicname = (TextView) view.findViewById(R.id.e_textview1);
		holder.blog_name = (TextView) view.findViewById(R.id.e_textview2);
		holder.blog_content = (TextView) view.findViewById(R.id.e_textview3);
		// The ids are not in display order: e_textview5 holds the author and e_textview4 the time.
		holder.clentname = (TextView) view.findViewById(R.id.e_textview5);
		holder.time = (TextView) view.findViewById(R.id.e_textview4);
	}
	
	private static class ViewHolder {
		TextView topicname;
		TextView blog_name;
		TextView blog_content;
		TextView clentname;
		TextView time;
	}
	
}
